/*
 * The builder's context reaches the provider only through LocationControl.start, which hands it
 * the params set by config, or null when config was not called.
 */
package io.nlopez.smartlocation;

import android.content.Context;

import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

/**
 * Stand-in for the smartlocation library's entry point (the library is not served here):
 * location(provider).config(params).start(listener) starts the provider's fixes.
 */
public class SmartLocation {

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public LocationControl location(LocationGooglePlayServicesProvider provider) {
        return new LocationControl(provider);
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The stand-in has nothing to log.
         */
        public Builder logging(boolean enabled) {
            return this;
        }

        public SmartLocation build() {
            return new SmartLocation(context);
        }
    }

    public class LocationControl {

        private final LocationGooglePlayServicesProvider provider;
        private LocationParams params;

        LocationControl(LocationGooglePlayServicesProvider provider) {
            this.provider = provider;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public void start(OnLocationUpdatedListener listener) {
            provider.start(context, params, listener);
        }
    }
}
