package com.welbezo.service.content.delivery.trigger_action_condition;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.content.Tag;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.content.delivery.TriggerCondition;

import java.util.ArrayList;
import java.util.Date;

/**
 * Maps a trigger's entity and type to a dwell condition; every unmatched pair falls back to an
 * always-true condition.
 */
public class TriggerActionConditionFactory {

    private BeaconInfo beaconInfo;
    private Trigger trigger;
    private Date nextDeliveryDate;
    private ArrayList<Tag> tags;
    private AnalyticsManager analyticsManager;

    public TriggerActionConditionFactory(BeaconInfo beaconInfo, Trigger trigger, Date nextDeliveryDate, ArrayList<Tag> tags, AnalyticsManager analyticsManager) {
        this.beaconInfo = beaconInfo;
        this.trigger = trigger;
        this.nextDeliveryDate = nextDeliveryDate;
        this.tags = tags;
        this.analyticsManager=analyticsManager;
    }

    /**
     * Never returns null.
     */
    public TriggerCondition getTriggerActionCondition(int triggerEntity, int triggerType) {
        TriggerCondition condition = null;
        // Entity 1 uses the beacon-based checks: types 9, 8, 7 and 6 select immediate, near, far
        // and total dwell.
        if (triggerEntity == 1) {
            if (triggerType == 9)
                condition = new ImmediateDwellTimeCondition(beaconInfo, trigger, nextDeliveryDate, analyticsManager);
            else if (triggerType == 8) {
                condition = new NearDwellTimeCondition(beaconInfo, trigger, nextDeliveryDate, analyticsManager);
            } else if (triggerType == 7) {
                condition = new FarDwellTimeCondition(beaconInfo, trigger, nextDeliveryDate, analyticsManager);
            } else if (triggerType == 6) {
                condition = new TotalDwellTimeCondition(beaconInfo, trigger, nextDeliveryDate, analyticsManager);
            } else {
                condition = new GenericTriggerActionCondition();
            }
        } else if (triggerEntity == 0) {
            // Entity 0 supports only type 6, the tag-based total dwell check.
            if (triggerType == 6) {
                condition = new TotalDwellTimeTagCondition(beaconInfo, trigger, tags,analyticsManager);
            } else {
                condition = new GenericTriggerActionCondition();
            }
        } else {
            condition = new GenericTriggerActionCondition();
        }

        return condition;
    }
}
