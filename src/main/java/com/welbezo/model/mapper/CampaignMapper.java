/*
 * Copies each stored campaign row into a Campaign object, one per row in result order, so callers
 * get a plain list instead of a live query result.
 */
package com.welbezo.model.mapper;

import com.welbezo.db.model.RCampaign;
import com.welbezo.rest.model.content.Campaign;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * mapper with others object
 */

public class CampaignMapper {

    public static ArrayList<Campaign> transform(RealmResults<RCampaign> rCampaigns) {

        ArrayList<Campaign> campaigns = new ArrayList<>();
        for (RCampaign rCampaign : rCampaigns) {
            Campaign campaign = new Campaign(rCampaign);
            campaigns.add(campaign);
        }
        return campaigns;
    }

}
