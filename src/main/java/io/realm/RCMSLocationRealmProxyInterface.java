/*
 * Declares realmGet$ and realmSet$ accessors for the twelve fields of the CMS location model, for
 * Realm's proxy to implement. All fields are strings except the int id and the float lat and lng.
 */
package io.realm;

public interface RCMSLocationRealmProxyInterface {
    public String realmGet$city();
    public String realmGet$country();
    /**
     * floor is a String, not a number.
     */
    public String realmGet$floor();
    public int realmGet$id();
    public float realmGet$lat();
    public float realmGet$lng();
    public String realmGet$name();
    public String realmGet$state();
    public String realmGet$street();
    /**
     * street_number keeps its underscore in both accessor names.
     */
    public String realmGet$street_number();
    public String realmGet$timezone();
    public String realmGet$zip();
    public void realmSet$city(String value);
    public void realmSet$country(String value);
    public void realmSet$floor(String value);
    public void realmSet$id(int value);
    public void realmSet$lat(float value);
    public void realmSet$lng(float value);
    public void realmSet$name(String value);
    public void realmSet$state(String value);
    public void realmSet$street(String value);
    public void realmSet$street_number(String value);
    public void realmSet$timezone(String value);
    public void realmSet$zip(String value);
}
