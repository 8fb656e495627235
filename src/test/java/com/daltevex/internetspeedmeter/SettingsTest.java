/*
 * Robolectric tests for the settings screen and the floating speed meter. The first test flips the
 * screen's two switches and checks what each writes to preferences and which intents and services
 * that starts or stops, including the overlay-permission request. The second test turns the
 * overlay on, builds FloatingViewService from the intent that MainActivity started, and reads the
 * overlay through the shadow window manager. Against that overlay it checks speed texts from
 * shadow traffic totals, dragging, and removal with no further updates after destroy.
 */
package com.daltevex.internetspeedmeter;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /** The overlay that FloatingViewService added to the window, or null. */
    private View overlay() {
        // The service adds its view through WindowManager rather than to an activity, so the
        // overlay is looked for among the shadow window manager's views.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // The first window view with id root_container counts as the overlay; the check after
            // destroy relies on this returning null once the view is removed.
            if (view.getId() == R.id.root_container) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void settingsSwitchesWritePreferencesAndDriveFloatingMeter() {
        // setup() takes the activity through create, start and resume, so the switches are
        // inflated and their listeners are attached before they are flipped.
        Settings1 settings = Robolectric.buildActivity(Settings1.class).setup().get();
        // content_frame holds the class named SettingsActivity as a fragment of Settings1.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsActivity);
        Switch floating = settings.findViewById(R.id.floating_switch);
        Switch notification = settings.findViewById(R.id.notification_switch);

        // With the overlay permission denied, switching on must still store fly=true, and it must
        // ask for the permission with ACTION_MANAGE_OVERLAY_PERMISSION started for a result.
        ShadowSettings.setCanDrawOverlays(false);
        floating.setChecked(true);
        assertTrue(app.getSharedPreferences("fly", Context.MODE_PRIVATE).getBoolean("fly", false));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(settings).getNextStartedActivityForResult().intent.getAction());

        // Switching off stops the service. The permission is granted before the second switch-on,
        // so that switch-on starts FloatingViewService directly instead of asking again.
        floating.setChecked(false);
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ShadowSettings.setCanDrawOverlays(true);
        floating.setChecked(true);
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The notification switch starts checked. The read defaults to true, so the false asserted
        // below can only come from the switch's write.
        assertTrue(notification.isChecked());
        notification.setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notification_state", true));

        // Back from settings opens MainActivity with the extra "none" set to "none" and finishes
        // the settings activity.
        settings.onBackPressed();
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("none", main.getStringExtra("none"));
        assertTrue(settings.isFinishing());
    }

    /** In a locale that writes decimals with a comma, as the speed must read the same. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void floatingMeterShowsSpeedMovesWithDragAndLeavesOnStop() throws Exception {
        // The permission and fly=true are in place before launch, so MainActivity starts
        // FloatingViewService on its own.
        ShadowSettings.setCanDrawOverlays(true);
        app.getSharedPreferences("fly", Context.MODE_PRIVATE).edit().putBoolean("fly", true).commit();
        app.getSharedPreferences("singlebool", Context.MODE_PRIVATE).edit().putBoolean("singlebool", false).commit();
        MainActivity activity = launch();
        // The intent MainActivity started is reused to build the service, so the service gets the
        // same extras.
        Intent started = startedService(shadowOf(activity), FloatingViewService.class);

        // Only received bytes move and sent stays 0, so each reading is pure download.
        ShadowTrafficStats.setTotalRxBytes(1_000_000);
        ShadowTrafficStats.setTotalTxBytes(0);
        ServiceController<FloatingViewService> controller = Robolectric.buildService(FloatingViewService.class, started).create();
        View overlay = overlay();
        TextView speed = overlay.findViewById(R.id.text_view);
        // The first reading measures from the totals at start, not from 0.
        waitFor(() -> speed.getText().toString().equals("0 Kb/s"));
        assertEquals("0 Kb/s", speed.getText().toString());
        // 3,145,728 bytes is 3 × 1,048,576, shown as "3.00 Mb/s" with a dot even in the German
        // locale.
        ShadowTrafficStats.setTotalRxBytes(1_000_000 + 3_145_728);
        waitFor(() -> speed.getText().toString().equals("3.00 Mb/s"));
        assertEquals("3.00 Mb/s", speed.getText().toString());
        // Only 262,144 more bytes arrive, which is 256 × 1024, so the text drops below one Mb and
        // shows "256 Kb/s" with no decimals; each reading is the change since the previous one.
        ShadowTrafficStats.setTotalRxBytes(1_000_000 + 3_145_728 + 262_144);
        waitFor(() -> speed.getText().toString().equals("256 Kb/s"));
        assertEquals("256 Kb/s", speed.getText().toString());

        View root = overlay.findViewById(R.id.root_container);
        long now = SystemClock.uptimeMillis();
        // The touch goes down at (10, 10) and moves to (60, 90), a drag of 50 across and 80 down.
        // The expected x of 50 and y of 180 fit a window that started at 0 and 100 and adds the
        // drag offset.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 90, 0));
        WindowManager.LayoutParams position = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(50, position.x);
        assertEquals(180, position.y);

        // Destroying the service must take its view out of the window manager.
        controller.destroy();
        assertNull(overlay());
        // and stops sampling.
        Thread.sleep(100);
        idleFor(10);
        // The text is captured after destroy, then the totals jump. The test sleeps in real time,
        // not just idling the looper, so a poller still running would have had time to post a new
        // text.
        String shown = speed.getText().toString();
        ShadowTrafficStats.setTotalRxBytes(9_000_000);
        Thread.sleep(1500);
        idleFor(10);
        assertEquals(shown, speed.getText().toString());
    }
}
