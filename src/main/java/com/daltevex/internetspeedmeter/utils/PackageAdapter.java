/*
 * Binds a list of Package entries to rows, one row per list position. Each row's icon is looked up
 * live from the package manager by package name, so an app that is no longer installed shows no
 * icon instead of failing.
 */
package com.daltevex.internetspeedmeter.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevex.internetspeedmeter.R;
import com.daltevex.internetspeedmeter.model.Package;

import java.util.List;

/**
 * A package_row per app: its icon, name and data usage text.
 */
public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder> {

    /**
     * The list is kept as given, so the count and the rows follow it, and changes to it show once
     * the adapter is notified.
     */
    private List<Package> packageList;
    private Activity activity;

    public PackageAdapter(List<Package> packageList, Activity activity) {
        this.packageList = packageList;
        this.activity = activity;
    }

    /**
     * Looks up the three views once per inflated row, so binding does not search the layout again.
     */
    class PackageViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        TextView usage;

        PackageViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            name = view.findViewById(R.id.app_name);
            usage = view.findViewById(R.id.app_usage);
        }
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_row, parent, false);
        return new PackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PackageViewHolder holder, int position) {
        Package item = packageList.get(position);
        holder.name.setText(item.getName());
        holder.usage.setText(item.getDatausage());
        try {
            holder.icon.setImageDrawable(activity.getPackageManager().getApplicationIcon(item.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            // Cleared rather than left alone, because a recycled holder would otherwise keep the
            // previous app's icon.
            holder.icon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return packageList.size();
    }
}
