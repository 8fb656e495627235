package com.daltevex.internetspeedmeter;

import android.support.v4.app.Fragment;

import com.daltevex.internetspeedmeter.fragment.MonthFragment;

/**
 * Monthly usage screen: DisplayActivity's frame around MonthFragment.
 */
public class DisplayActivity2 extends DisplayActivity {

    @Override
    Fragment createFragment() {
        return new MonthFragment();
    }
}
