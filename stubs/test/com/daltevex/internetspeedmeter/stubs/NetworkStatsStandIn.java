// Stand-in for the device's network statistics, which Robolectric 4.18.1 does not give at SDK 35
// (getSystemService(NETWORK_STATS_SERVICE) is null there). Listed as shadows in
// robolectric.properties, it makes every context return a NetworkStatsManager that answers
// querySummaryForDevice and queryDetailsForUid from the buckets put in with addBucket, filtered by
// network type, uid and time range. Like the device's, it refuses apps without usage access.
package com.daltevex.internetspeedmeter.stubs;

import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.INetworkStatsService;
import android.net.NetworkTemplate;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatsStandIn {

    private static final List<long[]> buckets = new ArrayList<>();

    /**
     * Records traffic of one uid on one network type (ConnectivityManager.TYPE_*) between two
     * times in milliseconds.
     */
    public static void addBucket(int networkType, int uid, long startTime, long endTime, long rxBytes, long txBytes) {
        buckets.add(new long[]{networkType, uid, startTime, endTime, rxBytes, txBytes});
    }

    /** Forgets every bucket put in. */
    public static void clear() {
        buckets.clear();
    }

    private static List<NetworkStats.Bucket> matching(int networkType, Integer uid, long startTime, long endTime) {
        List<NetworkStats.Bucket> found = new ArrayList<>();
        for (long[] entry : buckets) {
            if (entry[0] == networkType && (uid == null || entry[1] == uid)
                    && entry[2] < endTime && entry[3] > startTime) {
                found.add(bucket(entry[1], entry[2], entry[3], entry[4], entry[5]));
            }
        }
        return found;
    }

    private static NetworkStats.Bucket bucket(long uid, long startTime, long endTime, long rxBytes, long txBytes) {
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        ReflectionHelpers.setField(bucket, "mUid", (int) uid);
        ReflectionHelpers.setField(bucket, "mBeginTimeStamp", startTime);
        ReflectionHelpers.setField(bucket, "mEndTimeStamp", endTime);
        ReflectionHelpers.setField(bucket, "mRxBytes", rxBytes);
        ReflectionHelpers.setField(bucket, "mTxBytes", txBytes);
        return bucket;
    }

    /** Every context hands out the stand-in's NetworkStatsManager. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowStatsContext extends ShadowContextImpl {

        @Implementation
        @Override
        protected Object getSystemService(String name) {
            if (Context.NETWORK_STATS_SERVICE.equals(name)) {
                return new NetworkStatsManager(null, null);
            }
            return super.getSystemService(name);
        }
    }

    @Implements(NetworkStatsManager.class)
    public static class ShadowStatsManager {

        private static void checkUsageAccess() {
            Context app = RuntimeEnvironment.getApplication();
            if (app.getSystemService(AppOpsManager.class).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), app.getPackageName()) != AppOpsManager.MODE_ALLOWED) {
                throw new SecurityException("Network stats history needs usage access");
            }
        }

        /**
         * subscriberId is ignored here, so the summary counts every bucket of the network type. On
         * a device it selects the mobile subscriber whose traffic is counted. queryDetailsForUid
         * below ignores it in the same way.
         */
        @Implementation
        protected NetworkStats.Bucket querySummaryForDevice(int networkType, String subscriberId, long startTime, long endTime) {
            checkUsageAccess();
            long rxBytes = 0;
            long txBytes = 0;
            for (NetworkStats.Bucket bucket : matching(networkType, null, startTime, endTime)) {
                rxBytes += bucket.getRxBytes();
                txBytes += bucket.getTxBytes();
            }
            return bucket(NetworkStats.Bucket.UID_ALL, startTime, endTime, rxBytes, txBytes);
        }

        @Implementation
        protected NetworkStats queryDetailsForUid(int networkType, String subscriberId, long startTime, long endTime, int uid) {
            checkUsageAccess();
            NetworkStats stats = Shadow.newInstance(NetworkStats.class,
                    new Class<?>[]{Context.class, NetworkTemplate.class, int.class, long.class, long.class, INetworkStatsService.class},
                    new Object[]{null, null, 0, startTime, endTime, null});
            ((ShadowStats) Shadow.extract(stats)).buckets = matching(networkType, uid, startTime, endTime);
            return stats;
        }

    }

    @Implements(NetworkStats.class)
    public static class ShadowStats {

        List<NetworkStats.Bucket> buckets = new ArrayList<>();
        private int next;

        @Implementation
        protected void __constructor__(Context context, NetworkTemplate template, int flags, long startTimestamp,
                                       long endTimestamp, INetworkStatsService statsService) {
        }

        @Implementation
        protected boolean hasNextBucket() {
            return next < buckets.size();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucketOut) {
            if (!hasNextBucket()) {
                return false;
            }
            NetworkStats.Bucket bucket = buckets.get(next++);
            for (String field : new String[]{"mUid", "mBeginTimeStamp", "mEndTimeStamp", "mRxBytes", "mTxBytes"}) {
                ReflectionHelpers.setField(bucketOut, field, ReflectionHelpers.getField(bucket, field));
            }
            return true;
        }

        /**
         * close does nothing here, while the platform's NetworkStats.close releases its session
         * with the stats service.
         */
        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }
}
