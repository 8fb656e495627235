/*
 * IntentService that receives a serialized list of full-page ads under "image_urls". For each ad
 * it starts a thread that downloads the image from appImgUrl, decodes it and inserts the ad with
 * its Bitmap into AdsTable's full-page table. onHandleIntent returns without waiting for the
 * threads. A failure only skips that ad.
 */
package com.daltevex.internetspeedmeter.allads;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The sender must put an ArrayList of AppModelFullpage under "image_urls"; each must have
        // a null Bitmap to survive serialization.
        ArrayList<AppModelFullpage> ads = (ArrayList<AppModelFullpage>) intent
                .getSerializableExtra("image_urls");
        for (AppModelFullpage ad : ads) {
            new AdDownloadThread(ad).start();
        }
    }

    public class AdDownloadThread extends Thread {

        private AppModelFullpage ad;
        AdsTable adsTable;

        public AdDownloadThread(AppModelFullpage ad) {
            this.ad = ad;
            new DatabaseHelper(getApplicationContext());
            adsTable = new AdsTable();
        }

        @Override
        public void run() {
            super.run();
            try (InputStream stream = new URL(ad.appImgUrl).openStream()) {
                Bitmap myBitmap = BitmapFactory.decodeStream(stream);
                // The stored copy carries the decoded bitmap in place of the image URL.
                AppModelFullpage storedAd = new AppModelFullpage(ad.getAppName(), ad.getAppPackage(), ad.getAppUrl(), myBitmap);
                adsTable.Insert(getApplicationContext(), storedAd);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
            }
        }
    }
}
