package com.welbezo.rest.model.location;

/**
 * This class describes the device state at a given point of time.
 *
 */
public class DeviceState {

    //  On if the BT adapter is ON on an android device else false
    @SuppressWarnings("CanBeFinal")
    public boolean bluetooth;

}
