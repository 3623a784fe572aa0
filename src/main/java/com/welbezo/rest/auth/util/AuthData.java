package com.welbezo.rest.auth.util;

import java.io.Serializable;

/**
 * Credentials the app hands to the SDK. Sent to the service as a Serializable Intent extra
 * ("auth_data"); it must not also be Parcelable, or Intent.putExtra(String, AuthData) becomes
 * ambiguous.
 */
public class AuthData implements Serializable {

    private static final long serialVersionUID = 1L;

    private AuthenticationMode authenticationMode;

    private String clientId;

    private String secret;

    /**
     * The demo pin, used in PIN_BASED mode.
     */
    private String demoToken;

    public AuthenticationMode getAuthenticationMode() {
        return authenticationMode;
    }

    public void setAuthenticationMode(AuthenticationMode authenticationMode) {
        this.authenticationMode = authenticationMode;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getDemoToken() {
        return demoToken;
    }

    public void setDemoToken(String demoToken) {
        this.demoToken = demoToken;
    }
}
