package com.welbezo.db.dao.interfaces;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.WelbeZo;

import java.util.ArrayList;

/**
 * Beacons can be found by int id, by printed system id, by iBeacon uuid with major and minor, by
 * Eddystone namespace with instance, or by url. fetchBeaconBySystemIdOrMajorMinor takes both key
 * sets in one call. The sync flag, config flag and system id updates are keyed by the int id. The
 * queue config flag and the TLM values are keyed by system id, so each caller needs the matching
 * key. TLM data arrives as int voltage, double temperature, int advertising count and int uptime.
 * isBeaconRealtime works from a BeaconInfo rather than a stored WelbeZo.
 */
public interface IBeaconDao {

    /**
     * Method to fetch beacon by system id or by uuid, major and minor values
     * @param systemId - beacon's system_id
     * @param uuid - beacon's uuid
     * @param major - beacon's major value
     * @param minor - beacon's minor value
     * @return {@link WelbeZo}
     */
    WelbeZo fetchBeaconBySystemIdOrMajorMinor(String systemId, String uuid, int major, int minor);

    /**
     * Method to fetch beacon by system id
     * @param systemId - beacon's system id
     * @return {@link WelbeZo}
     */
    WelbeZo fetchBeaconBySystemId(String systemId);

    /**
     * Method to fetch beacon information from
     * our local db by id
     *
     * @param beaconId {@link Integer}
     * @return {@link WelbeZo} or null if nothing found!
     */
    WelbeZo fetchBeaconById(int beaconId);

    /**
     * Method to fetch beacon information from our
     * local db by namespace and instance
     *
     * @param namespace {@link String}
     * @param instance {@link String}
     * @return {@link WelbeZo} or null of nothing found!
     */
    WelbeZo fetchBeaconByNamespaceAndInstance(String namespace, String instance);

    /**
     * Method to fetch beacon from our local db by url!
     *
     * @param url {@link String}
     * @return {@link WelbeZo} or null of nothing found!
     */
    WelbeZo fetchBeaconByUrl(String url);

    /**
     *  Method to fetch the list of all beacons
     *  from our local db
     *
     * @return {@link ArrayList}
     */
    ArrayList<WelbeZo> fetchAllBeacons();

    /**
     * Method to update beacon data
     *
     * @param beacon {@link WelbeZo}
     */
    void updateBeacon(WelbeZo beacon);

    /**
     * Method to update list of beacon data
     *
     * @param beacons {@link ArrayList}
     */
    void updateBeacons(ArrayList<WelbeZo> beacons);

    /**
     * Method to update sync flag value
     *
     * @param id {@link Integer}
     * @param isSync {@link Boolean}
     */
    void updateBeaconSyncFlag(int id, boolean isSync);

    /**
     * Method to update config flag value!
     *
     * @param id {@link Integer}
     * @param isConfigured {@link Boolean}
     */
    void updateBeaconConfigFlag(int id, boolean isConfigured);

    /**
     * Method to update beacon entry in the queue
     *
     * @param systemId {@link String}
     * @param isConfigured {@link Boolean}
     */
    void updateBeaconIsConfigInQueue(String systemId, boolean isConfigured);

    /**
     * Update system id of a beacon
     *
     * @param id {@link Integer}
     * @param systemId {@link String}
     */
    void updateBeaconSystemId(int id, String systemId);

    /**
     * Is beacon advertises information realtime?
     *
     * @param beaconInfo {@link BeaconInfo}
     *
     * @return true if beacon advertises realtime else false
     */
    boolean isBeaconRealtime(BeaconInfo beaconInfo);

    /**
     * Method to update beacon's sync required value
     *
     * @param systemId - printed system id
     * @param syncRequired - is true if sync required else false
     */
    void updateBeaconTLMSyncRequired(String systemId, boolean syncRequired);

    /**
     * Method to update beacon's tlm data
     *
     * @param systemId - printed system id
     * @param voltage - battery voltage
     * @param temperature - beacon's temperature
     * @param advCount - beacon's advertising count
     * @param uptime - beacon's uptime
     */
    void updateBeaconTLMData(String systemId, int voltage, double temperature, int advCount, int uptime);
}
