package com.synezo.calllogmanager.model;

/**
 * Plain holder for one call log row; every field is a String, including duration and date.
 */
public class CallLogEntry {

    public String duration;
    public String name;
    public String number;
    public String date;
    public String type;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Returns the raw type string as set; no mapping is applied.
     */
    public String getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CallLogEntry(){}
}
