/*
 * Keeps the stored account beacons in step with account data and with scanned iBeacon and
 * Eddystone packets, and maintains the service's beacon map of BeaconInfo objects. setupBeacons
 * writes the account's beacon list through the DAO and refreshes the map entries of created or
 * updated beacons. updateEddystoneData and updateTLMData record a scanned beacon's Bluetooth
 * address as its system id and store its telemetry. beaconsFromMyAccount filters a scan down to
 * beacons that match a stored beacon, and the public updateBeaconModel fills a scanned BeaconInfo
 * from its stored record. The system id is the Bluetooth address with colons removed: lowercased
 * everywhere except the public updateBeaconModel, which uppercases it.
 */
package com.welbezo.service.account;

import com.welbezo.db.dao.RealmBeaconDao;
import com.welbezo.db.dao.interfaces.IBeaconDao;
import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.service.SyviBex;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.logging.Log;
import com.syvibex.Beacon;
import com.syvibex.Eddystone;
import com.syvibex.IBeacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BeaconOperations {
    private IBeaconDao beaconDao;
    private SyviBex onyxService;
    /**
     * Set through setAnalyticsManager and used only by setupBeacons.
     */
    private AnalyticsManager analyticsManager;

    public BeaconOperations(SyviBex onyxService) {
        this.onyxService = onyxService;
        beaconDao = new RealmBeaconDao(onyxService);
    }

    public void setAnalyticsManager(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    public void setupBeacons(ArrayList<WelbeZo> beacons) {
        if (beacons != null) {
            // The whole list, including beacons in other states, goes to the DAO first. Only
            // created or updated beacons then have their map entries and analytics timings
            // refreshed.
            beaconDao.updateBeacons(beacons);
            for (WelbeZo beacon : beacons) {
                if (beacon.state.equals("created") || beacon.state.equals("updated")) {
                    /*
                     * Here we map to the onyxService.getBeaconMap() a BeaconInfo
                     * object built from the beacon.
                     */
                    updateBeaconModel(beacon);
                    analyticsManager.setTagsForBeaconTimings(beacon.major, beacon.minor, beacon.tagIds, beacon.uuid);
                }
            }
        }

    }

    public void updateTLMData(Eddystone eddystone) {
        // For example, the address AA:BB:CC:DD:EE:FF becomes the system id aabbccddeeff. The four
        // telemetry values read from the packet are stored against that id.
        String systemId = eddystone.getBluetoothDevice().getAddress().replace(":", "").toLowerCase();
        beaconDao.updateBeaconTLMData(systemId, eddystone.getBattery(),
                eddystone.getTemperature(), eddystone.getPDUCount(), eddystone.getTimeSinceBoot());
    }

    /*
     * Updates the eddystone data after gathering.
     */
    public int updateEddystoneData(Eddystone eddystone) {
        if (eddystone != null) {
            if (eddystone.getFrameType() == Eddystone.UUID_FRAME) {
                // Matches the stored beacon by namespace and instance, then saves this device's
                // address as its system id. Later lookups by address, such as the URL and TLM
                // branches and loadEddystoneFromDb, can then find it.
                WelbeZo beacon = beaconDao.fetchBeaconByNamespaceAndInstance(eddystone.getNamespaceId(), eddystone.getInstanceId());
                if (beacon != null) {
                    String systemId = eddystone.getBluetoothDevice().getAddress().replace(":", "").toLowerCase();
                    beaconDao.updateBeaconSystemId(beacon.id, systemId);
                }
                return 1;
            } else if (eddystone.getFrameType() == Eddystone.URL_FRAME) {
                // Looks up by the address-derived system id and, when a beacon is found, writes
                // that same id back.
                WelbeZo beacon = beaconDao.fetchBeaconBySystemId(eddystone.getBluetoothDevice().getAddress().replace(":", "").toLowerCase());
                if (beacon != null) {
                    String systemId = eddystone.getBluetoothDevice().getAddress().replace(":", "").toLowerCase();
                    beaconDao.updateBeaconSystemId(beacon.id, systemId);
                }
                return 3;
            } else if (eddystone.getFrameType() == Eddystone.TLM_FRAME) {
                updateTLMData(eddystone);
                return 2;
            }
        }
        return 0;
    }

    /*
     * Loads the Eddystone beacon from the DB as a BeaconInfo object,
     * or returns null if it cannot be loaded.
     */
    public BeaconInfo loadEddystoneFromDb(Eddystone eddystone) {
        BeaconInfo beacon = null;
        // If the lookup returns null, the field reads below throw. Any exception in this block,
        // including that one, makes the method return null.
        try {
            String systemId = eddystone.getBluetoothDevice().getAddress().replace(":", "").toLowerCase();

            WelbeZo welbeZo = beaconDao.fetchBeaconBySystemId(systemId);

            // Only identity, Eddystone, telemetry and sync fields are copied; major, minor, name
            // and location are left unset.
            beacon = new BeaconInfo();
            beacon.setId(welbeZo.id);
            beacon.setNamespaceId(welbeZo.namespaceId);
            beacon.setNamespaceIdId(welbeZo.namespaceIdId);
            beacon.setInstanceId(welbeZo.instanceId);
            beacon.setEddystoneUrl(welbeZo.eddystoneUrl);
            beacon.setTemperature(welbeZo.temperature);
            beacon.setPacketsSent(welbeZo.packetsSent);
            beacon.setUptime(welbeZo.uptime);
            beacon.setIsSyncRequired(welbeZo.isSyncRequired);
            beacon.setHaveNewConfig(welbeZo.haveNewConfig);
            beacon.setTlmSyncRequired(welbeZo.tlmSyncRequired);
            beacon.setBatteryRaw(welbeZo.batteryRaw);
            beacon.setSystemId(welbeZo.systemId);
            beacon.setTlmDataGathered(welbeZo.tlmDataGathered);
            beacon.setAddedInConfigQueue(welbeZo.addedInConfigQueue);

        } catch (Exception e) {
            return null;
        }
        return beacon;
    }

    public ArrayList<WelbeZo> loadBeaconsFromAccount() {
        return beaconDao.fetchAllBeacons();
    }

    public void updateBeaconModel(BeaconInfo beaconInfo) {
        Log.d("TraceDel", "Update beacon data - IBeaconInfo", onyxService);

        // Without a scanned IBeacon nothing is looked up and the passed object is left unchanged.
        if (beaconInfo.getIBeacon() != null) {
            String systemId = beaconInfo.getIBeacon().getBluetoothDevice().getAddress().replace(":", "").toUpperCase();
            // Matches either by the uppercased address system id or by the lowercased proximity
            // uuid together with major and minor.
            WelbeZo beacon = beaconDao.fetchBeaconBySystemIdOrMajorMinor(systemId, beaconInfo.getIBeacon().getProximityUuid().toLowerCase(), beaconInfo.getIBeacon().getMajor(), beaconInfo.getIBeacon().getMinor());
            if (beacon != null) {
                Map<String, BeaconInfo> beaconMap = onyxService.getBeaconMap();
                // The key is taken from the scanned major, minor and uuid before they are
                // overwritten with stored values below. For example, major 12, minor 34 and uuid
                // "ABC" give "12:34:abc", as IBeaconFlow keys it.
                String beaconKey = "";
                if (beaconInfo.getMajor() != 0 && beaconInfo.getMinor() != 0) {
                    beaconKey = String.valueOf(beaconInfo.getMajor()) + ":" +
                            String.valueOf(beaconInfo.getMinor()) + ":" + beaconInfo.getUuid().toLowerCase();
                }
                // The scanned identity and settings are overwritten with the stored values.
                // Because this same object is the one put in the map, whoever holds it sees the
                // stored fields.
                beaconInfo.setMajor(beacon.major);
                beaconInfo.setMinor(beacon.minor);
                beaconInfo.setUuid(beacon.uuid);
                beaconInfo.setBatteryRaw(beacon.batteryRaw);
                beaconInfo.setFrequency(beacon.frequencyId);
                beaconInfo.setFirmwareVersion(beacon.firmwareVersion);
                beaconInfo.setHardwareVersion(beacon.hardwareVersion);
                beaconInfo.setPowerId(beacon.powerId);
                beaconInfo.setSystemId(beacon.systemId);

                beaconInfo.setId(beacon.id);
                beaconInfo.setName(beacon.name);
                beaconInfo.setDelay(beacon.delay);
                beaconInfo.setUuidId(beacon.uuidId);
                beaconInfo.setRevision(beacon.revision);
                beaconInfo.setLat(beacon.lat);
                beaconInfo.setLng(beacon.lng);
                beaconInfo.setTagIds(beacon.tagIds);
                beaconInfo.setBattery(beacon.battery);
                beaconInfo.setEncrypted(beacon.encrypted);
                beaconInfo.setHaveNewConfig(beacon.haveNewConfig);
                beaconInfo.setDescription(beacon.description);
                beaconInfo.setLocationId(beacon.locationId);
                beaconInfo.setIsSyncRequired(beacon.isSyncRequired);

                beaconInfo.setProtocolId(beacon.protocolId);
                beaconInfo.setInstanceId(beacon.instanceId);
                beaconInfo.setNamespaceId(beacon.namespaceId);
                beaconInfo.setNamespaceIdId(beacon.namespaceIdId);
                beaconInfo.setEddystoneUrl(beacon.eddystoneUrl);
                beaconInfo.setTemperature(beacon.temperature);
                beaconInfo.setPacketsSent(beacon.packetsSent);
                beaconInfo.setUptime(beacon.uptime);
                beaconInfo.setTlmSyncRequired(beacon.tlmSyncRequired);


                // When the scanned major or minor was 0 the key stays empty. The object is still
                // updated but is not added to the map.
                if (!beaconKey.equals("")) {
                    beaconMap.put(beaconKey, beaconInfo);
                }
            }
        }
    }

    /**
     * Here we map to the onyxService.getBeaconMap() a
     * BeaconInfo object taken from our WelbeZo object.
     * Called from setupBeacons for created or updated beacons.
     *
     * @param beacon beacon received with the account data
     */
    private void updateBeaconModel(WelbeZo beacon) {
        // Stays null when the beacon has neither namespace and instance nor a non-zero major and
        // minor.
        String beaconKey = null;
        Map<String, BeaconInfo> beaconMap = onyxService.getBeaconMap();

        if (beacon.namespaceId != null && !beacon.namespaceId.isEmpty()
                && beacon.instanceId != null && !beacon.instanceId.isEmpty()) {
            // The two ids are joined without a separator. For example, namespace "ab" and instance
            // "cd" give the key "abcd".
            beaconKey = "" + beacon.namespaceId
                    + beacon.instanceId;
        } else if (beacon.major != 0 && beacon.minor != 0) {
            // For example, major 5, minor 7 and uuid "XY" give "5:7:xy".
            beaconKey = String.valueOf(beacon.major) + ":" +
                    String.valueOf(beacon.minor) + ":" + beacon.uuid.toLowerCase();
        }

        BeaconInfo beaconInfo = beaconMap.get(beaconKey);
        // An existing entry is updated in place, so objects already taken from the map see the new
        // values. A new BeaconInfo is made only when the key has no entry.
        if (beaconInfo == null) {
            beaconInfo = new BeaconInfo();
        }

        beaconInfo.setId(beacon.id);
        beaconInfo.setMajor(beacon.major);
        beaconInfo.setMinor(beacon.minor);
        beaconInfo.setUuid(beacon.uuid);

        beaconInfo.setName(beacon.name);
        beaconInfo.setUuidId(beacon.uuidId);
        beaconInfo.setDelay(beacon.delay);
        beaconInfo.setRevision(beacon.revision);
        beaconInfo.setLat(beacon.lat);
        beaconInfo.setLng(beacon.lng);
        beaconInfo.setTagIds(beacon.tagIds);
        beaconInfo.setIsSyncRequired(beacon.isSyncRequired);
        beaconInfo.setSystemId(beacon.systemId);

        beaconInfo.setBattery(beacon.battery);
        beaconInfo.setBatteryRaw(beacon.batteryRaw);
        beaconInfo.setFrequency(beacon.frequencyId);
        beaconInfo.setFirmwareVersion(beacon.firmwareVersion);
        beaconInfo.setHardwareVersion(beacon.hardwareVersion);
        beaconInfo.setPowerId(beacon.powerId);
        beaconInfo.setEncrypted(beacon.encrypted);
        beaconInfo.setHaveNewConfig(beacon.haveNewConfig);
        beaconInfo.setDescription(beacon.description);

        beaconInfo.setLocationId(beacon.locationId);

        beaconInfo.setProtocolId(beacon.protocolId);
        beaconInfo.setInstanceId(beacon.instanceId);
        beaconInfo.setNamespaceId(beacon.namespaceId);
        beaconInfo.setNamespaceIdId(beacon.namespaceIdId);
        beaconInfo.setEddystoneUrl(beacon.eddystoneUrl);
        beaconInfo.setTemperature(beacon.temperature);
        beaconInfo.setPacketsSent(beacon.packetsSent);
        beaconInfo.setUptime(beacon.uptime);
        beaconInfo.setTlmSyncRequired(beacon.tlmSyncRequired);

        beaconMap.put(beaconKey, beaconInfo);
    }

    /**
     * Keeps scan order and returns an empty list for an empty input. Beacons that are neither
     * IBeacon nor Eddystone, and Eddystone frames of other types, are dropped.
     */
    public ArrayList<Beacon> beaconsFromMyAccount(List<Beacon> beacons) {
        ArrayList<Beacon> myBeacons = new ArrayList<>();
        for (Beacon b : beacons) {
            if (b instanceof IBeacon) {
                IBeacon iBeacon = (IBeacon) b;
                String systemId = b.getBluetoothDevice().getAddress().replace(":", "").toLowerCase();
                // An iBeacon matches by its address system id or by lowercased uuid plus major and
                // minor, the same lookup the public updateBeaconModel uses, but with a lowercased
                // system id.
                WelbeZo beacon = beaconDao.fetchBeaconBySystemIdOrMajorMinor(systemId, iBeacon.getProximityUuid().toLowerCase(),
                        iBeacon.getMajor(), iBeacon.getMinor());
                if (beacon != null) {
                    myBeacons.add(iBeacon);
                }
            } else if (b instanceof Eddystone) {
                WelbeZo beacon;
                Eddystone ebeacon = (Eddystone) b;
                // Each Eddystone frame type is matched by the id that frame carries: namespace and
                // instance, URL, or address system id.
                if (ebeacon.getFrameType() == Eddystone.UUID_FRAME) {
                    beacon = beaconDao.fetchBeaconByNamespaceAndInstance(ebeacon.getNamespaceId(), ebeacon.getInstanceId());
                    if (beacon != null) {
                        myBeacons.add(ebeacon);
                    }
                } else if (ebeacon.getFrameType() == Eddystone.URL_FRAME) {
                    beacon = beaconDao.fetchBeaconByUrl(ebeacon.getUrl());
                    if (beacon != null) {
                        myBeacons.add(ebeacon);
                    }
                } else if (ebeacon.getFrameType() == Eddystone.TLM_FRAME) {
                    String systemId = b.getBluetoothDevice().getAddress().replace(":", "").toLowerCase();
                    beacon = beaconDao.fetchBeaconBySystemId(systemId);
                    if (beacon != null) {
                        myBeacons.add(ebeacon);
                    }
                }
            }
        }
        return myBeacons;
    }

    public void updateTLMSyncRequired(String sysId, boolean tlmSync) {
        // Stores the TLM sync flag for the beacon with this system id.
        beaconDao.updateBeaconTLMSyncRequired(sysId, tlmSync);
    }
}
