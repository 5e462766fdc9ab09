/*
 * Holds three strings ranked primary, secondary and tertiary. Each starts as null, and the
 * accessors pass values through unchanged.
 */
package com.synezo.calllogmanager.c;

public class PartsPrimary {
    private String primary;
    private String secondary;
    private String tertiary;

    public PartsPrimary(){}

    public String getTertiary() {
        return tertiary;
    }

    public void setTertiary(String tertiary) {
        this.tertiary = tertiary;
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }
}
