/*
 * Holds five strings for one promoted app; Onbackadd shows its icon and opens its URL.
 */
package com.daltevex.internetspeedmeter;

/**
 * The fields are package-private, so code in this package can read them directly as well as
 * through the getters.
 */
public class ModelClass {
    String appName;
    String appPackage;
    String appUrl;
    String appIcon;
    String key;

    /**
     * Stores the values exactly as given, with no null or format checks.
     */
    public ModelClass(String appName, String appPackage, String appUrl, String appIcon, String key) {
        this.appName = appName;
        this.appPackage = appPackage;
        this.appUrl = appUrl;
        this.appIcon = appIcon;
        this.key = key;
    }

    public String getAppicon() {
        return appIcon;
    }

    public String getAppname() {
        return appName;
    }

    public String getApppackage() {
        return appPackage;
    }

    /**
     * Returns appUrl; Onbackadd parses it as the URI of an ACTION_VIEW intent.
     */
    public String getAppur() {
        return appUrl;
    }

    public String getKey() {
        return key;
    }

    public void setAppicon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppname(String appName) {
        this.appName = appName;
    }

    public void setApppackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setAppur(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
