/*
 * Receives geofencing events from Google Play Services and turns enter and exit transitions into
 * app-wide broadcasts. onHandleIntent parses the event and logs errors through getErrorString. For
 * an enter or exit it passes the triggering geofences to sendGeofences. sendGeofences builds an
 * action name from the package name and the transition, and sends the geofence request ids as a
 * JSON array in one extra.
 */
package com.welbezo.service.location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.welbezo.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles geofence transition events and broadcasts the ids of the triggering geofences.
 */
public class GeofenceTransitionIntentService extends IntentService {

    /**
     * A single Gson instance serializes both the triggering geofence list and the list of request
     * ids that is broadcast.
     */
    private Gson gson = new Gson();

    /**
     * Android needs a public no-argument constructor to create a service declared in the manifest;
     * the simple class name becomes the worker thread name.
     */
    public GeofenceTransitionIntentService() {
        super(GeofenceTransitionIntentService.class.getSimpleName());
    }

    public GeofenceTransitionIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each intent is handled on the IntentService worker thread, one at a time, so the work
        // here does not block the main thread.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // On error only a log line is written and no broadcast is sent, so listeners never see
        // failed events.
        if (geofencingEvent.hasError()) {
            String errorMessage = getErrorString(this, geofencingEvent.getErrorCode());
            Log.e("Location", "GEO Intent Geofencing error " + errorMessage);
        } else {
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            Log.d("Location", "GEO Intent Geofence event " + geofencingEvent.toString() + " . Geofencing transition " + geofenceTransition);

            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                Log.d("Location", "GEO Intent Exit geofences " + triggeringGeofences.toString());
                Bundle bundle = new Bundle();
                bundle.putString(Utilities.GEOFENCE_EXIT_EVENT_TAG, gson.toJson(triggeringGeofences));

                sendGeofences("EXIT_TRANSITION", triggeringGeofences);
            } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                Log.d("Location", "GEO Intent Enter geofences " + triggeringGeofences.toString());
                Bundle bundle = new Bundle();
                bundle.putString(Utilities.GEOFENCE_ENTER_EVENT_TAG, gson.toJson(triggeringGeofences));

                sendGeofences("ENTER_TRANSITION", triggeringGeofences);
            } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                // Dwell passes a null list, and sendGeofences returns without broadcasting when
                // the list is null, so dwell transitions produce no broadcast.
                sendGeofences("DWELL_TRANSITION", null);
            }
        }
    }

    /**
     * Gets a string error message for a Location Services error code.
     */
    public static String getErrorString(Context context, int errorCode) {
        // Maps the three geofence status codes Play Services documents to their names; any other
        // code, including success, yields "UNKNOWN_GEOFENCE_ERROR".
        context.getResources();

        String responseString;
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                responseString = "GEOFENCE_NOT_AVAILABLE";
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                responseString = "GEOFENCE_TOO_MANY_GEOFENCES";
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                responseString = "GEOFENCE_TOO_MANY_PENDING_INTENTS";
                break;
            default:
                responseString = "UNKNOWN_GEOFENCE_ERROR";
                break;
        }
        return responseString;
    }

    /**
     * Broadcasts only when geoList is non-null; an unrecognised transitionEvent leaves the action
     * ending in "transition." with no suffix.
     */
    private void sendGeofences(String transitionEvent, List<Geofence> geoList) {
        if (geoList != null) {
            String packageName = getPackageName();
            // For package p, an enter event gives the action "p.geofence.transition.enter" and an
            // exit gives "p.geofence.transition.exit", so receivers must register for these exact
            // strings.
            String action = packageName + ".geofence.transition.";

            switch (transitionEvent) {
                case "ENTER_TRANSITION":
                    action += "enter";
                    break;
                case "EXIT_TRANSITION":
                    action += "exit";
                    break;
                case "DWELL_TRANSITION":
                    action += "dwell";
                    break;
            }

            // Only the request ids are sent, not whole Geofence objects. For two geofences with
            // ids "a" and "b", the extra is ["a","b"].
            ArrayList<String> geofences = new ArrayList<String>();
            for (Geofence geo : geoList) {
                geofences.add(geo.getRequestId());
            }

            Intent intent = new Intent(
                    action);
            intent.putExtra(Utilities.GEOFENCE_LIST, gson.toJson(geofences));
            sendBroadcast(intent);
        }
    }

}
