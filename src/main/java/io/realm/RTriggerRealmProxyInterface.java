/*
 * Declares Realm accessor pairs for the twelve fields of the trigger model, for Realm's proxy to
 * implement.
 */
package io.realm;

import com.welbezo.db.model.RBeacon;
import com.welbezo.db.model.RInteger;

public interface RTriggerRealmProxyInterface {
    /**
     * beacon links to an RBeacon object, while campaigns and coupons are referenced only by id.
     */
    public RBeacon realmGet$beacon();
    public int realmGet$campaignId();
    /**
     * couponId is a long to match RCoupon's long id, and campaignId is an int to match RCampaign's
     * int id.
     */
    public long realmGet$couponId();
    public int realmGet$id();
    /**
     * Social profile and timeframe ids are RealmLists of RInteger wrappers.
     */
    public RealmList<RInteger> realmGet$socialProfileIds();
    public String realmGet$tag();
    public int realmGet$tagId();
    public RealmList<RInteger> realmGet$timeframeIds();
    public int realmGet$triggerEntity();
    public int realmGet$triggerType();
    public int realmGet$triggerValue();
    public int realmGet$visit_number();
    public void realmSet$beacon(RBeacon value);
    public void realmSet$campaignId(int value);
    public void realmSet$couponId(long value);
    public void realmSet$id(int value);
    public void realmSet$socialProfileIds(RealmList<RInteger> value);
    public void realmSet$tag(String value);
    public void realmSet$tagId(int value);
    public void realmSet$timeframeIds(RealmList<RInteger> value);
    public void realmSet$triggerEntity(int value);
    public void realmSet$triggerType(int value);
    public void realmSet$triggerValue(int value);
    public void realmSet$visit_number(int value);
}
