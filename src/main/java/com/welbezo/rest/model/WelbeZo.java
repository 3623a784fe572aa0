/*
 * Beacon record in the form used by REST calls: Gson fills most fields from JSON keys named in
 * @SerializedName, and the RBeacon constructor copies a stored Realm beacon into the same fields.
 * The equals method matches a scanned IBeacon against this record by major, minor and
 * case-insensitive proximity UUID. toString dumps most fields on one line for logging.
 */
package com.welbezo.rest.model;

import com.google.gson.annotations.SerializedName;
import com.welbezo.db.model.RBeacon;
import com.welbezo.db.model.RInteger;
import com.welbezo.db.model.RTag;
import com.welbezo.rest.model.content.Tag;
import com.syvibex.IBeacon;

import io.realm.RealmList;

import java.util.ArrayList;

public class WelbeZo {

    @SerializedName("id")
    public int id;
    @SerializedName("state")
    public String state;
    @SerializedName("name")
    public String name;
    @SerializedName("uuid")
    public String uuid;
    public boolean tlmDataGathered;
    @SerializedName("major")
    public int major;
    @SerializedName("minor")
    public int minor;
    @SerializedName("delay")
    public int delay;
    @SerializedName("revision")
    public int revision;
    @SerializedName("lat")
    public float lat;
    @SerializedName("lng")
    public float lng;
    /**
     * Java name differs from the JSON key sync_required; Gson maps between them through the
     * annotation.
     */
    @SerializedName("sync_required")
    public boolean isSyncRequired;
    public boolean addedInConfigQueue;
    /**
     * Stays null unless the JSON carries tag_ids or the RBeacon constructor builds it.
     */
    @SerializedName("tag_ids")
    public ArrayList<Integer> tagIds;
    @SerializedName("location_id")
    public int locationId;
    @SerializedName("system_id")
    public String systemId;
    @SerializedName("battery")
    public int battery;
    @SerializedName("battery_raw")
    public int batteryRaw;
    @SerializedName("frequency_id")
    public int frequencyId;
    @SerializedName("firmware_version")
    public String firmwareVersion;
    @SerializedName("hardware_version")
    public String hardwareVersion;
    @SerializedName("power_id")
    public int powerId;
    @SerializedName("encrypted")
    public boolean encrypted;
    @SerializedName("have_new_config")
    public boolean haveNewConfig;
    @SerializedName("description")
    public String description;
    @SerializedName("protocol_id")
    public int protocolId;
    @SerializedName("instanceid")
    public String instanceId;
    @SerializedName("namespaceid")
    public String namespaceId;
    @SerializedName("namespaceid_id")
    public int namespaceIdId;
    @SerializedName("eddystone_url")
    public String eddystoneUrl;
    @SerializedName("temperature")
    public double temperature;
    @SerializedName("packets_sent")
    public int packetsSent;
    @SerializedName("uptime")
    public int uptime;
    /**
     * The JSON key is tm_sync_required, not tlm_sync_required; renaming the annotation would stop
     * Gson filling this field.
     */
    @SerializedName("tm_sync_required")
    public boolean tlmSyncRequired;
    @SerializedName("uuid_id")
    public int uuidId;
    @SerializedName("device_name")
    public String deviceName;

    /**
     * empty constructor
     */
    public WelbeZo(){}

