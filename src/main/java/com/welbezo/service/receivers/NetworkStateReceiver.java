/*
 * Turns Android connectivity broadcasts into connected and disconnected calls on a
 * NetworkStateListener. getInstance shares one receiver and replaces it when a different listener
 * object is passed. onReceive looks up the state of the network named in the broadcast and reports
 * connected, or disconnected when the broadcast says no connectivity is left.
 */
package com.welbezo.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welbezo.service.interfaces.NetworkStateListener;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";
    private NetworkStateListener mNetworkStateListener;

    private static NetworkStateReceiver sInstance;

    /**
     * A new listener (a new service) gets a new receiver, so connectivity reaches the live service.
     */
    public static NetworkStateReceiver getInstance(NetworkStateListener mNetworkStateListener) {
        // Listeners are compared by reference, so passing another listener object creates a new
        // receiver.
        if (sInstance == null || sInstance.mNetworkStateListener != mNetworkStateListener) {
            sInstance = new NetworkStateReceiver(mNetworkStateListener);
            return sInstance;
        }
        return sInstance;
    }

    /**
     * A receiver built this way has no listener set.
     */
    public NetworkStateReceiver() {
    }

    private NetworkStateReceiver(NetworkStateListener mNetworkStateListener) {
        this.mNetworkStateListener = mNetworkStateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Broadcasts without a network type are ignored.
        int networkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
        if (networkType != -1) {
            NetworkInfo ni = connectivityManager.getNetworkInfo(networkType);
            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                mNetworkStateListener.onNetworkConnected();
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                mNetworkStateListener.onNetworkDisconnected();
            }
        }
    }
}
