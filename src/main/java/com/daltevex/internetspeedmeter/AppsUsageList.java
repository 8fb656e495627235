/*
 * Lists installed apps with the network data each one used since a chosen start time, shown one
 * page at a time or as one long list. onCreate wires up the spinners and buttons, and once usage
 * access and READ_PHONE_STATE are both held it posts loadPage; below Android M it posts
 * appsdatausagelist instead, which reads TrafficStats totals. loadPage and loadFullList call
 * getPackagesData or getAllPackagesData. These sort installed packages by last update, query
 * NetworkStatsManager per app uid from Constants.date to now, and return Package entries that
 * carry a display string and a numeric sort string; the caller then builds a new adapter and sorts
 * it by the filter spinner. The static Constants.counter picks paged or full mode, pageOffset and
 * pageBound carry the paging position between calls, and an interstitial ad flow
 * (loadInterstitial, showInterstitial, startTimer, openHouseAd) runs alongside, steered by
 * adState.
 */
package com.daltevex.internetspeedmeter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.daltevex.internetspeedmeter.allads.Constantsfull;
import com.daltevex.internetspeedmeter.allads.Onbackadds;
import com.daltevex.internetspeedmeter.model.Package;
import com.daltevex.internetspeedmeter.utils.NetworkStatsHelper;
import com.daltevex.internetspeedmeter.utils.PackageAdapter;
import com.daltevex.internetspeedmeter.utils.PackageManagerHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Loading runs on the main thread inside Handler.postDelayed callbacks placed right after
 * loadingDialog.show(), and each load path dismisses that dialog once its adapter is built.
 */
