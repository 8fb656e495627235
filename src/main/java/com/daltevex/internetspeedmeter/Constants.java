package com.daltevex.internetspeedmeter;

import com.daltevex.internetspeedmeter.model.Package;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Process-wide state shared by the screens and services.
 */
public class Constants {

    /** Per-app usage built by Myservicebackground; null until built. */
    public static List<Package> packageList;
    /** Promoted apps that Onbackadd shows. */
    public static ArrayList<ModelClass> promotedApps = new ArrayList<>();
    /** AppsUsageList's mode: 0 pages the recent apps, 1 lists them all. */
    public static int counter;
    /** AppsUsageList's page offset, kept when the next button is tapped. */
    public static int savedPageOffset;
    /** Start of the date range that AppsUsageList queries. */
    public static Date date;
}
