package com.synezo.calllogmanager.c;

/**
 * One call of the call log; its kind (1 for a slot row) is fixed at construction.
 */
public class CallDetail {

    public String name;
    public String number;
    public String date;
    public String type;
    public String rawNumber;
    public String duration;
    /**
     * Boxed, so getPhotoId returns null until setPhotoId is called.
     */
    public Integer photoId;
    /**
     * Defaults to 0 when the no-argument constructor is used.
     */
    private int kind=0;

    public CallDetail(){
    }
    public CallDetail(int mode){
        this.kind=mode;
    }

    public int getKind(){ return this.kind; }
    public void setPhotoId(Integer i) {
        this.photoId=i;
    }
    public void setRawNumber(String s) {this.rawNumber = s;}

    public Integer getPhotoId() {
        return this.photoId;
    }

    public void setDate(String s) {
        this.date = s;
    }

    public String getRawNumber() {
        return this.rawNumber;
    }

    public void setName(String s) {
        this.name = s;
    }

    public String getName() {
        return this.name;
    }
    public void setNumber(String s) {
        this.number = s;
    }

    public String getDate() {
        return this.date;
    }

    public void setType(String s) {
        this.type = s;
    }

    public String getNumber() {
        return this.number;
    }

    public void setDuration(String s) {
        this.duration = s;
    }

    public String getType() {
        return this.type;
    }

    public String getDuration() {
        return this.duration;
    }
}
