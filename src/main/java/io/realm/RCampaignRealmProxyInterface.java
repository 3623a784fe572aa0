/*
 * Declares Realm accessor pairs for the eight fields of the campaign model, for Realm's proxy to
 * implement.
 */
package io.realm;

import com.welbezo.db.model.RInteger;

import java.util.Date;

public interface RCampaignRealmProxyInterface {
    public String realmGet$description();
    public boolean realmGet$enabled();
    /**
     * startTime and endTime are java.util.Date values, unlike the String times in RTimeframe.
     */
    public Date realmGet$endTime();
    public int realmGet$id();
    /**
     * Location ids are a RealmList of RInteger wrappers.
     */
    public RealmList<RInteger> realmGet$locationIds();
    public String realmGet$name();
    public Date realmGet$startTime();
    public String realmGet$state();
    public void realmSet$description(String value);
    public void realmSet$enabled(boolean value);
    public void realmSet$endTime(Date value);
    public void realmSet$id(int value);
    public void realmSet$locationIds(RealmList<RInteger> value);
    public void realmSet$name(String value);
    public void realmSet$startTime(Date value);
    public void realmSet$state(String value);
}
