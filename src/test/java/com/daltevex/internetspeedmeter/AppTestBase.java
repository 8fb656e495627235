package com.daltevex.internetspeedmeter;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltevex.internetspeedmeter.allads.Constantsfull;
import com.daltevex.internetspeedmeter.services.DataService;
import com.daltevex.internetspeedmeter.stubs.NetworkStatsStandIn;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * Online on Wi-Fi, with the house-ads fetch pointed at a local server that answers 404 unless a
 * test puts a route in, and the app's process-wide state cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    Application app;
    MockWebServer server;
    final Map<String, MockResponse> routes = new HashMap<>();

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.connect(ConnectivityManager.TYPE_WIFI);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = routes.get(request.getPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        MainActivity.DATA_URL_full = server.url("/ads").toString();
        DataService.service_status = false;
        Constants.packageList = null;
        Constants.promotedApps.clear();
        Constants.counter = 0;
        Constants.savedPageOffset = 0;
        Constants.date = null;
        Constantsfull.lista.clear();
        Constantsfull.listadb.clear();
        Constantsfull.pos = 0;
        NetworkStatsStandIn.clear();
    }

    @After
    public void tearDownServer() throws Exception {
        server.shutdown();
    }

    Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
    }

    MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
    }

    /** Overlay, usage access and phone state all granted. */
    void grantAll() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Installs an app, holding INTERNET or not, last updated at the given time. */
    void install(String packageName, String label, int uid, long lastUpdateTime, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.lastUpdateTime = lastUpdateTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        if (internet) {
            info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
            info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, for up to 5 s of real time, until the
     * condition holds; the assertion that follows says what was wanted.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next service of the given class that the context started, or null. */
    static Intent startedService(ShadowContextWrapper context, Class<?> service) {
        for (Intent intent; (intent = context.getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Picks an item of a MaterialSpinner as a tap on its drop-down does. */
    static void choose(MaterialSpinner spinner, int index) {
        spinner.expand();
        int row = index < spinner.getSelectedIndex() ? index : index - 1;
        spinner.getListView().performItemClick(null, row, row);
    }

    /** The text of the given view in each row of the list, laid out in full. */
    static List<String> column(RecyclerView list, int viewId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }
}
