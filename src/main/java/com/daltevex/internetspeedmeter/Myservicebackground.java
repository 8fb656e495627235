/*
 * Builds a list of installed apps that hold the INTERNET permission, with their names, versions
 * and data usage, and caches it in Constants.packageList. onStartCommand reuses the cached list
 * when there is one; otherwise it builds a new one on a background thread and publishes a copy.
 * Usage figures come from NetworkStatsHelper and are set only on API 23 and later. onDestroy stops
 * the media player if one was assigned.
 */
package com.daltevex.internetspeedmeter;

import android.app.Service;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.daltevex.internetspeedmeter.model.Package;
import com.daltevex.internetspeedmeter.utils.NetworkStatsHelper;
import com.daltevex.internetspeedmeter.utils.PackageManagerHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Myservicebackground extends Service {

  private MediaPlayer player ;
  List<Package> packages;



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
       if (player != null) {
           player.stop();
       }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Constants constants = new Constants();
        // packageList is static, so reading it through an instance sees the same list. It is
        // computed only while it is still null, off the main thread, as it queries every package.
        if (constants.packageList == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    packages = getPackagesData();
                    // A new ArrayList copy is published, so the cached list is a separate list
                    // object from packages.
                    Constants.packageList = new ArrayList<>(packages);
                }
            }).start();
        } else {
            packages = constants.packageList;
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;

        }


    /**
     * Walks every installed package, skips those whose INTERNET permission is denied, and fills a
     * Package with version, usage strings and label. Each call queries the package manager once
     * per package.
     */
    private List<Package> getPackagesData() {
        PackageManager packageManager = this.getPackageManager();
        List<android.content.pm.PackageInfo> mPacks = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        List<Package> packageList = new ArrayList<>();
        for (int i = 0; i < mPacks.size(); i++) {
            android.content.pm.PackageInfo packageInfo = mPacks.get(i);
            if (packageManager.checkPermission(android.Manifest.permission.INTERNET, packageInfo.packageName) == PackageManager.PERMISSION_DENIED)
                continue;
            Package packageObj = new Package();
            packageObj.setVersion(packageInfo.versionName);
            packageObj.setPackageName(packageInfo.packageName);
            // The UID selects the app whose traffic NetworkStatsHelper reports.
            int appUID = PackageManagerHelper.getPackageUid(this, packageObj.getPackageName());
            // NetworkStatsManager exists only from API 23, so on older devices the usage and
            // filter fields stay unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkStatsManager networkStatsManager = (NetworkStatsManager) this.getSystemService(Context.NETWORK_STATS_SERVICE);
                NetworkStatsHelper networkStatsHelper = new NetworkStatsHelper(networkStatsManager, appUID);

                long packageRxBytesMobile = networkStatsHelper.getPackageRxBytesMobile();
                long packageRxBytesWifi = networkStatsHelper.getPackageRxBytesWifi();
                long packageTxBytesMobile = networkStatsHelper.getPackageTxBytesMobile(Myservicebackground.this);
                long packageTxBytesWifi = networkStatsHelper.getPackageTxBytesWifi();

                long AllRxBytesMobile = networkStatsHelper.getAllTxBytesMobile(Myservicebackground.this);
                long AllTxBytesMobile = networkStatsHelper.getAllTxBytesMobile(Myservicebackground.this);
                AllTxBytesMobile = networkStatsHelper.getAllRxBytesWifi();
                AllTxBytesMobile = networkStatsHelper.getAllTxBytesWifi();

                DecimalFormat decimalFormat = new DecimalFormat("##.##");
                // Each sum is divided by 1000 with integer division before the two are added.
                // Example: 1,500 bytes sent and 2,700 received give 1 + 2 = 3 KB.
                float totalKb = (packageTxBytesMobile + packageTxBytesWifi) / 1000 + (packageRxBytesMobile + packageRxBytesWifi) / 1000;
                // Rounded kilobytes as a plain digit string, since "##.##" has no grouping and a
                // whole number prints no decimals.
                String dataFilter = decimalFormat.format(Math.round(totalKb));

                String totalDataVolume = new DecimalFormat("##.##").format(Math.round(totalKb)) + " KB";
                // From 1000 KB the text switches to MB and above 1,000,000 KB to GB, with at most
                // two decimals. Example: 2500 gives "2.5 MB".
                if (Double.parseDouble(dataFilter) >= (1000) && Double.parseDouble(dataFilter) < (1000 * 1000)) {
                    totalDataVolume = new DecimalFormat("##.##").format(
                            (Double.parseDouble(dataFilter) * (0.001))
                    ) + " MB";
                }

                if (Double.parseDouble(dataFilter) > (1000 * 1000)) {
                    totalDataVolume = new DecimalFormat("##.##").format(
                            (Double.parseDouble(dataFilter) * (0.001) * (0.001))
                    ) + " GB";
                }


                packageObj.setDatausage(totalDataVolume);
                // Keeps the rounded KB number in text form alongside the readable usage string.
                packageObj.setDatafitler(dataFilter);

            }
            // The list holds this same object, so the name set below still reaches the list entry.
            packageList.add(packageObj);
            ApplicationInfo applicationInformation = null;
            try {
                // If the package is not found, the exception is logged and the name is left unset.
                applicationInformation = packageManager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (applicationInformation != null) {
                CharSequence appName = packageManager.getApplicationLabel(applicationInformation);
                if (null != appName)
                    packageObj.setName(appName.toString());
            }
        }
        return packageList;
    }
}
