/*
 * Hosts a single fragment under a toolbar whose back arrow behaves like the system back key.
 * Subclasses choose the fragment by overriding createFragment and keep the shared toolbar and
 * navigation.
 */
package com.daltevex.internetspeedmeter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.daltevex.internetspeedmeter.fragment.GraphFragment;

/**
 * Daily usage screen: a toolbar with a back arrow over GraphFragment. Back returns to MainActivity
 * below it.
 */
public class DisplayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        // Runs only on a fresh start, because after a recreation the fragment manager restores the
        // existing fragment, and replacing it would rebuild it for no reason.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment()).commit();
        }
    }

    Fragment createFragment() {
        return new GraphFragment();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routing the arrow through onBackPressed lets a subclass that overrides back, as
        // Settings1 does, handle both the same way.
        onBackPressed();
        return true;
    }
}
