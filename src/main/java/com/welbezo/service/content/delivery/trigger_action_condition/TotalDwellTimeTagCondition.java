/*
 * Decides whether the total dwell time recorded for a tag has reached the trigger's threshold,
 * computed by the analytics manager from the tag id alone, without the beacon or a delivery date.
 * A trigger tag id of 0 tests every tag in the supplied list and passes if any single tag meets
 * the threshold. Any exception, including one from a null field, yields false.
 */
package com.welbezo.service.content.delivery.trigger_action_condition;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.content.Tag;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.content.delivery.TriggerCondition;
import com.welbezo.service.logging.Log;

import java.util.ArrayList;

public class TotalDwellTimeTagCondition implements TriggerCondition {

    private Trigger trigger;
    private BeaconInfo beaconInfo;
    private ArrayList<Tag> tags;
    private AnalyticsManager analyticsManager;

    public TotalDwellTimeTagCondition(BeaconInfo beaconInfo, Trigger trigger, ArrayList<Tag> tags,AnalyticsManager analyticsManager) {
        this.beaconInfo = beaconInfo;
        this.trigger = trigger;
        this.tags = tags;
        this.analyticsManager=analyticsManager;
    }

    @Override
    public boolean evaluate() {

        boolean totalDwellMet = false;
        try{
            int totalDwellTime = 0;
            // Tag id 0 means any tag may satisfy the dwell time
            if (trigger.getTagId() == 0) {
                // The loop stops at the first tag that qualifies: with a trigger value of 60 and
                // tag dwell times 20 then 75, it stops at the second tag with true. An empty list
                // leaves the result false.
                for (Tag tag : tags) {
                    totalDwellTime = analyticsManager.computeTotalDwellTimeForTag(tag.id);
                    if (totalDwellTime >= trigger.getTriggerValue()) {
                        totalDwellMet = true;
                        break;
                    }
                }
            } else {
                // A specific tag id is checked alone, with the same inclusive threshold.
                totalDwellTime = analyticsManager.computeTotalDwellTimeForTag(trigger.getTagId());
                if (totalDwellTime >= trigger.getTriggerValue())
                    totalDwellMet = true;
                else
                    totalDwellMet = false;
            }

        }catch (Exception ex){
            // Logs through the app's own Log class, not android.util.Log, then reports false.
            Log.e("Exception", ex.getMessage(), ex);
            ex.printStackTrace();
            totalDwellMet = false;
        }

        return totalDwellMet;
    }
}
