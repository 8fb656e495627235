package com.daltevex.internetspeedmeter.utils;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

/**
 * Reads traffic from 0 to now: the device's totals, and the totals of one app's uid. Mobile
 * queries given a Context carry the subscriber id, which needs READ_PHONE_STATE.
 */
@TargetApi(Build.VERSION_CODES.M)
public class NetworkStatsHelper {

    private NetworkStatsManager networkStatsManager;
    private int packageUid;

    public NetworkStatsHelper(NetworkStatsManager networkStatsManager, int packageUid) {
        this.networkStatsManager = networkStatsManager;
        this.packageUid = packageUid;
    }

    public long getAllRxBytesMobile(Context context) {
        return getDeviceBucket(ConnectivityManager.TYPE_MOBILE, getSubscriberId(context)).getRxBytes();
    }

    public long getAllTxBytesMobile(Context context) {
        return getDeviceBucket(ConnectivityManager.TYPE_MOBILE, getSubscriberId(context)).getTxBytes();
    }

    public long getAllRxBytesWifi() {
        return getDeviceBucket(ConnectivityManager.TYPE_WIFI, "").getRxBytes();
    }

    public long getAllTxBytesWifi() {
        return getDeviceBucket(ConnectivityManager.TYPE_WIFI, "").getTxBytes();
    }

    public long getPackageRxBytesMobile() {
        return getPackageBytes(ConnectivityManager.TYPE_MOBILE, null, true);
    }

    public long getPackageTxBytesMobile(Context context) {
        return getPackageBytes(ConnectivityManager.TYPE_MOBILE, getSubscriberId(context), false);
    }

    public long getPackageRxBytesWifi() {
        return getPackageBytes(ConnectivityManager.TYPE_WIFI, "", true);
    }

    public long getPackageTxBytesWifi() {
        return getPackageBytes(ConnectivityManager.TYPE_WIFI, "", false);
    }

    /**
     * A failed query gives an empty bucket, so its byte counts read 0.
     */
    private NetworkStats.Bucket getDeviceBucket(int networkType, String subscriberId) {
        try {
            return networkStatsManager.querySummaryForDevice(networkType, subscriberId, 0, System.currentTimeMillis());
        } catch (RemoteException e) {
            return new NetworkStats.Bucket();
        }
    }

    /**
     * Sums the received (rx true) or sent bytes over every bucket of the uid.
     */
    private long getPackageBytes(int networkType, String subscriberId, boolean rx) {
        NetworkStats networkStats = networkStatsManager.queryDetailsForUid(networkType, subscriberId, 0,
                System.currentTimeMillis(), packageUid);
        long bytes = 0;
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        while (networkStats.hasNextBucket()) {
            networkStats.getNextBucket(bucket);
            bytes += rx ? bucket.getRxBytes() : bucket.getTxBytes();
        }
        networkStats.close();
        return bytes;
    }

    /**
     * As in AppsUsageList: when the id is refused, null, which asks for all mobile networks.
     */
    private String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
