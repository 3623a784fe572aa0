package com.welbezo.rest.model.location;

import com.welbezo.service.location.RGeoLocation;

/**
 * This class describes the device lcoation at a given point of time.
 *
 */
public class GeoLocation {

    // Get the latitude, in degrees.
    @SuppressWarnings("CanBeFinal")
    public double lat;

    /**
     * Get the longitude, in degrees.
     *
     */
    @SuppressWarnings("CanBeFinal")
    public double lng;

    /**
     * Get the estimated accuracy of this location, in meters.
     */
    @SuppressWarnings("CanBeFinal")
    public float accuracy;

    /**
     * Get the name of the provider that generated this fix.
     */
    @SuppressWarnings("CanBeFinal")
    public String provider;

    /**
     * Get the altitude if available, in meters above sea level.
     * If this location does not have an altitude then 0.0 is returned.
     */
    @SuppressWarnings("CanBeFinal")
    public double altitude;

    /**
     * Get the speed if it is available, in meters/second over ground.
     * If this location does not have a speed then 0.0 is returned.
     */
    @SuppressWarnings("CanBeFinal")
    public float speed;

    /**
     * No-arg constructor leaves every field at its Java default: 0 for the numbers and null for
     * provider.
     */
    public GeoLocation() {
    }

    /**
     * To set the provider specific properties
     *
     * @param rGeoLocation - Generalized GeoLocation object
     */
    public GeoLocation(RGeoLocation rGeoLocation) {

        // A null source leaves those same defaults instead of throwing, so callers may pass null.
        if (rGeoLocation != null) {

            lat = rGeoLocation.getLat();
            lng = rGeoLocation.getLng();
            accuracy = rGeoLocation.getAccuracy();
            provider = rGeoLocation.getProvider();
            altitude = rGeoLocation.getAltitude();
            speed = rGeoLocation.getSpeed();
        }
    }

    @Override
    public String toString() {

        // One-line dump for logging; a null provider prints as "null".
        return "lat: " + lat + " | lng: " + lng
                + " | accuracy: " + accuracy + " | provider: " + provider + " | altitude: " + altitude
                + " | speed: " + speed;
    }
}
