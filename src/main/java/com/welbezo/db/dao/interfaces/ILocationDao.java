package com.welbezo.db.dao.interfaces;

import com.welbezo.rest.model.Location;

import java.util.ArrayList;

/**
 * Locations can only be inserted. This interface offers no way to read or remove them.
 */
public interface ILocationDao {

    /**
     * Method to insert a list of locations
     *
     * @param locations {@link ArrayList<Location>}
     */
    void insertLocations(ArrayList<Location> locations);

    /**
     * Method to insert a single location
     *
     * @param location {@link Location}
     */
    void insertLocation(Location location);
}
