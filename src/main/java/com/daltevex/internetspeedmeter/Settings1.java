package com.daltevex.internetspeedmeter;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Settings screen: DisplayActivity's frame around SettingsActivity. MainActivity finishes when it
 * opens this screen, so back opens it again, with extra "none", as AppsUsageList does.
 */
public class Settings1 extends DisplayActivity {

    @Override
    Fragment createFragment() {
        return new SettingsActivity();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(Settings1.this, MainActivity.class);
        i.putExtra("none", "none");
        startActivity(i);
        overridePendingTransition(R.anim.start1, R.anim.end1);
        finish();
    }
}
