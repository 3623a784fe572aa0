/*
 * Declares Realm accessor pairs for the seven fields of a geolocation: double lat, lng and
 * altitude, float accuracy and speed, and string id and provider.
 */
package io.realm;

public interface RGeoLocationRealmProxyInterface {
    public float realmGet$accuracy();
    public double realmGet$altitude();
    public String realmGet$id();
    public double realmGet$lat();
    public double realmGet$lng();
    public String realmGet$provider();
    public float realmGet$speed();
    public void realmSet$accuracy(float value);
    public void realmSet$altitude(double value);
    public void realmSet$id(String value);
    public void realmSet$lat(double value);
    public void realmSet$lng(double value);
    public void realmSet$provider(String value);
    public void realmSet$speed(float value);
}
