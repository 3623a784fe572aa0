/*
 * Holds the identity, radio settings, location and telemetry of one beacon, which may be an
 * IBeacon or an Eddystone, as mutable fields that callers fill through setters. Three methods turn
 * subsets of these fields into one shared nested shape, {"sysids": {systemId: {key: text}}}, so
 * each beacon's data is keyed by its system id: two for configuration and one for telemetry. The
 * sync, config-queue and TLM flags are plain booleans that change only when a caller sets them.
 * The Proximity tracker is created in the constructor and has no setter, so callers update that
 * one instance.
 */
package com.welbezo.model.content;

import com.google.gson.Gson;
import com.welbezo.model.Proximity;
import com.syvibex.Eddystone;
import com.syvibex.IBeacon;
import com.syvibex.Region;

import java.util.ArrayList;
import java.util.HashMap;

public class BeaconInfo {

    private Region region;
    /**
     * Kept apart from batteryRaw; the configuration and telemetry maps report batteryRaw, while
     * this value is exposed only through getBattery and toString.
     */
    private int battery;
    private int frequencyId;
    private String firmwareVersion;
    private String hardwareVersion;
    private int powerId;
    private String systemId;
    /**
     * Starts at -1 until setId is called, unlike the other int fields, which start at 0 except
     * delay.
     */
    private int id = -1;
    private int major;
    private int minor;
    private String uuid;
    private String name;

    /**
     * Defaults to 60 and is read only by getDelay and toString within this class.
     */
    private int delay = 60;
    private int uuidId;
    private int revision;

    private float lat;
    private float lng;

    private ArrayList<Integer> tagIds;

    private int batteryRaw;
    private boolean encrypted;
    private boolean haveNewConfig;
    private String description;
    private int locationId;
    private boolean isSyncRequired;

    /**
     * getIBeaconSysInfo reads the device name through this object, so it must be set before that
     * call or a NullPointerException follows.
     */
    private IBeacon beacon;

    /**
     * Both times are stored exactly as given; this class never compares or refreshes them itself.
     */
    private long lastSeenTime;
    private long lastContentRequestedTime;

    private Proximity proximity;

    private boolean tlmDataGathered = false;

    private boolean addedInConfigQueue = false;
    private boolean addedForSyncAfterConfig = false;
    private String namespaceId;
    private String instanceId;
    private int namespaceIdId;
    private String eddystoneUrl;
    private int profileId;
    private double temperature;
    private int packetsSent;
    private int uptime;
    private int protocolId;
    private boolean tlmSyncRequired;
    /**
     * getEddystoneSysInfo reads the device name through this object, so it must be set before that
     * call.
     */
    private Eddystone eddystone;

    /**
     * Creating the tracker here means getProximity never returns null; every other reference field
     * starts null.
     */
    public BeaconInfo(){
        this.proximity = new Proximity();
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int d) {
        delay = d;
    }

