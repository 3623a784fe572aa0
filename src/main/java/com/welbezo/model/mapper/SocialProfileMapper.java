/*
 * Wraps each stored social profile row in a SocialProfile built from it, one per row and in result
 * order, and returns them in a new list that is empty when there are no rows.
 */
package com.welbezo.model.mapper;

import com.welbezo.db.model.RSocialProfile;
import com.welbezo.rest.model.content.SocialProfile;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * mapper with others object social profile
 */

public class SocialProfileMapper {

    public static ArrayList<SocialProfile> transform(RealmResults<RSocialProfile> rSocialProfiles) {

        ArrayList<SocialProfile> socialProfiles = new ArrayList<>();
        for (RSocialProfile rSocialProfile : rSocialProfiles) {
            SocialProfile socialProfile = new SocialProfile(rSocialProfile);
            socialProfiles.add(socialProfile);
        }
        return socialProfiles;
    }
}
