/*
 * Declares Realm accessor pairs for a location with the same six fields and types as RGeoLocation,
 * but with no id field.
 */
package io.realm;

public interface RLocationRealmProxyInterface {
    public float realmGet$accuracy();
    public double realmGet$altitude();
    public double realmGet$lat();
    public double realmGet$lng();
    public String realmGet$provider();
    public float realmGet$speed();
    public void realmSet$accuracy(float value);
    public void realmSet$altitude(double value);
    public void realmSet$lat(double value);
    public void realmSet$lng(double value);
    public void realmSet$provider(String value);
    public void realmSet$speed(float value);
}
