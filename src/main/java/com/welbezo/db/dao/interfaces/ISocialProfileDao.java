package com.welbezo.db.dao.interfaces;

import com.welbezo.model.DeviceSocialProfile;
import com.welbezo.rest.model.content.SocialProfile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds two kinds of data: a list of SocialProfile entries, and a DeviceSocialProfile per device
 * keyed by a device id string. The device profile is written from a String-to-Object map. The
 * no-argument fetch returns the current device's profile, while the other fetch takes an explicit
 * device id.
 */
public interface ISocialProfileDao {

    /**
     * Method to update social profile details
     *
     * @param socialProfile {@link com.welbezo.rest.model.content.SocialProfile}
     */
    void updateSocialProfile(SocialProfile socialProfile);

    /**
     * Method to update list of social profiles
     *
     * @param profileList ArrayList of {@link com.welbezo.rest.model.content.SocialProfile}
     */
    void updateSocialProfiles(ArrayList<SocialProfile> profileList);

    /**
     * Method to fetch social profile list
     *
     * @return {@link java.util.ArrayList}
     */
    ArrayList<SocialProfile> fetchSocialProfiles();

    /**
     * Method to update social profile details of a device
     *
     * @param deviceId {@link String}
     * @param socialProfileMap {@link java.util.HashMap}
     */
    void createOrUpdateDeviceSocialProfile(String deviceId, HashMap<String, Object> socialProfileMap);

    /**
     * Method to fetch current device social profile details
     *
     * @return {@link com.welbezo.model.DeviceSocialProfile}
     */
    DeviceSocialProfile fetchDeviceSocialProfile();

    /**
     * Method to fetch social profile details of given device id
     *
     * @param deviceId {@link String}
     * @return {@link com.welbezo.model.DeviceSocialProfile}
     */
    DeviceSocialProfile fetchDeviceSocialProfile(String deviceId);
}
