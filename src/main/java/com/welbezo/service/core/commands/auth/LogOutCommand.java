/*
 * Ends pin-based authentication. execute logs out through the API manager and then calls
 * clearCache, which deletes all stored content data and then calls getAccountData with true.
 */
package com.welbezo.service.core.commands.auth;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

/**
 * Class defines BLE command for pin log out request.
 */
public class LogOutCommand implements Command {

    private ServiceDependencyInit serviceDependencyInit;

    public LogOutCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent intent) {
        try {
            Log.i("SDKFlow", "Service command -> Log out from pin based authentication", serviceDependencyInit.getContext());
            serviceDependencyInit.getWelbeZoApiManager().logOut();
            // Runs only after logOut returns normally. If logOut throws, the cache stays untouched
            // and the error is logged.
            clearCache();
        } catch (Exception ex) {
            Log.e("SDKFlow", "BleCommand pin log out: " + ex.getMessage(), serviceDependencyInit.getContext());
        }

    }

    /**
     * This method is public, so it can also run without a logout. Data deletion always comes
     * before the account data call.
     */
    public void clearCache() {
        serviceDependencyInit.getContentOperations().deleteAllData();
        serviceDependencyInit.getAccountOperations().getAccountData(true);
    }
}
