package com.welbezo.rest.model.account;

import com.welbezo.db.model.RIBeaconUUID;

/**
 * POJO class for UUID received as a response on requesting list of Account data
 */
public class IBeaconUUID {
    public int id;
    public String identifier;
    public String name;
    public String description;
    public String state;

    /**
     * Leaves every field at its default so values can be assigned afterwards.
     */
    public IBeaconUUID(){}

    /**
     * Copy constructor (converts RIBeaconUUID to IBeaconUUID)
     * @param ruuid UUID from Realm database
     */
    public IBeaconUUID(RIBeaconUUID ruuid){
        // ruuid must be non-null, since its getters are called directly.
        this.id = ruuid.getId();
        this.identifier = ruuid.getIdentifier();
        this.name = ruuid.getName();
        this.description = ruuid.getDescription();
        this.state = ruuid.getState();
    }

    @Override
    public String toString() {
        // The identifier is printed under the label "uuid".
        return "UUID={" +
                " id = " + id +
                " | uuid = " + identifier +
                " | name = " + name +
                " | description = " + description +
                " state = " + state;
    }
}
