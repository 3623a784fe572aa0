package com.welbezo.rest.auth.listener;

/**
 * Told by TheOAuthManager when a valid access token has been obtained, or when it is lost.
 */
public interface AuthListener {

    void onAuthorized();

    void onUnauthorized();
}
