/*
 * Binds a list of DataInfo rows (date, wifi, mobile and total text) into inflated card views for a
 * RecyclerView. Rows alternate in style by position, and an even row whose date text is "Today"
 * gets its own highlight. The activity is used only to look up colours. updateData swaps in a new
 * list and makes every visible row bind again.
 */
package com.daltevex.internetspeedmeter.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltevex.internetspeedmeter.R;
import com.daltevex.internetspeedmeter.utils.DataInfo;

import java.util.List;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.DataViewHolder> {

    /**
     * Public and replaced wholesale by updateData; getItemCount and onBindViewHolder read it
     * directly, so it must not be null.
     */
    public List<DataInfo> dataList;
    private FragmentActivity activity;

    public DataAdapter(FragmentActivity activity, List<DataInfo> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    /**
     * Finds the five child views once per inflated card, so rebinding a recycled card only sets
     * text and colours.
     */
    class DataViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;
        TextView wifiText;
        TextView mobileText;
        TextView totalText;
        LinearLayout cardLayout;

        DataViewHolder(View view) {
            super(view);

            dateText = view.findViewById(R.id.id_date);
            wifiText = view.findViewById(R.id.id_wifi);
            mobileText = view.findViewById(R.id.mobile);
            totalText = view.findViewById(R.id.total);
            cardLayout = view.findViewById(R.id.linearCard);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, int position) {

        // The position indexes straight into dataList, so the list must not change size without a
        // notify call.
        DataInfo dataInfo = dataList.get(position);
        holder.dateText.setText(dataInfo.date);
        holder.wifiText.setText(dataInfo.wifi);
        holder.mobileText.setText(dataInfo.mobile);
        holder.totalText.setText(dataInfo.total);

        // Odd positions always get the up background with down1 text; even positions start from
        // the layout's look, which a recycled odd row has lost, and today's row is coloured below.
        if (position % 2 == 0) {
            holder.cardLayout.setBackground(null);
            holder.dateText.setTextColor(ContextCompat.getColor(activity, R.color.down1));
            holder.wifiText.setTextColor(ContextCompat.getColor(activity, R.color.down1));
            holder.mobileText.setTextColor(ContextCompat.getColor(activity, R.color.down1));
            holder.totalText.setTextColor(ContextCompat.getColor(activity, R.color.down1));
            // This reads back the text set from dataInfo.date a few lines up, so it really
            // compares the row's date; a "Today" row at an odd position keeps the plain odd
            // styling.
            if (holder.dateText.getText().toString().equals("Today")) {

                holder.cardLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.down));
                holder.dateText.setTextColor(ContextCompat.getColor(activity, R.color.up));
                holder.wifiText.setTextColor(ContextCompat.getColor(activity, R.color.up));
                holder.mobileText.setTextColor(ContextCompat.getColor(activity, R.color.up));
                holder.totalText.setTextColor(ContextCompat.getColor(activity, R.color.up));
            }
        } else {
            holder.cardLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.up));
            holder.dateText.setTextColor(ContextCompat.getColor(activity, R.color.down1));
            holder.wifiText.setTextColor(ContextCompat.getColor(activity, R.color.down1));
            holder.mobileText.setTextColor(ContextCompat.getColor(activity, R.color.down1));
            holder.totalText.setTextColor(ContextCompat.getColor(activity, R.color.down1));
        }
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the returned view to its parent
        // itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout, parent, false);

        return new DataViewHolder(view);
    }

    //Helper Method to Update List
    public void updateData(List<DataInfo> viewModels) {
        // The caller's list is kept by reference, not copied; notifyDataSetChanged rebinds every
        // row because no item-level change is reported.
        dataList = viewModels;
        notifyDataSetChanged();
    }
}
