/*
 * Holds one app entry: a name, a gUrl, an icon URL, a package name and a decoded icon bitmap, set
 * in the constructor and changed through setters.
 */
package com.daltevex.internetspeedmeter.allads;

import android.graphics.Bitmap;

public class AppInfo {
    String appName;
    String gUrl;
    String iconUrl;
    String packageName;
    /**
     * Nothing in this class fills the bitmap from iconUrl; both are kept separately as given.
     */
    Bitmap icon;

    public AppInfo(String appName, String gUrl, String iconUrl, String packageName, Bitmap icon) {
        this.appName = appName;
        this.gUrl = gUrl;
        this.iconUrl = iconUrl;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getAppname() {
        return appName;
    }

    public String getGurl() {
        return gUrl;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getIconurl() {
        return iconUrl;
    }

    public String getPkname(){
        return packageName;
    }

    public void setAppname(String appName) {
        this.appName = appName;
    }

    public void setGurl(String gUrl) {
        this.gUrl = gUrl;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setIconurl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPkname(String packageName){
        this.packageName = packageName;
    }
}
