/*
 * Decides whether time spent at near range from the sighted beacon has reached the trigger's
 * threshold. The analytics manager computes the near dwell time from the beacon, its lowercased
 * proximity UUID and the coupon's next delivery date, and that value is compared with the trigger
 * value. Null collaborators or any exception make the result false.
 */
package com.welbezo.service.content.delivery.trigger_action_condition;

import android.util.Log;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.content.delivery.TriggerCondition;

import java.util.Date;

public class NearDwellTimeCondition implements TriggerCondition {

    private BeaconInfo beaconInfo;
    private Trigger trigger;
    private AnalyticsManager analyticsManager;
    private Date nextDeliveryDate;

    public NearDwellTimeCondition(BeaconInfo beaconInfo, Trigger trigger, Date nextDeliveryDate, AnalyticsManager analyticsManager) {
        this.beaconInfo = beaconInfo;
        this.trigger = trigger;
        this.analyticsManager = analyticsManager;
        this.nextDeliveryDate = nextDeliveryDate;
    }

    @Override
    public boolean evaluate() {
        boolean nearDwell = false;
        // Logged as MIN_VALUE when a null check fails and no dwell time is computed.
        int nearDwellCurrent = Integer.MIN_VALUE;
        try {
            if (analyticsManager != null && beaconInfo != null && trigger != null && beaconInfo.getIBeacon() != null) {
                nearDwellCurrent = analyticsManager.computeNearDwellTimeForBeacon(beaconInfo.getIBeacon(), beaconInfo.getIBeacon().getProximityUuid().toLowerCase(), nextDeliveryDate);
                // Equal counts as reached: a near dwell time of 15 against a trigger value of 15
                // gives true, and 14 gives false.
                if (nearDwellCurrent >= trigger.getTriggerValue())
                    nearDwell = true;
                else
                    nearDwell = false;
            }
            Log.d("Condition", "Near dwell condition " + nearDwell + " | Vals near dwell time = " + nearDwellCurrent + " trigger val " + ((trigger != null) ? trigger.getTriggerValue() : " trigger null"));
        } catch (Exception ex) {
            // A thrown exception, including a null proximity UUID at toLowerCase, is swallowed and
            // the result is false.
            Log.e("Exception", ex.getMessage(), ex);
            ex.printStackTrace();
            nearDwell = false;
        }
        return nearDwell;
    }
}
