/*
 * Runs a self-rescheduling one-second tick from onCreate until onDestroy. Each tick reads the
 * device-wide byte counters and splits the change since the previous tick into Wi-Fi and mobile
 * amounts. It adds those amounts to today's keys and refreshes the speed notification with the
 * total change. The static service_status mirrors whether an instance is alive, and getUsage lets
 * screens read the stored per-day totals without a running service.
 */
package com.daltevex.internetspeedmeter.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.daltevex.internetspeedmeter.NotificationIntentService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Once a second adds the traffic moved since the last reading to today's usage, mobile bytes as
 * mobile and the rest as Wi-Fi, kept in preferences "data_usage" by date. While the default
 * preference "notification_state" is true it keeps an ongoing notification with the current speed.
 */
public class DataService extends Service {

    public static boolean service_status = false;
    /**
     * Suffixes appended to the day key to form the stored preference keys, one per kind of
     * traffic.
     */
    public static final String WIFI = "_wifi";
    public static final String MOBILE = "_mobile";
    private static final String USAGE_PREFERENCES = "data_usage";
    private static final int NOTIFICATION_ID = 2;
    private static final String CHANNEL_ID = "speed";

    private final Handler handler = new Handler();
    /**
     * -1 marks that no reading has been taken yet, so the first tick only records a baseline and
     * adds nothing.
     */
    private long lastTotal = -1;
    private long lastMobile;
    /** Whether this run has posted the notification; "pause" may have removed it since. */
    private boolean notificationPosted = false;

    /**
     * Reposts itself after each run, and removeCallbacks in onDestroy breaks the chain.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            readTraffic();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service_status = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Speed", NotificationManager.IMPORTANCE_LOW));
        }
        handler.post(tick);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. A recreated
        // instance starts from a fresh baseline, so traffic moved while the service was down is
        // not added.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tick);
        service_status = false;
    }

    /**
     * The bytes of one kind (WIFI or MOBILE) recorded for the given day.
     */
    public static long getUsage(Context context, Date day, String kind) {
        // A missing key reads 0, so days without recording show zero usage.
        return context.getSharedPreferences(USAGE_PREFERENCES, MODE_PRIVATE).getLong(dayKey(day) + kind, 0);
    }

    private static String dayKey(Date day) {
        // Uses the local date, so usage splits at local midnight, and a tick just after midnight
        // credits its whole change to the new day.
        return new SimpleDateFormat("yyyy-MM-dd").format(day);
    }

    private void readTraffic() {
        long total = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        long mobile = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        if (lastTotal >= 0) {
            // Wi-Fi is whatever moved that was not mobile. For example, total up 5000 and mobile
            // up 1200 gives 3800 Wi-Fi bytes.
            long mobileMoved = mobile - lastMobile;
            long wifiMoved = total - lastTotal - mobileMoved;
            String today = dayKey(new Date());
            SharedPreferences usage = getSharedPreferences(USAGE_PREFERENCES, MODE_PRIVATE);
            usage.edit()
                    .putLong(today + WIFI, usage.getLong(today + WIFI, 0) + wifiMoved)
                    .putLong(today + MOBILE, usage.getLong(today + MOBILE, 0) + mobileMoved)
                    .apply();
            // The change over roughly one second is shown as bytes per second.
            updateNotification(total - lastTotal);
        }
        lastTotal = total;
        lastMobile = mobile;
    }

    private void updateNotification(long bytesPerSecond) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification_state", true)) {
            manager.cancel(NOTIFICATION_ID);
            notificationPosted = false;
            return;
        }
        // Once posted, a notification removed by the "pause" action stays gone. It returns only
        // after the preference is turned off and on again, which clears notificationPosted, or in
        // a new run of the service.
        if (notificationPosted && !isShowing(manager)) {
            return;
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(formatSpeed(bytesPerSecond))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(0, "Open", action("play"))
                .addAction(0, "Hide", action("pause"))
                .build());
        notificationPosted = true;
    }

    private boolean isShowing(NotificationManager manager) {
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == NOTIFICATION_ID) {
                return true;
            }
        }
        return false;
    }

    private PendingIntent action(String action) {
        Intent intent = new Intent(this, NotificationIntentService.class).setAction(action);
        // Using the action's hash as the request code gives each action its own PendingIntent, so
        // one does not replace the other.
        return PendingIntent.getService(this, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The main screen's units: whole KB/s below 1048576 bytes, MB/s with two decimals from it.
     */
    private static String formatSpeed(long bytesPerSecond) {
        DecimalFormat twoDecimals = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        if (bytesPerSecond >= 1048576) {
            return twoDecimals.format(bytesPerSecond / 1048576.0) + " MB/s";
        }
        // Below 1048576 bytes the two-decimal KB text is cut at the point: 1536 bytes gives 1.50
        // and then 1 KB/s. The US locale makes sure the separator is the point that the split
        // looks for.
        return twoDecimals.format(bytesPerSecond / 1024.0).split("\\.", 2)[0] + " KB/s";
    }
}
