/*
 * Stores campaigns as RCampaign rows and reads them back as Campaign objects, which are built
 * while the instance is open. fetchActiveCampaigns keeps enabled campaigns whose time window
 * contains the current moment; fetchCampaignById returns one campaign or null. Writes apply each
 * campaign's server state in its own transaction, logging and cancelling on any exception.
 */
package com.welbezo.db.dao;

import android.content.Context;

import com.welbezo.db.dao.interfaces.ICampaignDao;
import com.welbezo.db.model.RCampaign;
import com.welbezo.model.mapper.CampaignMapper;
import com.welbezo.rest.model.content.Campaign;
import com.welbezo.service.logging.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;

public class RealmCampaignDao extends GenericDao implements ICampaignDao {

    /**
     * Overwritten by each call on entry; it carries no state between calls.
     */
    private Realm realm;

    public RealmCampaignDao(Context context) {
        super(context);
    }

    @Override
    public ArrayList<Campaign> fetchActiveCampaigns() {

        realm = Realm.getInstance(realmConfiguration);
        Date now = new Date();
        // Both bounds are inclusive: with startTime at t=100 and endTime at t=200, a call at
        // exactly t=200 still returns the campaign, while t=201 does not. now is taken once, so
        // both bounds compare against the same instant.
        RealmResults<RCampaign> rCampaigns = realm
                .where(RCampaign.class)
                .equalTo("enabled", true)
                .lessThanOrEqualTo("startTime", now)
                .greaterThanOrEqualTo("endTime", now)
                .findAll();

        ArrayList<Campaign> campaignList = CampaignMapper.transform(rCampaigns);
        if (realm != null) {
            realm.close();
        }
        return campaignList;
    }

    @Override
    public Campaign fetchCampaignById(int campaignId) {

        realm = Realm.getInstance(realmConfiguration);
        RCampaign rCampaign = realm.where(RCampaign.class).equalTo("id", campaignId).findFirst();
        Campaign campaign = null;
        if (rCampaign != null) {
            campaign = new Campaign(rCampaign);
        }
        if (realm != null) {
            realm.close();
        }
        return campaign;
    }

    @Override
    public void updateCampaign(Campaign campaign) {

        // Reset so the null checks below see null if getInstance throws, not a Realm left by an
        // earlier call.
        realm = null;
        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();
            // created and updated both upsert by primary key; deleted removes the row with
            // campaign.id if present; any other state commits nothing. A null state throws into
            // the catch, which cancels.
            if (campaign.state.equals("created") || campaign.state.equals("updated")) {
                RCampaign rCampaign = new RCampaign(campaign);
                realm.copyToRealmOrUpdate(rCampaign);
            } else if (campaign.state.equals("deleted")) {
                RCampaign campaignToDelete = realm.where(RCampaign.class).equalTo("id", campaign.id).findFirst();
                if (campaignToDelete != null) {
                    campaignToDelete.deleteFromRealm();
                }
            }
            realm.commitTransaction();
        } catch (Exception error) {
            Log.e("Exception", error.getMessage(), error);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void updateCampaigns(ArrayList<Campaign> campaigns) {
        // A null list is a no-op; each campaign commits or fails on its own transaction.
        if (campaigns != null) {
            for (Campaign campaign : campaigns) {
                updateCampaign(campaign);
            }
        }
    }
}
