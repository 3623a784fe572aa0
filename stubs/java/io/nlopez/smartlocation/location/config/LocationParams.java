package io.nlopez.smartlocation.location.config;

/**
 * Stand-in for the smartlocation library's LocationParams (the library is not served here): the
 * least time and distance between two fixes. NAVIGATION takes every fix.
 */
public class LocationParams {

    public static final LocationParams NAVIGATION = new LocationParams(0L, 0f);

    private final long interval;
    private final float distance;

    private LocationParams(long interval, float distance) {
        this.interval = interval;
        this.distance = distance;
    }

    public long getInterval() {
        return interval;
    }

    public float getDistance() {
        return distance;
    }
}
