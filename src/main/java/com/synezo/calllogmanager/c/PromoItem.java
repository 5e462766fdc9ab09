package com.synezo.calllogmanager.c;

/**
 * One promoted app as the promotion server lists it; every field is a String.
 */
public class PromoItem {

    public String appBannerUrl;
    public String appId;
    public String appName;
    public String appIconUrl;
    public String appPackage;

    public String getAppBannerUrl() {
        return appBannerUrl;
    }

    public void setAppBannerUrl(String appBannerUrl) {
        this.appBannerUrl = appBannerUrl;
    }

    /**
     * Returns the package name as set; the store link is built from it.
     */
    public String getAppPackage() {
        return appPackage;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public PromoItem(){}
}
