package com.daltevex.internetspeedmeter.allads;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads a list of full-page ads from the "image_urls" extra, downloads each image and stores the
 * ad with its bitmap in AdsTable.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<AppModelFullpage> urls = (ArrayList<AppModelFullpage>) intent
                .getSerializableExtra("image_urls");
        // The extra must be present; a missing one gives null and the loop throws.
        for (AppModelFullpage url : urls) {
            // One thread per ad, so downloads run in parallel and rows are inserted in completion
            // order, not list order.
            new MyThread(url).start();
        }
    }

    public class MyThread extends Thread {

        private AppModelFullpage url;
        AdsTable adsTable;

        public MyThread(AppModelFullpage url) {
            this.url = url;
            new DatabaseHelper(getApplicationContext());
            adsTable = new AdsTable();
        }

        @Override
        public void run() {
            super.run();
            try (InputStream stream = new URL(url.appImgUrl).openStream()) {
                // decodeStream returns null when the bytes are not a decodable image.
                Bitmap myBitmap = BitmapFactory.decodeStream(stream);
                AppModelFullpage models = new AppModelFullpage(url.getAppName(), url.getAppPackage(), url.getAppUrl(), myBitmap);
                adsTable.Insert(getApplicationContext(), models);
            } catch (Exception e) {
                // Any failure is only logged, and that ad is not stored.
                Log.e("Error", String.valueOf(e.getMessage()));
            }
        }
    }
}
