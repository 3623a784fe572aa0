/*
 * Picks the dwell-time check for a trigger action from the trigger's entity and type. It holds the
 * beacon sighting, trigger, coupon delivery date, tag list and analytics manager, and passes the
 * relevant ones to the chosen condition. A beacon gets an immediate, near, far or total dwell
 * check, and a tag gets only a total dwell check. Every other combination gets the always-true
 * condition, so unrecognised types never block delivery.
 */
package com.welbezo.service.content.delivery.trigger_action_condition;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.content.Tag;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.content.delivery.TriggerCondition;
import com.welbezo.service.content.util.ContentUtil;

import java.util.ArrayList;
import java.util.Date;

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
     * Never returns null, because each branch creates a condition. The entity is checked before
     * the type, so a dwell type only counts under the beacon or tag entity.
     */
    public TriggerCondition getTriggerActionCondition(int triggerEntity, int triggerType) {
        TriggerCondition condition = null;
        if (triggerEntity == ContentUtil.ENTITY_BEACON) {
            if (triggerType == ContentUtil.TYPE_DWELL_TIME_IMMEDIATE)
                condition = new ImmediateDwellTimeCondition(beaconInfo, trigger, nextDeliveryDate, analyticsManager);
            else if (triggerType == ContentUtil.TYPE_DWELL_TIME_NEAR) {
                condition = new NearDwellTimeCondition(beaconInfo, trigger, nextDeliveryDate, analyticsManager);
            } else if (triggerType == ContentUtil.TYPE_DWELL_TIME_FAR) {
                condition = new FarDwellTimeCondition(beaconInfo, trigger, nextDeliveryDate, analyticsManager);
            } else if (triggerType == ContentUtil.TYPE_DWELL_TIME) {
                condition = new TotalDwellTimeCondition(beaconInfo, trigger, nextDeliveryDate, analyticsManager);
            } else {
                // Beacon types other than the four dwell kinds impose no check.
                condition = new GenericTriggerActionCondition();
            }
        } else if (triggerEntity == ContentUtil.ENTITY_TAG) {
            // A tag supports only the total dwell check.
            if (triggerType == ContentUtil.TYPE_DWELL_TIME) {
                condition = new TotalDwellTimeTagCondition(beaconInfo, trigger, tags,analyticsManager);
            } else {
                condition = new GenericTriggerActionCondition();
            }
        } else {
            // Entities other than beacon and tag always pass.
            condition = new GenericTriggerActionCondition();
        }

        return condition;
    }
}
