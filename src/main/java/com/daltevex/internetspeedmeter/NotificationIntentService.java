/*
 * IntentService that reacts to two action strings. "play" brings up MainActivity and "pause"
 * cancels every notification this app has posted. Both are posted to the main looper from the
 * worker thread that runs onHandleIntent, and any other action does nothing.
 */
package com.daltevex.internetspeedmeter;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

public class NotificationIntentService extends IntentService {

    public NotificationIntentService() {
        super("notificationIntentService");
    }
    private int currentSongIndex = 0;
    private int currentlate = 5;

    /**
     * Delegates so that IntentService queues the intent and later hands it to onHandleIntent on
     * its worker thread.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    private int[] context;
    @Override
    protected void onHandleIntent(Intent intent) {


        // Runs on the IntentService worker thread, one intent at a time.
        String action = intent.getAction();

        switch (action) {

            case "play":

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        // Starting an activity from a non-activity context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                break;
            case "pause":

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // Removes all of this app's notifications, not only the one that sent the
                        // action.
                        manager.cancelAll();
                    }
                });
                break;

        }


    }

}
