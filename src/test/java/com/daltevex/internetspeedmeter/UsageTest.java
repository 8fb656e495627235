/*
 * Robolectric tests for DataService's usage accounting and what the app shows from it. The service
 * splits each tick's growth in the shadow traffic totals into Wi-Fi and mobile usage for today. It
 * also posts an ongoing speed notification whose play and pause actions go through
 * NotificationIntentService, and the notification_state preference turns it on and off. The last
 * two tests read the main screen's seven-day usage list and bind DataAdapter rows by hand to check
 * their colours. traffic() sets every shadow counter, and startDataService sets the starting
 * totals before the service exists.
 */
package com.daltevex.internetspeedmeter;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltevex.internetspeedmeter.adapter.DataAdapter;
import com.daltevex.internetspeedmeter.services.DataService;
import com.daltevex.internetspeedmeter.utils.DataInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UsageTest extends AppTestBase {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts DataService on the given totals and takes its first reading. */
    private ServiceController<DataService> startDataService(int total, int mobile) {
        // Setting the totals before create makes them the baseline that later traffic() calls are
        // measured against. startCommand passes no flags and start id 1.
        traffic(total, mobile);
        ServiceController<DataService> controller = Robolectric.buildService(DataService.class).create().startCommand(0, 1);
        idleFor(10);
        return controller;
    }

    /**
     * Sent counters stay at 0, so each change is received bytes only. The mobile figures are a
     * part of the total, not added to it.
     */
    private static void traffic(int total, int mobile) {
        ShadowTrafficStats.setTotalRxBytes(total);
        ShadowTrafficStats.setTotalTxBytes(0);
        ShadowTrafficStats.setMobileRxBytes(mobile);
        ShadowTrafficStats.setMobileTxBytes(0);
    }

    /** In a locale that writes decimals with a comma, as the speed must read the same. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void dataServiceAddsEachSecondsTrafficToTodayAndShowsSpeedNotification() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_state", true).commit();
        // Baseline is 10,000 total and 4,000 mobile bytes.
        ServiceController<DataService> controller = startDataService(10_000, 4_000);
        assertTrue(DataService.service_status);

        // Total grows by 3,072 and mobile by 1,024, so Wi-Fi is 3,072 − 1,024 = 2,048. The title
        // shows the whole 3,072 as 3,072 / 1024 = "3 KB/s".
        traffic(10_000 + 2_048 + 1_024, 4_000 + 1_024);
        idleFor(1000);
        java.util.Date today = new java.util.Date();
        assertEquals(2_048, DataService.getUsage(app, today, DataService.WIFI));
        assertEquals(1_024, DataService.getUsage(app, today, DataService.MOBILE));

        assertEquals(1, notifications().getActiveNotifications().length);
        Notification notification = notifications().getActiveNotifications()[0].getNotification();
        assertEquals("3 KB/s", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Action 0 is play and action 1 is pause. The shadow exposes the intent each PendingIntent
        // wraps.
        Intent play = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Intent pause = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals("play", play.getAction());
        assertEquals(NotificationIntentService.class.getName(), play.getComponent().getClassName());
        assertEquals("pause", pause.getAction());

        // Play opens MainActivity, and pause removes the notification.
        Robolectric.buildIntentService(NotificationIntentService.class, play).create().handleIntent();
        idleFor(10);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildIntentService(NotificationIntentService.class, pause).create().handleIntent();
        idleFor(10);
        assertEquals(0, notifications().getActiveNotifications().length);
        // Paused, it stays removed while the service runs on.
        idleFor(2000);
        assertEquals(0, notifications().getActiveNotifications().length);
        // The totals did not move during the paused ticks, so Wi-Fi usage stays 2,048 and is not
        // counted twice.
        assertEquals(2_048, DataService.getUsage(app, today, DataService.WIFI));

        controller.destroy();
        // service_status is a static flag: true while the service runs, false after destroy.
        assertFalse(DataService.service_status);
    }

    @Test
    public void notificationFollowsNotificationState() {
        // With notification_state false, the running service posts nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_state", false).commit();
        startDataService(1_000, 0);
        idleFor(1000);
        assertEquals(0, notifications().getActiveNotifications().length);

        // The preference is read on each tick, so switching it on while the service runs shows the
        // next speed: 3,000,000 / 1,048,576 ≈ 2.861, shown as "2.86 MB/s". Switching it off again
        // removes the notification on the next tick.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_state", true).commit();
        traffic(1_000 + 3_000_000, 0);
        idleFor(1000);
        assertEquals("2.86 MB/s", notifications().getActiveNotifications()[0].getNotification()
                .extras.getString(Notification.EXTRA_TITLE));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_state", false).commit();
        idleFor(1000);
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void usagePanelListsLastSevenDaysWithRecordedUsage() {
        // From a 0 baseline, total rises to 2,000,000 and mobile to 500,000, so Wi-Fi is
        // 1,500,000. The panel divides by 1000, giving "1.5 MB", "500 KB" and "2 MB", unlike the
        // notification's 1024.
        startDataService(0, 0);
        traffic(2_000_000, 500_000);
        idleFor(1000);

        MainActivity activity = launch();
        // The fragment in content_frame has the RecyclerView as its root view.
        RecyclerView rows = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(7, rows.getAdapter().getItemCount());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Row 0 is labelled "Today", and the rows after it use "dd MMM" dates in the default
        // locale. Yesterday has no traffic, so it shows "0 KB".
        assertEquals(Arrays.asList("Today", new SimpleDateFormat("dd MMM").format(yesterday.getTime())),
                column(rows, R.id.id_date).subList(0, 2));
        assertEquals(Arrays.asList("1.5 MB", "0 KB"), column(rows, R.id.id_wifi).subList(0, 2));
        assertEquals(Arrays.asList("500 KB", "0 KB"), column(rows, R.id.mobile).subList(0, 2));
        assertEquals(Arrays.asList("2 MB", "0 KB"), column(rows, R.id.total).subList(0, 2));
    }

    @Test
    public void dataAdapterColoursTodayAndOddRows() {
        MainActivity activity = launch();
        List<DataInfo> days = new ArrayList<>();
        // new String("Today") is equal in content but a different object, so the adapter must
        // compare the text, not the reference, to spot today.
        for (String date : new String[]{new String("Today"), "15 Dec", "14 Dec"}) {
            DataInfo info = new DataInfo();
            info.date = date;
            info.wifi = info.mobile = info.total = "0 KB";
            days.add(info);
        }
        RecyclerView.Adapter adapter = new DataAdapter(activity, days);
        // The parent gets a layout manager so onCreateViewHolder can inflate the row into it.
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));
        int down = ContextCompat.getColor(activity, R.color.down);
        int up = ContextCompat.getColor(activity, R.color.up);
        int down1 = ContextCompat.getColor(activity, R.color.down1);
        // Row 0 gets a down background with an up total; row 1 an up background with a down1
        // total; row 2 no background with a down1 total.
        int[][] expected = {{down, up}, {up, down1}};
        // One holder, recycled from row to row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        LinearLayout card = holder.itemView.findViewById(R.id.linearCard);
        TextView total = holder.itemView.findViewById(R.id.total);
        for (int position = 0; position < 3; position++) {
            adapter.onBindViewHolder(holder, position);
            if (position < 2) {
                assertEquals(expected[position][0], ((ColorDrawable) card.getBackground()).getColor());
                assertEquals(expected[position][1], total.getCurrentTextColor());
            } else {
                // The same holder had a background from row 1, so the null here requires the bind
                // to clear it.
                assertNull(card.getBackground());
                assertEquals(down1, total.getCurrentTextColor());
            }
        }
    }
}
