package com.welbezo.rest.model.location;

/**
 * This class is used to gather the device specific information like
 * geofence id and devices BT state.
 *
 */
public class GeofenceInfo {

    /**
     * Geofence id, posted with device_info to /locations/regions/enter.
     */
    @SuppressWarnings("CanBeFinal")
    public String id;

    // On if the BT adapter is ON on an android device else false
    @SuppressWarnings("CanBeFinal")
    public DeviceState device_info;

}
