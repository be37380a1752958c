package com.ixtarel.clubfour;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.ixtarel.clubfour.receivers.FCAppLifecycleTracker;
import com.ixtarel.clubfour.receivers.FCConnectionReceiver;

/**
 * Holds the application context for the static helpers and registers the app-wide lifecycle
 * tracker and connectivity receiver. The receiver posts the network events itself.
 */
public class App extends Application {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static Context context() {
        return context;
    }

    public static void setContext(Context context) {
        App.context = context;
    }

    public static void print(Object object) {
        if (FCConfig.PRINT) Log.d("App", String.valueOf(object));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContext(this);
        registerActivityLifecycleCallbacks(new FCAppLifecycleTracker());
        registerReceiver(new FCConnectionReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
