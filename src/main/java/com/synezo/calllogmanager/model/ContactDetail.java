package com.synezo.calllogmanager.model;

/**
 * Holder whose kind is fixed at construction and defaults to 0.
 */
public class ContactDetail {

    private String address;
    private String name;
    private String duration;
    /**
     * Boxed, so it is null until setCount is called.
     */
    private Integer count;
    private String number;
    private String label;
    /**
     * Date and time are stored as separate strings with no parsing.
     */
    private String date;
    private String time;
    private int kind = 0;

    public ContactDetail(){
    }
    public ContactDetail(int mode){
        this.kind=mode;
    }

    public int getKind(){ return this.kind; }
    public void setCount(Integer i) {
        this.count=i;
    }
    public void setLabel(String s) {this.label = s;}

    public Integer getCount() {
        return this.count;
    }

    public void setDate(String s) {
        this.date = s;
    }

    public String getLabel() {
        return this.label;
    }

    public void setTime(String s) {
        this.time = s;
    }

    public String getDate() {
        return this.date;
    }
    public void setDuration(String s) {
        this.duration = s;
    }

    public String getTime() {
        return this.time;
    }

    public void setNumber(String s) {
        this.number = s;
    }

    public String getDuration() {
        return this.duration;
    }

    public void setName(String s) {
        this.name = s;
    }

    public String getNumber() {
        return this.number;
    }

    public void setAddress(String s) {
        this.address = s;
    }

    public String getName() {
        return this.name;
    }

    public String getAddress() {
        return this.address;
    }

}
