package com.daltevex.internetspeedmeter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Runs in the foreground while the user is sent to the usage-access settings, with a notification
 * that asks to turn usage access on. MainActivity and AppsUsageList stop it once they are back.
 */
public class Permission extends Service {

    private static final int NOTIFICATION_ID = 3;
    private static final String CHANNEL_ID = "permission";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Permissions", NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Turn on usage access for " + getString(R.string.app_name))
                .build());
        return START_STICKY;
    }
}
