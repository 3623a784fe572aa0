/*
 * Tests ContentDeliverMechanism.getExpiresDateForTrigger: a null trigger gives null, a trigger
 * without timeframe ids whose campaign lookup returns null expires at the next local midnight, and
 * one with timeframes expires at the end time still ahead today. All collaborators are Mockito
 * mocks created per test by the rule, and stubbing the trigger and DAO mocks decides which branch
 * runs. Tests that change the default time zone rely on tearDown to restore it.
 */
package com.welbezo.junit.content;

import android.content.Context;

import com.welbezo.SdkHost;
import com.welbezo.db.dao.interfaces.ICampaignDao;
import com.welbezo.db.dao.interfaces.IContentDao;
import com.welbezo.db.dao.interfaces.ISocialProfileDao;
import com.welbezo.db.dao.interfaces.ITagDao;
import com.welbezo.db.dao.interfaces.ITimeframeDao;
import com.welbezo.db.dao.interfaces.ITriggerDao;
import com.welbezo.rest.model.content.Campaign;
import com.welbezo.rest.model.content.Timeframe;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.account.AccountOperations;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.content.ContentDeliverMechanism;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnit;
import org.mockito.junit.MockitoRule;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpiresDateForTriggerTest
{
    @Rule
    public MockitoRule mockito = MockitoJUnit.rule();

    @Mock
    Context context;

    @Mock
    AccountOperations accountOperations;

    @Mock
    AnalyticsManager analyticsManager;

    @Mock
    ICampaignDao campaignDao;

    @Mock
    ITriggerDao triggerDao;

    @Mock
    IContentDao contentDao;

    @Mock
    ITimeframeDao timeframeDao;

    @Mock
    ISocialProfileDao socialProfileDao;

    @Mock
    ITagDao tagDao;

    /**
     * Built by Mockito from the mocks above; only the last test uses it, the others obtain an
     * instance through getInstance with the same mocks.
     */
    @InjectMocks
    ContentDeliverMechanism cdm;

    @Mock
    Trigger trigger;

    /**
     * Read when each test instance is created, before its body can change the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // Restores the zone so a zone set by one test does not shift the dates of later tests in
        // the same JVM.
        TimeZone.setDefault(zone);
    }

    @Test
    public void TriggerNull_ExpiresDateNull()
    {
        ContentDeliverMechanism cdm = ContentDeliverMechanism.getInstance(accountOperations, analyticsManager, context, campaignDao, triggerDao, contentDao, timeframeDao, socialProfileDao, tagDao);
        // A null trigger must give null instead of throwing.
        Date expiresDate = cdm.getExpiresDateForTrigger(null);
        Assert.assertEquals(null, expiresDate);
    }

    @Test
    public void TriggerNoTimeframeIds_CampaignNull_ExpiresMidnight()
    {
        Calendar midnightCalendar = Calendar.getInstance();
        midnightCalendar.setTime(new Date());
        // Calendar is lenient, so this rolls past the year's last day: e.g. 14:30 on December 31
        // becomes 00:00:00.000 on January 1 once the fields below are zeroed.
        midnightCalendar.set(Calendar.DAY_OF_YEAR, midnightCalendar.get(Calendar.DAY_OF_YEAR) + 1);
        midnightCalendar.set(Calendar.HOUR_OF_DAY, 0);
        midnightCalendar.set(Calendar.MINUTE, 0);
        midnightCalendar.set(Calendar.SECOND, 0);
        midnightCalendar.set(Calendar.MILLISECOND, 0);
        Date midnight = midnightCalendar.getTime();

        Mockito.when(trigger.getCampaignId()).thenReturn(1);
        // No timeframe ids are stubbed, so getTimeframeIds gives Mockito's default, and campaign 1
        // resolves to null; the result must match midnight to the millisecond.
        Mockito.when(campaignDao.fetchCampaignById(1)).thenReturn(null);

        ContentDeliverMechanism cdm = ContentDeliverMechanism.getInstance(accountOperations, analyticsManager, context, campaignDao, triggerDao, contentDao, timeframeDao, socialProfileDao, tagDao);
        Date expiresDate = cdm.getExpiresDateForTrigger(trigger);

        Assert.assertEquals(midnight, expiresDate);
    }

    @Test
    public void TriggerTimeframeIds_CampaignNull_ExpiresMidnight()
    {

        // The test runs in a zone in which it is 19:00 now, so the 18:00 end has passed and the
        // expectation is 20:00 today, the end still to come; the campaign is not read when
        // timeframe ids are set.
        TimeZone.setDefault(new SimpleTimeZone(SdkHost.middayZone().getRawOffset() + 7 * 3600000, "19h"));
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(new Date());
        // Sets the day to its own value, so the expectation stays today.
        endCalendar.set(Calendar.DAY_OF_YEAR, endCalendar.get(Calendar.DAY_OF_YEAR));
        endCalendar.set(Calendar.HOUR_OF_DAY, 20); // 20:00 -> 8 pm
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);
        Date endDate = endCalendar.getTime();

        // Two overlapping windows as HH:mm strings with different ends, so the method has to
        // choose between 18:00 and 20:00.
        Timeframe t1 = new Timeframe();
        t1.id = 1;
        t1.startTime = "05:00";
        t1.endTime = "18:00";

        Timeframe t2 = new Timeframe();
        t2.id = 2;
        t2.startTime = "09:00";
        t2.endTime = "20:00";

        Campaign c1 = new Campaign();
        // Ids 1 and 2 resolve through the timeframe DAO stubs to t1 and t2, in that order.
        Mockito.when(trigger.getTimeframeIds()).thenReturn(new ArrayList<Integer>(Arrays.asList(1, 2)));
        Mockito.when(timeframeDao.fetchTimeframeById(1)).thenReturn(t1);
        Mockito.when(timeframeDao.fetchTimeframeById(2)).thenReturn(t2);
        Mockito.when(trigger.getCampaignId()).thenReturn(1);
        Mockito.when(campaignDao.fetchCampaignById(1)).thenReturn(c1);

        // Uses the Mockito-built cdm rather than one from getInstance.
        Date expiresDate = cdm.getExpiresDateForTrigger(trigger);

        // The end time keeps the current seconds, so the dates are compared to the minute.
        Assert.assertEquals(endDate.getTime() / 60000, expiresDate.getTime() / 60000);
    }
}
