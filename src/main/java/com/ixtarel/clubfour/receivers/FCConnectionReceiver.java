/*
 * Turns each connectivity broadcast into a connected flag. The flag goes first to the one static
 * listener, if one is registered, and then becomes a posted "network:connected" or
 * "network:disconnected" event.
 */
package com.ixtarel.clubfour.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtarel.clubfour.services.socket.FCEvent;

public class FCConnectionReceiver extends BroadcastReceiver {

    /**
     * A single shared slot: assigning a new listener replaces the previous one, and null turns the
     * callback off.
     */
    public static ConnectionReceiverListener connectionReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager        = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork          = manager.getActiveNetworkInfo();
        // Connecting counts as connected, so a network that is still coming up already reports
        // true.
        boolean isConnected                = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        ConnectionReceiverListener listener = connectionReceiverListener;
        if (listener != null) {
            listener.onNetworkConnectionChanged(isConnected);
        }
        if (isConnected) {
            FCEvent.post("network:connected");
        } else {
            FCEvent.post("network:disconnected");
        }
    }

    public interface ConnectionReceiverListener{
        void onNetworkConnectionChanged(boolean isConnected);
    }

}
