package com.synezo.calllogmanager.model;

/**
 * Holder whose flags are fixed at construction; no setter changes them afterwards.
 */
public class CallLogExtra {

    public String title;
    public String summary;
    public String phone;
    public String email;
    public String address;
    public String note;
    /**
     * Boxed, so getCount returns null until setCount is called.
     */
    public Integer count;
    /**
     * Defaults to 0 when the no-argument constructor is used.
     */
    private int flags=0;

    public CallLogExtra(){
    }
    public CallLogExtra(int mode){
        this.flags=mode;
    }

    public int getFlags(){ return this.flags; }
    public void setCount(Integer i) {
        this.count=i;
    }
    public void setAddress(String s) {this.address = s;}

    public Integer getCount() {
        return this.count;
    }

    public void setPhone(String s) {
        this.phone = s;
    }

    public String getAddress() {
        return this.address;
    }

    public void setTitle(String s) {
        this.title = s;
    }

    public String getTitle() {
        return this.title;
    }
    public void setSummary(String s) {
        this.summary = s;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setEmail(String s) {
        this.email = s;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setNote(String s) {
        this.note = s;
    }

    public String getEmail() {
        return this.email;
    }

    public String getNote() {
        return this.note;
    }
}
