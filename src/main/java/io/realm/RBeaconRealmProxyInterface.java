/*
 * Declares a realmGet$ and realmSet$ accessor pair for each of the 36 fields of the beacon model,
 * for Realm's proxy of that model to implement. Getters come first and setters after, in the same
 * alphabetical order.
 */
package io.realm;

import com.welbezo.db.model.RInteger;

public interface RBeaconRealmProxyInterface {
    public boolean realmGet$addedInConfigQueue();
    public int realmGet$battery();
    public int realmGet$batteryRaw();
    public int realmGet$delay();
    public String realmGet$description();
    public String realmGet$deviceName();
    public String realmGet$eddystoneUrl();
    public boolean realmGet$encrypted();
    public String realmGet$firmwareVersion();
    public int realmGet$frequencyId();
    public String realmGet$hardwareVersion();
    /**
     * haveNewConfig and addedInConfigQueue are separate boolean columns.
     */
    public boolean realmGet$haveNewConfig();
    public int realmGet$id();
    /**
     * instanceId and namespaceId are held as strings, while namespaceIdId is a separate int column
     * with its own setter.
     */
    public String realmGet$instanceId();
    public boolean realmGet$isSyncRequired();
    /**
     * Coordinates here are floats, whereas RGeoLocation stores lat and lng as doubles.
     */
    public float realmGet$lat();
    public float realmGet$lng();
    public int realmGet$locationId();
    public int realmGet$major();
    public int realmGet$minor();
    public String realmGet$name();
    public String realmGet$namespaceId();
    public int realmGet$namespaceIdId();
    public int realmGet$packetsSent();
    public int realmGet$powerId();
    public int realmGet$protocolId();
    public int realmGet$rev();
    public String realmGet$state();
    public String realmGet$systemId();
    /**
     * Tag ids are a RealmList of RInteger wrapper objects rather than a plain int array.
     */
    public RealmList<RInteger> realmGet$tagIds();
    /**
     * temperature is the only double field; uptime and packetsSent are ints.
     */
    public double realmGet$temperature();
    /**
     * tlmDataGathered and tlmSyncRequired are independent flags alongside isSyncRequired.
     */
    public boolean realmGet$tlmDataGathered();
    public boolean realmGet$tlmSyncRequired();
    public int realmGet$uptime();
    /**
     * uuid and uuidId are likewise two independent columns, a string and an int.
     */
    public String realmGet$uuid();
    public int realmGet$uuidId();
    public void realmSet$addedInConfigQueue(boolean value);
    public void realmSet$battery(int value);
    public void realmSet$batteryRaw(int value);
    public void realmSet$delay(int value);
    public void realmSet$description(String value);
    public void realmSet$deviceName(String value);
    public void realmSet$eddystoneUrl(String value);
    public void realmSet$encrypted(boolean value);
    public void realmSet$firmwareVersion(String value);
    public void realmSet$frequencyId(int value);
    public void realmSet$hardwareVersion(String value);
    public void realmSet$haveNewConfig(boolean value);
    public void realmSet$id(int value);
    public void realmSet$instanceId(String value);
    public void realmSet$isSyncRequired(boolean value);
    public void realmSet$lat(float value);
    public void realmSet$lng(float value);
    public void realmSet$locationId(int value);
    public void realmSet$major(int value);
    public void realmSet$minor(int value);
    public void realmSet$name(String value);
    public void realmSet$namespaceId(String value);
    public void realmSet$namespaceIdId(int value);
    public void realmSet$packetsSent(int value);
    public void realmSet$powerId(int value);
    public void realmSet$protocolId(int value);
    public void realmSet$rev(int value);
    public void realmSet$state(String value);
    public void realmSet$systemId(String value);
    public void realmSet$tagIds(RealmList<RInteger> value);
    public void realmSet$temperature(double value);
    public void realmSet$tlmDataGathered(boolean value);
    public void realmSet$tlmSyncRequired(boolean value);
    public void realmSet$uptime(int value);
    public void realmSet$uuid(String value);
    public void realmSet$uuidId(int value);
}
