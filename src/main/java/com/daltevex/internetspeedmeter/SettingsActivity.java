/*
 * Shows two switches that mirror stored preferences, and each flip writes the new value at once
 * with apply. The floating switch also stops or starts FloatingViewService, and asks for
 * draw-over-apps permission first when it is not granted. The notification switch only writes its
 * flag, which DataService reads on its next tick.
 */
package com.daltevex.internetspeedmeter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * The settings: the floating speed meter ("fly" in preferences "fly", as MainActivity and
 * FloatingViewService read it) and the speed notification ("notification_state" in the default
 * preferences, which DataService obeys).
 */
public class SettingsActivity extends Fragment {

    /**
     * Request code passed along with the overlay permission request.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        final SharedPreferences fly = getActivity().getSharedPreferences("fly", Context.MODE_PRIVATE);
        final SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Switch floatingSwitch = view.findViewById(R.id.floating_switch);
        // Unchecked when the preference has never been written.
        floatingSwitch.setChecked(fly.getBoolean("fly", false));
        floatingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fly.edit().putBoolean("fly", isChecked).apply();
                Intent service = new Intent(getActivity(), FloatingViewService.class);
                // Turning the switch off stops the service whatever the permission state is.
                // Turning it on without permission still saves true, but this branch only makes
                // the permission request and starts nothing.
                if (!isChecked) {
                    getActivity().stopService(service);
                } else if (MainActivity.isSystemAlertPermissionGranted(getActivity())) {
                    getActivity().startService(service);
                } else {
                    MainActivity.requestSystemAlertPermission(getActivity(), CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                }
            }
        });

        Switch notificationSwitch = view.findViewById(R.id.notification_switch);
        // Defaults to on, the same default that DataService reads, so an unset preference shows
        // the switch checked and the notification posted.
        notificationSwitch.setChecked(defaultPreferences.getBoolean("notification_state", true));
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                defaultPreferences.edit().putBoolean("notification_state", isChecked).apply();
            }
        });
        return view;
    }
}
