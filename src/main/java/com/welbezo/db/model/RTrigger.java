/*
 * Holds one trigger in the local Realm store, built from a REST Trigger by the copying
 * constructor. Every public getter reads through its realmGet$ method, so one getter serves both a
 * detached instance and a stored one. The two id lists are RealmLists of RInteger wrappers rather
 * than plain ints. The beacon link is the only field that the Trigger constructor never fills.
 */
package com.welbezo.db.model;

import com.welbezo.rest.model.content.Trigger;
import com.welbezo.utilities.Utilities;

import io.realm.RTriggerRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored copy of a Trigger, keyed by its id. The campaign, coupon and tag are referenced by id.
 */
public class RTrigger extends RealmObject implements RTriggerRealmProxyInterface {

    /**
     * Set only through realmSet$beacon; no constructor here assigns it.
     */
    private RBeacon beacon;

    private int campaignId;

    /**
     * Kept as a long, unlike the other ids, to match the value Trigger.getCouponId() returns; 0
     * stands for "no coupon".
     */
    private long couponId;

    @PrimaryKey
    private int id;

    /**
     * Starts as an empty list, so an instance made with the no-argument constructor never returns
     * a null list before anything is assigned.
     */
    private RealmList<RInteger> socialProfileIds = new RealmList<>();

    private String tag;

    private int tagId;

    private RealmList<RInteger> timeframeIds = new RealmList<>();

    private int triggerEntity;

    private int triggerType;

    private int triggerValue;

    private int visit_number;

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public RTrigger() {
    }

    /**
     * The beacon link is left null: Trigger.getBeacon() is not used, and a linked copy would overwrite
     * the stored beacon on upsert. A null coupon id is stored as 0.
     */
    public RTrigger(Trigger trigger) {
        this.id = trigger.getId();
        this.campaignId = trigger.getCampaignId();
        // getCouponId() can return null, so it is checked first; assigning it straight to the long
        // field would unbox the null and throw a NullPointerException.
        this.couponId = trigger.getCouponId() != null ? trigger.getCouponId() : 0;
        this.triggerEntity = trigger.getTriggerEntity();
        this.triggerType = trigger.getTriggerType();
        this.tag = trigger.getTag();
        this.tagId = trigger.getTagId();
        this.triggerValue = trigger.getTriggerValue();
        // Each id from the Trigger becomes an RInteger element of a new RealmList, which replaces
        // the empty default list.
        this.socialProfileIds = Utilities.convertToDbArray(trigger.getSocialProfileIds());
        this.timeframeIds = Utilities.convertToDbArray(trigger.getTimeframeIds());
        this.visit_number = trigger.getVisitNumber();
    }

    public int getId() {
        return realmGet$id();
    }

    public int getCampaignId() {
        return realmGet$campaignId();
    }

    public long getCouponId() {
        return realmGet$couponId();
    }

    public int getTriggerEntity() {
        return realmGet$triggerEntity();
    }

    public int getTriggerType() {
        return realmGet$triggerType();
    }

    /**
     * Null for any trigger built from a Trigger here, since that constructor leaves the link
     * unset.
     */
    public RBeacon getBeacon() {
        return realmGet$beacon();
    }

    public String getTag() {
        return realmGet$tag();
    }

    public int getTagId() {
        return realmGet$tagId();
    }

    public int getTriggerValue() {
        return realmGet$triggerValue();
    }

    /**
     * Returns the list itself, not a copy; on a stored trigger, changes to it must happen inside a
     * Realm write transaction.
     */
    public RealmList<RInteger> getSocialProfileIds() {
        return realmGet$socialProfileIds();
    }

    public RealmList<RInteger> getTimeframeIds() {
        return realmGet$timeframeIds();
    }

    public int getVisit_number() {
        return realmGet$visit_number();
    }

    /**
     * The getters and setters go through these realmGet$/realmSet$ methods so that Realm's proxy
     * subclass can override them to read and write the database instead of the plain fields.
     */
    @Override
    public RBeacon realmGet$beacon() {
        return beacon;
    }

    @Override
    public int realmGet$campaignId() {
        return campaignId;
    }

    @Override
    public long realmGet$couponId() {
        return couponId;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public RealmList<RInteger> realmGet$socialProfileIds() {
        return socialProfileIds;
    }

    @Override
    public String realmGet$tag() {
        return tag;
    }

    @Override
    public int realmGet$tagId() {
        return tagId;
    }

    @Override
    public RealmList<RInteger> realmGet$timeframeIds() {
        return timeframeIds;
    }

    @Override
    public int realmGet$triggerEntity() {
        return triggerEntity;
    }

    @Override
    public int realmGet$triggerType() {
        return triggerType;
    }

    @Override
    public int realmGet$triggerValue() {
        return triggerValue;
    }

    @Override
    public int realmGet$visit_number() {
        return visit_number;
    }

    @Override
    public void realmSet$beacon(RBeacon beacon) {
        this.beacon = beacon;
    }

    @Override
    public void realmSet$campaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    @Override
    public void realmSet$couponId(long couponId) {
        this.couponId = couponId;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$socialProfileIds(RealmList<RInteger> socialProfileIds) {
        this.socialProfileIds = socialProfileIds;
    }

    @Override
    public void realmSet$tag(String tag) {
        this.tag = tag;
    }

    @Override
    public void realmSet$tagId(int tagId) {
        this.tagId = tagId;
    }

    @Override
    public void realmSet$timeframeIds(RealmList<RInteger> timeframeIds) {
        this.timeframeIds = timeframeIds;
    }

    @Override
    public void realmSet$triggerEntity(int triggerEntity) {
        this.triggerEntity = triggerEntity;
    }

    @Override
    public void realmSet$triggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    @Override
    public void realmSet$triggerValue(int triggerValue) {
        this.triggerValue = triggerValue;
    }

    @Override
    public void realmSet$visit_number(int visit_number) {
        this.visit_number = visit_number;
    }
}
