/*
 * Declares Realm accessor pairs for the four fields of the device name model: string description,
 * name and state, and an int id.
 */
package io.realm;

public interface RDeviceNameRealmProxyInterface {
    public String realmGet$description();
    public int realmGet$id();
    public String realmGet$name();
    public String realmGet$state();
    public void realmSet$description(String value);
    public void realmSet$id(int value);
    public void realmSet$name(String value);
    public void realmSet$state(String value);
}
