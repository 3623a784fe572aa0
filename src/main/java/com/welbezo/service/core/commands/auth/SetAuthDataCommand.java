/*
 * Applies authentication data from the Intent in three steps, in this order. It stores
 * mode-specific credentials in preferences, hands the whole AuthData to the API manager, and then
 * calls initialize(true) on the container. Because the steps run in that order, initialization
 * runs after the credentials are set. execute has no try/catch, so exceptions reach its caller.
 */
package com.welbezo.service.core.commands.auth;

import android.content.Intent;

import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.rest.auth.util.AuthData;
import com.welbezo.rest.auth.util.AuthenticationMode;
import com.welbezo.service.SyviBexSharedPref;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;

/**
 * Class defines BLE command for setting authentication data.
 */
public class SetAuthDataCommand implements Command {

    private ServiceDependencyInit serviceDependencyInit;

    public SetAuthDataCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent intent) {
        // A value that is not an AuthData throws ClassCastException here. A missing extra gives
        // null, and the mode check below then throws NullPointerException.
        AuthData authData = (AuthData) intent.getSerializableExtra("auth_data");

        SyviBexSharedPref syviBexSharedPref = serviceDependencyInit.getSyviBexSharedPref();

        // A mode that is neither client-secret based nor pin based stores nothing in preferences,
        // but the API manager update and initialization still run.
        if (authData.getAuthenticationMode() == AuthenticationMode.CLIENT_SECRET_BASED) {
            syviBexSharedPref.setClientID(authData.getClientId());
            syviBexSharedPref.setSecret(authData.getSecret());
            syviBexSharedPref.storeAuthenticationMode(authData.getAuthenticationMode());
        } else if (authData.getAuthenticationMode() == AuthenticationMode.PIN_BASED) {
            // In pin mode, only the demo token and the mode are stored; the stored client id and
            // secret are left unchanged.
            syviBexSharedPref.storeDemoToken(authData.getDemoToken());
            syviBexSharedPref.storeAuthenticationMode(authData.getAuthenticationMode());
        }

        setupWebServiceCredentials(authData);

        serviceDependencyInit.initialize(true);

    }

    private void setupWebServiceCredentials(AuthData authData) {
        WelbeZoApiManager welbeZoApiManager = serviceDependencyInit.getWelbeZoApiManager();
        welbeZoApiManager.setAuthData(authData);
    }
}
