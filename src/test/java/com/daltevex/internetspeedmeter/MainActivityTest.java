/*
 * Robolectric tests of the launcher screen, MainActivity: its live download and upload speed
 * readout, the DataService it starts, the buttons that open other screens after an ad attempt, the
 * exit dialog on back, the opening house ad, the navigation drawer and its static helpers. Each
 * test launches on a connected Wi-Fi device set up by AppTestBase. It then drives the activity
 * through clicks or direct calls and checks the intents started, the dialogs shown and the
 * fragments in the content frame. Speeds come from ShadowTrafficStats totals read by a poller that
 * runs in real time, so those checks wait on the shown text rather than on a fixed number of
 * looper steps.
 */
package com.daltevex.internetspeedmeter;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.daltevex.internetspeedmeter.allads.AppModelFullpage;
import com.daltevex.internetspeedmeter.allads.Constantsfull;
import com.daltevex.internetspeedmeter.allads.Onbackadds;
import com.daltevex.internetspeedmeter.fragment.GraphFragment;
import com.daltevex.internetspeedmeter.fragment.MonthFragment;
import com.daltevex.internetspeedmeter.services.DataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a button that shows an ad first, and gives the screen it opens once the ad stand-in fails. */
    private static Intent clickThroughAd(MainActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Peeks, so the intent stays queued for the get below. The start happens only after the ad
        // attempt, so it is waited for.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** In a locale that writes decimals with a comma, as the speeds must read the same. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void launcherShowsLiveSpeedInBothUnitsStartsDataServiceAndShowsGraph() throws Exception {
        // Totals at launch: 1,000,000 bytes down and 200,000 up.
        ShadowTrafficStats.setTotalRxBytes(1_000_000);
        ShadowTrafficStats.setTotalTxBytes(200_000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        final MainActivity activity = controller.get();
        // The first reading measures from the totals at launch, not from 0.
        waitFor(() -> text(activity, R.id.down_kb).equals("KB/s"));
        assertEquals("0", text(activity, R.id.text_down_speed));

        // A rise of 1,300,000 bytes down and 51,200 up since launch. The down figure moves to MB/s
        // while up stays at "50" in KB/s, both written with a dot despite the German locale.
        ShadowTrafficStats.setTotalRxBytes(2_300_000);
        ShadowTrafficStats.setTotalTxBytes(251_200);
        waitFor(() -> text(activity, R.id.down_kb).equals("MB/s"));
        assertEquals("1.29", text(activity, R.id.text_down_speed));
        assertEquals("50", text(activity, R.id.text_up_speed));
        assertEquals("KB/s", text(activity, R.id.up_kb));

        // Launch also starts DataService and puts GraphFragment in the content frame.
        assertEquals(DataService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GraphFragment);

        // Once the screen is closed its poller stops.
        controller.pause().stop().destroy();
        // The real sleep lets the poller thread see the destroy; the reading taken afterwards is
        // the baseline.
        Thread.sleep(100);
        idleFor(10);
        String shown = text(activity, R.id.text_down_speed);
        ShadowTrafficStats.setTotalRxBytes(9_300_000);
        // Well over a second of real time and a much larger total, yet the shown text must not
        // move.
        Thread.sleep(1500);
        idleFor(10);
        assertEquals(shown, text(activity, R.id.text_down_speed));
    }

    @Test
    public void graphButtonOpensDailyUsageAndBackReturns() throws Exception {
        MainActivity activity = launch();
        Intent next = clickThroughAd(activity, R.id.graph);
        assertEquals(DisplayActivity.class.getName(), next.getComponent().getClassName());

        // The recorded intent is built into a DisplayActivity by hand.
        DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class, next).setup().get();
        assertTrue(display.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GraphFragment);
        // Up finishes only the opened screen, not the launcher behind it.
        display.onSupportNavigateUp();
        assertTrue(display.isFinishing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wifiButtonOpensMonthlyUsageNewestFirst() throws Exception {
        MainActivity activity = launch();
        Intent next = clickThroughAd(activity, R.id.wifi);
        assertEquals(DisplayActivity2.class.getName(), next.getComponent().getClassName());

        DisplayActivity2 month = Robolectric.buildActivity(DisplayActivity2.class, next).setup().get();
        assertTrue(month.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MonthFragment);
        // The month fragment's root view is the RecyclerView itself.
        RecyclerView rows = (RecyclerView) month.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // One row per day so far this month, for example 12 rows on the 12th, newest first, with
        // the first labeled "Today".
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), rows.getAdapter().getItemCount());
        assertEquals("Today", column(rows, R.id.id_date).get(0));
    }

    @Test
    public void backAsksBeforeExitYesGoesHomeNoStays() throws Exception {
        MainActivity activity = launch();
        activity.onBackPressed();
        // Online, the dialog comes only after the looper runs, so it is awaited; the offline test
        // below finds it at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure, want to exit?", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());

        // No dismisses the dialog and leaves the activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(10);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // A second back must build a new dialog, so the wait skips the one already dismissed. Yes
        // then sends the user home and finishes the activity.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineBackAsksAtOnce() {
        MainActivity activity = launch();
        // Disconnecting after launch is enough for back to show the dialog without any looper
        // step.
        Device.connect(null);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
    }

    @Test
    public void openingAdWaitsThenShowsHouseAdAndBuildsScreen() throws Exception {
        // One house ad with a 4 by 4 bitmap is ready, so the opening ad has something to show.
        Constantsfull.listadb.add(new AppModelFullpage("Ad", "com.ads.one", "https://store.example/one",
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // The "pr" extra makes create show a progress dialog. Only create runs here, so the dialog
        // is seen before any later lifecycle step.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                launcherIntent().putExtra("pr", "pr")).create();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());

        // A short idle ends the wait: the dialog closes, adTimer is cleared, Onbackadds opens with
        // "string" set to "1", and DataService is started.
        idleFor(10);
        MainActivity activity = controller.get();
        assertFalse(wait.isShowing());
        assertNull(activity.adTimer);
        Intent houseAd = shadowOf(activity).getNextStartedActivity();
        assertEquals(Onbackadds.class.getName(), houseAd.getComponent().getClassName());
        assertEquals("1", houseAd.getStringExtra("string"));
        assertEquals(DataService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void navigationItemsSwapFragmentsAndOpenStoreLinks() {
        MainActivity activity = launch();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // Each fragment swap is committed on the looper, hence the idle before the content frame
        // is read.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.over_view));
        idleFor(10);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MonthFragment);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());

        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_manage));
        idleFor(10);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsActivity);
        // The settings item shows the SettingsActivity fragment and titles the toolbar
        // "Settings1".
        assertEquals("Settings1", toolbar.getTitle());

        // The store details link for this package. It is shared in the chooser text, and the rate
        // and more-apps items open it with an http prefix.
        String store = "play.google.com/store/apps/details?id=" + activity.getPackageName();
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(store));
        for (int item : new int[]{R.id.nav_rate, R.id.more_app}) {
            activity.onNavigationItemSelected(navigation.getMenu().findItem(item));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://" + store, view.getDataString());
        }
    }

    @Test
    public void publicCalls() {
        Map<String, String> data = new HashMap<>();
        data.put("af_status", "Organic");
        // Process-wide statics are reset first. Two calls with the same data leave one copy of the
        // text, and keys absent from the map appear as "null".
        MainActivity.sessionCount = 0;
        MainActivity.InstallConversionData = "";
        MainActivity.setInstallData(data);
        MainActivity.setInstallData(data);
        assertEquals("Install Type: Organic\nMedia Source: null\nInstall Time(GMT): null\n"
                + "Click Time(GMT): null\nIs First Launch: null\n", MainActivity.InstallConversionData);

        MainActivity activity = launch();
        // hasPermission reports INTERNET as held and CAMERA as not.
        assertTrue(activity.hasPermission(Manifest.permission.INTERNET));
        assertFalse(activity.hasPermission(Manifest.permission.CAMERA));

        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(MainActivity.isSystemAlertPermissionGranted(activity));
        // The request opens the overlay settings for a result, pointed at this package with a
        // "package:" URI. The check follows the shadow's overlay flag each time it is called.
        MainActivity.requestSystemAlertPermission(activity, 7);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals("package:" + activity.getPackageName(), request.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(MainActivity.isSystemAlertPermissionGranted(activity));
    }

    @Test
    public void settingsButtonOpensSettingsAndFinishes() throws Exception {
        MainActivity activity = launch();
        // After its ad attempt, the settings button opens Settings1, finishes the launcher and
        // starts nothing else.
        assertEquals(Settings1.class.getName(), clickThroughAd(activity, R.id.settings_floating).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
