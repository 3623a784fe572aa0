/*
 * Decides whether time spent at immediate range from the sighted beacon has reached the trigger's
 * threshold. The analytics manager computes the immediate dwell time from the beacon, its
 * lowercased proximity UUID and the coupon's next delivery date, and evaluate compares it with the
 * trigger value. If the analytics manager, trigger, beacon info or its beacon is null, or anything
 * throws, the result is false.
 */
package com.welbezo.service.content.delivery.trigger_action_condition;

import android.util.Log;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.content.delivery.TriggerCondition;

import java.util.Date;

public class ImmediateDwellTimeCondition implements TriggerCondition {


    private Date nextDeliveryDate;
    private AnalyticsManager analyticsManager;
    private Trigger trigger;
    private BeaconInfo beaconInfo;

    public ImmediateDwellTimeCondition(BeaconInfo beaconInfo, Trigger trigger, Date nextDeliveryDate, AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
        this.nextDeliveryDate = nextDeliveryDate;
        this.trigger = trigger;
        this.beaconInfo = beaconInfo;
    }

    @Override
    public boolean evaluate() {
        boolean immediateDwellOK = false;
        // Sentinel that shows up in the debug log only when the guard skips the computation.
        int immediateDwellTime = Integer.MIN_VALUE;

        try {
            // A null nextDeliveryDate is passed to the analytics call as is: it then counts every
            // sighting.
            if (analyticsManager != null && trigger != null && beaconInfo != null && beaconInfo.getIBeacon() != null) {

                // Lowercasing means differently cased reports of one UUID reach the analytics call
                // as the same string.
                immediateDwellTime = analyticsManager.computeImmediateDwellTimeForBeacon(beaconInfo.getIBeacon(), beaconInfo.getIBeacon().getProximityUuid().toLowerCase(), nextDeliveryDate);
                // Inclusive comparison: a trigger value of 10 is met by an immediate dwell time of
                // 10 or more.
                if (immediateDwellTime >= trigger.getTriggerValue())
                    immediateDwellOK = true;
                else
                    immediateDwellOK = false;
            }
            Log.d("Condition", "Immediate dwell condition " + immediateDwellOK + " | Vals immed dwell time " + immediateDwellTime +
                    " trigger value " + ((trigger != null) ? trigger.getTriggerValue() : " trigger null "));
        } catch (Exception ex) {
            // Any failure, such as a null proximity UUID, is logged and the condition reports
            // false instead of throwing.
            Log.e("Exception", ex.getMessage(), ex);
            ex.printStackTrace();
            immediateDwellOK = false;
        }
        return immediateDwellOK;
    }
}
