/*
 * Holds three ordered strings plus an int kind chosen when the object is built. Strings start as
 * null and are set through plain accessors.
 */
package com.synezo.calllogmanager.c;

public class PartsOrdered {
    private String first;
    private String second;
    private String third;
    /**
     * Set only by the int constructor. The no-argument constructor leaves it at 0, and there is no
     * setter.
     */
    private int kind = 0;

    public PartsOrdered(){}
    public PartsOrdered(int mode){
        this.kind=mode;
    }
    public int getKind(){ return this.kind; }

    public void setThird(String s) {
        this.third=s;
    }

    public String getThird() {
        return this.third;
    }

    public void setFirst(String s) {this.first = s;}

    public String getFirst() {
        return this.first;
    }

    public void setSecond(String s) {
        this.second = s;
    }

    public String getSecond() {
        return this.second;
    }

}