public class AppsUsageList extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * Replaced by a new PackageAdapter on each load. The filter listener re-sorts packages in
     * place and then calls notifyDataSetChanged on this adapter.
     */
    PackageAdapter adapter;
    /**
     * The list on screen, null until the first load finishes. Several methods declare a local
     * named packages holding PackageInfo objects, and that local hides this field inside them.
     */
    List<Package> packages;
    private MaterialSpinner spinner;
    private MaterialSpinner datesfilterspinner;
    private Button nextButton;
    private Button previousbutton;
    ProgressDialog waitDialog;
    /**
     * Set by startTimer, then cancelled and nulled by its own tick once the ad shows or the tries
     * run out.
     */
    Timer pollTimer;
    Handler pollHandler;
    /**
     * Set true in onAdLoaded; nothing in this class sets it back to false.
     */
    boolean adLoaded = false;
    /**
     * Each loadInterstitial call replaces this object, and startTimer polls whichever one is
     * current.
     */
    InterstitialAd interstitialAd;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog alertDialog;
    private long hellogb, hellomb;
    private MaterialSpinner spinnerfilter;
    ProgressDialog loadingDialog;
    String mode;
    private boolean adRequested = false;
    /**
     * Whole megabytes for the package being read in appsdatausagelist; it decides when the text
     * switches to GB.
     */
    long usageMb;
    private View dialogView;
    ConnectionDetector connectionDetector;
    private int tickCount = 0;
    int nextClickCount = 0;
    /**
     * Per-package scratch for appsdatausagelist. usageText is the shown text, and sortValue goes
     * into datafitler and stays in kilobytes, so the sort compares KB, MB and GB rows on one
     * scale.
     */
    private String usageText;
    private String sortValue;
    private boolean nextTapped = false;
    /**
     * Replaced by a fresh one-element list for each package scanned in getAllPackagesData.
     */
    private ArrayList datefinder = new ArrayList();
    /**
     * Index into the update-time-sorted package list where getPackagesData reads next. It advances
     * for each package read, including packages skipped for lacking INTERNET, so after a page it
     * points at the first package of the following page.
     */
    private int pageOffset = 0;
    /**
     * Loop bound for one page in getPackagesData. A page reads at most pageBound - 1 packages.
     */
    private int pageBound = 7;
    private int connect = 1;
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult.
     */
    private final static int READ_PHONE_STATE_REQUEST = 37;
    /**
     * Index 0 makes the stats queries use Wi-Fi; any other index uses mobile.
     */
    private MaterialSpinner networkSpinner;
    /** The usage-access watcher that waits for the grant, or null. */
    private AppOpsManager.OnOpChangedListener usageAccessWatcher;

    /**
     * The date spinner's selected index is turned into Constants.date before the first load is
     * posted. The first load is posted with a delay, so it runs after onCreate returns and after
     * all the listeners below are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_usage_list);

        // The first interstitial loads while adState is "1", so a failure of this particular load
        // opens no house ad.
        adState = "1";
        // This local hides the connectionDetector field, which stays null until showInterstitial
        // or openHouseAd fills it.
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        if (connectionDetector.isConnectingToInternet()) {
            loadInterstitial();

        }
        spinner = findViewById(R.id.spinner);
        spinner.setItems(getResources().getStringArray(R.array.apps_showing));
        spinner.setSelected(true);
        datesfilterspinner = findViewById(R.id.dates_filter);
        datesfilterspinner.setItems(getResources().getStringArray(R.array.spinner_array));
        datesfilterspinner.setSelected(true);
        spinnerfilter = findViewById(R.id.filter_spinner);
        spinnerfilter.setItems(getResources().getStringArray(R.array.filter_array));
        spinnerfilter.setSelected(true);
        networkSpinner = findViewById(R.id.spinner_connetify);
        networkSpinner.setItems(getResources().getStringArray(R.array.connectify));
        networkSpinner.setSelected(true);
        networkSpinner.setSelectedIndex(0);
        // One dialog is reused by every load and shown before each posted reload; its message
        // warns that a full scan can take long.
        loadingDialog = new ProgressDialog(AppsUsageList.this);
        loadingDialog.setMessage("Please Wait while loading. It may take several minutes based on Apps installed in device.");
        previousbutton = findViewById(R.id.previous_button);

        // hasPermissions may itself open the usage-access settings screen. When something is
        // missing, a click on the previous button is simulated 10 ms later; that listener is
        // attached further down, but the post runs after onCreate returns, so it is in place and
        // loads the first page from offset 0.
        if (!hasPermissions()) {
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    previousbutton.callOnClick();
                }
            }, 10);
        }

        recyclerView = findViewById(R.id.recycler_view);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setTitle("Apps Data Usage");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On Lollipop and later the window draws its own status bar background, painted in the
        // app's back color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = AppsUsageList.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.back));

        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().
                    setStatusBarColor(ContextCompat.getColor(this, R.color.back));
        }
        nextButton = findViewById(R.id.next_button);


        final int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        // Tapping the network spinner while a permission is missing starts the request flow.
        networkSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPermissions() == false) {
                    requestPermissions();
                }
            }

        });


        // Reloads in the current mode for the newly chosen network. In paged mode it restarts from
        // Constants.savedPageOffset, which the next button saved, with pageBound 7 so six packages
        // are read; a saved offset of 11 reads packages 11 to 16. The position handed to
        // loadFullList is this spinner's index.
        networkSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                loadingDialog.show();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Constants.counter == 1) {
                            loadFullList(position);
                        } else {
                            pageOffset = Constants.savedPageOffset;
                            pageBound = 7;
                            loadPage();
                        }
                    }
                }, 50);
            }
        });
        // Each choice sets Constants.date, the start of the stats window, clears
        // Constants.packageList, and after 50 ms reloads. Paged mode restarts at offset 0 with
        // pageBound 12, and full mode rebuilds the whole list. An index outside 0 to 5 sets
        // nothing and posts no reload.
        datesfilterspinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                loadingDialog.show();
                if (Constants.packageList != null) {
                    Constants.packageList = null;
                }
                // Midnight at the start of today in local time. Formatting to seconds and parsing
                // back with Date(String) keeps that instant, so at 14:30 the window starts at
                // 00:00:00 the same day.
                if (position == 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0); //anything 0 - 23
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    Date oldtime = calendar.getTime();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String newtime = simpleDateFormat.format(oldtime);
                    Constants.date = new Date(newtime);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Constants.counter == 0) {
                                pageOffset = 0;
                                pageBound = 12;
                                loadPage();
                            } else if (Constants.counter == 1) {
                                loadFullList(position);
                            }
                        }
                    }, 50);
                } else if (position == 1) {
                    // Exactly seven days before now, keeping the current time of day: day 10 at
                    // 14:30 becomes day 3 at 14:30.
                    Date today = new Date();
                    Calendar cal = new GregorianCalendar();
                    cal.setTime(today);
                    cal.add(Calendar.DAY_OF_MONTH, -7);
                    Constants.date = cal.getTime();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Constants.counter == 0) {
                                pageOffset = 0;
                                pageBound = 12;
                                loadPage();
                            } else if (Constants.counter == 1) {
                                loadFullList(position);
                            }
                        }
                    }, 50);
                } else if (position == 2) {
                    // Thirty days before now, again keeping the time of day.
                    Date today = new Date();
                    Calendar cal = new GregorianCalendar();
                    cal.setTime(today);
                    cal.add(Calendar.DAY_OF_MONTH, -30);
                    Constants.date = cal.getTime();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Constants.counter == 0) {
                                pageOffset = 0;
                                pageBound = 12;
                                loadPage();
                            } else if (Constants.counter == 1) {
                                loadFullList(position);
                            }
                        }
                    }, 50);

                } else if (position == 3) {
                    // First day of the current month at the current time of day, since hour and
                    // minute aren't cleared: 14:30 on day 17 becomes day 1 at 14:30.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    Constants.date = cal.getTime();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Constants.counter == 0) {
                                pageOffset = 0;
                                pageBound = 12;
                                loadPage();
                            } else if (Constants.counter == 1) {
                                loadFullList(position);
                            }
                        }
                    }, 50);
                } else if (position == 4) {
                    // Five months back, then day 1, at the current time of day: from month 8 it
                    // lands on day 1 of month 3. Setting the day after the month shift keeps a
                    // long month's end from spilling over.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.MONTH, -5);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    Date firstDayPrior3Month = cal.getTime();
                    Constants.date = firstDayPrior3Month;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Constants.counter == 0) {
                                pageOffset = 0;
                                pageBound = 12;
                                loadPage();
                            } else if (Constants.counter == 1) {
                                loadFullList(position);
                            }
                        }
                    }, 50);
                } else if (position == 5) {
                    // Three months back, then day 1: month 8 gives day 1 of month 5.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.MONTH, -3);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    Date firstDayPrior3Month = cal.getTime();
                    Constants.date = firstDayPrior3Month;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Constants.counter == 0) {
                                pageOffset = 0;
                                pageBound = 12;
                                loadPage();
                            } else if (Constants.counter == 1) {
                                loadFullList(position);
                            }
                        }
                    }, 50);
                }
            }
        });

        // Sets the window before the first load. Here index 0 means 24 hours back from now, while
        // picking index 0 later in the listener means midnight today; the other indexes match the
        // listener.
        if (datesfilterspinner.getSelectedIndex() == 0) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -1);
            Date newDate = cal.getTime();
            Constants.date = newDate;
        } else if (datesfilterspinner.getSelectedIndex() == 1) {
            Date today = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(today);
            cal.add(Calendar.DAY_OF_MONTH, -7);
            Constants.date = cal.getTime();
        } else if (datesfilterspinner.getSelectedIndex() == 2) {
            Date today = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(today);
            cal.add(Calendar.DAY_OF_MONTH, -30);
            Constants.date = cal.getTime();
        } else if (datesfilterspinner.getSelectedIndex() == 3) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, 1);
            Date year1 = cal.getTime();
            Constants.date = year1;
        } else if (datesfilterspinner.getSelectedIndex() == 4) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -5);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            Date firstDayPrior3Month = cal.getTime();
            Constants.date = firstDayPrior3Month;
        } else if (datesfilterspinner.getSelectedIndex() == 5) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -3);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            Date firstDayPrior3Month = cal.getTime();
            Constants.date = firstDayPrior3Month;

        }
        // Below M neither NetworkStatsManager nor the usage-access check is used. The paging,
        // network, date and app-mode controls are hidden, and appsdatausagelist fills the list
        // after one second from TrafficStats.
        if (currentapiVersion < android.os.Build.VERSION_CODES.M) {
            loadingDialog.show();
            previousbutton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            networkSpinner.setVisibility(View.GONE);
            datesfilterspinner.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appsdatausagelist(AppsUsageList.this);
                }
            }, 1000);
            nextButton.setVisibility(View.GONE);
        } else if (hasPermissions()) {
            loadingDialog.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage();
                }
            }, 80);
        }

        // Re-sorts the list on screen without reloading. Index 0 orders by app label ignoring
        // case, 1 by data used descending and 2 ascending. The usage value is datafitler with
        // every character except digits and dots removed, so "1234.5" and "1,234.5" both parse to
        // 1234.5; given rows of 20.5 and 1500, index 1 puts 1500 first.
        spinnerfilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, int position, long id, Object item) {
                // Nothing to sort before a list has loaded; the next load sorts by this choice.
                if (packages == null) {
                    return;
                }
                if (position == 0) {
                    Collections.sort(packages, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            Package p1 = (Package) o1;
                            Package p2 = (Package) o2;
                            return p1.getName().compareToIgnoreCase(p2.getName());
                        }
                    });
                    adapter.notifyDataSetChanged();

                } else if (position == 1) {
                    Collections.sort(packages, new Comparator<Package>() {
                        @Override
                        public int compare(Package o1, Package o2) {
                            Double q1 = Double.parseDouble(o1.getDatafitler().replaceAll("[^\\d.]", ""));
                            Double dd2 = Double.parseDouble(o2.getDatafitler().replaceAll("[^\\d.]", ""));

                            return Double.compare(dd2, q1);
                        }
                    });
                    adapter.notifyDataSetChanged();

                } else if (position == 2) {
                    Collections.sort(packages, new Comparator<Package>() {
                        @Override
                        public int compare(Package o1, Package o2) {
                            Double q1 = Double.parseDouble(o1.getDatafitler().replaceAll("[^\\d.]", ""));
                            Double dd2 = Double.parseDouble(o2.getDatafitler().replaceAll("[^\\d.]", ""));
                            return Double.compare(q1, dd2);
                        }
                    });
                    adapter.notifyDataSetChanged();

                }

            }
        });


        // Index 0 sets paged mode (Constants.counter 0) and shows the first page with the next
        // button. Any other index sets full mode (Constants.counter 1), loads the whole list and
        // hides the next button. The date and network listeners read Constants.counter to reload
        // in the same mode, and this dialog can't be dismissed by touching outside it.
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, int position, long id, Object item) {
                loadingDialog.show();
                loadingDialog.setCanceledOnTouchOutside(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (position == 0) {
                            Constants.counter = 0;
                            pageOffset = 0;
                            pageBound = 12;
                            loadPage();
                            nextButton.setVisibility(View.VISIBLE);
                        } else {
                            Constants.counter = 1;
                            getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
                            loadFullList(position);
                            nextButton.setVisibility(View.GONE);
                        }

                    }
                }, 100);
            }
        });

        // Jumps back to the first page with offset 0 and bound 12.
        previousbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageOffset = 0;
                        pageBound = 12;
                        loadPage();
                    }
                }, 50);
            }
        });
        // The ad step runs before the page load is posted, so an interstitial can open over the
        // activity while the next page is being built.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps alternate. Even taps only queue a fresh interstitial without showing it,
                // and odd taps try to show one through showInterstitial().
                nextClickCount++;
                if (nextClickCount % 2 == 0) {
                    ConnectionDetector connectionDetector = new ConnectionDetector(AppsUsageList.this);
                    adState = "0";
                    if (connectionDetector.isConnectingToInternet()) {
                        loadInterstitial();
                    }
                } else {
                    showInterstitial();
                }
                loadingDialog.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only the size of this fresh package list is used, as the limit for
                        // pageOffset.
                        final List<PackageInfo> packages =
                                getPackageManager().getInstalledPackages(
                                        PackageManager.GET_META_DATA);
                        nextTapped = true;
                        // pageOffset already points past the page on screen, so the saved value is
                        // the start of the page about to load, and a later network change reloads
                        // that same page.
                        Constants.savedPageOffset = pageOffset;
                        // The load still runs when pageOffset equals the package count and then
                        // yields an empty page: with 40 packages and pageOffset 40, loadPage shows
                        // no rows. Only an offset past the count skips the load and just closes
                        // the dialog.
                        if (!(pageOffset > packages.size())) {
                            mode = "s";
                            loadPage();
                        } else {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                }, 50);
            }
        });
    }

    /**
     * Any result other than PERMISSION_DENIED counts as held.
     */
    private boolean hasPermissionToReadPhoneStats() {
        int perm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        return perm != PackageManager.PERMISSION_DENIED;
    }

    /**
     * Not a pure check. When usage access is off, the first call registers a watcher and opens the
     * usage-access settings screen; later calls return false while that watcher waits, and
     * onDestroy stops it.
     */
    private boolean hasPermissionToReadNetworkHistory() {
        // Before M the usage-stats app op isn't checked and stats come from TrafficStats, so
        // access counts as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        final AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        final int mode =
                appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                        getPackageName());
        if (mode == AppOpsManager.MODE_ALLOWED) {
            return true;
        }
        // A waiting watcher means settings were already opened; returning false here keeps
        // repeated checks from opening the screen again.
        if (usageAccessWatcher != null) {
            return false;
        }
        // The watcher is stored in the field as it is registered, so the guard above and onDestroy
        // can see it.
        appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                this.getApplicationContext().getPackageName(),
                usageAccessWatcher = new AppOpsManager.OnOpChangedListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                android.os.Process.myUid(), getPackageName());
                        // A change that leaves access off is ignored, and the watcher keeps
                        // waiting.
                        if (mode != AppOpsManager.MODE_ALLOWED) {
                            return;
                        }
                        // Once access is granted the watcher removes itself and clears the field,
                        // so a later check can register a new one if access is turned off again.
                        appOps.stopWatchingMode(this);
                        usageAccessWatcher = null;
                        // This activity is started again with the same extras and the current one
                        // finishes, so the list loads fresh with access in place.
                        Intent intent = new Intent(AppsUsageList.this, AppsUsageList.class);
                        if (getIntent().getExtras() != null) {
                            intent.putExtras(getIntent().getExtras());
                        }
                        // Started from the application context, so it needs a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (mode == AppOpsManager.MODE_ALLOWED) {
                            stopService(new Intent(AppsUsageList.this, Permission.class));
                            getApplicationContext().startActivity(intent);
                            finish();
                        } else {
                            Intent intent1 = new Intent(AppsUsageList.this, MainActivity.class);
                            intent1.putExtra("none", "none");
                            startActivity(intent1);
                            overridePendingTransition(R.anim.start1, R.anim.end1);
                            finish();
                        }
                    }
                });
        requestReadNetworkHistoryAccess();
        return false;
    }

    /**
     * Both must hold. The && short-circuits, so READ_PHONE_STATE is checked only after usage
     * access is allowed, and each call goes through the usage-access check with its side effects.
     */
    private boolean hasPermissions() {
        return (hasPermissionToReadNetworkHistory() && hasPermissionToReadPhoneStats());
    }

    /**
     * Usage access comes first: if it is missing, the check itself opens settings and this method
     * returns. The READ_PHONE_STATE dialog is requested only once usage access is held, and the
     * answer arrives in onRequestPermissionsResult.
     */
    private void requestPermissions() {
        if (!hasPermissionToReadNetworkHistory()) {
            return;
        }
        if (!hasPermissionToReadPhoneStats()) {
            requestPhoneStateStats();

        }
    }

    /**
     * Opens the system usage-access settings list, where the user switches access on by hand, and
     * shows a toast.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestReadNetworkHistoryAccess() {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        startActivity(intent);
        Toast.makeText(this, "please turn on network speed meter permissin", Toast.LENGTH_SHORT).show();
    }


    /**
     * Back returns to MainActivity with the "none" extra and the app's transition animation, then
     * finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(AppsUsageList.this, MainActivity.class);
        i.putExtra("none", "none");
        startActivity(i);
        overridePendingTransition(R.anim.start1, R.anim.end1);
        finish();
    }

    /**
     * adState "0" makes a failed load fall through to openHouseAd. An ad already loaded is shown
     * at once, otherwise one is requested and polled for.
     */
    private void showInterstitial() {
        adState = "0";
        if (adLoaded) {

            interstitialAd.show();


        } else if (!adLoaded) {
            connectionDetector = new ConnectionDetector(this);
            if (connectionDetector.isConnectingToInternet()) {
                // adRequested becomes true after the first loadInterstitial call and nothing here
                // clears it, so showInterstitial() only asks for a new ad when none has been
                // requested in this activity.
                if (!adRequested) {
                    loadInterstitial();
                }
                startTimer();

            }
        }
    }

    /**
     * Each call builds a fresh InterstitialAd for the unit id in resources, starts loading it and
     * marks adRequested.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(AppsUsageList.this);

        interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTITIAL_app_data_usage));



        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        adRequested = true;
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // During the first load adState is "1", so a failure then is ignored. Only loads
                // started after a next-button tap or showInterstitial() fall back to openHouseAd.
                if (adState.equals("0")) {
                    openHouseAd();
                }
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {

                // Read by showInterstitial, which then shows the ad at once instead of polling.
                adLoaded = true;
            }

            @Override
            public void onAdOpened() {

            }
        });


    }

    /**
     * House-ad fallback. With a connection, a non-empty Constantsfull.listadb opens Onbackadds
     * with "string" set to "1"; otherwise a non-empty Constantsfull.lista opens it with "0"; with
     * both empty nothing opens. The zero transition makes it appear without animation.
     */
    private void openHouseAd() {
        // Created on demand because a failure can arrive from a load the next button started, and
        // that path uses a local detector, leaving this field null.
        if (connectionDetector == null) {
            connectionDetector = new ConnectionDetector(this);
        }
        if (connectionDetector.isConnectingToInternet()) {
            if (Constantsfull.listadb.size() == 0) {
                if (Constantsfull.lista.size() == 0) {
                    return;
                } else {

                    Intent i = new Intent(AppsUsageList.this, Onbackadds.class);
                    i.putExtra("heelloo", "heelloo");
                    i.putExtra("string", "0");
                    i.putExtra("activity", "5");
                    startActivity(i);
                    overridePendingTransition(0, 0);
                }
            } else {

                Intent i = new Intent(AppsUsageList.this, Onbackadds.class);
                i.putExtra("heelloo", "heelloo");
                i.putExtra("string", "1");
                i.putExtra("activity", "5");
                startActivity(i);
                overridePendingTransition(0, 0);


            }

        }
    }

    private void showdialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(AppsUsageList.this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Alert message to be shown");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }

    private void setmetadata() {
    }

    /**
     * Builds one page: it reads the next page from pageOffset, puts it into a new adapter with a
     * new layout manager, dismisses the loading dialog, then sorts by the filter spinner's choice.
     * Because pageOffset moves forward inside getPackagesData, two calls without resetting the
     * offset show two different pages.
     */
    private void loadPage() {

        packages = null;
        packages = getPackagesData();


        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        adapter = new PackageAdapter(packages, AppsUsageList.this);
        adapter.notifyDataSetChanged();
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setAdapter(adapter);

        // Same three orders as the filter listener in onCreate, applied to the freshly loaded page
        // and followed by notifyDataSetChanged.
        if (spinnerfilter.getSelectedIndex() == 0) {
            Collections.sort(packages, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Package p1 = (Package) o1;
                    Package p2 = (Package) o2;
                    return p1.getName().compareToIgnoreCase(p2.getName());
                }
            });
            adapter.notifyDataSetChanged();

        } else if (spinnerfilter.getSelectedIndex() == 1) {
            Collections.sort(packages, new Comparator<Package>() {
                @Override
                public int compare(Package o1, Package o2) {
                    Double q1 = Double.parseDouble(o1.getDatafitler().replaceAll("[^\\d.]", ""));
                    Double dd2 = Double.parseDouble(o2.getDatafitler().replaceAll("[^\\d.]", ""));
                    return Double.compare(dd2, q1);
                }
            });
            adapter.notifyDataSetChanged();

        } else if (spinnerfilter.getSelectedIndex() == 2) {
            Collections.sort(packages, new Comparator<Package>() {
                @Override
                public int compare(Package o1, Package o2) {
                    Double q1 = Double.parseDouble(o1.getDatafitler().replaceAll("[^\\d.]", ""));
                    Double dd2 = Double.parseDouble(o2.getDatafitler().replaceAll("[^\\d.]", ""));
                    return Double.compare(q1, dd2);
                }
            });
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Full-list mode. It rebuilds the adapter from getAllPackagesData and scrolls back to the top
     * before re-sorting.
     */
    private void loadFullList(final int position) {


        // The position argument isn't read; every caller gets the same full list, ordered by the
        // filter spinner.
        packages = null;

        packages = getAllPackagesData();
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        adapter = new PackageAdapter(packages, AppsUsageList.this);

        adapter.notifyDataSetChanged();
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        recyclerView.setAdapter(adapter);
        // Scrolls to position 0, so a list reached from a scrolled page starts at the top.
        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);

        if (spinnerfilter.getSelectedIndex() == 0) {
            Collections.sort(packages, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Package p1 = (Package) o1;
                    Package p2 = (Package) o2;
                    return p1.getName().compareToIgnoreCase(p2.getName());
                }
            });
            adapter.notifyDataSetChanged();

        } else if (spinnerfilter.getSelectedIndex() == 1) {
            Collections.sort(packages, new Comparator<Package>() {
                @Override
                public int compare(Package o1, Package o2) {
                    Double q1 = Double.parseDouble(o1.getDatafitler().replaceAll("[^\\d.]", ""));
                    Double dd2 = Double.parseDouble(o2.getDatafitler().replaceAll("[^\\d.]", ""));
                    return Double.compare(dd2, q1);
                }
            });
            adapter.notifyDataSetChanged();

        } else if (spinnerfilter.getSelectedIndex() == 2) {
            Collections.sort(packages, new Comparator<Package>() {
                @Override
                public int compare(Package o1, Package o2) {
                    Double q1 = Double.parseDouble(o1.getDatafitler().replaceAll("[^\\d.]", ""));
                    Double dd2 = Double.parseDouble(o2.getDatafitler().replaceAll("[^\\d.]", ""));
                    return Double.compare(q1, dd2);
                }
            });
            adapter.notifyDataSetChanged();

        }


    }

    /**
     * Returns true at the first item found anywhere inside inputStr as a substring, not just on
     * equal strings. An empty list returns false.
     */
    public static boolean stringContainsItemFromList(String inputStr, List<String> items) {
        for (int i = 0; i < items.size(); i++) {
            if (inputStr.contains(items.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the permissions a package requested and holds, by testing the
     * REQUESTED_PERMISSION_GRANTED bit of the matching requestedPermissionsFlags entry. A missing
     * package, or one that requests nothing so requestedPermissions is null, ends in the catch and
     * returns an empty list.
     */
    List<String> getRuntimePermissions(String packageName) {
        List<String> permissions = new ArrayList<String>();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                if ((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    permissions.add(packageInfo.requestedPermissions[i]);
                }
            }
        } catch (Exception e) {
        }
        return permissions;
    }

    /**
     * Polls for the interstitial to finish loading while a non-cancellable "please wait" dialog
     * covers the screen. The timer fires at once and then every 1000 ms on its own thread, and
     * each tick is posted to pollHandler, created here on the main thread, so the ad and the
     * dialog are touched on the UI thread.
     */
    private void startTimer() {
        waitDialog = ProgressDialog.show(this, null, "please wait...", false, false);
        pollTimer = new Timer();
        tickCount = 0;
        pollHandler = new Handler();

        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // post to the main UI thread
                pollHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count is checked after the ad test, so the sixth tick, about five
                        // seconds in, is the last. With ticks at 0 to 5 s, tickCount reaches 6,
                        // the timer stops and the dialog closes even if no ad arrived.
                        tickCount++;
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            // Showing the ad ends polling and closes the wait dialog.
                            if (pollTimer != null) {
                                pollTimer.cancel();
                                pollTimer = null;
                                if (waitDialog != null && waitDialog.isShowing()) {
                                    waitDialog.dismiss();
                                }
                            }
                        }

                        if (tickCount > 5) {
                            if (pollTimer != null)
                                pollTimer.cancel();
                            pollTimer = null;

                            if (waitDialog != null && waitDialog.isShowing())
                                waitDialog.dismiss();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Below-M path. It reads total received and sent bytes per app uid from TrafficStats, which
     * count since the device booted, so Constants.date plays no part here. Usage becomes KB, MB or
     * GB text plus a sort string in kilobytes, and the result goes straight into a new adapter
     * without the filter sort that loadPage applies. The returned string is the same on every
     * path.
     */
    public String appsdatausagelist(Context context) {
        final PackageManager pm = context.getPackageManager();
        //get a list of installed apps.
        final List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        this.packages = new ArrayList<Package>();
        for (ApplicationInfo packageInfo : packages) {
            usageMb = 0;
            int uid = packageInfo.uid;
            final String packageName1 = packageInfo.packageName;
            ApplicationInfo ai = null;
            try {
                ai = pm.getApplicationInfo(packageName1, 0);
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            final String appLabel = (String) pm.getApplicationLabel(ai);
            final Drawable appIcon = pm.getApplicationIcon(ai);
            final double rx = TrafficStats.getUidRxBytes(uid);
            final double tx = TrafficStats.getUidTxBytes(uid);
            // Bytes are divided by 1000, so 1 KB here is 1000 bytes: rx 1,500,000 and tx 500,000
            // give 2000 KB.
            double total = rx / 1000 + tx / 1000;
            DecimalFormat Format = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
            usageText = Format.format(total).toString() + " KB";
            sortValue = Format.format(total);
            // From 1000 KB the text switches to MB: 2000 KB shows "2 MB", usageMb becomes 2, and
            // sortValue stays "2000", still in kilobytes.
            if (total >= 1000) {
                DecimalFormat total1 = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                usageText = total1.format(total * 0.001).toString() + " MB";
                usageMb = (long) (total * 0.001);
                sortValue = total1.format(total);
            }
            // usageMb is a field, cleared for each package at the top of the loop.
            if (usageMb >= 1000) {
                // From 1000 whole MB the text switches to GB, and sortValue is rebuilt from
                // usageMb times 1000, back in kilobytes. 2,500,000 KB gives usageMb 2500, the text
                // "2.5  GB" and sortValue "2500000". The GB text uses the device locale's decimal
                // separator.
                DecimalFormat total22 = new DecimalFormat("##.##");
                usageText = total22.format(usageMb * 0.001).toString() + "  GB";
                DecimalFormat total3 = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                sortValue = total3.format(usageMb * 0.001 * 1e+6);
            }
            Package newInfo = new Package();
            newInfo.setName(appLabel);
            newInfo.setPackageName(packageName1);
            newInfo.setDatausage("Usage Data " + usageText);
            newInfo.setDatafitler(sortValue);
            this.packages.add(newInfo);
            Log.e(appLabel, String.format("%.2f", total) + " MB");
        }


        // The adapter is built here directly from the field list.
        recyclerView = findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new PackageAdapter(AppsUsageList.this.packages, AppsUsageList.this);
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setAdapter(AppsUsageList.this.adapter);

        return "Application not installed";
    }

    /**
     * Reads one page for paged mode. Each package holding INTERNET becomes a Package with version,
     * package name, usage text, sort string and label; other packages are passed over but still
     * use up their slot.
     */
    private List<Package> getPackagesData() {
        final PackageManager pm = getPackageManager();
        final List<PackageInfo> packages =
                pm.getInstalledPackages(
                        PackageManager.GET_META_DATA);
        // Newest-updated packages come first, so page one shows recently installed or updated
        // apps. getAllPackagesData uses the same order, so both lists agree.
        Collections.sort(packages, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo lhs, PackageInfo rhs) {
                return Long.compare(rhs.lastUpdateTime, lhs.lastUpdateTime);
            }
        });

        List<Package> apps = new ArrayList<>();

        // The bound reduces to pageBound, so the body runs pageBound - 1 times: 11 for the usual
        // 12, 6 for the 7 set after a connection change. Packages are read from pageOffset, which
        // survives between calls and is what the next button continues from.
        for (int i = 1; i < packages.size() - (packages.size() - pageBound); i++) {
            // Stops reading once pageOffset reaches the package count, so the last page may hold
            // fewer entries, and an empty list gives an empty page.
            if (pageOffset < packages.size()) {
                // Packages are taken from the sorted list by position, so an app installed or
                // updated between pages shifts which package falls at a given offset.
                PackageInfo packageInfo = packages.get(pageOffset);
                pageOffset = pageOffset + 1;

                // A package without INTERNET is skipped after pageOffset has already moved past
                // it, so a page can show fewer rows than packages read.
                if (pm.checkPermission(
                        Manifest.permission.INTERNET,
                        packageInfo.packageName)
                        != PackageManager.PERMISSION_GRANTED) {

                } else {
                    Package newInfo = new Package();
                    newInfo.setVersion(packageInfo.versionName);
                    newInfo.setPackageName(packageInfo.packageName);
                    ApplicationInfo ai = null;
                    String datafitler = null;
                    String datausage = null;
                    // The uid comes from PackageManagerHelper and selects whose traffic the query
                    // below returns.
                    int uid = PackageManagerHelper.getPackageUid(this, packageInfo.packageName);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        NetworkStatsManager nsm = (NetworkStatsManager) getSystemService(NETWORK_STATS_SERVICE);
                        NetworkStatsHelper networkStatsHelper = new NetworkStatsHelper(nsm, uid);
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
                        Date parsedDate = null;
                        long dateTime = 0;
                        try {
                            parsedDate = sdf.parse("Sun Jul 15 16:08:28 GMT+05:30 2018");
                            // With no date set the window starts at 0 ms, which takes in all
                            // stored history.
                            if (Constants.date == null) {
                                dateTime = 00;
                            } else {
                                dateTime = Constants.date.getTime();
                            }
                            System.out.println("Date in milli :: " + dateTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        long bytes = 0L;
                        NetworkStats bucket = null;
                        try {
                            int spinnerpos = networkSpinner.getSelectedIndex();
                            if (spinnerpos == 0) {
                                // The window runs from Constants.date to the current time, on the
                                // network the network spinner selects, with the subscriber id from
                                // getSubscriberId.
                                bucket = nsm.queryDetailsForUid(
                                        ConnectivityManager.TYPE_WIFI,
                                        getSubscriberId(this, ConnectivityManager.TYPE_WIFI),
                                        dateTime,
                                        System.currentTimeMillis(),
                                        uid);
                            } else {
                                bucket = nsm.queryDetailsForUid(
                                        ConnectivityManager.TYPE_MOBILE,
                                        getSubscriberId(this, ConnectivityManager.TYPE_MOBILE),
                                        dateTime,
                                        System.currentTimeMillis(),
                                        uid);
                            }
                        } catch (RuntimeException e) {
                            // A package whose stats can't be read, as without usage access, is
                            // left off the page.
                            e.printStackTrace();
                            continue;
                        }
                        // Each bucket's received and sent bytes are added into one total for the
                        // window, and the NetworkStats is closed afterwards.
                        do {
                            NetworkStats.Bucket bucket1 = new NetworkStats.Bucket();
                            bucket.getNextBucket(bucket1);
                            Log.i("abc", "Start Time Stamp: " + bucket1.getStartTimeStamp());
                            Log.i("abc", "End Time Stamp: " + bucket1.getEndTimeStamp());
                            long rxBytes = bucket1.getRxBytes();
                            long txBytes = bucket1.getTxBytes();
                            bytes += rxBytes;
                            bytes += txBytes;
                        } while (bucket.hasNextBucket());
                        bucket.close();
                        DecimalFormat mb = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                        // d is kilobytes with fractions. datafitler keeps up to two decimals with
                        // US symbols, so parseDouble below and the sort listener can read it back.
                        // For 2,345,678 bytes, d is 2345.678, datafitler is "2345.68" and the text
                        // first reads "2346 KB".
                        double d = (double) bytes / 1000;
                        datafitler = mb.format(d);
                        long output = Math.round(d);
                        datausage = new DecimalFormat("##.##").format(output).toString() + " KB";

                        try {
                            // From 1000 KB the text becomes MB, and above 1,000,000 KB it becomes
                            // GB, so the example above turns into "2.35 MB". These formats use the
                            // device locale's symbols. A value of exactly 1,000,000 matches
                            // neither test and stays in KB.
                            if (Double.parseDouble(datafitler) >= 1000 && Double.parseDouble(datafitler) < 1000000) {
                                datausage = new DecimalFormat("##.##").format(Double.parseDouble(datafitler) * 0.001).toString() + " MB";
                            }
                            if (Double.parseDouble(datafitler) > 1000000) {
                                datausage = new DecimalFormat("##.##").format(Double.parseDouble(datafitler) * 0.001 * 0.001).toString() + " GB";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Before M no stats query runs and both strings are "0", which the sort
                        // parses as zero.
                        datausage = "0";
                        datafitler = "0";
                    }
                    newInfo.setDatausage(datausage);
                    newInfo.setDatafitler(datafitler);
                    // The entry is added before its label is set. The list holds the same object,
                    // so a label found below still appears, and an entry whose ApplicationInfo
                    // can't be read stays in the list with no name.
                    apps.add(newInfo);
                    try {
                        ai = pm.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (ai != null) {
                        final CharSequence appLabel = pm.getApplicationLabel(ai);
                        if (appLabel != null) {
                            newInfo.setName(appLabel.toString());
                        }
                    }
                }
            }
        }
        return apps;
    }

    /**
     * Reads the whole list for full mode in the same newest-update order as getPackagesData,
     * without touching pageOffset.
     */
    private List<Package> getAllPackagesData() {
        final PackageManager pm = getPackageManager();
        final List<PackageInfo> packages =
                pm.getInstalledPackages(
                        PackageManager.GET_META_DATA);
        Collections.sort(packages, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo lhs, PackageInfo rhs) {
                return Long.compare(rhs.lastUpdateTime, lhs.lastUpdateTime);
            }
        });
        int range = 0;

        List<Package> apps = new ArrayList<>();
        // Every branch up to 70 sets range to the package count, and only a count over 70 gets the
        // fixed 50: 65 packages give up to 65 rows, 71 give up to 50.
        if (packages.size() <= 10) {
            range = packages.size();
        } else if ((packages.size() > 10) && (packages.size() <= 20)) {
            range = packages.size();
        } else if ((packages.size() > 20) && (packages.size() <= 30)) {
            range = packages.size();
        } else if ((packages.size() > 30) && (packages.size() <= 40)) {
            range = packages.size();
        } else if ((packages.size() > 40) && (packages.size() <= 50)) {
            range = packages.size();
        } else if ((packages.size() > 50) && (packages.size() <= 60)) {
            range = packages.size();
        } else if ((packages.size() > 60) && (packages.size() <= 70)) {
            range = packages.size();
        } else {
            range = 50;
        }
        long start = System.currentTimeMillis();
        for (int i = 0; i < range; i++) {
            PackageInfo packageInfo = packages.get(i);
            // Packages without INTERNET give no row. Unlike the paged reader, a package whose
            // ApplicationInfo can't be read is dropped too, because apps.add sits inside the null
            // check.
            if (pm.checkPermission(
                    Manifest.permission.INTERNET,
                    packageInfo.packageName)
                    != PackageManager.PERMISSION_GRANTED) {

            } else {
                Package newInfo = new Package();
                newInfo.setVersion(packageInfo.versionName);
                newInfo.setPackageName(packageInfo.packageName);
                datefinder = new ArrayList();
                datefinder.add(packageInfo.packageName);
                ApplicationInfo ai = null;
                String datafitler = null;
                String datausage = null;
                int uid = PackageManagerHelper.getPackageUid(this, packageInfo.packageName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    NetworkStatsManager nsm = (NetworkStatsManager) getSystemService(NETWORK_STATS_SERVICE);
                    NetworkStatsHelper networkStatsHelper = new NetworkStatsHelper(nsm, uid);
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
                    Date parsedDate = null;
                    long dateTime = 0;
                    try {
                        parsedDate = sdf.parse("Sun Jul 15 16:08:28 GMT+05:30 2018");
                        if (Constants.date == null) {
                            dateTime = 00;
                        } else {
                            dateTime = Constants.date.getTime();
                        }
                        System.out.println("Date in milli :: " + dateTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    long bytes = 0L;
                    NetworkStats bucket;
                    int spinnerpos = networkSpinner.getSelectedIndex();
                    // This query sits outside any try, so a RuntimeException from
                    // NetworkStatsManager leaves the method, whereas the paged reader skips that
                    // package.
                    if (spinnerpos == 0) {
                        bucket = nsm.queryDetailsForUid(
                                ConnectivityManager.TYPE_WIFI,
                                getSubscriberId(this, ConnectivityManager.TYPE_WIFI),
                                dateTime,
                                System.currentTimeMillis(),
                                uid);
                    } else {
                        bucket = nsm.queryDetailsForUid(
                                ConnectivityManager.TYPE_MOBILE,
                                getSubscriberId(this, ConnectivityManager.TYPE_MOBILE),
                                dateTime,
                                System.currentTimeMillis(),
                                uid);
                    }
                    do {
                        NetworkStats.Bucket bucket1 = new NetworkStats.Bucket();
                        bucket.getNextBucket(bucket1);
                        Log.i("abc", "Start Time Stamp: " + bucket1.getStartTimeStamp());
                        Log.i("abc", "End Time Stamp: " + bucket1.getEndTimeStamp());
                        long rxBytes = bucket1.getRxBytes();
                        long txBytes = bucket1.getTxBytes();
                        bytes += rxBytes;
                        bytes += txBytes;
                    } while (bucket.hasNextBucket());
                    bucket.close();
                    DecimalFormat mb = new DecimalFormat("##.##");
                    // Integer division drops the fraction, so datafitler holds whole kilobytes:
                    // 2,500,999 bytes give 2500, "2500" and then "2.5 MB". This DecimalFormat uses
                    // the device locale rather than US symbols.
                    long d = bytes / 1000;
                    long output = Math.round(d);
                    datafitler = mb.format(d);
                    datausage = new DecimalFormat("##.##").format(output).toString() + " KB";
                    if (Double.parseDouble(datafitler) >= 1000 && Double.parseDouble(datafitler) < 1000000) {
                        datausage = new DecimalFormat("##.##").format(Double.parseDouble(datafitler) * 0.001).toString() + " MB";
                    }
                    if (Double.parseDouble(datafitler) > 1000000) {
                        datausage = new DecimalFormat("##.##").format(Double.parseDouble(datafitler) * 0.001 * 0.001).toString() + " GB";
                    }
                }

                newInfo.setDatafitler(datafitler);
                newInfo.setDatausage(datausage);

                try {
                    ai = pm.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (ai != null) {
                    final CharSequence appLabel = pm.getApplicationLabel(ai);
                    if (appLabel != null) {
                        newInfo.setName(appLabel.toString());
                    }
                    apps.add(newInfo);
                }
            }
        }
        // Shows how many milliseconds the scan took.
        Toast.makeText(this, String.valueOf((System.currentTimeMillis() - start)), Toast.LENGTH_SHORT).show();
        return apps;
    }

    /**
     * Shows the system dialog for READ_PHONE_STATE; the answer comes back tagged with
     * READ_PHONE_STATE_REQUEST.
     */
    private void requestPhoneStateStats() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == READ_PHONE_STATE_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                stringContainsItemFromList(Manifest.permission.READ_PHONE_STATE, getRuntimePermissions(this.getPackageName()));
            } else {
                // A refusal, or an empty result when the request is interrupted, shows a toast
                // asking for the permission.
                Toast.makeText(this, "Take Permissions", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Only mobile queries carry a subscriber id, and reading it needs READ_PHONE_STATE. Wi-Fi
     * queries get an empty string. When the id is refused, mobile queries get null, which asks
     * for all mobile networks.
     */
    private String getSubscriberId(Context context, int networkType) {
        if (ConnectivityManager.TYPE_MOBILE == networkType) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                return tm.getSubscriberId();
            } catch (SecurityException e) {
                return null;
            }
        }
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view named "AppsUsageList" to the app's tracker each time the activity
        // resumes.
        App.getInstance().trackScreenView("AppsUsageList");
        // When both permissions are held on return, for example after the usage-access settings
        // screen, the Permission service is stopped. This hasPermissions call may also register
        // the watcher and open settings if usage access is off and no watcher is waiting.
        if (hasPermissions()) {
            stopService(new Intent(AppsUsageList.this, Permission.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(AppsUsageList.this, Permission.class));
        // A watcher still waiting is removed here, so the system stops calling into this destroyed
        // activity.
        if (usageAccessWatcher != null) {
            ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(usageAccessWatcher);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toolbar's up arrow leads to MainActivity the way back does, and the method then
        // returns the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:

                Intent i = new Intent(AppsUsageList.this, MainActivity.class);
                i.putExtra("none", "none");
                startActivity(i);
                overridePendingTransition(R.anim.start1, R.anim.end1);
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate and on every later start. While a permission is missing it asks again,
     * and the watcher guard keeps the usage-access screen from opening a second time while a grant
     * is pending.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!hasPermissions()) {
            requestPermissions();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void fillNetworkStatsAll(NetworkStatsHelper networkStatsHelper) {
        networkStatsHelper.getAllRxBytesMobile(this);
        networkStatsHelper.getAllRxBytesWifi();
        networkStatsHelper.getAllTxBytesMobile(this);
        networkStatsHelper.getAllTxBytesWifi();
    }



    /**
     * "1" while the ad started in onCreate loads. The next button and showInterstitial set "0",
     * and after that a failed load opens the house ad.
     */
    String adState = "1";

}
