package com.welbezo.db.dao.interfaces;

import com.welbezo.rest.model.account.DeviceName;

import java.util.ArrayList;

/**
 * Device names are only created, updated or read as a full list. There is no single lookup or
 * delete here.
 */
public interface IDeviceNameDao {

    /**
     * Method to create or update a device name
     *
     * @param deviceName - device name to update or create
     */
    void createOrUpdateDeviceName(DeviceName deviceName);

    /**
     * Method to create or update a list of device names
     *
     * @param deviceNames - list of device names
     */
    void createOrUpdateDeviceNameList(ArrayList<DeviceName> deviceNames);

    /**
     * Method to fetch all device names
     *
     * @return {@link ArrayList<DeviceName>}
     */
    ArrayList<DeviceName> fetchAllDeviceNames();
}
