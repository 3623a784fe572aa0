/*
 * Copies Realm query results for timeframes, social profiles and tags into ArrayLists, one method
 * per type, each keeping the result order.
 */
package com.welbezo.utilities;

import com.welbezo.db.model.RSocialProfile;
import com.welbezo.db.model.RTag;
import com.welbezo.db.model.RTimeframe;

import io.realm.RealmResults;

import java.util.ArrayList;

public class ConvertUtil {

    /**
     * The list holds the same objects the results yield, not copies, so they stay tied to their
     * Realm instance.
     */
    public static ArrayList<RTimeframe> convertRealmResultsToArrayList(RealmResults<RTimeframe> realmResults) {

        ArrayList<RTimeframe> rTimeframes = new ArrayList<>();
        for (RTimeframe t: realmResults) {
            rTimeframes.add(t);
        }
        return rTimeframes;
    }

    public static ArrayList<RSocialProfile> convertSocialProfileResultsToArrayList(RealmResults<RSocialProfile> realmResults) {

        ArrayList<RSocialProfile> rSocialProfiles = new ArrayList<>();
        for (RSocialProfile t: realmResults) {
            rSocialProfiles.add(t);
        }
        return rSocialProfiles;
    }

    public static ArrayList<RTag> convertTagResultsToArrayList(RealmResults<RTag> realmResults) {

        ArrayList<RTag> rTags = new ArrayList<>();
        for (RTag t: realmResults) {
            rTags.add(t);
        }
        return rTags;
    }
}
