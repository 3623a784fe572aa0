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
    public EddystoneNamespace(REddystoneNamespace rEddystoneNamespace) {
        id = rEddystoneNamespace.getId();
        state = rEddystoneNamespace.getState();
        identifier = rEddystoneNamespace.getIdentifier();
        name = rEddystoneNamespace.getName();
        description = rEddystoneNamespace.getDescription();
    }

}
