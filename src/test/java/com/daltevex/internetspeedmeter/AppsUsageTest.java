/*
 * Robolectric tests of the per-app usage list screen, AppsUsageList, and of the background service
 * that fills the shared usage cache. Each test installs fake packages through install, feeds usage
 * buckets into NetworkStatsStandIn, opens the list with openList, and reads row texts with names
 * and usage. Those two reads line up index by index, so one app's usage is looked up by the
 * position of its name. Access is granted with grantAll, and usage access can then be taken back
 * with denyUsageAccess. Filters are driven by choose, and each reload is awaited with waitFor
 * before rows are read.
 */
package com.daltevex.internetspeedmeter;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;

import com.daltevex.internetspeedmeter.model.Package;
import com.daltevex.internetspeedmeter.stubs.NetworkStatsStandIn;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppsUsageTest extends AppTestBase {

    /**
     * One hour in milliseconds; the bucket times and the seven-day check, 7 * 24 * HOUR, are built
     * from it.
     */
    private static final long HOUR = 3_600_000L;

    /** Three apps with INTERNET and one without; usage on Wi-Fi an hour ago, on mobile three days ago. */
    private void installApps() {
        // Taken once, so every bucket is placed relative to the same instant.
        long now = System.currentTimeMillis();
        // The last-update times order the apps Offline, Alpha, Beta, Gamma from newest to oldest.
        // Offline holds no INTERNET, and every list expected below leaves it out.
        install("com.example.alpha", "Alpha", 10_001, 3_000, true);
        install("com.example.beta", "Beta", 10_002, 2_000, true);
        install("com.example.gamma", "Gamma", 10_003, 1_000, true);
        install("com.example.offline", "Offline", 10_004, 4_000, false);
        // Alpha receives and sends 1,500,000 + 500,000 = 2,000,000 bytes on Wi-Fi, which its row
        // shows as "2 MB". Beta's 25,123 bytes show as "25 KB".
        NetworkStatsStandIn.addBucket(ConnectivityManager.TYPE_WIFI, 10_001, now - HOUR, now - HOUR / 2, 1_500_000, 500_000);
        NetworkStatsStandIn.addBucket(ConnectivityManager.TYPE_WIFI, 10_002, now - HOUR, now - HOUR / 2, 25_123, 0);
        // Gamma's Wi-Fi use lies 71 to 72 hours back: inside a seven-day range, but before today's
        // midnight. Its recent use is on mobile only. The service cache test sums both, 40,000 +
        // 7,000, to "47 KB".
        NetworkStatsStandIn.addBucket(ConnectivityManager.TYPE_WIFI, 10_003, now - 72 * HOUR, now - 71 * HOUR, 40_000, 0);
        NetworkStatsStandIn.addBucket(ConnectivityManager.TYPE_MOBILE, 10_003, now - HOUR, now - HOUR / 2, 7_000, 0);
    }

    /**
     * The activity is built directly, not from an intent. Its adapter is set only after loading,
     * so waiting for it keeps the row reads from seeing an empty list.
     */
    private AppsUsageList openList() throws Exception {
        AppsUsageList list = Robolectric.buildActivity(AppsUsageList.class).setup().get();
        waitFor(() -> recycler(list).getAdapter() != null);
        return list;
    }

    private static RecyclerView recycler(AppsUsageList list) {
        return list.findViewById(R.id.recycler_view);
    }

    private static List<String> names(AppsUsageList list) {
        return column(recycler(list), R.id.app_name);
    }

    private static List<String> usage(AppsUsageList list) {
        return column(recycler(list), R.id.app_usage);
    }

    /**
     * Overrides the MODE_ALLOWED set by grantAll, so it must run after that call.
     */
    private void denyUsageAccess() {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /** How many usage-access settings screens the activity opened since the last call. */
    private static int usageAccessScreens(Activity activity) {
        // Drains the whole started-activity queue, so a later call counts only screens opened
        // after this one.
        int screens = 0;
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            screens += Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(intent.getAction()) ? 1 : 0;
        }
        return screens;
    }

    @Test
    public void appsButtonWithAllAccessListsAppsWithUsage() throws Exception {
        grantAll();
        installApps();
        MainActivity activity = launch();
        activity.findViewById(R.id.apps_data_history).performClick();
        // Robolectric only records the start, so the list is opened separately by openList.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppsUsageList.class.getName(), next.getComponent().getClassName());

        AppsUsageList list = openList();
        // With the default filters the rows come in name order, and the app under test is among
        // them.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Internet Speed Meter"), names(list));
        // Gamma shows "0 KB" because its Wi-Fi use is three days old and its recent use is on
        // mobile.
        assertEquals(Arrays.asList("2 MB", "25 KB", "0 KB", "0 KB"), usage(list));
        // Back starts the next screen with the "none" extra set to "none", and finishes the list.
        list.onBackPressed();
        assertEquals("none", shadowOf(list).getNextStartedActivity().getStringExtra("none"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void appsButtonAsksForOverlayThenUsageAccess() {
        MainActivity activity = launch();
        View apps = activity.findViewById(R.id.apps_data_history);

        // Without overlay permission a tap shows a dialog. Allow opens the overlay settings for a
        // result and dismisses the dialog; close only dismisses it.
        ShadowSettings.setCanDrawOverlays(false);
        apps.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.allow).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(dialog.isShowing());
        apps.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowSettings.setCanDrawOverlays(true);
        // With overlay granted but usage access refused, a tap opens the usage-access settings
        // once and starts the Permission service.
        denyUsageAccess();
        apps.performClick();
        assertEquals(1, usageAccessScreens(activity));
        Intent permission = startedService(shadowOf(activity), Permission.class);
        // The started service is only recorded, so it is built from the same intent here to check
        // that it goes to the foreground with a notification.
        Permission service = Robolectric.buildService(Permission.class, permission).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Returning to the screen stops the Permission service.
        activity.onResume();
        assertEquals(Permission.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // Back without the grant, a tap asks again.
        apps.performClick();
        // The count is 1 again, not 2, because the earlier call already drained the first screen.
        assertEquals(1, usageAccessScreens(activity));
    }

    @Test
    public void listWithoutUsageAccessAsksOnceAndListsNothing() throws Exception {
        grantAll();
        installApps();
        denyUsageAccess();
        AppsUsageList list = openList();
        // Exactly one settings screen opens, and no rows are filled without access.
        assertEquals(1, usageAccessScreens(list));
        assertTrue(names(list).isEmpty());
    }

    @Test
    public void dateRangesStartWhereTheirNamesSayAndFilterUsage() throws Exception {
        grantAll();
        installApps();
        AppsUsageList list = openList();
        MaterialSpinner dates = list.findViewById(R.id.dates_filter);

        // Today's local midnight, the expected start of position 0.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        choose(dates, 1);
        // Each date choice reloads under loadingDialog, so rows are read only once it hides.
        waitFor(() -> !list.loadingDialog.isShowing());
        // Position 1 starts about seven days back, within a minute, and so takes in Gamma's 40,000
        // bytes from three days ago.
        assertEquals(System.currentTimeMillis() - 7 * 24 * HOUR, Constants.date.getTime(), 60_000);
        assertEquals("40 KB", usage(list).get(names(list).indexOf("Gamma")));
        choose(dates, 0);
        waitFor(() -> !list.loadingDialog.isShowing());
        assertEquals(midnight.getTimeInMillis(), Constants.date.getTime());
        assertEquals("0 KB", usage(list).get(names(list).indexOf("Gamma")));

        // Indexed by spinner position, with position 2 set 30 days back. Position 3 starts on the
        // 1st of this month, position 4 five months back and position 5 three months back, each on
        // the 1st at the current time of day. Only Constants.date is read, without waiting for the
        // reload.
        int[] monthsBack = {0, 0, 0, 0, 5, 3};
        for (int position = 2; position < 6; position++) {
            choose(dates, position);
            Calendar start = Calendar.getInstance();
            if (position == 2) {
                start.add(Calendar.DAY_OF_MONTH, -30);
            } else {
                start.add(Calendar.MONTH, -monthsBack[position]);
                start.set(Calendar.DAY_OF_MONTH, 1);
            }
            assertEquals(start.getTimeInMillis(), Constants.date.getTime(), 60_000);
        }
    }

    /** In a locale that writes decimals with a comma, which the usage figures must not take. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void networkChoiceAndSortOrders() throws Exception {
        grantAll();
        installApps();
        AppsUsageList list = openList();

        // Network filter position 1 orders Alpha, Gamma, Beta, then the meter. Position 2 puts
        // Gamma third and Alpha fourth. Position 0 restores name order.
        choose(list.<MaterialSpinner>findViewById(R.id.filter_spinner), 1);
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta", "Internet Speed Meter"), names(list));
        choose(list.<MaterialSpinner>findViewById(R.id.filter_spinner), 2);
        assertEquals("Alpha", names(list).get(3));
        assertEquals("Gamma", names(list).get(2));
        choose(list.<MaterialSpinner>findViewById(R.id.filter_spinner), 0);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Internet Speed Meter"), names(list));

        // Where the subscriber id is refused, mobile usage is read for all mobile networks, in
        // pages and in the full list.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Position 1 switches to mobile use. Gamma shows its 7,000 mobile bytes as "7 KB", and
        // Alpha, with only Wi-Fi use, shows "0 KB". The wait is on the text because the reload
        // runs asynchronously.
        choose(list.<MaterialSpinner>findViewById(R.id.spinner_connetify), 1);
        waitFor(() -> usage(list).contains("7 KB"));
        assertEquals("7 KB", usage(list).get(names(list).indexOf("Gamma")));
        assertEquals("0 KB", usage(list).get(names(list).indexOf("Alpha")));
        // Position 1 of this spinner shows all apps in one list, as the paging test below checks;
        // Gamma keeps "7 KB" there.
        choose(list.<MaterialSpinner>findViewById(R.id.spinner), 1);
        waitFor(() -> !list.loadingDialog.isShowing());
        assertEquals("7 KB", usage(list).get(names(list).indexOf("Gamma")));
    }

    @Test
    public void nextPagesReachEveryAppOnceAndAllAppsListsThemTogether() throws Exception {
        grantAll();
        List<String> installed = new ArrayList<>();
        // 15 apps with INTERNET plus the meter make 16 rows in all. The rest have update times
        // 100,000 - i, so App 0 is the newest among them.
        for (int i = 0; i < 15; i++) {
            String label = String.format("App %02d", i);
            // App 14 is updated a year after the rest, so it is the newest.
            install("com.example.app" + i, label, 10_100 + i, i == 14 ? 31_536_000_000L : 100_000 - i, true);
            installed.add(label);
        }
        installed.add("Internet Speed Meter");
        AppsUsageList list = openList();
        List<String> seen = new ArrayList<>(names(list));
        // The first page holds six rows, and App 14, the newest, is among them.
        assertEquals(6, seen.size());
        assertTrue(seen.contains("App 14"));
        // Three taps of next. Each wait compares against the rows shown before the tap, because a
        // page loads asynchronously.
        for (int page = 0; page < 3; page++) {
            List<String> before = names(list);
            list.findViewById(R.id.next_button).performClick();
            waitFor(() -> !names(list).equals(before));
            seen.addAll(names(list));
        }
        // 16 names are seen, and they form the same 16 as a set, so each app appeared on exactly
        // one page.
        assertEquals(installed.size(), seen.size());
        assertEquals(new HashSet<>(installed), new HashSet<>(seen));
        // Previous is expected to show the first eleven names seen, the six of page one and the
        // next five, in name order.
        List<String> firstEleven = new ArrayList<>(seen.subList(0, 11));
        Collections.sort(firstEleven);
        list.findViewById(R.id.previous_button).performClick();
        waitFor(() -> names(list).equals(firstEleven));
        assertEquals(firstEleven, names(list));

        // Position 1 lists all 16 at once in name order, and next is hidden.
        choose(list.<MaterialSpinner>findViewById(R.id.spinner), 1);
        waitFor(() -> names(list).size() == installed.size());
        Collections.sort(installed);
        assertEquals(installed, names(list));
        assertEquals(View.GONE, list.findViewById(R.id.next_button).getVisibility());
    }

    @Test
    public void usageCacheIsBuiltOnceFromAppsWithInternet() throws Exception {
        grantAll();
        installApps();
        // Where the subscriber id is refused, mobile usage is read for all mobile networks.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Started directly. The service fills Constants.packageList in the background, hence the
        // wait.
        Robolectric.buildService(Myservicebackground.class).create().startCommand(0, 1);
        waitFor(() -> Constants.packageList != null);
        List<Package> cached = Constants.packageList;
        Set<String> names = new HashSet<>();
        for (Package item : cached) {
            names.add(item.getName());
            if (item.getName().equals("Alpha")) {
                assertEquals("2 MB", item.getDatausage());
            }
            if (item.getName().equals("Gamma")) {
                // 40,000 Wi-Fi bytes from three days ago plus 7,000 mobile bytes: the cache sums
                // both networks over a range that reaches at least three days back.
                assertEquals("47 KB", item.getDatausage());
            }
        }
        // Offline, which lacks INTERNET, is left out of the cache.
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta", "Gamma", "Internet Speed Meter")), names);

        // A second start, on a new instance, finds the cache set and keeps the same list object.
        Robolectric.buildService(Myservicebackground.class).create().startCommand(0, 2);
        assertSame(cached, Constants.packageList);
    }

    @Test
    public void publicCalls() throws Exception {
        // Matches because the item READ_PHONE_STATE occurs within the full permission name. No
        // match and an empty list both give false.
        assertTrue(AppsUsageList.stringContainsItemFromList("android.permission.READ_PHONE_STATE",
                Arrays.asList("CAMERA", "READ_PHONE_STATE")));
        assertFalse(AppsUsageList.stringContainsItemFromList("android.permission.INTERNET", Arrays.asList("CAMERA")));
        assertFalse(AppsUsageList.stringContainsItemFromList("android.permission.INTERNET", new ArrayList<>()));

        grantAll();
        installApps();
        AppsUsageList list = openList();
        // Passing the list activity itself, the call returns "Application not installed".
        // Afterwards the recycler holds one row per installed application, Offline included, and
        // each usage text begins with "Usage Data ".
        assertEquals("Application not installed", list.appsdatausagelist(list));
        assertEquals(recycler(list).getAdapter().getItemCount(), app.getPackageManager().getInstalledApplications(0).size());
        assertTrue(usage(list).get(0).startsWith("Usage Data "));
    }
}
