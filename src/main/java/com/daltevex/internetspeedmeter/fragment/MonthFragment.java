package com.daltevex.internetspeedmeter.fragment;

import java.util.Calendar;

/**
 * The daily usage of the current month, a row per day from today back to the 1st.
 */
public class MonthFragment extends GraphFragment {

    @Override
    int days() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
