/*
 * Holds one beacon record from the WelbeZo server model in the local Realm database, keyed by its
 * integer id. The WelbeZo constructor copies the server object's fields one by one into an
 * unmanaged instance, which can then be copied into Realm. After that, the public getters and
 * setters reach the data only through the realmGet$/realmSet$ pairs, which Realm's proxy overrides
 * for stored objects. Getters cover almost every column. Public setters exist only for the
 * telemetry values, the sync and config-queue flags and the system id, so the other columns change
 * only by building a new RBeacon from server data or through the realmSet$ methods.
 */
package com.welbezo.db.model;

import com.welbezo.rest.model.WelbeZo;
import com.welbezo.utilities.Utilities;

import io.realm.RBeaconRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored copy of a WelbeZo beacon, keyed by its id. The tag ids are held as RInteger objects.
 */
public class RBeacon extends RealmObject implements RBeaconRealmProxyInterface {

    /**
     * Realm stores each non-static field below as a column named after the field, so renaming,
     * retyping or removing one changes the schema that existing stored data was written with.
     */
    private boolean addedInConfigQueue;

    private int battery;

    private int batteryRaw;

    private int delay;

    private String description;

    private String deviceName;

    private String eddystoneUrl;

    private boolean encrypted;

    private String firmwareVersion;

    private int frequencyId;

    private String hardwareVersion;

    private boolean haveNewConfig;

    /**
     * As the primary key, id identifies the stored row: Realm keeps at most one RBeacon per id
     * value, and copying in a second object with the same id either updates that row or is
     * rejected, depending on the Realm copy call used.
     */
    @PrimaryKey
    private int id;

    private String instanceId;

    private boolean isSyncRequired;

    /**
     * The coordinates are floats; near a latitude of 48 degrees one float step is 2^-18, about
     * 3.8e-6 degrees or roughly 0.4 m, so finer positions are rounded.
     */
    private float lat;

    private float lng;

    private int locationId;

    private int major;

    private int minor;

    private String name;

    private String namespaceId;

    private int namespaceIdId;

    private int packetsSent;

    private int powerId;

    private int protocolId;

    private int rev;

    private String state;

    private String systemId;

    /**
     * Starting with an empty list means a beacon built with the no-argument constructor returns an
     * empty list rather than null until tagIds is set.
     */
    private RealmList<RInteger> tagIds = new RealmList<>();

    private double temperature;

    private boolean tlmDataGathered;

    private boolean tlmSyncRequired;

    private int uptime;

    private String uuid;

    private int uuidId;

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public RBeacon() {
    }

    /**
     * Copies the beacon as received from the server. Its revision is stored as rev, and a null tag id
     * list gives an empty one.
     */
    public RBeacon(WelbeZo beacon) {
        // The constructor assigns the fields directly instead of calling realmSet$, which works
        // because an object made with new is unmanaged until copied into Realm. A null beacon
        // throws NullPointerException here, before any field is set.
        this.id = beacon.id;
        this.state = beacon.state;
        this.name = beacon.name;
        this.uuid = beacon.uuid;
        this.major = beacon.major;
        this.minor = beacon.minor;
        this.delay = beacon.delay;
        this.rev = beacon.revision;
        this.lat = beacon.lat;
        this.lng = beacon.lng;
        this.isSyncRequired = beacon.isSyncRequired;
        this.addedInConfigQueue = beacon.addedInConfigQueue;
        this.tlmDataGathered = beacon.tlmDataGathered;
        // Replaces the empty list from the field declaration; the list returned by
        // convertToDbArray is what gets stored with the beacon.
        this.tagIds = Utilities.convertToDbArray(beacon.tagIds);
        this.locationId = beacon.locationId;
        this.systemId = beacon.systemId;
        this.battery = beacon.battery;
        this.batteryRaw = beacon.batteryRaw;
        this.frequencyId = beacon.frequencyId;
        this.firmwareVersion = beacon.firmwareVersion;
        this.hardwareVersion = beacon.hardwareVersion;
        this.powerId = beacon.powerId;
        this.encrypted = beacon.encrypted;
        this.haveNewConfig = beacon.haveNewConfig;
        this.description = beacon.description;
        this.protocolId = beacon.protocolId;
        this.instanceId = beacon.instanceId;
        this.namespaceId = beacon.namespaceId;
        this.namespaceIdId = beacon.namespaceIdId;
        this.eddystoneUrl = beacon.eddystoneUrl;
        this.temperature = beacon.temperature;
        this.packetsSent = beacon.packetsSent;
        this.uptime = beacon.uptime;
        this.tlmSyncRequired = beacon.tlmSyncRequired;
        this.uuidId = beacon.uuidId;
        this.deviceName = beacon.deviceName;
    }

