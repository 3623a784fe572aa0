/*
 * Declares Realm accessor pairs for the six fields of the tag model: int id, typeId and subtypeId,
 * a boolean isFilter, and string name and state.
 */
package io.realm;

public interface RTagRealmProxyInterface {
    public int realmGet$id();
    public boolean realmGet$isFilter();
    public String realmGet$name();
    public String realmGet$state();
    public int realmGet$subtypeId();
    public int realmGet$typeId();
    public void realmSet$id(int value);
    public void realmSet$isFilter(boolean value);
    public void realmSet$name(String value);
    public void realmSet$state(String value);
    public void realmSet$subtypeId(int value);
    public void realmSet$typeId(int value);
}
