package com.daltevex.internetspeedmeter.utils;

/**
 * One day's row in the usage lists, as DataAdapter shows it.
 */
public class DataInfo {
    public String date;
    public String wifi;
    public String mobile;
    public String total;
}
