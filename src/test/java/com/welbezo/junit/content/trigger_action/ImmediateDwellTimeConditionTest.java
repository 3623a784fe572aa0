/*
 * Tests for ImmediateDwellTimeCondition.evaluate, whose condition is built from beacon info, a
 * trigger, a next delivery date and the analytics manager. A missing collaborator, or beacon info
 * without an IBeacon, must yield false. A computed dwell time of 7 against a trigger value of 5
 * must yield true.
 */
package com.welbezo.junit.content.trigger_action;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.content.delivery.trigger_action_condition.ImmediateDwellTimeCondition;
import com.syvibex.IBeacon;

import java.util.Date;

import junit.framework.Assert;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnit;
import org.mockito.junit.MockitoRule;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImmediateDwellTimeConditionTest {
    @Rule
    public MockitoRule mockito = MockitoJUnit.rule();

    @Mock
    Trigger trigger;
    @Mock
    BeaconInfo beaconInfo;
    @Mock
    AnalyticsManager analyticsManager;

    @Test
    public void NullValuesExceptDate_NotValid(){
        // Only the date is real in every case, and each constructor call nulls a different
        // argument in turn: analyticsManager, then trigger, then beaconInfo.
        ImmediateDwellTimeCondition condition1 = new ImmediateDwellTimeCondition(beaconInfo, trigger,
                new Date(), null);
        Assert.assertEquals(false, condition1.evaluate());

        ImmediateDwellTimeCondition condition3 = new ImmediateDwellTimeCondition(beaconInfo, null,
                new Date(), analyticsManager);
        Assert.assertEquals(false, condition3.evaluate());

        ImmediateDwellTimeCondition condition4 = new ImmediateDwellTimeCondition(null, trigger,
                new Date(), analyticsManager);
        Assert.assertEquals(false, condition4.evaluate());
    }

    @Test
    public void BeaconInfoIBeaconNull_NotValid(){
        ImmediateDwellTimeCondition condition1 = new ImmediateDwellTimeCondition(beaconInfo, trigger,
                new Date(), analyticsManager);
        // The beacon info exists but carries no IBeacon, so there is no beacon whose dwell time
        // could be measured.
        Mockito.when(beaconInfo.getIBeacon())
                .thenReturn(null);
        Assert.assertEquals(false, condition1.evaluate());
    }

    @Test
    public void ConditionMeetNextDelivDateNull_Valid(){
        Date nextDelivDate = null;
        ImmediateDwellTimeCondition condition1 = new ImmediateDwellTimeCondition(beaconInfo, trigger,
                nextDelivDate, analyticsManager);
        IBeacon beacon = new IBeacon();
        beacon.setProximityUuid("23");
        Mockito.when(beaconInfo.getIBeacon())
                .thenReturn(beacon);
        // The stub answers 7 only when it is called with this beacon, its proximity UUID "23" and
        // the null date; any other arguments get the mock's default instead.
        Mockito.when(analyticsManager.computeImmediateDwellTimeForBeacon(beacon, "23", nextDelivDate))
                .thenReturn(7);
        // A dwell time of 7 against a trigger value of 5 is expected to satisfy the condition.
        Mockito.when(trigger.getTriggerValue())
                .thenReturn(5);
        Assert.assertEquals(true, condition1.evaluate());
    }


}
