/*
 * Describes a trigger that links content, a campaign, a beacon or tag, targeting id lists and a
 * visit number, read by Gson from JSON or copied from a stored RTrigger. Unlike the other models,
 * its fields are private behind getters and setters, except state, which is public. The record
 * constructor wraps the stored beacon in a WelbeZo and converts the Realm id lists, so the lists
 * held here are plain ArrayLists rather than Realm lists.
 */
package com.welbezo.rest.model.content;

import com.google.gson.annotations.SerializedName;
import com.welbezo.db.model.RBeacon;
import com.welbezo.db.model.RInteger;
import com.welbezo.db.model.RTrigger;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.utilities.Utilities;

import io.realm.RealmList;

import java.util.ArrayList;

public class Trigger {

    private int id;

    /**
     * Boxed so it stays null when JSON omits content_id; callers that unbox it must check for null
     * first.
     */
    @SerializedName("content_id")
    private Long couponId;

    @SerializedName("trigger_entity_id")
    private int triggerEntity;

    @SerializedName("trigger_name_id")
    private int triggerType;
    /**
     * beacon and tag carry no SerializedName, so Gson looks for JSON keys with exactly these
     * names.
     */
    private WelbeZo beacon;
    private String tag;

    @SerializedName("tag_id")
    private int tagId;

    /**
     * Filled from the JSON dwell_time key, so when read from JSON this generic name holds a dwell
     * time.
     */
    @SerializedName("dwell_time")
    private int triggerValue;

    @SerializedName("campaign_id")
    private int campaignId;

    @SerializedName("state")
    public String state;

    @SerializedName("social_profile_ids")
    private ArrayList<Integer> socialProfileIds;

    @SerializedName("timeframe_ids")
    private ArrayList<Integer> timeframeIds;

    @SerializedName("visit_number")
    private int visitNumber;

    public Trigger() {
    }

    public Trigger(RTrigger trigger) {
        // A null record leaves every field at its default, with couponId, beacon, tag, state and
        // both lists null.
        if (trigger != null) {
            this.id = trigger.getId();
            this.campaignId = trigger.getCampaignId();
            this.couponId = trigger.getCouponId();
            this.triggerEntity = trigger.getTriggerEntity();
            this.triggerType = trigger.getTriggerType();

            RBeacon rBeacon = trigger.getBeacon();
            // Always builds a new WelbeZo, so beacon is non-null after this constructor.
            this.beacon = new WelbeZo(rBeacon);

            this.tag = trigger.getTag();
            this.tagId = trigger.getTagId();
            this.triggerValue = trigger.getTriggerValue();

            // Utilities.convertToArray turns each Realm list into the ArrayList type that the
            // getters and setters expose.
            RealmList<RInteger> socialProfileIdsDb = trigger.getSocialProfileIds();
            socialProfileIds = Utilities.convertToArray(socialProfileIdsDb);

            RealmList<RInteger> timeframeIdsDb = trigger.getTimeframeIds();
            timeframeIds = Utilities.convertToArray(timeframeIdsDb);

            visitNumber = trigger.getVisit_number();
        }
    }

    /**
     * Summarizes only id, couponId, entity, type, beacon, tag, triggerValue and campaignId; state,
     * tagId, the id lists and visitNumber are left out.
     */
    public String toString() {
        return "Id=" + id + " | couponId=" + couponId + " | triggerEntity=" + triggerEntity +
                " | triggerType=" + triggerType + " | beacon=" + beacon + " tag=" + tag + "triggerValue=" +
                triggerValue + " | campaign_id=" + campaignId;

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getCouponId() {
        return couponId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public int getTriggerEntity() {
        return triggerEntity;
    }

    public void setTriggerEntity(int triggerEntity) {
        this.triggerEntity = triggerEntity;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    public WelbeZo getBeacon() {
        return beacon;
    }

    public void setBeacon(WelbeZo beacon) {
        this.beacon = beacon;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public int getTriggerValue() {
        return triggerValue;
    }

    public void setTriggerValue(int triggerValue) {
        this.triggerValue = triggerValue;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    /**
     * Returns the held list itself, not a copy, so changes made by the caller show up in this
     * trigger.
     */
    public ArrayList<Integer> getSocialProfileIds() {
        return socialProfileIds;
    }

    public void setSocialProfileIds(ArrayList<Integer> socialProfileIds) {
        this.socialProfileIds = socialProfileIds;
    }

    public ArrayList<Integer> getTimeframeIds() {
        return timeframeIds;
    }

    public void setTimeframeIds(ArrayList<Integer> timeframeIds) {
        this.timeframeIds = timeframeIds;
    }

    public int getVisitNumber() {
        return visitNumber;
    }

    public void setVisitNumber(int visitNumber) {
        this.visitNumber = visitNumber;
    }
}
