/*
 * Declares Realm accessor pairs for the five fields of the iBeacon UUID model: an int id and
 * string description, identifier, name and state.
 */
package io.realm;

public interface RIBeaconUUIDRealmProxyInterface {
    public String realmGet$description();
    public int realmGet$id();
    public String realmGet$identifier();
    public String realmGet$name();
    public String realmGet$state();
    public void realmSet$description(String value);
    public void realmSet$id(int value);
    public void realmSet$identifier(String value);
    public void realmSet$name(String value);
    public void realmSet$state(String value);
}