    /**
     * Each public getter delegates to its realmGet$ method and each public setter to its realmSet$
     * method; an accessor that read or wrote a field directly would only see the unmanaged value,
     * not the stored one.
     */
    public int getId() {
        return realmGet$id();
    }

    public String getState() {
        return realmGet$state();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public int getMajor() {
        return realmGet$major();
    }

    public int getMinor() {
        return realmGet$minor();
    }

    public int getDelay() {
        return realmGet$delay();
    }

    /**
     * Holds the server beacon's revision value, which the constructor copies under the name rev.
     */
    public int getRev() {
        return realmGet$rev();
    }

    public float getLat() {
        return realmGet$lat();
    }

    public float getLng() {
        return realmGet$lng();
    }

    /**
     * Named after the isSyncRequired column, while its setter is setSyncRequired; both reach the
     * same field through realmGet$isSyncRequired and realmSet$isSyncRequired.
     */
    public boolean isSyncRequired() {
        return realmGet$isSyncRequired();
    }

    /**
     * On a stored beacon this is Realm's live list, so adding or removing RInteger entries changes
     * the stored tag ids and must happen inside a write transaction.
     */
    public RealmList<RInteger> getTagIds() {
        return realmGet$tagIds();
    }

    public int getLocationId() {
        return realmGet$locationId();
    }

    public String getSystemId() {
        return realmGet$systemId();
    }

    public int getBattery() {
        return realmGet$battery();
    }

    public int getBatteryRaw() {
        return realmGet$batteryRaw();
    }

    public int getFrequencyId() {
        return realmGet$frequencyId();
    }

    public String getFirmwareVersion() {
        return realmGet$firmwareVersion();
    }

    public String getHardwareVersion() {
        return realmGet$hardwareVersion();
    }

    public int getPowerId() {
        return realmGet$powerId();
    }

    /**
     * getEncrypted, getHaveNewConfig and getTlmSyncRequired return booleans with a get prefix,
     * unlike isTlmDataGathered and isAddedInConfigQueue, so callers must use these exact names.
     */
    public boolean getEncrypted() {
        return realmGet$encrypted();
    }

    public boolean getHaveNewConfig() {
        return realmGet$haveNewConfig();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public int getProtocolId() {
        return realmGet$protocolId();
    }

    public String getInstanceId() {
        return realmGet$instanceId();
    }

    public String getNamespaceId() {
        return realmGet$namespaceId();
    }

    public int getNamespaceIdId() {
        return realmGet$namespaceIdId();
    }

    public String getEddystoneUrl() {
        return realmGet$eddystoneUrl();
    }

    public double getTemperature() {
        return realmGet$temperature();
    }

    public int getPacketsSent() {
        return realmGet$packetsSent();
    }

    public int getUptime() {
        return realmGet$uptime();
    }

    public boolean getTlmSyncRequired() {
        return realmGet$tlmSyncRequired();
    }

    public String getDeviceName() {
        return realmGet$deviceName();
    }

    public boolean isTlmDataGathered() {
        return realmGet$tlmDataGathered();
    }

    public boolean isAddedInConfigQueue() {
        return realmGet$addedInConfigQueue();
    }

    /**
     * There are nine public setters in total: batteryRaw, temperature, packetsSent, uptime,
     * addedInConfigQueue, tlmSyncRequired, systemId, isSyncRequired and haveNewConfig. On a stored
     * beacon, Realm only accepts such a change inside a write transaction.
     */
    public void setBatteryRaw(int batteryRaw) {
        realmSet$batteryRaw(batteryRaw);
    }

    public void setTemperature(double temperature) {
        realmSet$temperature(temperature);
    }

    public void setPacketsSent(int packetsSent) {
        realmSet$packetsSent(packetsSent);
    }

    public void setUptime(int uptime) {
        realmSet$uptime(uptime);
    }

    public void setAddedInConfigQueue(boolean addedInConfigQueue) {
        realmSet$addedInConfigQueue(addedInConfigQueue);
    }

    public void setTlmSyncRequired(boolean tlmSyncRequired) {
        realmSet$tlmSyncRequired(tlmSyncRequired);
    }

    public void setSystemId(String systemId) {
        realmSet$systemId(systemId);
    }

    /**
     * Writes the isSyncRequired column; the setter drops the "is" from the name, but the field it
     * reaches keeps it.
     */
    public void setSyncRequired(boolean isSyncRequired) {
        realmSet$isSyncRequired(isSyncRequired);
    }

    public void setHaveNewConfig(boolean haveNewConfig) {
        realmSet$haveNewConfig(haveNewConfig);
    }

    /**
     * The getters and setters go through these realmGet$/realmSet$ methods so that Realm's proxy
     * subclass can override them to read and write the database instead of the plain fields.
     */
    @Override
    public boolean realmGet$addedInConfigQueue() {
        return addedInConfigQueue;
    }

    @Override
    public int realmGet$battery() {
        return battery;
    }

    @Override
    public int realmGet$batteryRaw() {
        return batteryRaw;
    }

    @Override
    public int realmGet$delay() {
        return delay;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$deviceName() {
        return deviceName;
    }

    @Override
    public String realmGet$eddystoneUrl() {
        return eddystoneUrl;
    }

    @Override
    public boolean realmGet$encrypted() {
        return encrypted;
    }

    @Override
    public String realmGet$firmwareVersion() {
        return firmwareVersion;
    }

    @Override
    public int realmGet$frequencyId() {
        return frequencyId;
    }

    @Override
    public String realmGet$hardwareVersion() {
        return hardwareVersion;
    }

    @Override
    public boolean realmGet$haveNewConfig() {
        return haveNewConfig;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$instanceId() {
        return instanceId;
    }

    @Override
    public boolean realmGet$isSyncRequired() {
        return isSyncRequired;
    }

    @Override
    public float realmGet$lat() {
        return lat;
    }

    @Override
    public float realmGet$lng() {
        return lng;
    }

    @Override
    public int realmGet$locationId() {
        return locationId;
    }

    @Override
    public int realmGet$major() {
        return major;
    }

    @Override
    public int realmGet$minor() {
        return minor;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$namespaceId() {
        return namespaceId;
    }

    @Override
    public int realmGet$namespaceIdId() {
        return namespaceIdId;
    }

    @Override
    public int realmGet$packetsSent() {
        return packetsSent;
    }

    @Override
    public int realmGet$powerId() {
        return powerId;
    }

    @Override
    public int realmGet$protocolId() {
        return protocolId;
    }

    @Override
    public int realmGet$rev() {
        return rev;
    }

    @Override
    public String realmGet$state() {
        return state;
    }

    @Override
    public String realmGet$systemId() {
        return systemId;
    }

    /**
     * On an unmanaged beacon this returns the field's own list; on a stored one the proxy returns
     * the list held by Realm.
     */
    @Override
    public RealmList<RInteger> realmGet$tagIds() {
        return tagIds;
    }

    @Override
    public double realmGet$temperature() {
        return temperature;
    }

    @Override
    public boolean realmGet$tlmDataGathered() {
        return tlmDataGathered;
    }

    @Override
    public boolean realmGet$tlmSyncRequired() {
        return tlmSyncRequired;
    }

    @Override
    public int realmGet$uptime() {
        return uptime;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public int realmGet$uuidId() {
        return uuidId;
    }

    @Override
    public void realmSet$addedInConfigQueue(boolean addedInConfigQueue) {
        this.addedInConfigQueue = addedInConfigQueue;
    }

    @Override
    public void realmSet$battery(int battery) {
        this.battery = battery;
    }

    @Override
    public void realmSet$batteryRaw(int batteryRaw) {
        this.batteryRaw = batteryRaw;
    }

    @Override
    public void realmSet$delay(int delay) {
        this.delay = delay;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$deviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void realmSet$eddystoneUrl(String eddystoneUrl) {
        this.eddystoneUrl = eddystoneUrl;
    }

    @Override
    public void realmSet$encrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public void realmSet$firmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public void realmSet$frequencyId(int frequencyId) {
        this.frequencyId = frequencyId;
    }

    @Override
    public void realmSet$hardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    @Override
    public void realmSet$haveNewConfig(boolean haveNewConfig) {
        this.haveNewConfig = haveNewConfig;
    }

    /**
     * Realm rejects a change to the primary key of a stored object, so id can only be set usefully
     * before the beacon is copied into Realm.
     */
    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$instanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public void realmSet$isSyncRequired(boolean isSyncRequired) {
        this.isSyncRequired = isSyncRequired;
    }

    /**
     * The float parameter matches the lat column type, so a double latitude needs an explicit
     * narrowing cast before it reaches this method.
     */
    @Override
    public void realmSet$lat(float lat) {
        this.lat = lat;
    }

    @Override
    public void realmSet$lng(float lng) {
        this.lng = lng;
    }

    @Override
    public void realmSet$locationId(int locationId) {
        this.locationId = locationId;
    }

    @Override
    public void realmSet$major(int major) {
        this.major = major;
    }

    @Override
    public void realmSet$minor(int minor) {
        this.minor = minor;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$namespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }

    @Override
    public void realmSet$namespaceIdId(int namespaceIdId) {
        this.namespaceIdId = namespaceIdId;
    }

    @Override
    public void realmSet$packetsSent(int packetsSent) {
        this.packetsSent = packetsSent;
    }

    @Override
    public void realmSet$powerId(int powerId) {
        this.powerId = powerId;
    }

    @Override
    public void realmSet$protocolId(int protocolId) {
        this.protocolId = protocolId;
    }

    @Override
    public void realmSet$rev(int rev) {
        this.rev = rev;
    }

    @Override
    public void realmSet$state(String state) {
        this.state = state;
    }

    @Override
    public void realmSet$systemId(String systemId) {
        this.systemId = systemId;
    }

    /**
     * On an unmanaged beacon this replaces the list reference, so the list previously held, such
     * as the one from the constructor, is no longer part of the object.
     */
    @Override
    public void realmSet$tagIds(RealmList<RInteger> tagIds) {
        this.tagIds = tagIds;
    }

    @Override
    public void realmSet$temperature(double temperature) {
        this.temperature = temperature;
    }

    @Override
    public void realmSet$tlmDataGathered(boolean tlmDataGathered) {
        this.tlmDataGathered = tlmDataGathered;
    }

    @Override
    public void realmSet$tlmSyncRequired(boolean tlmSyncRequired) {
        this.tlmSyncRequired = tlmSyncRequired;
    }

    @Override
    public void realmSet$uptime(int uptime) {
        this.uptime = uptime;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * uuidId has no public accessor in this class; it is read and written through realmGet$uuidId
     * and realmSet$uuidId, and otherwise set by the WelbeZo constructor.
     */
    @Override
    public void realmSet$uuidId(int uuidId) {
        this.uuidId = uuidId;
    }
}
