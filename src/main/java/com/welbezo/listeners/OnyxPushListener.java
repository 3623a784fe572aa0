package com.welbezo.listeners;

import com.welbezo.rest.model.account.BluemixApp;

/**
 * Interface used to receive push events to the caller setting it
 */
public interface OnyxPushListener {
    /**
     * Receives the app credentials carried by a push event.
     */
    public void onBluemixCredentialsReceived(BluemixApp bluemixApp);
}
