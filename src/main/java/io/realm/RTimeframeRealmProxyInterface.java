/*
 * Declares Realm accessor pairs for the seven fields of the timeframe model; every field is a
 * String except the int id.
 */
package io.realm;

public interface RTimeframeRealmProxyInterface {
    /**
     * days, startTime and endTime are strings, so their format is set by whatever writes them.
     */
    public String realmGet$days();
    public String realmGet$description();
    public String realmGet$endTime();
    public int realmGet$id();
    public String realmGet$name();
    public String realmGet$startTime();
    public String realmGet$state();
    public void realmSet$days(String value);
    public void realmSet$description(String value);
    public void realmSet$endTime(String value);
    public void realmSet$id(int value);
    public void realmSet$name(String value);
    public void realmSet$startTime(String value);
    public void realmSet$state(String value);
}
