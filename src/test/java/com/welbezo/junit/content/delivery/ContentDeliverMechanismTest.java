/*
 * Unit tests for ContentDeliverMechanism's two checks, evaluateCampaign and
 * evaluateTriggerConditions, run under Robolectric with every collaborator replaced by a Mockito
 * mock. Each test builds the mechanism through the static getInstance factory, passing the shared
 * mock fields, then makes one evaluation call and asserts the boolean result. getInstance keeps
 * one static instance, so setUp clears it before every test and the mechanism is rebuilt around
 * that test's fresh mocks. Stubs set on contentDao or beaconInfo in one test therefore never leak
 * into another.
 */
package com.welbezo.junit.content.delivery;

import android.content.Context;

import com.welbezo.db.dao.interfaces.ICampaignDao;
import com.welbezo.db.dao.interfaces.IContentDao;
import com.welbezo.db.dao.interfaces.ISocialProfileDao;
import com.welbezo.db.dao.interfaces.ITagDao;
import com.welbezo.db.dao.interfaces.ITimeframeDao;
import com.welbezo.db.dao.interfaces.ITriggerDao;
import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.content.Campaign;
import com.welbezo.rest.model.content.Coupon;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.account.AccountOperations;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.content.ContentDeliverMechanism;

import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnit;
import org.mockito.junit.MockitoRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric supplies Android framework classes such as Context on the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDeliverMechanismTest {
    @Rule
    public MockitoRule mockito = MockitoJUnit.rule();

    /**
     * The DAO mocks are only passed into getInstance; contentDao is the only one stubbed, in the
     * coupon tests.
     */
    @Mock
    ICampaignDao campaignDao;
    @Mock
    ITriggerDao triggerDao;
    @Mock
    IContentDao contentDao;
    @Mock
    ITimeframeDao timeframeDao;
    @Mock
    AccountOperations accountOperations;
    @Mock
    AnalyticsManager analyticsManager;
    @Mock
    Context context;
    /**
     * Tests stub getLocationId on this mock where they need it; left alone it returns the mock's
     * default value.
     */
    @Mock
    BeaconInfo beaconInfo;
    @Mock
    ISocialProfileDao socialProfileDao;
    @Mock
    ITagDao tagDao;
    /**
     * Mocked rather than built, so any unstubbed getter on it returns Mockito's default value.
     */
    @Mock
    Trigger trigger;

    /**
     * JUnit 4 needs exactly one public no-argument constructor, and this empty one meets that.
     */
    public ContentDeliverMechanismTest(){

    }

    @Before
    public void setUp() {
        // getInstance builds the mechanism only once; forgetting it lets each test's mocks reach it.
        ReflectionHelpers.setStaticField(ContentDeliverMechanism.class, "sInstance", null);
    }

    ////// Test Campaigns

    @Test
    public void CampaignIsNull_BeaconInfoNull_NotValid(){
        ContentDeliverMechanism cdm = ContentDeliverMechanism.getInstance(accountOperations, analyticsManager, context, campaignDao,
                triggerDao, contentDao, timeframeDao, socialProfileDao, tagDao);

        boolean isCampaignValid = cdm.evaluateCampaign(null, null);
        Assert.assertEquals(false, isCampaignValid);
    }

    @Test
    public void CampaignLocationIdsNull_BeaconInfoNull_NotValidCampaigns(){
        Campaign campaign = new Campaign();
        // The campaign has no location restriction, yet it is still rejected because the beacon
        // info passed in is null.
        campaign.locationIds = null;

        ContentDeliverMechanism cdm = ContentDeliverMechanism.getInstance(accountOperations, analyticsManager, context, campaignDao,
                triggerDao, contentDao, timeframeDao, socialProfileDao, tagDao);

        boolean isCampaignValid = cdm.evaluateCampaign(null, campaign);
        Assert.assertEquals(false, isCampaignValid);
    }

    @Test
    public void CampaignLocationIdsNull_BeaconInfoNotNull_ValidCampaign(){
        Campaign campaign = new Campaign();
        campaign.locationIds = null;

        ContentDeliverMechanism cdm = ContentDeliverMechanism.getInstance(accountOperations, analyticsManager, context, campaignDao,
                triggerDao, contentDao, timeframeDao, socialProfileDao, tagDao);

        // A null location list means no location restriction, so any non-null beacon info passes.
        boolean isCampaignValid = cdm.evaluateCampaign(beaconInfo, campaign);
        Assert.assertEquals(true, isCampaignValid);
    }

    @Test
    public void CampaignLocationIdsNotNullNotEmpty_BeaconInfoLocationIdNotSet_NotValidCampaign(){
        Campaign campaign = new Campaign();
        campaign.locationIds = new ArrayList<Integer>(Arrays.asList(1, 2, 3));

        ContentDeliverMechanism cdm = ContentDeliverMechanism.getInstance(accountOperations, analyticsManager, context, campaignDao,
                triggerDao, contentDao, timeframeDao, socialProfileDao, tagDao);

        // getLocationId is left unstubbed, so the mock returns Mockito's default, which is not
        // among 1, 2, 3, and the campaign fails.
        boolean isCampaignValid = cdm.evaluateCampaign(beaconInfo, campaign);
        Assert.assertEquals(false, isCampaignValid);
    }

    @Test
    public void CampaignLocationIdsNotNullEmpty_BeaconInfoLocationIdNotSet_ValidCampaign(){
        Campaign campaign = new Campaign();
        campaign.locationIds = new ArrayList<Integer>();

        ContentDeliverMechanism cdm = ContentDeliverMechanism.getInstance(accountOperations, analyticsManager, context, campaignDao,
                triggerDao, contentDao, timeframeDao, socialProfileDao, tagDao);

        // An empty list is treated like a null one: there is no restriction, so the unstubbed
        // location id does not matter.
        boolean isCampaignValid = cdm.evaluateCampaign(beaconInfo, campaign);
        Assert.assertEquals(true, isCampaignValid);
    }

    @Test
    public void CampaignLocationIdsNotNullNotEmpty_BeaconInfoLocationIdSetButNotInList_NotValidCampaign(){
        Campaign campaign = new Campaign();
        campaign.locationIds = new ArrayList<Integer>();
        campaign.locationIds = new ArrayList<Integer>(Arrays.asList(1, 2, 3));

        // Location 5 is outside the list 1, 2, 3, so the membership check fails and the campaign
        // is rejected.
        Mockito.when(beaconInfo.getLocationId())
                .thenReturn(5);

        ContentDeliverMechanism cdm = ContentDeliverMechanism.getInstance(accountOperations, analyticsManager, context, campaignDao,
                triggerDao, contentDao, timeframeDao, socialProfileDao, tagDao);

        boolean isCampaignValid = cdm.evaluateCampaign(beaconInfo, campaign);
        Assert.assertEquals(false, isCampaignValid);
    }

    @Test
    public void CampaignLocationIdsNotNullNotEmpty_BeaconInfoLocationIdSetAndInList_ValidCampaign(){
        Campaign campaign = new Campaign();
        campaign.locationIds = new ArrayList<Integer>(Arrays.asList(1, 2, 3));

        // Location 2 is in the list 1, 2, 3, so the campaign is accepted.
        Mockito.when(beaconInfo.getLocationId())
                .thenReturn(2);

        ContentDeliverMechanism cdm = ContentDeliverMechanism.getInstance(accountOperations, analyticsManager, context, campaignDao,
                triggerDao, contentDao, timeframeDao, socialProfileDao, tagDao);

        boolean isCampaignValid = cdm.evaluateCampaign(beaconInfo, campaign);
        Assert.assertEquals(true, isCampaignValid);
    }

    ///// Test Triggers

    @Test
    public void TriggerNull_BeaconInfoNull_NotValid(){
        ContentDeliverMechanism cdm = ContentDeliverMechanism.getInstance(accountOperations, analyticsManager, context, campaignDao,
                triggerDao, contentDao, timeframeDao, socialProfileDao, tagDao);

        // Trigger checks reject the call when the beacon info is null, as this test and the next
        // one assert.
        boolean isTriggerValid = cdm.evaluateTriggerConditions(null, null);
        Assert.assertEquals(false, isTriggerValid);
    }

    @Test
    public void TriggerNotNull_BeaconInfoNull_NotValid(){
        ContentDeliverMechanism cdm = ContentDeliverMechanism.getInstance(accountOperations, analyticsManager, context, campaignDao,
                triggerDao, contentDao, timeframeDao, socialProfileDao, tagDao);

        boolean isTriggerValid = cdm.evaluateTriggerConditions(trigger, null);
        Assert.assertEquals(false, isTriggerValid);
    }

    @Test
    public void CouponDelivered_NotValid(){
        ContentDeliverMechanism cdm = ContentDeliverMechanism.getInstance(accountOperations, analyticsManager, context, campaignDao,
                triggerDao, contentDao, timeframeDao, socialProfileDao, tagDao);

        // A coupon already marked delivered makes the trigger invalid even though trigger and
        // beacon info are both present.
        Coupon coupon = new Coupon();
        coupon.delivered = true;

        // trigger is an unstubbed mock, so getId() yields Mockito's default value. fetchContent
        // answers with this coupon only when it is called with that same id; any other id gets the
        // mock's default instead.
        Mockito.when(contentDao.fetchContent(trigger.getId()))
                .thenReturn(coupon);

        boolean isTriggerValid = cdm.evaluateTriggerConditions(trigger, beaconInfo);
        Assert.assertEquals(false, isTriggerValid);
    }

    public void CouponNotDelivered_NextDeliveryDate(){
        ContentDeliverMechanism cdm = ContentDeliverMechanism.getInstance(accountOperations, analyticsManager, context, campaignDao,
                triggerDao, contentDao, timeframeDao, socialProfileDao, tagDao);

        Coupon coupon = new Coupon();
        coupon.delivered = true;

        Mockito.when(contentDao.fetchContent(trigger.getId()))
                .thenReturn(coupon);

        boolean isTriggerValid = cdm.evaluateTriggerConditions(trigger, beaconInfo);
        Assert.assertEquals(false, isTriggerValid);
    }
}
