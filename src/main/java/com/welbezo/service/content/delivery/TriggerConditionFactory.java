/*
 * Builds the TriggerCondition for one trigger from a numeric condition id, loading the data each
 * check needs from the DAOs and handing it to the new condition. The constructor captures the
 * trigger, the beacon sighting, the DAOs, the analytics manager and the context, and
 * getTriggerCondition can then be called once per id to assemble several checks for the same
 * trigger. For the trigger-action id it delegates to TriggerActionConditionFactory, which picks a
 * dwell-time check from the trigger's entity and type.
 */
package com.welbezo.service.content.delivery;

import android.content.Context;

import com.welbezo.db.dao.interfaces.IContentDao;
import com.welbezo.db.dao.interfaces.ISocialProfileDao;
import com.welbezo.db.dao.interfaces.ITagDao;
import com.welbezo.db.dao.interfaces.ITimeframeDao;
import com.welbezo.model.DeviceSocialProfile;
import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.content.Coupon;
import com.welbezo.rest.model.content.SocialProfile;
import com.welbezo.rest.model.content.Tag;
import com.welbezo.rest.model.content.Timeframe;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.content.delivery.trigger_action_condition.TriggerActionConditionFactory;
import com.welbezo.service.content.delivery.trigger_condition.DeliveredCondition;
import com.welbezo.service.content.delivery.trigger_condition.SocialProfileCondition;
import com.welbezo.service.content.delivery.trigger_condition.TagCondition;
import com.welbezo.service.content.delivery.trigger_condition.TagFiltersCondition;
import com.welbezo.service.content.delivery.trigger_condition.TimeframeCondition;
import com.welbezo.utilities.Utilities;

import java.util.ArrayList;

public class TriggerConditionFactory {

    /**
     * Ids accepted by getTriggerCondition; any other value matches no branch and yields null.
     */
    public static final int COUPON_DELIVERED_CONDITION = 1;
    public static final int TIMEFRAME_CONDITION = 2;
    public static final int SOCIAL_PROFILE_CONDITION = 3;
    public static final int TAG_FILTERS_CONDITION = 4;
    public static final int TRIGGER_ACTION_CONDITION = 5;
    public static final int TAG_CONDITION = 6;

    private Trigger trigger;
    private IContentDao contentDao;
    private ITimeframeDao timeframeDao;
    private ISocialProfileDao socialProfileDao;
    private ITagDao tagDao;
    /**
     * Read only to derive the device's unique id for the social-profile lookup.
     */
    private Context context;
    private AnalyticsManager analyticsManager;
    private BeaconInfo beaconInfo;

    public TriggerConditionFactory(Trigger trigger, BeaconInfo beaconInfo, IContentDao contentDao, AnalyticsManager analyticsManager, ITimeframeDao timeframeDao, ISocialProfileDao socialProfileDao, ITagDao tagDao, Context context) {
        this.trigger = trigger;
        this.beaconInfo = beaconInfo;
        this.contentDao = contentDao;
        this.timeframeDao = timeframeDao;
        this.socialProfileDao = socialProfileDao;
        this.tagDao = tagDao;
        this.context = context;
        this.analyticsManager = analyticsManager;
    }

    /**
     * Every call queries the DAOs afresh, so two calls with the same id can build conditions over
     * different stored data.
     */
    public TriggerCondition getTriggerCondition(int condition) {
        TriggerCondition cond = null;

        if (condition == COUPON_DELIVERED_CONDITION) {
            // The delivered check works on the trigger's own coupon, fetched by its coupon id.
            Coupon coupon = contentDao.fetchContent(trigger.getCouponId());
            cond = new DeliveredCondition(coupon);
        } else if (condition == TIMEFRAME_CONDITION) {
            ArrayList<Timeframe> timeframes = timeframeDao.fetchAllTimeframes();
            cond = new TimeframeCondition(trigger, timeframes);
        } else if (condition == SOCIAL_PROFILE_CONDITION) {

            // The device's profile is keyed by Utilities.getUniqueId(context), while the full
            // profile list is loaded separately for comparison.
            DeviceSocialProfile profile = socialProfileDao.fetchDeviceSocialProfile(Utilities.getUniqueId(context));
            ArrayList<SocialProfile> profiles = socialProfileDao.fetchSocialProfiles();
            cond = new SocialProfileCondition(profile, profiles, trigger);

        } else if (condition == TAG_FILTERS_CONDITION) {
            ArrayList<Tag> filters = tagDao.fetchFilterTags();
            cond = new TagFiltersCondition(trigger, filters);
        } else if (condition == TRIGGER_ACTION_CONDITION) {
            // The same coupon lookup as the delivered check, here used only for its
            // nextDeliveryDate, which every beacon dwell check passes to the analytics manager.
            Coupon coupon = contentDao.fetchContent(trigger.getCouponId());
            // The full tag list is needed by a tag dwell trigger whose tag id is 0, which tests
            // every tag.
            ArrayList<Tag> tags = tagDao.fetchTagList();
            TriggerActionConditionFactory factory = new TriggerActionConditionFactory(this.beaconInfo, trigger, coupon.nextDeliveryDate, tags, analyticsManager);
            cond = factory.getTriggerActionCondition(trigger.getTriggerEntity(), trigger.getTriggerType());
        } else if (condition == TAG_CONDITION) {
            // Needs no DAO data, only the trigger and the current beacon sighting.
            cond = new TagCondition(trigger, beaconInfo);
        }
        // Null when the id matched none of the six constants.
        return cond;
    }
}
