/*
 * Callback contract with one method for a network connecting and one for it disconnecting.
 */
package com.welbezo.service.interfaces;

public interface NetworkStateListener {

    public void onNetworkConnected();

    public void onNetworkDisconnected();
}
