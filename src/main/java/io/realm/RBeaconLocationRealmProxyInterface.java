/*
 * Declares a realmGet$ and realmSet$ accessor pair for each of the eight fields of the beacon
 * location model, for Realm's proxy of that model to implement.
 */
package io.realm;

import com.welbezo.service.location.RGeoLocation;

public interface RBeaconLocationRealmProxyInterface {
    public double realmGet$distance();
    public String realmGet$id();
    /**
     * location returns a linked RGeoLocation object, not inline coordinates.
     */
    public RGeoLocation realmGet$location();
    public int realmGet$major();
    public int realmGet$minor();
    public int realmGet$proximity();
    public int realmGet$rssi();
    public String realmGet$uuid();
    public void realmSet$distance(double value);
    public void realmSet$id(String value);
    public void realmSet$location(RGeoLocation value);
    public void realmSet$major(int value);
    public void realmSet$minor(int value);
    public void realmSet$proximity(int value);
    public void realmSet$rssi(int value);
    public void realmSet$uuid(String value);
}