    /**
     * Builds the configuration map from identity and radio settings, adding the Eddystone keys
     * unless the firmware matches one of the two excluded versions. beacon must be set, and
     * firmwareVersion must be non-null because equals is called on it. A null systemId becomes a
     * null key, which HashMap accepts.
     */
    public HashMap<String, HashMap<String, HashMap<String, String>>> getIBeaconSysInfo() {

        HashMap<String, HashMap<String, HashMap<String, String>>> allInfoHash = new HashMap<String, HashMap<String, HashMap<String, String>>>();
        HashMap<String, HashMap<String, String>> sysInfoHash = new HashMap<String, HashMap<String, String>>();
        HashMap<String, String> beaconInfoHash = new HashMap<String, String>();

        // String.valueOf turns ints into decimal text and a null String into the text null, so
        // missing uuid or Eddystone fields are sent as null rather than omitted; fwver and hwver
        // are stored as they are and may be null values.
        beaconInfoHash.put("batt", String.valueOf(this.getBatteryRaw()));
        beaconInfoHash.put("freq", String.valueOf(this.getFrequency()));
        beaconInfoHash.put("fwver", this.getFirmwareVersion());
        beaconInfoHash.put("hwver", this.getHardwareVersion());
        beaconInfoHash.put("major", String.valueOf(this.getMajor()));
        beaconInfoHash.put("minor", String.valueOf(this.getMinor()));
        beaconInfoHash.put("device_name", this.beacon.getBluetoothDevice().getName());
        beaconInfoHash.put("power", String.valueOf(this.getPowerId()));
        beaconInfoHash.put("rev", String.valueOf(this.getRevision()));
        beaconInfoHash.put("uuid", String.valueOf(this.getUuid()));

        // Firmware 4.0.0 and 2.1.3 carry no Eddystone data
        if(!(this.getFirmwareVersion()).equals("4.0.0") && !(this.getFirmwareVersion()).equals("2.1.3")) {
            beaconInfoHash.put("profile_id", String.valueOf(this.getProfileId()));
            beaconInfoHash.put("namespaceid", String.valueOf(this.getNamespaceId()));
            beaconInfoHash.put("instanceid", String.valueOf(this.getInstanceId()));
            // \P{Print} matches any character outside printable ASCII, so control bytes and
            // non-ASCII letters are both removed: café followed by a NUL byte becomes caf. A null
            // URL stays as the text null.
            beaconInfoHash.put("url", String.valueOf(this.getEddystoneUrl()).replaceAll("\\P{Print}", ""));
        }

        // The returned map always holds exactly one system id entry.
        sysInfoHash.put(this.getSystemId(), beaconInfoHash);

        allInfoHash.put("sysids", sysInfoHash);

        Gson gson = new Gson();

        return allInfoHash;

    }

    /**
     * Same shape as getIBeaconSysInfo, but always includes the Eddystone fields whatever the
     * firmware. The eddystone object must be non-null.
     */
    public HashMap<String, HashMap<String, HashMap<String, String>>> getEddystoneSysInfo() {

        // Unlike getIBeaconSysInfo it never calls a method on firmwareVersion, so a null firmware
        // version only yields a null fwver value instead of an exception.
        HashMap<String, HashMap<String, HashMap<String, String>>> allInfoHash = new HashMap<String, HashMap<String, HashMap<String, String>>>();
        HashMap<String, HashMap<String, String>> sysInfoHash = new HashMap<String, HashMap<String, String>>();
        HashMap<String, String> beaconInfoHash = new HashMap<String, String>();

        beaconInfoHash.put("major", String.valueOf(this.getMajor()));
        beaconInfoHash.put("minor", String.valueOf(this.getMinor()));
        beaconInfoHash.put("batt", String.valueOf(this.getBatteryRaw()));
        beaconInfoHash.put("freq", String.valueOf(this.getFrequency()));
        beaconInfoHash.put("fwver", this.getFirmwareVersion());
        beaconInfoHash.put("hwver", this.getHardwareVersion());
        // Takes the device name from the eddystone object, not beacon, so this works when only
        // setEddystone was called.
        beaconInfoHash.put("device_name", this.eddystone.getBluetoothDevice().getName());
        beaconInfoHash.put("power", String.valueOf(this.getPowerId()));
        beaconInfoHash.put("rev", String.valueOf(this.getRevision()));
        beaconInfoHash.put("uuid", String.valueOf(this.getUuid()));
        beaconInfoHash.put("namespaceid", String.valueOf(this.getNamespaceId()));
        beaconInfoHash.put("instanceid", String.valueOf(this.getInstanceId()));
        beaconInfoHash.put("url", String.valueOf(this.getEddystoneUrl()).replaceAll("\\P{Print}", ""));
        beaconInfoHash.put("profile_id", String.valueOf(this.getProfileId()));

        sysInfoHash.put(this.getSystemId(), beaconInfoHash);

        allInfoHash.put("sysids", sysInfoHash);

        return allInfoHash;

    }