    /**
     * Copy constructor for WelbeZo (converts object from Realm database format to REST format)
     * @param beacon from Realm database
     */
    public WelbeZo(RBeacon beacon) {
        // A null beacon leaves every field at its Java default: 0, false, or null, with tagIds
        // null rather than an empty list.
        if (beacon != null) {
            id = beacon.getId();
            state = beacon.getState();
            name = beacon.getName();
            uuid = beacon.getUuid();
            major = beacon.getMajor();
            minor = beacon.getMinor();
            delay = beacon.getDelay();
            // The Realm accessor is getRev, but the value lands in revision.
            revision = beacon.getRev();
            lat = beacon.getLat();
            lng = beacon.getLng();
            isSyncRequired = beacon.isSyncRequired();
            // Unwraps each RInteger into a plain Integer in a new ArrayList, keeping the Realm
            // list order.
            RealmList<RInteger> rTagIds = beacon.getTagIds();
            tagIds = new ArrayList<>();
            for (RInteger rti : rTagIds)
                tagIds.add(rti.getValue());
            locationId = beacon.getLocationId();
            systemId = beacon.getSystemId();
            battery = beacon.getBattery();
            batteryRaw = beacon.getBatteryRaw();
            frequencyId = beacon.getFrequencyId();
            firmwareVersion = beacon.getFirmwareVersion();
            hardwareVersion = beacon.getHardwareVersion();
            powerId = beacon.getPowerId();
            encrypted = beacon.getEncrypted();
            haveNewConfig = beacon.getHaveNewConfig();
            description = beacon.getDescription();
            protocolId = beacon.getProtocolId();
            instanceId = beacon.getInstanceId();
            namespaceId = beacon.getNamespaceId();
            namespaceIdId = beacon.getNamespaceIdId();
            eddystoneUrl = beacon.getEddystoneUrl();
            temperature = beacon.getTemperature();
            packetsSent = beacon.getPacketsSent();
            uptime = beacon.getUptime();
            tlmSyncRequired = beacon.getTlmSyncRequired();
            // uuidId is not among the fields copied here, so it keeps its default of 0 after this
            // constructor.
            deviceName = beacon.getDeviceName();
            tlmDataGathered = beacon.isTlmDataGathered();
            addedInConfigQueue = beacon.isAddedInConfigQueue();
        }
    }

    /**
     * Converts a Realm List of RTags to List of Tags used by REST services
     * @param rtags Realm List
     * @return Tags list
     */
    private ArrayList<Tag> convertTags(RealmList<RTag> rtags){
        // Wraps each RTag in a REST Tag, keeping input order; an empty Realm list gives an empty
        // ArrayList.
        ArrayList<Tag> tags = new ArrayList<>();

        for (RTag rTag : rtags){
            tags.add(new Tag(rTag));
        }

        return tags;
    }

    /**
     * Equality is one-sided: a WelbeZo compares itself with an IBeacon, not with another WelbeZo,
     * except for the identical instance.
     */
    @Override
    public boolean equals(Object o) {

        // Identity short-cut, the only way two WelbeZo references compare equal.
        if (this == o)
            return true;

        // Only an object whose class is exactly IBeacon can match; another WelbeZo is equal
        // only when it is this same instance.
        if (o == null || o.getClass() != IBeacon.class)
            return false;

        // The exact-class check above guarantees this cast succeeds.
        IBeacon beacon = (IBeacon) o;

        // All three parts must match; the UUIDs are lower-cased on both sides, so ABCD-01 and
        // abcd-01 count as the same.
        return beacon.getMajor() == major && beacon.getMinor() == minor && beacon.getProximityUuid().toLowerCase().equals(uuid.toLowerCase());

    }

    @Override
    public String toString() {

            // tagIds prints through ArrayList.toString, such as [3, 7], or as null when never set;
            // tlmDataGathered and addedInConfigQueue are left out of the output.
            return "Id = " + id + " | state = " + state + " | name = " +  name + " | uuid = " + uuid +
                    " | major = " + major + " | minor = " + minor + " | delay = " + delay + " | revision = " + revision +
                    " | lat = " + lat + " | lng = " + lng + " | location id = " + locationId + " | tag ids = " + tagIds  +
                    " system id = " + systemId + " device name = " + deviceName + " | uuid_id = " + uuidId + " | battery = " + battery +
                    " | battery raw = " + batteryRaw + " | frequency = " + frequencyId + " | firmware version = " + firmwareVersion +
                    " | hardware version = " + hardwareVersion +  " | power id = " + powerId + " | encrypted = " + encrypted +
                    " | sync req = " + isSyncRequired + " | new config " + haveNewConfig +  " | description = " + description +
                    " | protocol id = " + protocolId + " | instanceid = " + instanceId + " | namespaceid = " + namespaceId +
                    " | namespaceId id = " + namespaceIdId +  " | eddystone url = " + eddystoneUrl + " | temp = " + temperature +
                    " | pack sent = " +  packetsSent + " | uptime = " + uptime + " tlm sync req = " + tlmSyncRequired;

    }

}
