package com.welbezo.service.bluetooth;

import com.welbezo.model.content.BeaconInfo;

/**
 * Gives feedback to the decoded beacon information
 */
public interface BleListener {
    /**
     * Receives the BeaconInfo built from the characteristic reads.
     */
    void onCharacteristicsReadFinished(BeaconInfo beaconInfo);
}
