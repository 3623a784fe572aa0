package com.syvibex.utils;

import com.syvibex.Beacon;

import java.util.Locale;

/**
 * Hex text, distance and proximity helpers shared by the beacon classes and the SDK flows.
 */
public abstract class IBeaconUtils {

    /**
     * RSSI value that marks an invalid reading; the flows skip proximity updates for it. Same value
     * as BeaconScannerService's own constant.
     */
    public static final int LOLLIPOP_INVALID_RSSI = 127;

    private static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

    /**
     * Path-loss exponent of the log-distance model; 2 is free space.
     */
    private static final double PATH_LOSS_EXPONENT = 2.0;

    /**
     * Eddystone advertises its power at 0 m; the power at 1 m is 41 dBm lower.
     */
    private static final int EDDYSTONE_LOSS_AT_ONE_METRE = 41;

    /**
     * Two lowercase hex digits per byte with no separator, e.g. {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Distance in metres from an iBeacon's measured power at 1 m. Log-distance model:
     * d = 10 ^ ((txPower - rssi) / (10 * n)) with n = 2, so a reading equal to txPower is 1 m and
     * every 6 dB less doubles the distance. An rssi of 0 means no reading yet and gives -1.
     */
    public static double calculateBeaconDistance(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0;
        }
        return Math.pow(10.0, (txPower - rssi) / (10.0 * PATH_LOSS_EXPONENT));
    }

    /**
     * Distance in metres for an Eddystone, whose tx byte is calibrated at 0 m: the same model as
     * calculateBeaconDistance with the power at 1 m taken as txPower - 41 dBm.
     */
    public static double distanceFromRssi(int rssi, int txPower) {
        return calculateBeaconDistance(txPower - EDDYSTONE_LOSS_AT_ONE_METRE, rssi);
    }

    /**
     * Beacon's proximity codes: a negative distance is unknown, under 0.5 m immediate, under 3 m
     * near, anything further far.
     */
    public static int calculateBeaconProximity(double distance) {
        if (distance < 0) {
            return Beacon.PROXIMITY_UNKNOWN;
        }
        if (distance < 0.5) {
            return Beacon.PROXIMITY_IMMEDIATE;
        }
        if (distance < 3.0) {
            return Beacon.PROXIMITY_NEAR;
        }
        return Beacon.PROXIMITY_FAR;
    }

    /**
     * Turns a UUID with or without dashes, in any case, into the lowercase dashed form,
     * e.g. "E87397B705654570BAA99DF33566A060" gives "e87397b7-0565-4570-baa9-9df33566a060". Text
     * that is not a UUID, such as "EddystoneBeacons", is returned unchanged, and null stays null.
     */
    public static String normalizeProximityUuid(String proximityUuid) {
        if (proximityUuid == null) {
            return null;
        }
        String hex = proximityUuid.replace("-", "").toLowerCase(Locale.US);
        if (!hex.matches("[0-9a-f]{32}")) {
            return proximityUuid;
        }
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20, 32);
    }
}
