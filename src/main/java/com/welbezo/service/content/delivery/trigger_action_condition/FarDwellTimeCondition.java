/*
 * Decides whether time spent at far range from the sighted beacon has reached the trigger's
 * threshold. The analytics manager computes the far dwell time from the beacon, its lowercased
 * proximity UUID and the coupon's next delivery date, and evaluate compares that with the trigger
 * value. A missing collaborator or any exception gives false instead of propagating.
 */
package com.welbezo.service.content.delivery.trigger_action_condition;

import android.util.Log;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.content.delivery.TriggerCondition;

import java.util.Date;

public class FarDwellTimeCondition implements TriggerCondition {

    private BeaconInfo beaconInfo;
    private Trigger trigger;
    private Date nextDeliveryDate;
    private AnalyticsManager analyticsManager;

    public FarDwellTimeCondition(BeaconInfo beaconInfo, Trigger trigger, Date nextDeliveryDate, AnalyticsManager analyticsManager) {
        this.beaconInfo = beaconInfo;
        this.trigger = trigger;
        this.nextDeliveryDate = nextDeliveryDate;
        this.analyticsManager = analyticsManager;

    }

    @Override
    public boolean evaluate() {
        boolean farDwellTimePassed = false;
        // MIN_VALUE only marks "not computed" in the debug log when a guard fails; the result then
        // stays false.
        int farDwellTime = Integer.MIN_VALUE;
        try {
            if (analyticsManager != null && beaconInfo != null && trigger != null && beaconInfo.getIBeacon() != null) {
                farDwellTime = analyticsManager.computeFarDwellTimeForBeacon(beaconInfo.getIBeacon(), beaconInfo.getIBeacon().getProximityUuid().toLowerCase(), nextDeliveryDate);
                // The threshold is inclusive: with a trigger value of 30, a far dwell time of 30
                // passes and 29 fails.
                if (farDwellTime >= trigger.getTriggerValue())
                    farDwellTimePassed = true;
                else
                    farDwellTimePassed = false;
            }
            Log.d("Condition", "Far dwell condition result " + farDwellTimePassed + " | Vals farDwellTime = " + farDwellTime + " trigger val = " + ((trigger != null) ? trigger.getTriggerValue() : " no trigger "));
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage(), ex);
            ex.printStackTrace();
            farDwellTimePassed = false;
        }
        return farDwellTimePassed;
    }
}
