/*
 * Holds a campaign as a Gson-mapped object, filled either by Gson from the JSON keys named in the
 * annotations or by copying a stored RCampaign record. Start and end times are kept as strings,
 * produced from the record's dates by Utilities.convertDateToString, and the location ids are
 * copied into a plain ArrayList through ContentUtil.transformRIntegerList.
 */
package com.welbezo.rest.model.content;

import com.google.gson.annotations.SerializedName;
import com.welbezo.db.model.RCampaign;
import com.welbezo.service.content.util.ContentUtil;
import com.welbezo.utilities.Utilities;

import java.util.ArrayList;

public class Campaign {

    @SerializedName("id")
    public int id;

    @SerializedName("state")
    public String state;

    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("location_ids")
    public ArrayList<Integer> locationIds;

    @SerializedName("start_time")
    public String start_time;

    @SerializedName("end_time")
    public String end_time;

    /**
     * Leaves every field at its default so Gson can populate it; locationIds and both times stay
     * null until Gson fills them.
     */
    public Campaign() {
    }

    public Campaign(RCampaign campaign) {
        this.id = campaign.getId();
        this.state = campaign.getState();
        this.enabled = campaign.isEnabled();
        this.name = campaign.getName();
        this.description = campaign.getDescription();
        this.locationIds = ContentUtil.transformRIntegerList(campaign.getLocationIds());
        this.start_time = Utilities.convertDateToString(campaign.getStartTime());
        this.end_time = Utilities.convertDateToString(campaign.getEndTime());

    }

    @Override
    public String toString() {
        return "Campaign={ id = " + id + " | state = " + state + " | enabled = " + enabled + " | name = " +
                name + " | description = " + description + " | locations ids = " + locationIds.toString() +
                " | start time = " + start_time + " | end time = " + end_time;
    }
}
