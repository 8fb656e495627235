/*
 * Runs full screen and shows the promoted app at the stored index, loading its icon with Glide.
 * onCreate resets the index to "0" when it falls outside the list. A tap on the image area reopens
 * this activity without animation after 100 ms, so the next app appears, and opens the app's URL
 * after 150 ms. The close button and the back key finish the activity and its affinity after 500
 * ms.
 */
package com.daltevex.internetspeedmeter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.Random;

/**
 * Full-screen activity showing one entry of Constants.promotedApps. Its index is a decimal string
 * stored under "name" in the "contacts" preferences and advances by one on back, close or tap.
 */
public class Onbackadd extends Activity {
ImageView addImage;
RelativeLayout clickLayout, closeLayout;
/**
 * Index read in onCreate, already reset to "0" when it was out of range.
 */
String savedIndex;

    public Onbackadd() {
        new Random();
        Constants.promotedApps.size();
    }


    /**
     * super is not called, so the activity closes only through the delayed finish below. Example
     * with three apps: stored "2" becomes "3", which the next onCreate resets to "0"; stored "3"
     * is written as "4" and then "0".
     */
    @Override
    public void onBackPressed() {

        SharedPreferences sharedPreferences = getSharedPreferences("contacts", Context.MODE_PRIVATE);
        String storedIndex = sharedPreferences.getString("name", "0");
        SharedPreferences.Editor editor = getSharedPreferences("contacts", Context.MODE_PRIVATE).edit();
        int  nextIndex = Integer.parseInt(storedIndex) + 1;

        editor.putString("name", ""+nextIndex);
        editor.apply();
    // Compares the value read before the increment; this second apply for the same key is queued
    // after the first, so "0" wins.
    if(Integer.parseInt(storedIndex) == Constants.promotedApps.size()) {

            SharedPreferences.Editor editorelse = getSharedPreferences("contacts", Context.MODE_PRIVATE).edit();
            editorelse.putString("name", "0");
            editorelse.apply();
        }
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
                finishAffinity();
            }
        }, 500);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onbackadd);
        // Hides the status bar for a full-screen display.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        addImage = findViewById(R.id.addshow);
        closeLayout = findViewById(R.id.closeapp);
        clickLayout = findViewById(R.id.clickone);


        String name = getIntent().getStringExtra("heelloo");
        SharedPreferences sharedPreferences = getSharedPreferences("contacts", Context.MODE_PRIVATE);
         savedIndex = sharedPreferences.getString("name", "0");
        // Out-of-range values, including any value when the list is empty, are reset both in
        // storage and in savedIndex.
        if(Integer.parseInt(savedIndex)>= Constants.promotedApps.size()){
            SharedPreferences.Editor editor = getSharedPreferences("contacts", Context.MODE_PRIVATE).edit();
            editor.putString("name", "0");
            editor.apply();
            savedIndex = "0";

        }

        // With an empty list no icon is loaded and the tap area gets no listener; the close button
        // below is wired either way.
        if (Constants.promotedApps.size()>=1){


            // index + 1 <= size is the same test as index < size, the valid range for get.
            if(Integer.parseInt(savedIndex) + 1 <= Constants.promotedApps.size()){
                ModelClass mc = Constants.promotedApps.get(Integer.parseInt(savedIndex));

                // Glide loads the icon string asynchronously into the image view and ties the
                // request to this activity's lifecycle.
                Glide.with(Onbackadd.this).load(mc.getAppicon()).into(addImage);
                clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SharedPreferences sharedPreferences = getSharedPreferences("contacts", Context.MODE_PRIVATE);
                        String storedIndex = sharedPreferences.getString("name", "0");


                        SharedPreferences.Editor editor = getSharedPreferences("contacts", Context.MODE_PRIVATE).edit();
                        int nextIndex = Integer.parseInt(storedIndex) + 1;

                        editor.putString("name", "" + nextIndex);
                        editor.apply();
                        // Same wrap rule as in onBackPressed.
                        if (Integer.parseInt(storedIndex) == Constants.promotedApps.size()) {
                            SharedPreferences.Editor editorelse = getSharedPreferences("contacts", Context.MODE_PRIVATE).edit();
                            editorelse.putString("name", "0");
                            editorelse.apply();
                        }
                        // Restarts this activity with its original intent so that onCreate reads
                        // the advanced index; the zero transitions and FLAG_ACTIVITY_NO_ANIMATION
                        // suppress the visual switch.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Intent intent = getIntent();
                                overridePendingTransition(0,0);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                finish();

                                overridePendingTransition(0,0);
                                startActivity(intent);

                            }
                        }, 100);

                        // Runs after the restart and opens the app's URL in whatever handles
                        // ACTION_VIEW for it.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mc.getAppur())));
                            }
                        }, 150);


                    }
                });
            }else{
                SharedPreferences.Editor editorelse = getSharedPreferences("contacts", Context.MODE_PRIVATE).edit();
                editorelse.putString("name", "0");
                editorelse.apply();
            }

        }

        // Advances the index and closes in the same way as the back key.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = getSharedPreferences("contacts", Context.MODE_PRIVATE);
                String storedIndex = sharedPreferences.getString("name", "0");

                SharedPreferences.Editor editor = getSharedPreferences("contacts", Context.MODE_PRIVATE).edit();
                int  nextIndex = Integer.parseInt(storedIndex) + 1;

                editor.putString("name", ""+nextIndex);
                editor.apply();
                if(Integer.parseInt(storedIndex) == Constants.promotedApps.size()) {

                    SharedPreferences.Editor editorelse = getSharedPreferences("contacts", Context.MODE_PRIVATE).edit();
                    editorelse.putString("name", "0");
                    editorelse.apply();
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                        finishAffinity();
                    }
                }, 500);
            }
        });
    }

    @Override
    protected void onPause() {

        super.onPause();
    }
}
