package com.daltevex.internetspeedmeter;

import android.app.Application;
import android.util.Log;

/**
 * The application. trackScreenView stands in for analytics, which no package registry serves: it
 * writes the screen name to the log.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public void trackScreenView(String screenName) {
        Log.i("App", "screen view: " + screenName);
    }
}
