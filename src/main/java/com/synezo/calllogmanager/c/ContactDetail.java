package com.synezo.calllogmanager.c;

/**
 * One contact's call summary; its kind (1 for a slot row) is fixed at construction and defaults
 * to 0.
 */
public class ContactDetail {

    private String number;
    private String name;
    private String missedCount;
    /**
     * Boxed, so it is null until setPhotoId is called.
     */
    private Integer photoId;
    private String totalDuration;
    private String smsCount;
    /**
     * The call counts and the total duration are stored as strings with no parsing.
     */
    private String incomingCount;
    private String outgoingCount;
    private int kind = 0;

    public ContactDetail(){
    }
    public ContactDetail(int mode){
        this.kind=mode;
    }

    public int getKind(){ return this.kind; }
    public void setPhotoId(Integer i) {
        this.photoId=i;
    }
    public void setSmsCount(String s) {this.smsCount = s;}

    public Integer getPhotoId() {
        return this.photoId;
    }

    public void setIncomingCount(String s) {
        this.incomingCount = s;
    }

    public String getSmsCount() {
        return this.smsCount;
    }

    public void setOutgoingCount(String s) {
        this.outgoingCount = s;
    }

    public String getIncomingCount() {
        return this.incomingCount;
    }
    public void setMissedCount(String s) {
        this.missedCount = s;
    }

    public String getOutgoingCount() {
        return this.outgoingCount;
    }

    public void setTotalDuration(String s) {
        this.totalDuration = s;
    }

    public String getMissedCount() {
        return this.missedCount;
    }

    public void setName(String s) {
        this.name = s;
    }

    public String getTotalDuration() {
        return this.totalDuration;
    }

    public void setNumber(String s) {
        this.number = s;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

}
