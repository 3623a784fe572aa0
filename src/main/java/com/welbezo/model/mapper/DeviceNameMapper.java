/*
 * Builds one DeviceName per stored device name row, in the order the query result yields them, and
 * returns a new list; a result with no rows gives an empty list.
 */
package com.welbezo.model.mapper;

import com.welbezo.db.model.RDeviceName;
import com.welbezo.rest.model.account.DeviceName;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * mapper with others object device named
 */

public class DeviceNameMapper {

    public static ArrayList<DeviceName> transform(RealmResults<RDeviceName> rDeviceNames) {

        ArrayList<DeviceName> deviceNameList = new ArrayList<>();
        for (RDeviceName rDeviceName : rDeviceNames) {
            DeviceName deviceName = new DeviceName(rDeviceName);
            deviceNameList.add(deviceName);
        }
        return deviceNameList;
    }
}
