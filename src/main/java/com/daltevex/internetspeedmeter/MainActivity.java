/*
 * Drives the main screen of a traffic meter. initializeWidgets builds the views, starts
 * DataService and starts a thread that samples TrafficStats about once a second to show the total
 * and send rates. onCreate builds the screen at once, or, with a "pr" extra, after waiting up to
 * about ten seconds for an interstitial. Buttons, back presses and the apps-usage button pass
 * through an interstitial, a permission chain or both before another screen opens. A remote JSON
 * list of promoted apps is fetched, stripped of installed packages and put into Constantsfull for
 * Onbackadds and DownloadService. The three wait timers share adTimer, timerTicks, adLoaded and
 * interstitialAd.
 */
package com.daltevex.internetspeedmeter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.daltevex.internetspeedmeter.allads.AdsTable;
import com.daltevex.internetspeedmeter.allads.AppModelFullpage;
import com.daltevex.internetspeedmeter.allads.Constantsfull;
import com.daltevex.internetspeedmeter.allads.DatabaseHelper;
import com.daltevex.internetspeedmeter.allads.DownloadService;
import com.daltevex.internetspeedmeter.allads.Onbackadds;
import com.daltevex.internetspeedmeter.fragment.GraphFragment;
import com.daltevex.internetspeedmeter.fragment.MonthFragment;
import com.daltevex.internetspeedmeter.services.DataService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order of lifecycle calls matters here. onStart sets defaultPreferences before onResume
 * writes through it. onResume and onDestroy end the usage-access watcher and the Permission
 * service that openAppsUsageList leaves running while the user is in settings.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Request code of the overlay-settings screen opened by initializeView. onActivityResult
     * reacts only to 123, the code openAppsUsageList uses, so a result under this code gets no
     * handling there.
     */
    public static final int REQUEST_CODE = 65635;
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    /**
     * Request code for the READ_PHONE_STATE prompt sent by requestPhoneStateStats. It is kept
     * apart from code 1, which requestPermission uses for its batch request.
     */
    private static final int READ_PHONE_STATE_REQUEST = 37;
    /**
     * Endpoint of the promoted-apps JSON read by getFullPageAds; the app's own package id is
     * passed as the query value.
     */
    static String DATA_URL_full = "https://ads.example/ourads.php?id=com.daltevex.internetspeedmeter";
    ImageView moreAppsButton;
    private FloatingActionButton floatingActionButtonsettings;
    private int countone;

    ConnectionDetector connectionDetector;
    String totalSpeedText;
    String sendSpeedText;
    private String statesresponse;
    String versionName;
    /**
     * Last result of isSystemAlertPermissionGranted. It is read again before each use, because the
     * user can change the overlay setting in system settings at any time between two uses.
     */
    private boolean granted;
    NavigationView navigationView;
    private boolean isNotificationOn;
    /**
     * Set by the interstitial listeners when an ad finishes loading, and read on each tick by
     * startTimerEnd and startTimerbrowse. A tick that shows the ad clears it, and so does each
     * timeout, so the next wait starts from false.
     */
    boolean adLoaded = false;
    ProgressDialog browseLoadingDialog;
    /**
     * The interstitial shown by whichever wait is running. onCreate, showExitAd and showBrowseAd
     * each replace it with a new instance, and the timer ticks call show on whatever instance the
     * field holds at that moment.
     */
    InterstitialAd interstitialAd;
    InterstitialAd secondInterstitialAd;
    ProgressDialog loadingDialog;
    /**
     * The one-second ticker of the current wait (startTimer, startTimerEnd or startTimerbrowse).
     * Null means no wait is running, and the browse listener relies on that to show a late ad
     * itself. Starting a wait overwrites this single field, so the fields hold one wait at a time.
     */
    Timer adTimer;
    Handler timerHandler;
    ConnectionDetector networkDetector;
    /**
     * Promoted apps parsed from the latest response. filterFetchedAds removes installed packages
     * from this same list object, and startAdDownloads hands what remains to DownloadService.
     */
    ArrayList<AppModelFullpage> fullPageAds;
    ArrayList<AppModelFullpage> nativeAdsList;
    ArrayList<AppModelFullpage> nativeAdsDbList;
    AdsTable adsTable;
    RequestQueue requestQueue;
    private boolean oneless = false;
    private boolean doubleBackToExitPressedOnce;
    public static String InstallConversionData = "";
    private int count = 0;
    private long startOfDay = 0;
    private long endOfDay = 0;
    private long startOfDay1 = 0;
    private long endOfDay1 = 0;
    private long usageForDay = 0;
    private long usageForDay1 = 0;
    private long usageForDay2 = 0;
    /**
     * Counts the ticks of the current wait. The first tick runs at once, so tick 11 (the limit in
     * startTimer) falls about ten seconds in, and tick 8 (the limit in the other two waits) about
     * seven seconds in.
     */
    private int timerTicks = 0;
    private long Totaldownloadedbytes;
    private TextView uploadspeed;
    private AlertDialog.Builder dialogBuilder;
    private View dialogView;
    private View dialogView1;
    private AlertDialog alertDialog;
    private TextView wTotal;


    private TextView textViewone;
    private TextView textViewtwo;
    ImageView graphButton;

    /**
     * Counts setInstallData calls that recorded data. Being static, it keeps InstallConversionData
     * from growing past one block per process.
     */
    public static int sessionCount = 0;

    private String configid;
    private double mobileRecvSpeed, mobileSendSpeed, wlanRecvSpeed, wlanSendSpeed;

    private Handler mHandler = new Handler();
    /** The speed poller of the last setup; null until the screen is first built. */
    private Thread thread;
    /** The usage-access watcher that waits for the grant, or null. */
    private AppOpsManager.OnOpChangedListener usageAccessWatcher;
    private double total_wifi, total_mobile, today_mobile = 0, today_wifi = 0;
    private long mobileBytesAtSetup, t2wifi;
    /**
     * Divides the scaled byte deltas. Each delta is first multiplied by 1000, so dividing by
     * 1000.0 leaves plain bytes per tick. For example, 51,200 bytes between ticks gives 51200.0,
     * which showSpeed prints as 50 KB/s.
     */
    double speedDivisor = 1000.0;
    /**
     * Device received plus sent bytes at the previous tick. Each tick takes its rate as the
     * difference from this value and then overwrites it, so the first tick measures from the
     * baseline taken at setup.
     */
    private long rxtxTotal = 0;
    /**
     * Per-link counters from the previous tick. Only the two send counters feed a rate. WLAN
     * values are device totals minus the mobile ones: 900 total sent bytes with 300 sent over
     * mobile gives 600.
     */
    private long mobileRecvSum, mobileSendSum, wlanRecvSum, wlanSendSum = 0;
    private String mUnits, mUnits1;
    private TextView down, up;
    private long totalwifibytesafter, totalmobilebytes, totalwifibytesbefore, totalmobilebefore, totalwifibytes, totalmobileafter;
    private ImageView imageViewapps;
    SharedPreferences.Editor rateShareEditor;
    private TextView tvX, tvY, tTotal, mTotal;
    String formattedSpeed;
    private SeekBar mSeekBarX, mSeekBarY;
    private String mobileshared, wifishared;
    /**
     * Two-decimal format with US symbols, so the decimal separator is always a dot. showSpeed's
     * split and the label regexes in the poller depend on that dot.
     */
    private DecimalFormat showFloatFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    private Handler vHandler = new Handler();
    private TextView downloadspeed;
    ImageView wifiButton;
    ImageView settingsFloatingButton;

    private TextView TX;
    private TextView RX;
    FragmentTransaction fragmentTransaction;
    Toolbar toolbar;
    private String sharerateone = null;
    Intent shareIntent;

    String intentNone = null;

    SharedPreferences defaultPreferences;
    /**
     * Chooses the screen opened after the destination interstitial closes or fails: 0 Settings1, 1
     * DisplayActivity2, 2 AppsUsageList, 3 DisplayActivity, and any other value DisplayActivity2.
     * openAppsUsageList sets it to 2.
     */
    int destinationChoice = 0;

    String prExtra = "false";
    /**
     * Screen chosen by the last floating button: "1" Settings1 (this activity then finishes), "2"
     * DisplayActivity, "3" DisplayActivity2. The ad callbacks read it again when they fire, so a
     * later tap changes where a pending ad leads.
     */
    String browseTarget = "1";

    /**
     * Entries for the exit-ad dialog. Only the first one is displayed, and an empty list blanks
     * the dialog header.
     */
    ArrayList<ModelClass> adModels = new ArrayList<>();
    String storedConfigId = null;

    /**
     * Builds the whole screen. It can run more than once per launch: after a wait times out, after
     * the startup ad fails, when the user leaves through that ad, or with no connection. So it
     * interrupts any earlier poller before starting its own, and it counts a visit in "counts" on
     * every call.
     */
    private void initializeWidgets() {


        imageViewapps = findViewById(R.id.apps_data_history);
        imageViewapps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay check is repeated on every tap because the user can revoke the
                // permission in settings between taps. Without the permission, the prompt dialog
                // opens instead of the list.
                granted = isSystemAlertPermissionGranted(MainActivity.this);
                if (granted) {
                    openAppsUsageList();

                } else {
                    showOverlayPermissionDialog(true);
                }

            }
        });
        // isFirstRun is read and then set to false with commit, so it is true only for the very
        // first build after install.
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        sharedPreferences.getBoolean("isFirstRun", true);
        granted = isSystemAlertPermissionGranted(MainActivity.this);
        sharedPreferences.edit().putBoolean("isFirstRun", false).commit();
        SharedPreferences sp_share_rate = getSharedPreferences("rate_share", MODE_PRIVATE);
        sharerateone = sp_share_rate.getString("rate_share", "default");
        SharedPreferences preferences = getSharedPreferences("count", Context.MODE_PRIVATE);
        // Visit counter: read, increment and write back synchronously. For example, a stored 1
        // becomes 2 after this build, and a launch that builds the screen twice adds 2.
        int lastVisit = preferences.getInt("counts", 0);
        lastVisit++;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("counts", lastVisit);
        editor.commit();

        // A "none" extra marks a relaunch of this screen. Only launches without it look at the
        // rating state and the visit count.
        intentNone = getIntent().getStringExtra("none");
        if (intentNone == null) {

            if (!sharerateone.equals("true")) {
                if (lastVisit >= 2) {
                    isFinishing();
                }
            }

        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is locked closed, so it cannot be swiped open. The toggle added further down
        // still keeps the toolbar icon in step with it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // On Lollipop and later, the window must draw the system bar background and drop
        // translucent status before setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.back));
        }

        MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.this.getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.back));
        }


        // The Mobile Ads SDK is initialized with the app id before any interstitial on this screen
        // loads; showExitAd and showBrowseAd repeat the call.
        MobileAds.initialize(MainActivity.this, getResources().getString(R.string.ADMOB_APP_ID));


        // Runs only on the first build ever: the flag is committed before the thread starts, so
        // later builds skip this block. The thread fills versionName in the background, and
        // nothing here waits for it.
        boolean shortcutDone = getPreferences(Context.MODE_PRIVATE).getBoolean("shortcut", false);
        if (shortcutDone == false) {
            SharedPreferences.Editor editor1 = getPreferences(Context.MODE_PRIVATE).edit();
            editor1.putBoolean("shortcut", true);
            editor1.commit();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                        versionName = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }
            }).start();
        }


        getPackageManager();
        down = findViewById(R.id.down_kb);
        up = findViewById(R.id.up_kb);
        settingsFloatingButton = findViewById(R.id.settings_floating);
        moreAppsButton = findViewById(R.id.moreappsss);
        final String appPackageName = getPackageName();
        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the store search for the publisher. Any exception, for example when no
                    // store app handles the intent, falls back to this app's store web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Apps")));
                    overridePendingTransition(R.anim.start, R.anim.end);
                } catch (Exception anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    overridePendingTransition(R.anim.start, R.anim.end);
                }
            }
        });


        horizontalcalendar();


        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // On releases after M, the service starts here. The check near the end of this method
        // starts it on any release while DataService.service_status is still false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (!DataService.service_status) {
                Intent i = new Intent(MainActivity.this, DataService.class);
                startService(i);
            }
        }

        textViewone = findViewById(R.id.text_down);
        textViewtwo = findViewById(R.id.text_up);
        graphButton = findViewById(R.id.graph);
        wifiButton = findViewById(R.id.wifi);

        // commitAllowingStateLoss lets this run from ad callbacks and timer ticks after the
        // activity may have saved its state, where a plain commit would throw.
        GraphFragment graphFragment = new GraphFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, graphFragment);
        fragmentTransaction.commitAllowingStateLoss();
        // Each floating button records its target and goes through showBrowseAd. That opens the
        // screen after an ad, or directly when offline.
        settingsFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                browseTarget = "1";
                showBrowseAd();
            }
        });
        graphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                browseTarget = "2";
                showBrowseAd();

            }
        });
        wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                browseTarget = "3";
                showBrowseAd();
            }
        });

        downloadspeed = findViewById(R.id.text_down_speed);
        uploadspeed = findViewById(R.id.text_up_speed);
        // Fonts from assets: book for the unit and caption labels, round for the numeric speed
        // labels.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/book.ttf");

        Typeface book = Typeface.createFromAsset(getAssets(), "fonts/round.ttf");
        textViewtwo.setTypeface(myTypeface);
        textViewone.setTypeface(myTypeface);
        up.setTypeface(myTypeface);
        down.setTypeface(myTypeface);
        downloadspeed.setTypeface(book);
        uploadspeed.setTypeface(book);
        uploadspeed.setTypeface(book);
        // Baselines captured before the poller starts: startOfDay is the combined total. The first
        // tick measures its rates from the same totals.
        mobileBytesAtSetup = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        startOfDay = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        rxtxTotal = startOfDay;
        mobileSendSum = TrafficStats.getMobileTxBytes();
        // WLAN sent bytes are the device total minus the mobile part, which matches how each tick
        // derives wlanSend, so the first send delta starts from zero.
        wlanSendSum = TrafficStats.getTotalTxBytes() - mobileSendSum;


        // Polls the traffic counters roughly once a second and refreshes the speed labels. A
        // poller left from an earlier setup is stopped first.
        if (thread != null) {
            thread.interrupt();
        }
        // The thread only sleeps; every counter read and view update is posted to the UI thread,
        // so the fields below are touched from that one thread. Calling interrupt ends the loop,
        // either at the while check or inside sleep.
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!this.isInterrupted()) {
                        Thread.sleep(960);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                TrafficStats.getTotalRxBytes();
                                long rxtxTotal = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();

                                // Example: totals of 10,000,000 at the last tick and 12,097,152
                                // now give 1000 × 2,097,152 / 1000.0 = 2,097,152.0 bytes per tick,
                                // shown as 2.00 MB/s. This rate counts received plus sent bytes
                                // together.
                                double bandwidth = (1000 * (rxtxTotal - MainActivity.this.rxtxTotal)) / speedDivisor;

                                MainActivity.this.rxtxTotal = rxtxTotal;
                                long rx = TrafficStats.getMobileRxBytes();
                                long tx = TrafficStats.getMobileTxBytes();

                                long wlanRecv = TrafficStats.getTotalRxBytes() - rx;
                                long wlanSend = TrafficStats.getTotalTxBytes() - tx;

                                // Send deltas use the same scaling as the total. For example, 300
                                // mobile bytes sent since the last tick gives 300,000 / 1000.0 =
                                // 300.0.
                                long mobileSendBytes = (tx - MainActivity.this.mobileSendSum) * 1000;
                                long wlanSendBytes = (wlanSend - MainActivity.this.wlanSendSum) * 1000;

                                double mobileSendSpeed = (mobileSendBytes) / speedDivisor;
                                double wlanSendSpeed = (wlanSendBytes) / speedDivisor;

                                // The previous-tick counters are replaced only after the deltas
                                // above are taken; reversing the order would make every send rate
                                // zero.
                                MainActivity.this.mobileRecvSum = rx;
                                MainActivity.this.mobileSendSum = tx;
                                MainActivity.this.wlanRecvSum = wlanRecv;
                                MainActivity.this.wlanSendSum = wlanSend;
                                MainActivity.this.totalwifibytes = (MainActivity.this.totalwifibytesbefore - MainActivity.this.totalwifibytesafter) / (1000 * 1000);
                                MainActivity.this.totalmobilebytes = (MainActivity.this.totalmobilebefore - MainActivity.this.totalmobileafter) / (1000 * 1000);
                                // Each network type is checked separately. If both WLAN and mobile
                                // are connected, both branches run and the one later in the array
                                // writes the labels last. If neither is connected, the labels keep
                                // their old text while the baselines above still advance.
                                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo[] networks = cm.getAllNetworkInfo();
                                for (NetworkInfo network : networks) {
                                    if (network.getTypeName().equalsIgnoreCase("WIFI")) {
                                        if (network.isConnected()) {
                                            // The combined rate feeds the down labels and the
                                            // send rate the up labels. sendSpeedText must be
                                            // assigned after the other showSpeed call, because
                                            // showSpeed also writes it.
                                            totalSpeedText = showSpeed(bandwidth);
                                            sendSpeedText = showSpeed(wlanSendSpeed);
                                            // The unit label strips the leading number, so "2.00
                                            // MB/s" becomes "MB/s"; any '+' left in the unit text
                                            // becomes '_'. The value labels keep only digits and
                                            // dots, so "2.00" is shown.
                                            down.setText(totalSpeedText.replaceAll("^[\\s\\.\\d]+", "").replaceAll("\\+", "_"));
                                            up.setText(sendSpeedText.replaceAll("^[\\s\\.\\d]+", "").replaceAll("\\+", "_"));
                                            downloadspeed.setText(totalSpeedText.replaceAll("[^\\d.]", ""));
                                            uploadspeed.setText(sendSpeedText.replaceAll("[^\\d.]", ""));


                                            MainActivity.this.endOfDay = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                                            // This is the cumulative total since boot minus the
                                            // mobile bytes moved since setup.
                                            MainActivity.this.totalwifibytes = (MainActivity.this.endOfDay - (TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes() - MainActivity.this.mobileBytesAtSetup));


                                            // Megabytes (10^6 bytes) moved since setup, truncated
                                            // by integer division: 25,600,000 bytes gives 25.
                                            MainActivity.this.usageForDay = (MainActivity.this.endOfDay - MainActivity.this.startOfDay) / 1000000;

                                        }
                                    }

                                    // The mobile branch fills the same labels but uses the mobile
                                    // send rate, and keeps its own day total in usageForDay1.
                                    if (network.getTypeName().equalsIgnoreCase("MOBILE")) {
                                        if (network.isConnected()) {
                                            totalSpeedText = showSpeed(bandwidth);
                                            sendSpeedText = showSpeed(mobileSendSpeed);
                                            down.setText(totalSpeedText.replaceAll("^[\\s\\.\\d]+", "").replaceAll("\\+", "_"));
                                            up.setText(sendSpeedText.replaceAll("^[\\s\\.\\d]+", "").replaceAll("\\+", "_"));
                                            downloadspeed.setText(totalSpeedText.replaceAll("[^\\d.]", ""));
                                            uploadspeed.setText(sendSpeedText.replaceAll("[^\\d.]", ""));
                                            MainActivity.this.endOfDay1 = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();


                                            MainActivity.this.usageForDay1 = (MainActivity.this.endOfDay1 - MainActivity.this.startOfDay) / 1000000;

                                        }

                                    }
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        thread.start();



        toolbar = findViewById(R.id.toolbar);
        // Ties the toolbar's drawer icon to the drawer; syncState sets the icon to match the
        // drawer's current closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Registers this activity again on the same navigation view found above. The setter
        // replaces the listener, so selections are not delivered twice.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        Integer.valueOf(Build.VERSION.SDK);

        if (!DataService.service_status) {
            Intent i = new Intent(MainActivity.this, DataService.class);
            startService(i);

        }
        // Sends a broadcast whose action is the package name on every build, with no extras
        // attached.
        Intent intent = new Intent();
        intent.setAction("com.daltevex.internetspeedmeter");
        sendBroadcast(intent);
        doubleBackToExitPressedOnce = false;

    }

    /**
     * Hands the filtered list to DownloadService as an extra. When nothing is left after
     * filtering, no service is started.
     */
    private void startAdDownloads() {
        if (fullPageAds.size() != 0) {
            Intent intent = new Intent(MainActivity.this, DownloadService.class);
            intent.putExtra("image_urls", fullPageAds);
            startService(intent);
        }
    }

    /**
     * Stored promoted apps, minus installed ones, become Constantsfull.listadb, the list
     * openHouseAd checks first.
     */
    private void setStoredAds() {
        Constantsfull.listadb = filterStoredAds();
    }

    /**
     * Fetched promoted apps, minus installed ones, become Constantsfull.lista, the list
     * openHouseAd falls back to.
     */
    private void setFetchedAds() {
        Constantsfull.lista = filterFetchedAds();
    }

    /**
     * Creates an interstitial into interstitialAd and loads it with empty callbacks, so nothing
     * here shows it or reacts to its result.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }
        });

    }

    /**
     * Loads secondInterstitialAd and routes by destinationChoice once it closes or fails to load,
     * so the target screen opens in both cases. Each branch clears adLoaded before starting the
     * screen.
     */
    private void loadDestinationInterstitial() {
        secondInterstitialAd = new InterstitialAd(this);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        secondInterstitialAd.loadAd(adRequest);
        secondInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
            }

            // Unlike the browse flow, no route here finishes this activity, so pressing back on
            // the opened screen returns to this one.
            @Override
            public void onAdClosed() {
                if (destinationChoice == 1) {
                    adLoaded = false;
                    Intent MonthUsage = new Intent(MainActivity.this, DisplayActivity2.class);
                    startActivity(MonthUsage);
                    overridePendingTransition(R.anim.start, R.anim.end);
                } else if (destinationChoice == 2) {
                    adLoaded = false;
                    Intent allApps = new Intent(MainActivity.this, AppsUsageList.class);
                    startActivity(allApps);
                    overridePendingTransition(R.anim.start, R.anim.end);

                } else if (destinationChoice == 0) {
                    adLoaded = false;
                    Intent settings = new Intent(MainActivity.this, Settings1.class);
                    startActivity(settings);
                    overridePendingTransition(R.anim.start, R.anim.end);

                } else if (destinationChoice == 3) {
                    adLoaded = false;
                    Intent day = new Intent(MainActivity.this, DisplayActivity.class);
                    startActivity(day);
                    overridePendingTransition(R.anim.start, R.anim.end);
                } else {
                    adLoaded = false;
                    Intent day = new Intent(MainActivity.this, DisplayActivity2.class);
                    startActivity(day);
                    overridePendingTransition(R.anim.start, R.anim.end);
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (destinationChoice == 1) {
                    adLoaded = false;
                    Intent MonthUsage = new Intent(MainActivity.this, DisplayActivity2.class);
                    startActivity(MonthUsage);
                    overridePendingTransition(R.anim.start, R.anim.end);
                } else if (destinationChoice == 2) {
                    adLoaded = false;
                    Intent allApps = new Intent(MainActivity.this, AppsUsageList.class);
                    startActivity(allApps);
                    overridePendingTransition(R.anim.start, R.anim.end);

                } else if (destinationChoice == 0) {
                    adLoaded = false;
                    Intent settings = new Intent(MainActivity.this, Settings1.class);
                    startActivity(settings);
                    overridePendingTransition(R.anim.start, R.anim.end);

                } else if (destinationChoice == 3) {
                    adLoaded = false;
                    Intent day = new Intent(MainActivity.this, DisplayActivity.class);
                    startActivity(day);
                    overridePendingTransition(R.anim.start, R.anim.end);
                } else {
                    adLoaded = false;
                    Intent day = new Intent(MainActivity.this, DisplayActivity2.class);
                    startActivity(day);
                    overridePendingTransition(R.anim.start, R.anim.end);
                }

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });

    }

    /**
     * Opens Onbackadds without animation when online. "string" is "1" when stored ads remain after
     * filtering, and otherwise "0" when fetched ads remain. When both lists are empty, or the
     * device is offline, nothing opens.
     */
    private void openHouseAd() {
        if (connectionDetector.isConnectingToInternet()) {
            Intent intent;
            if (Constantsfull.listadb.size() == 0) {
                if (Constantsfull.lista.size() != 0) {
                    intent = new Intent(MainActivity.this, Onbackadds.class);
                    intent.putExtra("heelloo", "heelloo");
                    intent.putExtra("string", "0");
                    intent.putExtra("activity", "1");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            } else {
                intent = new Intent(MainActivity.this, Onbackadds.class);
                intent.putExtra("heelloo", "heelloo");
                intent.putExtra("string", "1");
                intent.putExtra("activity", "1");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }


        }

    }

    /**
     * Back-press path. Offline, it goes straight to the exit dialog. Online, it shows the wait
     * dialog, loads the exit interstitial and lets startTimerEnd show it; closing the ad or a
     * failed load then leads to showExitDialog.
     */
    private void showExitAd() {
        ConnectionDetector connection = new ConnectionDetector(MainActivity.this);
        boolean showads = connection.isConnectingToInternet();
        if (showads) {
            startTimerEnd();
            MobileAds.initialize(MainActivity.this, getString(R.string.ADMOB_APP_ID));
            interstitialAd = new InterstitialAd(MainActivity.this);
            interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_Exit));
            final AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Only flags the load; the next tick of startTimerEnd shows the ad.
                    adLoaded = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failure ends the wait early. The dialog and the timer are cleared so no
                    // later tick acts on this ad, then the exit dialog opens.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    if (adTimer != null) {
                        adTimer.cancel();
                        adTimer = null;
                    }
                    adLoaded = false;
                    showExitDialog();
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {
                    // Closing the exit ad leads to the confirmation dialog, not straight out of
                    // the app.
                    adLoaded = false;
                    showExitDialog();
                }
            });
        } else {
            showExitDialog();
        }

    }

    /**
     * Offline, the target screen opens at once. Online, a wait dialog and a timer start, an
     * interstitial loads, and when it closes or fails to load, the screen named by browseTarget
     * opens.
     */
    private void showBrowseAd() {

        boolean showads = connectionDetector.isConnectingToInternet();
        if (showads) {
            startTimerbrowse();
            MobileAds.initialize(MainActivity.this, getString(R.string.ADMOB_APP_ID));

            // All three targets load the same ad unit. An unknown target keeps the previous
            // interstitialAd, which still receives the new listener below.
            switch (browseTarget) {
                case "1":
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(getString(R.string.AdmobInterstitial));
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    break;
                case "2":
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(getString(R.string.AdmobInterstitial));
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    break;
                case "3":
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(getString(R.string.AdmobInterstitial));
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    break;
                default:
                    break;
            }

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adLoaded = true;
                    // Once the wait has run out no tick is left to show the ad, so it is shown
                    // here, and closing it opens the screen.
                    if (adTimer == null) {
                        adLoaded = false;
                        interstitialAd.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure, the screen opens first and the wait is cleared afterwards. Any
                    // exception from cancelling the dialog is printed and ignored, so the timer
                    // still gets cancelled.
                    switch (browseTarget) {
                        case "1":
                            Intent settings = new Intent(MainActivity.this, Settings1.class);
                            startActivity(settings);
                            finish();
                            overridePendingTransition(R.anim.start, R.anim.end);

                            break;
                        case "2":
                            Intent day2 = new Intent(MainActivity.this, DisplayActivity.class);
                            startActivity(day2);
                            overridePendingTransition(R.anim.start, R.anim.end);

                            break;
                        case "3":
                            Intent month = new Intent(MainActivity.this, DisplayActivity2.class);
                            startActivity(month);
                            overridePendingTransition(R.anim.start, R.anim.end);

                            break;
                        default:
                            break;
                    }
                    try {
                        if (browseLoadingDialog != null && browseLoadingDialog.isShowing()) {
                            browseLoadingDialog.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (adTimer != null) {
                        adTimer.cancel();
                        adTimer = null;
                    }
                    adLoaded = false;

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {
                    adLoaded = false;
                    // Closing the ad opens the same screen that the failure path and the offline
                    // path open for this target.
                    switch (browseTarget) {
                        case "1":
                            Intent settings = new Intent(MainActivity.this, Settings1.class);
                            startActivity(settings);
                            finish();
                            overridePendingTransition(R.anim.start, R.anim.end);
                            break;
                        case "2":
                            Intent day2 = new Intent(MainActivity.this, DisplayActivity.class);
                            startActivity(day2);
                            overridePendingTransition(R.anim.start, R.anim.end);
                            break;
                        case "3":
                            Intent month = new Intent(MainActivity.this, DisplayActivity2.class);
                            startActivity(month);
                            overridePendingTransition(R.anim.start, R.anim.end);
                            break;
                        default:
                            break;
                    }
                }
            });

        } else {
            // Offline path: no dialog and no timer; the target screen opens immediately.
            switch (browseTarget) {
                case "1":
                    Intent settings = new Intent(MainActivity.this, Settings1.class);
                    startActivity(settings);
                    finish();
                    overridePendingTransition(R.anim.start, R.anim.end);
                    break;
                case "2":
                    Intent day2 = new Intent(MainActivity.this, DisplayActivity.class);
                    startActivity(day2);
                    overridePendingTransition(R.anim.start, R.anim.end);
                    break;
                case "3":
                    Intent month = new Intent(MainActivity.this, DisplayActivity2.class);
                    startActivity(month);
                    overridePendingTransition(R.anim.start, R.anim.end);
                    break;
                default:
                    break;
            }


        }
    }

    /**
     * Splits the listed permissions into granted and needed ones. It returns true when the granted
     * count equals 5, and otherwise returns what requestPermission returns, which is false.
     */
    private boolean checkPermission() {
        // Below Jelly Bean the list stays empty, so no permission is checked, and
        // requestPermission receives an empty list.
        String[] Permission = new String[]{};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Permission = new String[]{
                    android.Manifest.permission.ACCESS_WIFI_STATE,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        }
        int counter = 0;
        List<String> permissionsNeeded = new ArrayList<>();
        for (String perm : Permission) {
            if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) {
                counter++;
            } else {
                permissionsNeeded.add(perm);
            }
        }
        if (counter == 5) {
            return true;
        } else {
            return requestPermission(permissionsNeeded);
        }
    }

    /**
     * Opens an auto-start settings screen chosen by Build.MANUFACTURER, compared without case,
     * from five fixed component names. For other makers the intent has no component. Any exception
     * is logged.
     */
    private void openAutoStartSettings() {
        try {
            Intent intent = new Intent();
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            // The screen starts only when the intent resolves to at least one activity, which
            // avoids ActivityNotFoundException on devices without that component.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("exc", String.valueOf(e));
        }
    }

    /**
     * Fetches the promoted-apps config with Volley. A first-seen or changed configid clears the ad
     * table, rebuilds fullPageAds from array "0", saves the id and starts downloads. An unchanged
     * id reuses the stored rows.
     */
    private void getFullPageAds() {
        StringRequest request = new StringRequest(Request.Method.GET, DATA_URL_full, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONArray array = null;
                        JSONObject object = new JSONObject(response);
                        String getconfigid = object.getString("configid");
                        SharedPreferences configPrefs = getSharedPreferences("configvalue", Context.MODE_PRIVATE);
                        storedConfigId = configPrefs.getString("configvalue", null);
                        // Both keys are read before the comparison, so a response without
                        // "configid" or "0" throws JSONException and nothing is updated, including
                        // the stored-ads path.
                        array = object.getJSONArray("0");
                        if (storedConfigId == null || !storedConfigId.equals(getconfigid)) {
                            // config changed: replace the stored ads
                            if (adsTable.Count(MainActivity.this) != 0) {
                                adsTable.deleteAllRecords(MainActivity.this);
                            }
                            // The count is checked again after the delete, so parsing runs only
                            // once the table is empty.
                            if (adsTable.Count(MainActivity.this) == 0) {
                                // Each element needs all four keys. A missing key throws and stops
                                // parsing: entries already parsed stay in fullPageAds, the table
                                // stays cleared, and the config id is not saved, so the next
                                // response is treated as changed again.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = array.getJSONObject(i);
                                    String Appname = json.getString("appname");
                                    String Appstore = json.getString("apppackage");
                                    String Appur = json.getString("appurl");
                                    String Appicon = json.getString("appimage");
                                    AppModelFullpage model = new AppModelFullpage(Appname,
                                            Appstore, Appur, Appicon);
                                    fullPageAds.add(model);
                                }
                                SharedPreferences.Editor save = configPrefs.edit();
                                save.putString("configvalue", String.valueOf(getconfigid));
                                save.apply();


                                // The filter works on the same list object as fullPageAds. It must
                                // run before startAdDownloads so the service receives only ads
                                // whose package is not installed.
                                setFetchedAds();
                                startAdDownloads();


                            }
                        } else {
                            if (adsTable.Count(MainActivity.this) != 0) {
                                // With the same config id, the stored rows are reused and
                                // Constantsfull.lista is left as it was.
                                setStoredAds();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error shows up only as a toast with the error's text; fullPageAds and
                // the Constantsfull lists stay as they were.
                Toast.makeText(MainActivity.this, "" + error, Toast.LENGTH_SHORT).show();
            }
        });
        // A new request queue is created on each call and receives this one request.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * Removes, in place on fullPageAds, every entry whose package is installed, and returns that
     * same list object. The work grows with the number of installed apps times the number of ads.
     */
    private ArrayList<AppModelFullpage> filterFetchedAds() {
        nativeAdsList = fullPageAds;
        if (nativeAdsList.size() != 0) {
            final PackageManager pm = getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            ApplicationInfo packageInfo;
            for (int i = 0; i < packages.size(); i++) {
                packageInfo = packages.get(i);
                for (int j = 0; j < nativeAdsList.size(); j++) {
                    if (packageInfo.packageName.equals(nativeAdsList.get(j).getAppPackage())) {
                        // j-- makes the loop look again at the index just vacated. Example: for
                        // [A, B, C] with B installed, B is removed at j = 1, j drops to 0, and the
                        // loop moves on to index 1, which now holds C.
                        nativeAdsList.remove(j--);
                    }
                }
            }

            return nativeAdsList;
        } else {
            return nativeAdsList;
        }
    }

    /**
     * Same filter, applied to a fresh list from adsTable.GetAllAds; the result is also kept in
     * nativeAdsDbList.
     */
    private ArrayList<AppModelFullpage> filterStoredAds() {
        nativeAdsDbList = adsTable.GetAllAds(MainActivity.this);
        if (nativeAdsDbList.size() != 0) {
            final PackageManager pm = getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            ApplicationInfo packageInfo;
            for (int i = 0; i < packages.size(); i++) {
                packageInfo = packages.get(i);
                for (int j = 0; j < nativeAdsDbList.size(); j++) {
                    if (packageInfo.packageName.equals(nativeAdsDbList.get(j).getAppPackage())) {
                        nativeAdsDbList.remove(j--);
                    }
                }
            }

            return nativeAdsDbList;
        } else {
            return nativeAdsDbList;
        }
    }

    private void horizontalcalendar() {
        Calendar.getInstance().add(Calendar.MONTH, -2);
        Calendar.getInstance().add(Calendar.MONTH, 2);
        Calendar.getInstance();
    }

    /**
     * True when the active network is connected or connecting. No active network, or any
     * exception, gives false.
     */
    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Permission chain for the apps-usage screen: overlay first, then usage access, then phone
     * state. While access is missing, the Permission service runs and requestPermissions asks for
     * whatever is still lacking.
     */
    private void openAppsUsageList() {
        destinationChoice = 2;
        granted = isSystemAlertPermissionGranted(MainActivity.this);
        if (granted) {

            // hasPermissions short-circuits. When usage access is missing, the phone-state check
            // is skipped, and the usage-access settings open from inside the first check.
            if (hasPermissions()) {
                Intent i = new Intent(MainActivity.this, AppsUsageList.class);
                startActivity(i);
                overridePendingTransition(R.anim.start, R.anim.end);
            } else {
                // From Android O, ContextCompat starts the Permission service as a foreground
                // service; earlier releases use a plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(MainActivity.this,
                            new Intent(MainActivity.this, Permission.class));
                } else {
                    startService(new Intent(MainActivity.this, Permission.class));

                }
                // On M and later, the watcher registered during hasPermissions is already set. The
                // repeated usage-access check inside requestPermissions therefore returns false
                // without opening settings a second time.
                requestPermissions();
            }
        } else {
            requestSystemAlertPermission(MainActivity.this, 123);
        }

    }

    /**
     * Asks for phone state only once usage access is allowed; with usage access missing, it
     * returns at once.
     */
    private void requestPermissions() {
        if (!hasPermissionToReadNetworkHistory()) {
            return;
        }
        if (!hasPermissionToReadPhoneStats()) {
            requestPhoneStateStats();
            return;
        }
    }

    /**
     * Settings.canDrawOverlays exists only from M; below it, the method returns true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isSystemAlertPermissionGranted(Context context) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);

        }
        return true;


    }

    /**
     * Prompt shown when the apps button is tapped without overlay permission. Close only dismisses
     * it; allow reruns the permission chain and then dismisses.
     */
    private void showOverlayPermissionDialog(boolean show) {

        dialogBuilder = new AlertDialog.Builder(this);
        dialogView = getLayoutInflater().inflate(R.layout.draw_over_permission_view, null);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();

        Button allow = dialogView.findViewById(R.id.allow);
        ImageView close = dialogView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        // openAppsUsageList opens the overlay settings when permission is still missing.
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppsUsageList();
                alertDialog.cancel();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The width is the screen width minus 200 pixels and is applied after show. On a
        // 1080-pixel-wide screen, the dialog is 880 pixels wide and as tall as its content.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height1 = displayMetrics.heightPixels;
        int width1 = displayMetrics.widthPixels;
        alertDialog.getWindow().setLayout(width1 - 200, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Full-screen exit dialog with one promoted app. Cancelling the dialog finishes the activity,
     * so "No", which cancels, ends it just as "Yes" and the close area do.
     */
    private void showExitAdDialog() {

        dialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogView = getLayoutInflater().inflate(R.layout.editscreen1, null);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();

        dialogView.getWidth();
        dialogView.getHeight();

        TextView textView = dialogView.findViewById(R.id.no);
        TextView textView1 = dialogView.findViewById(R.id.Yes);
        TextView textView2 = dialogView.findViewById(R.id.header);
        RecyclerView recyclerView = dialogView.findViewById(R.id.camera_viewr);
        ImageView adImage = dialogView.findViewById(R.id.imageaa);

        RelativeLayout closeAppLayout = dialogView.findViewById(R.id.closeapp);


        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Only the first model is used; tapping its image opens its URL with whatever app handles
        // ACTION_VIEW.
        if (adModels.size() >= 1) {
            final ModelClass model = adModels.get(0);
            Glide.with(MainActivity.this).load(model.getAppicon()).into(adImage);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getAppur())));
                }
            });
        }
        if (adModels.size() == 0) {
            textView2.setText("");
        } else {
            textView2.setText("Try Our Apps For Free [AD]");
        }

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        closeAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                finish();
            }
        });
        alertDialog.show();
    }

    private void showExitDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);

        // Setting Dialog Title
        alertDialog.setTitle("Are you sure, want to exit?");

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The home-category intent brings the launcher forward before this activity
                // finishes, so the user lands on the home screen.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
            }
        });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        alertDialog.create();
        alertDialog.show();

    }

    private void rateus() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogView = getLayoutInflater().inflate(R.layout.updateactivity1, null);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        Button buttons = dialogView.findViewById(R.id.rate_us_latest);
        ImageView close = dialogView.findViewById(R.id.cancel_latest);
        Typeface book = Typeface.createFromAsset(getAssets(), "fonts/round.ttf");
        buttons.setTypeface(Typeface.create(book, Typeface.BOLD));
        buttons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences s1 = getSharedPreferences("rate_share", MODE_PRIVATE);
                rateShareEditor = s1.edit();
                rateShareEditor.putString("rate_share", "true");
                rateShareEditor.commit();
                alertDialog.cancel();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();

    }


    /**
     * Requests the given permissions under code 1 and returns false without waiting, because the
     * user's answer arrives asynchronously.
     */
    private boolean requestPermission(List<String> permissionsNeeded) {
        String[] permissions = permissionsNeeded.toArray(new String[permissionsNeeded.size()]);
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Toast.makeText(getApplicationContext(), "Phone Permissions needed for " + permission, Toast.LENGTH_LONG);
            }
        }
        ActivityCompat.requestPermissions(MainActivity.this, permissions, 1);
        return false;
    }

    /**
     * True only when both usage access and phone state are allowed; the first check can register a
     * watcher and open settings.
     */
    private boolean hasPermissions() {
        return hasPermissionToReadNetworkHistory() && hasPermissionToReadPhoneStats();
    }

    /**
     * This is not a pure check. When usage access is missing, it registers a watcher and opens the
     * usage-access settings, so every hasPermissions call can do the same, unless the watcher of
     * an earlier call still waits; onResume and onDestroy stop it. Below Android M, usage access
     * is treated as allowed.
     */
    private boolean hasPermissionToReadNetworkHistory() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        final AppOpsManager appOps = (AppOpsManager) this.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), this.getPackageName());
        if (mode == AppOpsManager.MODE_ALLOWED) {
            return true;
        }
        // A watcher from an earlier call is still waiting. Returning here avoids a second
        // registration and a second trip to settings.
        if (usageAccessWatcher != null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    this.getApplicationContext().getPackageName(),
                    usageAccessWatcher = new AppOpsManager.OnOpChangedListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onOpChanged(String op, String packageName) {
                            // The mode is read again because the callback reports only that the op
                            // changed, not its new value. Anything short of allowed keeps the
                            // watcher waiting.
                            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                    android.os.Process.myUid(), getPackageName());
                            if (mode != AppOpsManager.MODE_ALLOWED) {
                                return;
                            }
                            // Once access is allowed, the watcher removes itself, stops the
                            // Permission service and starts AppsUsageList with this activity's
                            // extras. NEW_TASK is required when starting an activity from the
                            // application context.
                            appOps.stopWatchingMode(this);
                            usageAccessWatcher = null;
                            if (mode == AppOpsManager.MODE_ALLOWED) {
                                MainActivity.this.stopService(new Intent(MainActivity.this, Permission.class));
                                Intent intent2 = new Intent(MainActivity.this, AppsUsageList.class);
                                if (getIntent().getExtras() != null) {
                                    intent2.putExtras(getIntent().getExtras());
                                }
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                getApplicationContext().startActivity(intent2);
                                connectionDetector = new ConnectionDetector(getApplicationContext());

                            } else {
                                Intent mIntent = new Intent(MainActivity.this, MainActivity.class);
                                mIntent.putExtra("none", "none");
                                startActivity(mIntent);
                                overridePendingTransition(R.anim.start1, R.anim.end1);
                                finish();
                            }
                        }
                    });
        }
        requestReadNetworkHistoryAccess();
        return false;
    }

    /**
     * checkSelfPermission returns either GRANTED or DENIED, so anything other than DENIED means
     * the permission is granted.
     */
    private boolean hasPermissionToReadPhoneStats() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_DENIED;
    }

    private void requestPhoneStateStats() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                READ_PHONE_STATE_REQUEST);
    }


    /**
     * Sends the user to the system usage-access list, where the app must be switched on by hand.
     * The watcher from hasPermissionToReadNetworkHistory picks up the change.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestReadNetworkHistoryAccess() {
        startActivity(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
        Toast.makeText(this, "Please turn on Usage Access Permission to go further", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the overlay settings page for this package and expects a result under requestCode.
     * Below M nothing opens, so no result comes back.
     */
    public static void requestSystemAlertPermission(Activity context, int requestCode) {
        final String packageName = context.getPackageName();
        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + packageName));
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            context.startActivityForResult(intent, requestCode);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("App", "OnActivity Result.");

        // Only code 123, from openAppsUsageList, is handled. If overlay is now allowed, a click on
        // the apps button is posted 10 ms later, so the chain continues where it stopped.
        if (requestCode == 123) {
            granted = isSystemAlertPermissionGranted(this);
            if (granted) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageViewapps.callOnClick();
                    }
                }, 10);

            }
        }

    }

    /**
     * Starts the floating speed view on M or later while the "fly" preference is true. onResume
     * calls this only with overlay permission granted, and its first-run block then sets "fly" to
     * false. So in practice the first resume after install starts FloatingViewService, if overlay
     * is already allowed.
     */
    private void initializeView() {
        SharedPreferences share = getSharedPreferences("fly", Context.MODE_PRIVATE);
        boolean va = share.getBoolean("fly", true);
        if (va && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(MainActivity.this)) {

                //If the draw over permission is not available open the settings screen
                //to grant the permission.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                //Open service once permission has been granted before.
                startService(new Intent(this, FloatingViewService.class));
            }


        }


    }


    /**
     * super is not called, so the activity leaves only through the "Yes" button of showExitDialog.
     */
    @Override
    public void onBackPressed() {
        showExitAd();

    }

    /**
     * The layout is set at once. initializeWidgets then builds the screen either directly or, with
     * a "pr" extra and a connection, once the startup interstitial closes, fails, sends the user
     * away, or the ten-second wait ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fullPageAds = new ArrayList<>();
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        adsTable = new AdsTable();


        connectionDetector = new ConnectionDetector(this);
        networkDetector = new ConnectionDetector(this);
        // Fetching promoted apps starts on every create when online, independently of the startup
        // ad.
        if (networkDetector.isConnectingToInternet()) {
            getFullPageAds();
        }

        prExtra = getIntent().getStringExtra("pr");
        if (prExtra != null) {
            new ConnectionDetector(MainActivity.this);
            boolean showads = connectionDetector.isConnectingToInternet();
            if (showads) {
                // startTimer shows the wait dialog and starts ticking before the ad request is
                // sent.
                startTimer();
                MobileAds.initialize(MainActivity.this, getResources().getString(R.string.ADMOB_APP_ID));
                interstitialAd = new InterstitialAd(MainActivity.this);
                interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTITIAL_Mainactivity));
                final AdRequest adRequest = new AdRequest.Builder()
                        .build();
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (adTimer != null) {
                            adTimer.cancel();
                            adTimer = null;
                        }
                        // The wait ends early, and a house ad from Onbackadds may open over the
                        // screen built right after. setContentView runs again, so
                        // initializeWidgets looks up views in a fresh layout.
                        openHouseAd();
                        setContentView(R.layout.activity_main);
                        initializeWidgets();

                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Leaving the app through the ad builds the screen now, so it is ready
                        // when the user comes back.
                        setContentView(R.layout.activity_main);
                        initializeWidgets();
                    }

                    @Override
                    public void onAdClosed() {
                        // onAdLeftApplication has built the screen already when the user left
                        // through the ad; its poller shows that.
                        if (thread == null) {
                            setContentView(R.layout.activity_main);
                            initializeWidgets();
                        }

                    }
                });

            } else {
                //no connection
                setContentView(R.layout.activity_main);
                initializeWidgets();
            }
        } else {

            // Without the "pr" extra, the layout set above is used directly.
            initializeWidgets();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Permission service is started in openAppsUsageList while the user is sent off to
        // grant access. Stopping it in onStart, onResume and onDestroy ends it once this screen is
        // back.
        stopService(new Intent(MainActivity.this, Permission.class));
        stopWatchingUsageAccess();
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Once the user is back, or the screen is gone, the watcher no longer waits; the next tap on
     * the apps button asks again.
     */
    private void stopWatchingUsageAccess() {
        if (usageAccessWatcher != null) {
            ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(usageAccessWatcher);
            usageAccessWatcher = null;
        }
    }

    /**
     * The overview and settings items swap the fragment in content_frame and retitle the toolbar;
     * share, rate and more-apps start external intents. For every item the drawer is closed and
     * true is returned.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Fragment fragment = null;

        switch (id) {
            case R.id.over_view:
                fragment = new MonthFragment();
                toolbar.setTitle(getResources().getString(R.string.app_name));
                break;
            case R.id.nav_manage:
                fragment = new SettingsActivity();
                toolbar.setTitle("Settings1");
                break;
            case R.id.nav_share:
                try {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String shareBody = "\n If You Want To Have Control Over Internet Usage Is Your Phone And You Save All Your Money, I Suggest You Not installed, Please Download It Now :\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(shareIntent, "Choose One"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.nav_rate:
                shareIntent = new Intent(Intent.ACTION_VIEW);
                // Rate and more-apps both open this app's store page over http.
                shareIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(shareIntent);
                break;
            case R.id.more_app:
                shareIntent = new Intent(Intent.ACTION_VIEW);
                shareIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(shareIntent);
                break;
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            // A plain commit is used here, since this runs from a menu tap while the activity is
            // resumed.
            fragmentTransaction.commit();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);


        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onPostResume() {

        super.onPostResume();

    }


    @Override
    protected void onResume() {


        super.onResume();
        // Records a screen view on every resume.
        App.getInstance().trackScreenView("MainActivity");
        granted = isSystemAlertPermissionGranted(MainActivity.this);


        SharedPreferences notification_checkbox = getSharedPreferences("notification_state", MODE_PRIVATE);
        notification_checkbox.getBoolean("notification_state", true);


        SharedPreferences share = getSharedPreferences("fly1", Context.MODE_PRIVATE);
        share.getBoolean("fly1", true);
        if (granted) {
            initializeView();
        }
        // Coming back here means the user has left settings. The Permission service and any
        // waiting watcher are ended, so the next tap on the apps button starts the check over.
        stopService(new Intent(MainActivity.this, Permission.class));
        stopWatchingUsageAccess();

        // First resume after install: singlebool is cleared, notification_state is turned on in
        // the default preferences, and "fly" is set to false. defaultPreferences is assigned in
        // onStart, which always runs before onResume, so it is not null here.
        Boolean singlebool = getSharedPreferences("singlebool", MODE_PRIVATE).getBoolean("singlebool", true);
        if (singlebool == true) {
            SharedPreferences object = getSharedPreferences("singlebool", MODE_PRIVATE);
            SharedPreferences.Editor objeditor = object.edit();
            objeditor.putBoolean("singlebool", false);
            objeditor.commit();
            if (singlebool == true) {
                SharedPreferences set_loc = defaultPreferences;
                SharedPreferences.Editor checkbox = set_loc.edit();
                checkbox.putBoolean("notification_state", true);
                checkbox.commit();
            }
            SharedPreferences play = getSharedPreferences("fly", MODE_PRIVATE);
            SharedPreferences.Editor checkbox = play.edit();
            checkbox.putBoolean("fly", false);
            checkbox.commit();
        }
    }

    /**
     * When run, clears doubleBackToExitPressedOnce on the activity held in its field.
     */
    class ResetBackPressRunnable implements Runnable {

        MainActivity activity;


        @Override
        public void run() {

            activity.doubleBackToExitPressedOnce = false;

        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        stopService(new Intent(MainActivity.this, Permission.class));


        // Kept for onResume's first-run block, which writes notification_state through it.
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Reports whether perm is declared in this app's manifest, not whether the user granted it. A
     * lookup failure prints the trace and returns false.
     */
    public boolean hasPermission(String perm) {
        try {
            PackageInfo perms = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (perms.requestedPermissions != null) {
                for (String sPerm : perms.requestedPermissions) {
                    if (sPerm.equals(perm)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String showSpeed(double speed) {
        // This writes the shared sendSpeedText field as a side effect. Callers that need that
        // field must assign it from a showSpeed return value after any other showSpeed call.
        sendSpeedText = String.valueOf(speed);
        // Example: 2,097,152 is at least 1,048,576, so it is divided by 1,048,576 and formatted as
        // "2.00 MB/s". This threshold is binary, while the day totals in the poller use 10^6.
        if (speed >= 1048576) //1M
        {
            formattedSpeed = showFloatFormat.format(Double.parseDouble(sendSpeedText) / 1048576);


            formattedSpeed += " MB/s";
        } else {
            formattedSpeed = showFloatFormat.format(Double.parseDouble(sendSpeedText) / 1024);
            // Below the MB threshold the value is truncated, not rounded, to whole kilobytes. For
            // example, 51,800 / 1024 = 50.59, and the split keeps "50", giving "50 KB/s". A zero
            // speed gives "0 KB/s".
            formattedSpeed = String.valueOf(formattedSpeed).split("\\.", 2)[0];
            formattedSpeed += " KB/s";
        }
        return formattedSpeed;
    }

    /**
     * OK calls finishAffinity, which finishes this activity and the activities below it in the
     * task that share its affinity; cancel only dismisses.
     */
    private void showExitAppDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.MyDialogTheme);
        alertDialog.setMessage("Want to Exit the App?");
        alertDialog.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finishAffinity();

                    }
                });
        alertDialog.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.create().show();
    }

    /**
     * Startup wait: a non-cancelable progress dialog plus a one-second timer whose ticks are
     * posted to the UI thread. A tick shows the ad as soon as it is loaded and ends the wait, and
     * tick 11 builds the screen and ends the wait.
     */
    private void startTimer() {
        loadingDialog = ProgressDialog.show(MainActivity.this, null, "please wait...", false, false);
        adTimer = new Timer();
        timerTicks = 0;
        timerHandler = new Handler();
        adTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timerTicks++;
                        // Unlike the other two waits, this one asks the ad itself whether it has
                        // loaded instead of reading adLoaded.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            if (adTimer != null) {
                                adTimer.cancel();
                                adTimer = null;
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }

                            }
                        }
                        // Timeout: the screen is built about ten seconds in. With adTimer null,
                        // this timer no longer shows an ad that loads afterwards.
                        if (timerTicks > 10) {
                            if (adTimer != null) {
                                adTimer.cancel();
                            }
                            adTimer = null;
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            setContentView(R.layout.activity_main);
                            initializeWidgets();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Exit wait. It runs the same tick loop as startTimer, but is driven by adLoaded and stops at
     * tick 8, about seven seconds in. On timeout, only the dialog, the timer and the flag are
     * cleared.
     */
    private void startTimerEnd() {
        loadingDialog = ProgressDialog.show(MainActivity.this, null, "please wait...", false, false);
        adTimer = new Timer();
        timerTicks = 0;
        timerHandler = new Handler();
        adTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timerTicks++;

                        // adLoaded is cleared before show, so a tick that was already queued does
                        // not show the same ad again.
                        if (adLoaded) {
                            if (adTimer != null) {
                                adTimer.cancel();
                                adTimer = null;
                            }
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.cancel();
                            }
                            adLoaded = false;
                            interstitialAd.show();
                        }
                        if (timerTicks > 7) {
                            if (adTimer != null) {
                                adTimer.cancel();
                                adTimer = null;
                            }
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.cancel();
                            }
                            adLoaded = false;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Same as startTimerEnd, but for the browse dialog. On timeout no screen is opened here, and
     * navigation still waits for the browse listener, which shows an ad that loads later.
     */
    private void startTimerbrowse() {
        browseLoadingDialog = ProgressDialog.show(MainActivity.this, null, "please wait...", false, false);
        adTimer = new Timer();
        timerTicks = 0;
        timerHandler = new Handler();
        adTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timerTicks++;

                        if (adLoaded) {
                            if (adTimer != null) {
                                adTimer.cancel();
                                adTimer = null;
                            }
                            try {
                                if (browseLoadingDialog != null && browseLoadingDialog.isShowing()) {
                                    browseLoadingDialog.cancel();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            adLoaded = false;
                            interstitialAd.show();
                        }
                        // Timeout at tick 8. adTimer is set to null here, and this is what lets
                        // the browse listener's onAdLoaded take over showing a late ad.
                        if (timerTicks > 7) {
                            if (adTimer != null) {
                                adTimer.cancel();
                                adTimer = null;
                            }
                            try {
                                if (browseLoadingDialog != null && browseLoadingDialog.isShowing()) {
                                    browseLoadingDialog.cancel();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            adLoaded = false;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Appends five labelled lines from the conversion map once per process; a missing key appears
     * as "null". Later calls are ignored because sessionCount is no longer 0.
     */
    public static void setInstallData(Map<String, String> conversionData) {
        if (sessionCount == 0) {

            InstallConversionData += "Install Type: " + conversionData.get("af_status") + "\n";
            InstallConversionData += "Media Source: " + conversionData.get("media_source") + "\n";
            InstallConversionData += "Install Time(GMT): " + conversionData.get("install_time") + "\n";
            InstallConversionData += "Click Time(GMT): " + conversionData.get("click_time") + "\n";
            InstallConversionData += "Is First Launch: " + conversionData.get("is_first_launch") + "\n";
            sessionCount++;

        }
    }
}
