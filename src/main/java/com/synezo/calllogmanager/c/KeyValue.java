/*
 * A mutable pair of key and value strings; both stay null until set.
 */
package com.synezo.calllogmanager.c;

public class KeyValue {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
