/*
 * Exercises TimeframeCondition by building a Trigger with a list of timeframe ids and a list of
 * Timeframe objects, then asserting the boolean that evaluate() returns. Each timed test reads the
 * current local hour and minute and shifts the hour by one or two, clamped to 0..23. It formats
 * start and end as zero-padded HH:mm strings, so each window either contains the present minute or
 * lies wholly before or after it. The default TimeZone is swapped in setUp and restored in
 * tearDown, and every Date in the tests is read between the two.
 */
package com.welbezo.junit.content;

import com.welbezo.SdkHost;
import com.welbezo.db.model.RInteger;
import com.welbezo.rest.model.content.Timeframe;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.content.delivery.trigger_condition.TimeframeCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * These tests build each timeframe around the local hour and minute read from new Date() when the
 * test runs. Each test runs in a zone in which it is midday, so that no window is clamped at the
 * ends of the day and the expected result holds whatever time of day the suite runs.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeframeConditionTest {

    /**
     * Set when JUnit 4 constructs the test instance, which it does for each test before setUp
     * runs, so it holds the zone that was default before this class changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // Date.getHours() and getMinutes() give their values in whatever TimeZone is default at
        // the time of the call, so the zone must be set before any test body reads them.
        TimeZone.setDefault(SdkHost.middayZone());
    }

    @After
    public void tearDown() {
        // Restores the process-wide default; without this, tests that run later in the same JVM
        // would see the substituted zone.
        TimeZone.setDefault(zone);
    }

    //Test for trigger with timeframe = null
    @Test
    public void TriggerTimeframesIdsNull_NotDeliverable() {
        Trigger trigger = new Trigger();
        // With no id list at all and no timeframes supplied, evaluate() is asserted below to
        // return true.
        trigger.setTimeframeIds(null);

        ArrayList<Timeframe> timeframes = new ArrayList<Timeframe>();

        TimeframeCondition timeframeCondition = new TimeframeCondition(trigger, timeframes);
        boolean conditionEvaluation = timeframeCondition.evaluate();

        Assert.assertEquals(true, conditionEvaluation);
    }

    //Test for trigger timeframe ids size == 0
    @Test
    public void TriggerTimeframesSizeZero_Deliverable() {
        Trigger trigger = new Trigger();
        ArrayList<Integer> timeframeIds = new ArrayList<Integer>();
        // An empty id list, as opposed to null, is also asserted to return true.
        trigger.setTimeframeIds(timeframeIds);

        ArrayList<Timeframe> timeframes = new ArrayList<Timeframe>();

        TimeframeCondition timeframeCondition = new TimeframeCondition(trigger, timeframes);
        boolean conditionEvaluation = timeframeCondition.evaluate();

        Assert.assertEquals(true, conditionEvaluation);
    }

    //Test for trigger with timeframe id specified but content does not have timeframes
    @Test
    public void TimeframesNotAvailableOnDevice_NotDeliverable() {
        Trigger trigger = new Trigger();
        ArrayList<Integer> timeframeIds = new ArrayList<Integer>();
        timeframeIds.add(1);
        timeframeIds.add(2);
        trigger.setTimeframeIds(timeframeIds);

        // Ids 1 and 2 are requested but no Timeframe objects are supplied, and evaluate() is
        // asserted to return false in that case.
        ArrayList<Timeframe> timeframes = new ArrayList<Timeframe>();

        TimeframeCondition timeframeCondition = new TimeframeCondition(trigger, timeframes);
        boolean conditionEvaluation = timeframeCondition.evaluate();

        Assert.assertEquals(false, conditionEvaluation);
    }

    //Test for one timeframe valid and condition matches
    @Test
    public void OneTimeframeValid_Match_Deliverable() {

        Trigger trigger = new Trigger();
        ArrayList<Integer> timeframeIds = new ArrayList<Integer>();
        timeframeIds.add(1);
        timeframeIds.add(2);
        trigger.setTimeframeIds(timeframeIds);

        // Read once and reused for both hours and minutes, so every part comes from the same
        // instant; separate new Date() calls could straddle a minute or hour boundary.
        Date now = new Date();

        ArrayList<Timeframe> timeframes = new ArrayList<Timeframe>();
        Timeframe timeframe1 = new Timeframe();
        timeframe1.id = 1;
        // TimeframeCondition needs days ("all", "weekend" or "weekdays"); "all" matches any day.
        timeframe1.days = "all";
        // Clamping keeps hours within 0..23, and with the midday zone it does not trigger; at
        // 12:07 start is 10 and end is 14.
        int startHour = now.getHours() - 2 < 0 ? 0 : now.getHours() - 2;
        int endHour = now.getHours() + 2 > 23 ? 23 : now.getHours() + 2;
        // Start and end share the same minute, so the window spans exactly the whole-hour
        // difference, four hours here.
        int minutes = now.getMinutes();
        // The ternary yields either a String such as "09" or the int itself, and concatenation
        // with ":" turns both into text; at 12:07 this gives "10:07", and the end line gives
        // "14:07".
        String startTimeString = (startHour < 10 ? "0" + startHour : startHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        String endTimeString = (endHour < 10 ? "0" + endHour : endHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        timeframe1.startTime = startTimeString;
        timeframe1.endTime = endTimeString;
        // Only id 1 gets a Timeframe although the trigger lists ids 1 and 2; the test expects true
        // with this one matching window present.
        timeframes.add(timeframe1);

        TimeframeCondition timeframeCondition = new TimeframeCondition(trigger, timeframes);
        boolean conditionEvaluation = timeframeCondition.evaluate();

        Assert.assertEquals(true, conditionEvaluation);
    }

    //Test for one timeframe valid but condition does not match
    @Test
    public void SingleTimeframeValid_NoMatch_NotDeliverable() {

        Trigger trigger = new Trigger();
        ArrayList<Integer> timeframeIds = new ArrayList<Integer>();
        timeframeIds.add(1);
        timeframeIds.add(2);
        trigger.setTimeframeIds(timeframeIds);

        Date now = new Date();

        ArrayList<Timeframe> timeframes = new ArrayList<Timeframe>();
        Timeframe timeframe1 = new Timeframe();
        timeframe1.id = 1;
        timeframe1.days = "all";
        // The window ends an hour before now, so the current time lies outside it.
        int startHour = now.getHours() - 2 < 0 ? 0 : now.getHours() - 2;
        // At 12:07 the window is 10:07 to 11:07; false is asserted below.
        int endHour = now.getHours() - 1 < 0 ? 0 : now.getHours() - 1;
        int minutes = now.getMinutes();
        String startTimeString = (startHour < 10 ? "0" + startHour : startHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        String endTimeString = (endHour < 10 ? "0" + endHour : endHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        timeframe1.startTime = startTimeString;
        timeframe1.endTime = endTimeString;
        timeframes.add(timeframe1);

        TimeframeCondition timeframeCondition = new TimeframeCondition(trigger, timeframes);
        boolean conditionEvaluation = timeframeCondition.evaluate();

        Assert.assertEquals(false, conditionEvaluation);
    }

    //Test for two timeframes both valid - one condition that matches
    @Test
    public void TwoTimeframeBothValid_OneMatch_Deliverable() {

        Trigger trigger = new Trigger();
        ArrayList<Integer> timeframeIds = new ArrayList<Integer>();
        timeframeIds.add(1);
        timeframeIds.add(2);
        trigger.setTimeframeIds(timeframeIds);

        Date now = new Date();

        ArrayList<Timeframe> timeframes = new ArrayList<Timeframe>();
        Timeframe timeframe1 = new Timeframe();
        timeframe1.id = 1;
        timeframe1.days = "all";
        int startHour = now.getHours() - 2 < 0 ? 0 : now.getHours() - 2;
        int endHour = now.getHours() + 2 > 23 ? 23 : now.getHours() + 2;
        int minutes = now.getMinutes();
        String startTimeString = (startHour < 10 ? "0" + startHour : startHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        String endTimeString = (endHour < 10 ? "0" + endHour : endHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        timeframe1.startTime = startTimeString;
        timeframe1.endTime = endTimeString;
        timeframes.add(timeframe1);

        Timeframe timeframe2 = new Timeframe();
        timeframe2.id = 2;
        timeframe2.days = "all";
        // The second window starts an hour after now, so only the first one matches.
        startHour = now.getHours() + 1 > 23 ? 23 : now.getHours() + 1;
        // Minutes are read again from the same Date, so they equal the first window's minutes.
        minutes = now.getMinutes();
        startTimeString = (startHour < 10 ? "0" + startHour : startHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        // endHour still holds the first window's value, so at 12:07 the second window is 13:07 to
        // 14:07 while the first is 10:07 to 14:07.
        endTimeString = (endHour < 10 ? "0" + endHour : endHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        timeframe2.startTime = startTimeString;
        timeframe2.endTime = endTimeString;
        timeframes.add(timeframe2);

        TimeframeCondition timeframeCondition = new TimeframeCondition(trigger, timeframes);
        boolean conditionEvaluation = timeframeCondition.evaluate();

        Assert.assertEquals(true, conditionEvaluation);
    }

    //Test for two timeframes both valid - no match
    @Test
    public void TwoTimeframeBothValid_NoMatch_NotDeliverable() {

        Trigger trigger = new Trigger();
        ArrayList<Integer> timeframeIds = new ArrayList<Integer>();
        timeframeIds.add(1);
        timeframeIds.add(2);
        trigger.setTimeframeIds(timeframeIds);

        Date now = new Date();

        ArrayList<Timeframe> timeframes = new ArrayList<Timeframe>();
        Timeframe timeframe1 = new Timeframe();
        timeframe1.id = 1;
        timeframe1.days = "all";
        //both frames are slightly offset from conditions above
        int startHour = now.getHours() + 1 > 23 ? 23 : now.getHours() + 1;
        int endHour = now.getHours() + 2 > 23 ? 23 : now.getHours() + 2;
        int minutes = now.getMinutes();
        String startTimeString = (startHour < 10 ? "0" + startHour : startHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        String endTimeString = (endHour < 10 ? "0" + endHour : endHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        timeframe1.startTime = startTimeString;
        timeframe1.endTime = endTimeString;
        timeframes.add(timeframe1);

        Timeframe timeframe2 = new Timeframe();
        timeframe2.id = 2;
        timeframe2.days = "all";
        // The second window lies the same offset before now.
        startHour = now.getHours() - 2 < 0 ? 0 : now.getHours() - 2;
        // At 12:07 this gives 10:07 to 11:07, wholly before now, so neither window contains the
        // current minute.
        endHour = now.getHours() - 1 < 0 ? 0 : now.getHours() - 1;
        minutes = now.getMinutes();
        startTimeString = (startHour < 10 ? "0" + startHour : startHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        endTimeString = (endHour < 10 ? "0" + endHour : endHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        timeframe2.startTime = startTimeString;
        timeframe2.endTime = endTimeString;
        timeframes.add(timeframe2);

        TimeframeCondition timeframeCondition = new TimeframeCondition(trigger, timeframes);
        boolean conditionEvaluation = timeframeCondition.evaluate();

        Assert.assertEquals(false, conditionEvaluation);
    }

    //Single timeframe invalid
    @Test
    public void TimeframeInvalid_NoMatch_NotDeliverable() {

        Trigger trigger = new Trigger();
        ArrayList<Integer> timeframeIds = new ArrayList<Integer>();
        timeframeIds.add(1);
        timeframeIds.add(2);
        trigger.setTimeframeIds(timeframeIds);

        Date now = new Date();

        ArrayList<Timeframe> timeframes = new ArrayList<Timeframe>();
        Timeframe timeframe1 = new Timeframe();
        timeframe1.id = 1;
        timeframe1.days = "all";
        // Start is placed after end: at 12:07 the window reads 14:07 to 10:07. Even if read as
        // wrapping past midnight it would not contain 12:07, and false is asserted.
        int startHour = now.getHours() + 2 > 23 ? 23 : now.getHours() + 2;
        int endHour = now.getHours() - 2 < 0 ? 0 : now.getHours() - 2;
        int minutes = now.getMinutes();
        String startTimeString = (startHour < 10 ? "0" + startHour : startHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        String endTimeString = (endHour < 10 ? "0" + endHour : endHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        timeframe1.startTime = startTimeString;
        timeframe1.endTime = endTimeString;
        timeframes.add(timeframe1);

        TimeframeCondition timeframeCondition = new TimeframeCondition(trigger, timeframes);
        boolean conditionEvaluation = timeframeCondition.evaluate();

        Assert.assertEquals(false, conditionEvaluation);
    }

    //Test for two timeframes both valid - both match
    @Test
    public void TwoTimeframeBothValid_BothMatch_Deliverable() {

        Trigger trigger = new Trigger();
        ArrayList<Integer> timeframeIds = new ArrayList<Integer>();
        RInteger tId1 = new RInteger();
        tId1.setValue(1);
        RInteger tId2 = new RInteger();
        tId2.setValue(2);
        timeframeIds.add(1);
        timeframeIds.add(2);
        trigger.setTimeframeIds(timeframeIds);

        Date now = new Date();

        ArrayList<Timeframe> timeframes = new ArrayList<Timeframe>();
        Timeframe timeframe1 = new Timeframe();
        timeframe1.id = 1;
        timeframe1.days = "all";
        // Nested windows: at 12:07 the first is 11:07 to 13:07 and the second, built below, is
        // 10:07 to 14:07; both contain now.
        int startHour = now.getHours() - 1 < 0 ? 0 : now.getHours() - 1;
        int endHour = now.getHours() + 1 > 23 ? 23 : now.getHours() + 1;
        int minutes = now.getMinutes();
        String startTimeString = (startHour < 10 ? "0" + startHour : startHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        String endTimeString = (endHour < 10 ? "0" + endHour : endHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        timeframe1.startTime = startTimeString;
        timeframe1.endTime = endTimeString;
        timeframes.add(timeframe1);

        Timeframe timeframe2 = new Timeframe();
        timeframe2.id = 2;
        timeframe2.days = "all";
        // These reassignments happen only after timeframe1's strings were stored, so timeframe1
        // keeps its 11:07 and 13:07 bounds.
        startHour = now.getHours() - 2 < 0 ? 0 : now.getHours() - 2;
        endHour = now.getHours() + 2 > 23 ? 23 : now.getHours() + 2;
        minutes = now.getMinutes();
        startTimeString = (startHour < 10 ? "0" + startHour : startHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        endTimeString = (endHour < 10 ? "0" + endHour : endHour) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        timeframe2.startTime = startTimeString;
        timeframe2.endTime = endTimeString;
        timeframes.add(timeframe2);

        TimeframeCondition timeframeCondition = new TimeframeCondition(trigger, timeframes);
        boolean conditionEvaluation = timeframeCondition.evaluate();

        Assert.assertEquals(true, conditionEvaluation);
    }

}
