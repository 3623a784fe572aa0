package com.welbezo.db.dao.interfaces;

import com.welbezo.rest.model.content.Campaign;

import java.util.ArrayList;

/**
 * Campaigns are keyed by int id here, while content uses long ids. The list update takes the same
 * Campaign type as the single update.
 */
public interface ICampaignDao {

    /**
     * Method to fetch active campaigns
     * @return {@link ArrayList<Campaign>}
     */
    ArrayList<Campaign> fetchActiveCampaigns();

    /**
     * Method to fetch campaign by id
     *
     * @param id {@link Integer}
     * @return {@link Campaign}
     */
    Campaign fetchCampaignById(int id);

    /**
     * Method to update a campaign
     *
     * @param campaign - campaign to update
     */
    void updateCampaign(Campaign campaign);

    /**
     * Method to update list of campaigns
     *
     * @param campaigns - list of campaigns to update
     */
    void updateCampaigns(ArrayList<Campaign> campaigns);
}
