package com.synezo.calllogmanager.model;

/**
 * One app of the home screen's promoted apps strip; a missing part reads back as null.
 */
public class MoreApp {
    public String appId;
    public String appName;
    public String appIconUrl;
    /**
     * Has a getter and a setter like the other fields.
     */
    public String appPackage;

    public String getAppName() {
        return this.appName;
    }

    public void setAppId(String s) {
        this.appId = s;
    }

    public String getAppIconUrl() {
        return this.appIconUrl;
    }

    public void setAppName(String s) {
        this.appName = s;
    }

    public String getAppPackage() {
        return this.appPackage;
    }

    public void setAppIconUrl(String s) {
        this.appIconUrl = s;
    }

    public void setAppPackage(String s) {
        this.appPackage = s;
    }
}
