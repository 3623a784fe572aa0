/*
 * Writes the campaigns, coupons and triggers from an account response into three DAOs built from
 * the same Context. AccountOperations calls setupCampaigns, setupContents and setupTriggers in
 * that order, after calling deleteAllData when the response is marked init.
 */
package com.welbezo.service.account;

import android.content.Context;

import com.welbezo.db.dao.RealmCampaignDao;
import com.welbezo.db.dao.RealmContentDao;
import com.welbezo.db.dao.RealmTriggerDao;
import com.welbezo.db.dao.interfaces.ICampaignDao;
import com.welbezo.db.dao.interfaces.IContentDao;
import com.welbezo.db.dao.interfaces.ITriggerDao;
import com.welbezo.rest.model.content.Campaign;
import com.welbezo.rest.model.content.Coupon;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.logging.Log;

import java.util.ArrayList;

public class ContentOperations {
    private Context context;
    private ICampaignDao campaignDao;
    private ITriggerDao triggerDao;
    private IContentDao contentDao;

    public ContentOperations(Context context) {
        this.context = context;
        campaignDao = new RealmCampaignDao(context);
        triggerDao = new RealmTriggerDao(context);
        contentDao = new RealmContentDao(context);
    }

    /**
     * Setup the campaigns in the database
     *
     * @param campaigns
     */
    public void setupCampaigns(ArrayList<Campaign> campaigns) {
        if (campaigns != null) {
            // The deleted campaigns are collected before the update. The full list, deleted ones
            // included, goes to updateCampaigns, and then the triggers of only the deleted ones
            // are removed. For example, campaigns in states "created" and "deleted" remove only
            // the second campaign's triggers. Comparing with "deleted".equals also tolerates a
            // null state.
            ArrayList<Campaign> campaignsToDelete = new ArrayList<>();
            for (Campaign campaign : campaigns) {
                if ("deleted".equals(campaign.state)) {
                    campaignsToDelete.add(campaign);
                }
            }
            campaignDao.updateCampaigns(campaigns);
            triggerDao.deleteTriggersByCampaignList(campaignsToDelete);
        } else {
            Log.w("Account", "No campaign data received", context);
        }
    }

    /**
     * Setup the coupons in the database
     *
     * @param contents
     */
    public void setupContents(ArrayList<Coupon> contents) {
        // A null list is ignored without a warning, unlike campaigns and triggers.
        if (contents != null) {
        	contentDao.updateOrCreateContentList(contents);
        }
    }

    /**
     * Setup the triggers in the database
     *
     * @param triggers
     */
    public void setupTriggers(ArrayList<Trigger> triggers) {
        if (triggers != null) {
            triggerDao.createOrUpdateTriggers(triggers);
        } else {
            Log.w("SDKFlow", "No trigger data received from CMS", context);
        }
    }

    public void deleteAllData(){
        // Only the content DAO's deleteAllData is called; the campaign and trigger DAOs are not
        // called here.
        contentDao.deleteAllData();
    }
}
