/*
 * Holds a name split into first, middle and last strings. Each starts as null, and the accessors
 * pass values in and out with no checks.
 */
package com.synezo.calllogmanager.c;

public class PartsName {
    private String first;
    private String middle;
    private String last;

    public PartsName(){}

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getMiddle() {
        return middle;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }
}
