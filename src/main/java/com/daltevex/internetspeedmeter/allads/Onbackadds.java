/*
 * Picks one house ad from a shared list, shows its image, and opens the ad's link on a tap. A tap,
 * the close button and back all end in close, which advances the shared index so the next showing
 * picks the following entry.
 */
package com.daltevex.internetspeedmeter.allads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltevex.internetspeedmeter.R;

import java.util.ArrayList;

/**
 * Full-screen house ad shown when an interstitial fails. Extra "string" "1" takes the stored ads of
 * Constantsfull.listadb, anything else the fetched Constantsfull.lista. It shows the entry at
 * Constantsfull.pos, and every close moves pos on to the next entry.
 */
public class Onbackadds extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onbackadd);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImageView addImage = findViewById(R.id.addshow);

        // Any extra other than exactly "1", a missing extra included, selects the fetched list.
        boolean stored = "1".equals(getIntent().getStringExtra("string"));
        ArrayList<AppModelFullpage> ads = stored ? Constantsfull.listadb : Constantsfull.lista;
        // Taking the index modulo the list size keeps a pos left over from a longer list in range.
        // For example, pos 3 over two stored ads gives index 1, and close then stores 2.
        Constantsfull.pos = Constantsfull.pos % ads.size();
        final AppModelFullpage ad = ads.get(Constantsfull.pos);
        // Stored ads already hold a decoded bitmap, while fetched ones hold an image URL that
        // Glide loads into the view.
        if (stored) {
            addImage.setImageBitmap(ad.getAppImage());
        } else {
            Glide.with(Onbackadds.this).load(ad.getAppImgUrl()).into(addImage);
        }

        findViewById(R.id.clickone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getAppUrl())));
                close();
            }
        });
        findViewById(R.id.closeapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        Constantsfull.pos++;
        finish();
    }
}
