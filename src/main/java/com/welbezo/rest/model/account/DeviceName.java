package com.welbezo.rest.model.account;

import com.welbezo.db.model.RDeviceName;

/**
 * POJO class for device name received as a response on requesting list of Account data
 */
public class DeviceName {
    public int id;
    public String state;
    public String name;
    public String description;

    public DeviceName(RDeviceName rDeviceName) {
        // A null argument leaves all fields at their defaults.
        if (rDeviceName != null) {
            id = rDeviceName.getId();
            state = rDeviceName.getState();
            name = rDeviceName.getName();
            description = rDeviceName.getDescription();
        }
    }

}
