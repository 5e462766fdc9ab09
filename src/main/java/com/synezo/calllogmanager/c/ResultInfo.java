/*
 * Holds five result strings (reason, code, type, source and label) and an int mode fixed at
 * construction. The strings start as null and are only assigned through setters.
 */
package com.synezo.calllogmanager.c;

public class ResultInfo {
    private String reason;
    private String code;
    private String type;
    private String source;
    private String label;
    /**
     * The no-argument constructor keeps 0. Only ResultInfo(int) changes it, and nothing changes it
     * afterward.
     */
    private int mode = 0;

    public ResultInfo(){
    }
    public ResultInfo(int mode){
        this.mode=mode;
    }

    public int getMode(){
        return this.mode;
    }

    public void setReason(String s) {this.reason = s;}

    public String getReason() {
        return this.reason;
    }

    public void setType(String s) {
        this.type = s;
    }

    public String getType() {
        return this.type;
    }

    public void setSource(String s) {
        this.source = s;
    }

    public String getSource() {
        return this.source;
    }

    public void setCode(String s) {
        this.code = s;
    }

    public void setLabel(String s) {
        this.label = s;
    }
}
