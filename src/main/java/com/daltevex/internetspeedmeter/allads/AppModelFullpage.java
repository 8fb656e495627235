/*
 * Serializable model of a full-page ad: name, package, click URL, and either an image URL or a
 * decoded Bitmap. DownloadService gets a list of these as an intent extra and reads appImgUrl.
 * AdsTable builds them with the no-argument constructor and setters when reading rows.
 */
package com.daltevex.internetspeedmeter.allads;

import android.graphics.Bitmap;

import java.io.Serializable;

public class AppModelFullpage implements Serializable {

    String appName;
    String appPackage;
    String appUrl;
    String appImgUrl;
    /**
     * Bitmap is not Serializable, so an instance can be serialized only while this stays null.
     */
    Bitmap appImage;

    /**
     * Fills the image URL and leaves appImage null, which is the form that can travel in an
     * intent.
     */
    public AppModelFullpage(String appName, String appPackage, String appUrl, String appImgUrl) {
        this.appName = appName;
        this.appPackage = appPackage;
        this.appUrl = appUrl;
        this.appImgUrl = appImgUrl;
    }

    //For Local DB
    public AppModelFullpage(String appName, String appPackage, String appUrl, Bitmap appImage) {
        this.appName = appName;
        this.appPackage = appPackage;
        this.appUrl = appUrl;
        this.appImage = appImage;
    }

    /**
     * Used when reading from the database, where setters fill each field.
     */
    public AppModelFullpage() {
    }

    public String getAppImgUrl() {
        return appImgUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public Bitmap getAppImage() {
        return appImage;
    }

    public void setAppImgUrl(String appImgUrl) {
        this.appImgUrl = appImgUrl;
    }

    public void setAppImage(Bitmap appImage) {
        this.appImage = appImage;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }
}