    /**
     * Builds the same sysids shape with only the four telemetry values. The key here is battery,
     * whereas the configuration maps use batt for the same batteryRaw value. Temperature goes
     * through String.valueOf(double), so 21 is sent as 21.0.
     */
    public HashMap<String, HashMap<String, HashMap<String, String>>> getEddystoneTLM() {

        HashMap<String, HashMap<String, HashMap<String, String>>> allInfoHash = new HashMap<String, HashMap<String, HashMap<String, String>>>();
        HashMap<String, HashMap<String, String>> sysInfoHash = new HashMap<String, HashMap<String, String>>();
        HashMap<String, String> beaconInfoHash = new HashMap<String, String>();

        beaconInfoHash.put("battery", String.valueOf(this.getBatteryRaw()));
        beaconInfoHash.put("temperature", String.valueOf(this.getTemperature()));
        beaconInfoHash.put("packets_sent", String.valueOf(this.getPacketsSent()));
        beaconInfoHash.put("uptime", String.valueOf(this.getUptime()));

        sysInfoHash.put(this.getSystemId(), beaconInfoHash);

        allInfoHash.put("sysids", sysInfoHash);

        return allInfoHash;

    }


    /**
     * Returns frequencyId, which the configuration maps send under the freq key.
     */
    public int getFrequency() {

        return this.frequencyId;

    }

    public void setFrequency(int freq) {

        this.frequencyId = freq;

    }

    public String getFirmwareVersion() {

        return this.firmwareVersion;

    }

    public void setFirmwareVersion(String firmwareVersion) {

        this.firmwareVersion = firmwareVersion;

    }

    public String getHardwareVersion() {

        return this.hardwareVersion;

    }

    public void setHardwareVersion(String hardwareVersion) {

        this.hardwareVersion = hardwareVersion;

    }

    public String getName() {

        return this.name;

    }

    public void setName(String s) {

        this.name = s;

    }

    public int getPowerId() {

        return this.powerId;

    }

    public void setPowerId(int pwr) {

        this.powerId = pwr;

    }

    public int getRevision() {

        return this.revision;

    }

    public void setRevision(int rev) {

        this.revision = rev;

    }

    public String getSystemId() {

        return this.systemId;

    }

    public void setSystemId(String sysid) {

        this.systemId = sysid;

    }

    public Region getRegion() {

        return this.region;

    }

    public void setRegion(Region region) {

        this.region = region;

    }

    public long getLastSeenTime() {

        return this.lastSeenTime;

    }

    public void setLastSeenTime(long lastSeenTime) {

        this.lastSeenTime = lastSeenTime;

    }

    /**
     * getSyncRequired, isSyncRequired, setSyncRequired, setIsSyncRequired and disableGetInfo all
     * read or write the single isSyncRequired field.
     */
    public boolean getSyncRequired() {

        return isSyncRequired();

    }

    /**
     * Has the same effect as setSyncRequired(false).
     */
    public void disableGetInfo() {


        this.setIsSyncRequired(false);

    }

    public void setSyncRequired(boolean getInfo) {

        this.setIsSyncRequired(getInfo);

    }


    public IBeacon getIBeacon() {

        return this.beacon;

    }

    public void setIBeacon(IBeacon beacon) {

        this.beacon = beacon;

    }

    public long getLastContentRequestedTime() { return this.lastContentRequestedTime; }

    public void setLastContentRequestedTime(long lastContentRequestedTime) { this.lastContentRequestedTime = lastContentRequestedTime; }

    /**
     * Returns the stored list itself, which is null until setTagIds is called; changes made by a
     * caller show up here.
     */
    public ArrayList<Integer> getTagIds() { return this.tagIds; }

    public void setTagIds(ArrayList<Integer> tagIds){ this.tagIds = tagIds; }

    /**
     * Always the instance made in the constructor, so proximity updates happen through this
     * reference.
     */
    public Proximity getProximity() { return this.proximity; }

    public int getUuidId() { return this.uuidId; }

    public void setUuidId(int uuidId) { this.uuidId = uuidId; }

    public float getLat() { return this.lat; }

    public void setLat(float lat) { this.lat = lat; }

    public float getLng() { return this.lng; }

    public void setLng(float lng) { this.lng = lng; }

    public boolean isSyncRequired() {
        return isSyncRequired;
    }

