/*
 * Decides whether the total time spent around the sighted beacon, at any range, has reached the
 * trigger's threshold. The analytics manager computes the total dwell time from the beacon, its
 * lowercased proximity UUID and the coupon's next delivery date, and evaluate compares it with the
 * trigger value. If the beacon info, trigger, analytics manager or beacon is null, or anything
 * throws, the result is false.
 */
package com.welbezo.service.content.delivery.trigger_action_condition;

import android.util.Log;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.content.delivery.TriggerCondition;

import java.util.Date;

public class TotalDwellTimeCondition implements TriggerCondition {

    private BeaconInfo beaconInfo;
    private Trigger trigger;
    private Date nextDeliveryDate;
    private AnalyticsManager analyticsManager;

    public TotalDwellTimeCondition(BeaconInfo beaconInfo, Trigger trigger, Date nextDeliveryDate, AnalyticsManager analyticsManager) {
        this.beaconInfo = beaconInfo;
        this.trigger = trigger;
        this.nextDeliveryDate = nextDeliveryDate;
        this.analyticsManager = analyticsManager;
    }

    @Override
    public boolean evaluate() {
        boolean totalDwellTimePassed = false;
        // MIN_VALUE stands for "not computed" in the debug log when the null checks fail.
        int totalDwellTime = Integer.MIN_VALUE;
        try {

            if (beaconInfo != null && trigger != null && analyticsManager != null && beaconInfo.getIBeacon() != null) {


                totalDwellTime = analyticsManager.computeTotalDwellTimeForBeacon(beaconInfo.getIBeacon(), beaconInfo.getIBeacon().getProximityUuid().toLowerCase(), nextDeliveryDate);
                // Inclusive threshold: a total dwell time of 120 against a trigger value of 120
                // passes, and 119 does not.
                if (totalDwellTime >= trigger.getTriggerValue())
                    totalDwellTimePassed = true;
                else
                    totalDwellTimePassed = false;
            }

            Log.d("Condition", "Total dwell time res = " + totalDwellTimePassed + " | Vals total dwell time " + totalDwellTime + " and trigger val " + ((trigger != null) ? trigger.getTriggerValue() : " no trigger"));
        } catch (Exception ex) {
            // Failures such as a null proximity UUID are logged and turned into false rather than
            // reaching the caller.
            Log.e("Exception", ex.getMessage(), ex);
            ex.printStackTrace();
            totalDwellTimePassed = false;
        }
        return totalDwellTimePassed;
    }
}
