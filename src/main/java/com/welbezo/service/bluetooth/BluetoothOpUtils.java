package com.welbezo.service.bluetooth;

import com.syvibex.utils.IBeaconUtils;

/**
 * Byte helpers for the GATT commands.
 */
public abstract class BluetoothOpUtils {

    /**
     * Returns length bytes of source from offset, zero-padded where they run past its end, e.g.
     * the last 16-byte packet of a config that is not a multiple of 16 long.
     */
    public static byte[] mySubList(byte[] source, int offset, int length) {
        byte[] packet = new byte[length];
        int available = Math.min(length, source.length - offset);
        if (available > 0) {
            System.arraycopy(source, offset, packet, 0, available);
        }
        return packet;
    }

    /**
     * Same lowercase hex as IBeaconUtils.bytesToHex, so ids read over GATT match scanned ones.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        return IBeaconUtils.bytesToHex(bytes);
    }
}
