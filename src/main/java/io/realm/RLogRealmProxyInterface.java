/*
 * Declares Realm accessor pairs for the four string fields of a log entry, including a timestamp
 * stored as a String.
 */
package io.realm;

public interface RLogRealmProxyInterface {
    public String realmGet$description();
    public String realmGet$id();
    public String realmGet$tagName();
    public String realmGet$timestamp();
    public void realmSet$description(String value);
    public void realmSet$id(String value);
    public void realmSet$tagName(String value);
    public void realmSet$timestamp(String value);
}
