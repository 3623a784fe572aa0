package com.welbezo;

import android.content.Context;
import android.content.Intent;

import com.welbezo.service.SyviBex;
import com.welbezo.service.core.commands.CommandConstants;
import com.welbezo.service.logging.Log;

/**
 * WelbeZoManagerDebug<br/><br/>
 * Debug helper that asks the SDK service to force its initialisation.
 */
public class WelbeZoManagerDebug {
    public static final String EXTRA_ACTION = "extra_action";
    private Context context;
    /**
     * Holds the first caller's context for the life of the process. Later contexts are ignored.
     */
    private static WelbeZoManagerDebug sInstance;

    private WelbeZoManagerDebug(Context context) {
        this.context = context;
    }

    /**
     * Returns the single instance; the context is only used on the first call.
     */
    public static WelbeZoManagerDebug getsInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        } else {
            sInstance = new WelbeZoManagerDebug(context);
            return sInstance;
        }
    }

    public void forceInit() {
        // Any exception from building or starting the service intent is logged and not rethrown,
        // so forceInit does not report failure to the caller.
        try {
            Intent serviceIntent = new Intent(context, SyviBex.class);
            serviceIntent.putExtra(EXTRA_ACTION, CommandConstants.FORCE_INIT);
            context.startService(serviceIntent);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
    }
}
