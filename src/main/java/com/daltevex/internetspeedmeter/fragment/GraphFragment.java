package com.daltevex.internetspeedmeter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltevex.internetspeedmeter.adapter.DataAdapter;
import com.daltevex.internetspeedmeter.services.DataService;
import com.daltevex.internetspeedmeter.utils.DataInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The daily usage that DataService records, a row per day for the last 7 days, newest first.
 */
public class GraphFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new DataAdapter(getActivity(), usageRows(getActivity(), days())));
        return recyclerView;
    }

    /**
     * How many days, today included, the list shows.
     */
    int days() {
        return 7;
    }

    /**
     * A row per day from today back, today's dated "Today", with that day's stored Wi-Fi, mobile
     * and total bytes.
     */
    static List<DataInfo> usageRows(Context context, int days) {
        List<DataInfo> rows = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < days; i++) {
            long wifi = DataService.getUsage(context, day.getTime(), DataService.WIFI);
            long mobile = DataService.getUsage(context, day.getTime(), DataService.MOBILE);
            DataInfo row = new DataInfo();
            row.date = i == 0 ? "Today" : new SimpleDateFormat("dd MMM").format(day.getTime());
            row.wifi = formatBytes(wifi);
            row.mobile = formatBytes(mobile);
            row.total = formatBytes(wifi + mobile);
            rows.add(row);
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return rows;
    }

    /**
     * Decimal units as AppsUsageList shows them: KB, MB from 1000 KB, GB above 1000000 KB.
     */
    static String formatBytes(long bytes) {
        double kb = (double) bytes / 1000;
        DecimalFormat format = new DecimalFormat("##.##");
        if (kb >= 1000 && kb < 1000000) {
            return format.format(kb * 0.001) + " MB";
        }
        if (kb > 1000000) {
            return format.format(kb * 0.001 * 0.001) + " GB";
        }
        return format.format(Math.round(kb)) + " KB";
    }
}
