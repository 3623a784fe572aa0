/*
 * Gson target for the account data response: each field is a list keyed by the JSON name in its
 * @SerializedName, holding beacons, content, locations and the lookup tables they refer to. A key
 * missing from the JSON leaves its list null, so readers must check before iterating.
 */
package com.welbezo.rest.model.account;

import com.google.gson.annotations.SerializedName;
import com.welbezo.rest.model.Location;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.rest.model.content.Campaign;
import com.welbezo.rest.model.content.Coupon;
import com.welbezo.rest.model.content.SocialProfile;
import com.welbezo.rest.model.content.Tag;
import com.welbezo.rest.model.content.Timeframe;
import com.welbezo.rest.model.content.Trigger;

import java.util.ArrayList;

/**
 * REST response while requesting list of Account data
 */
public class Account {
    /**
     * Each entry is a WelbeZo built by Gson, not through its RBeacon constructor.
     */
    @SerializedName("beacons")
    public ArrayList<WelbeZo> beacons;
    @SerializedName("campaigns")
    public ArrayList<Campaign> campaigns;
    /**
     * The JSON key is contents, but the element type is Coupon.
     */
    @SerializedName("contents")
    public ArrayList<Coupon> contents;
    @SerializedName("device_names")
    public ArrayList<DeviceName> deviceNames;
    @SerializedName("locations")
    public ArrayList<Location> locations;
    @SerializedName("social_profiles")
    public ArrayList<SocialProfile> socialProfiles;
    @SerializedName("tags")
    public ArrayList<Tag> tags;
    @SerializedName("timeframes")
    public ArrayList<Timeframe> timeframes;
    @SerializedName("triggers")
    public ArrayList<Trigger> triggers;
    /**
     * Eddystone namespace identifiers, kept apart from the iBeacon UUIDs below.
     */
    @SerializedName("uuids_eddystone")
    public ArrayList<EddystoneNamespace> uuidsEddystone;
    /**
     * Entries of the iBeacon UUID table under key uuids_ibeacon.
     */
    @SerializedName("uuids_ibeacon")
    public ArrayList<IBeaconUUID> uuidsIBeacon;
}
