/*
 * Declares Realm accessor pairs for the five fields of a social profile, with gender and state as
 * strings and minAge and maxAge as ints.
 */
package io.realm;

public interface RSocialProfileRealmProxyInterface {
    public String realmGet$gender();
    public int realmGet$id();
    public int realmGet$maxAge();
    public int realmGet$minAge();
    public String realmGet$state();
    public void realmSet$gender(String value);
    public void realmSet$id(int value);
    public void realmSet$maxAge(int value);
    public void realmSet$minAge(int value);
    public void realmSet$state(String value);
}
