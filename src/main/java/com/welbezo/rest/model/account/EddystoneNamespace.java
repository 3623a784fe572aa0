package com.welbezo.rest.model.account;

import com.welbezo.db.model.REddystoneNamespace;

/**
 * POJO class for Eddystone namespace received as a response on requesting list of Account data
 */
public class EddystoneNamespace {
    public int id;
    public String state;
    public String identifier;
    public String name;
    public String description;

    /**
     * The argument must be non-null; unlike DeviceName, there is no null check here.
     */
    public EddystoneNamespace(REddystoneNamespace rEddystoneUUID) {
        id = rEddystoneUUID.getId();
        state = rEddystoneUUID.getState();
        identifier = rEddystoneUUID.getIdentifier();
        name = rEddystoneUUID.getName();
        description = rEddystoneUUID.getDescription();
    }

}