    public void setIsSyncRequired(boolean isSyncRequired) {
        this.isSyncRequired = isSyncRequired;
    }

    public int getBatteryRaw() {
        return batteryRaw;
    }

    public void setBatteryRaw(int batteryRaw) {
        this.batteryRaw = batteryRaw;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isHaveNewConfig() {
        return haveNewConfig;
    }

    public void setHaveNewConfig(boolean haveNewConfig) {
        this.haveNewConfig = haveNewConfig;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Leaves out profileId, protocolId, eddystone, tlmDataGathered, addedInConfigQueue and
     * addedForSyncAfterConfig. Proximity defines no toString, so it prints in the default Object
     * form of class name and hash.
     */
    @Override
    public String toString() {
        return "BeaconInfo{" +
                "region=" + region +
                ", batteryRaw=" + batteryRaw +
                ", frequencyId=" + frequencyId +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", powerId=" + powerId +
                ", systemId='" + systemId + '\'' +
                ", id=" + id +
                ", major=" + major +
                ", minor=" + minor +
                ", uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", delay=" + delay +
                ", uuidId=" + uuidId +
                ", revision=" + revision +
                ", lat=" + lat +
                ", lng=" + lng +
                ", tagIds=" + tagIds +
                ", battery=" + battery +
                ", encrypted=" + encrypted +
                ", haveNewConfig=" + haveNewConfig +
                ", description='" + description + '\'' +
                ", locationId=" + locationId +
                ", isSyncRequired=" + isSyncRequired +
                ", beacon=" + beacon +
                ", lastSeenTime=" + lastSeenTime +
                ", lastContentRequestedTime=" + lastContentRequestedTime +
                ", proximity=" + proximity +
                ", namespaceId= " + namespaceId +
                ", instanceId= " + instanceId +
                ", namespaceIdId=" + namespaceIdId +
                ", eddystoneUrl=" + eddystoneUrl +
                ", temperature=" + temperature +
                ", packetsSent=" + packetsSent +
                ", uptime=" + uptime +
                ", tlmSyncReq=" + tlmSyncRequired +
                '}';
    }

    public int getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(int protocolId) {
        this.protocolId = protocolId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }

    public int getNamespaceIdId() {
        return namespaceIdId;
    }

    public void setNamespaceIdId(int namespaceIdId) {
        this.namespaceIdId = namespaceIdId;
    }

    public String getEddystoneUrl() {
        return eddystoneUrl;
    }

    public void setEddystoneUrl(String eddystoneUrl) {
        this.eddystoneUrl = eddystoneUrl;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public int getPacketsSent() {
        return packetsSent;
    }

    public void setPacketsSent(int packetsSent) {
        this.packetsSent = packetsSent;
    }

    public int getUptime() {
        return uptime;
    }

    public void setUptime(int uptime) {
        this.uptime = uptime;
    }

    /**
     * Independent of tlmDataGathered; each flag changes only through its own setter.
     */
    public boolean isTlmSyncRequired() {
        return tlmSyncRequired;
    }

    public void setTlmSyncRequired(boolean tlmSyncRequired) {
        this.tlmSyncRequired = tlmSyncRequired;
    }

    public Eddystone getEddystone() {
        return eddystone;
    }

    public void setEddystone(Eddystone eddystone) {
        this.eddystone = eddystone;
    }

    public boolean isTlmDataGathered() {
        return tlmDataGathered;
    }

    public void setTlmDataGathered(boolean tlmDataGathered) {
        this.tlmDataGathered = tlmDataGathered;
    }

    /**
     * Set only by callers; nothing in this class clears it or the sync-after-config flag.
     */
    public boolean isAddedInConfigQueue() {
        return addedInConfigQueue;
    }

    public void setAddedInConfigQueue(boolean addedInConfigQueue) {
        this.addedInConfigQueue = addedInConfigQueue;
    }

    public boolean isAddedForSyncAfterConfig() {
        return addedForSyncAfterConfig;
    }

    public void setAddedForSyncAfterConfig(boolean addedForSyncAfterConfig) {
        this.addedForSyncAfterConfig = addedForSyncAfterConfig;
    }
}
