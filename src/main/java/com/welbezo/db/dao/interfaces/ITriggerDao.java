package com.welbezo.db.dao.interfaces;

import com.welbezo.rest.model.content.Campaign;
import com.welbezo.rest.model.content.Trigger;

import java.util.ArrayList;

/**
 * Triggers are removed in bulk only per campaign, through Campaign objects. Single triggers are
 * created, updated or deleted through createOrUpdateTrigger according to their state.
 * fetchEntryTriggersForTag and fetchExitTriggersForTag take the tag id before the campaign id, the
 * reverse of fetchTriggerByTriggerType, so argument order matters at call sites.
 */
public interface ITriggerDao {

    /**
     * Method to delete all triggers for a list of campaigns
     * @param campaigns - list of campaigns
     */
    void deleteTriggersByCampaignList(ArrayList<Campaign> campaigns);

    /**
     * Method to delete all triggers for a campaign
     * @param campaign - campaign
     */
    void deleteTriggersByCampaign(Campaign campaign);

    /**
     * Method to fetch triggers based on time
     *
     * @param campaignId {@link Integer}
     * @return {@link java.util.ArrayList}
     */
    ArrayList<Trigger> fetchTriggersBasedOnTimeForCampaign(int campaignId);

    /**
     * Method to fetch triggers based on given trigger type
     * and its associated campaign id
     *
     * @param type {@link Integer}
     * @param campaignId {@link Integer}
     */
    ArrayList<Trigger> fetchTriggerByTriggerType(int campaignId, int type);

    /**
     * Method to fetch entry triggers for a tag
     * @param tagId - tag id
     * @param campaignId - campaign id
     * @return {@link ArrayList<Trigger>}
     */
    ArrayList<Trigger> fetchEntryTriggersForTag(int tagId, int campaignId);

    /**
     * Method to fetch exit triggers for a tag
     * @param tagId - tag id
     * @param campaignId - campaign id
     * @return {@link ArrayList<Trigger>}
     */
    ArrayList<Trigger> fetchExitTriggersForTag(int tagId, int campaignId);

    /**
     * Method to create or update trigger for a campaign
     * @param trigger - trigger to insert
     */
    void createOrUpdateTrigger(Trigger trigger);

    /**
     * Method to create or update a list of triggers
     * @param triggers - triggers to insert
     */
    void createOrUpdateTriggers(ArrayList<Trigger> triggers);
}
