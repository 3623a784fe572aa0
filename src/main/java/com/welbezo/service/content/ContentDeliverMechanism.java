package com.welbezo.service.content;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.welbezo.db.dao.interfaces.ICampaignDao;
import com.welbezo.db.dao.interfaces.IContentDao;
import com.welbezo.db.dao.interfaces.ISocialProfileDao;
import com.welbezo.db.dao.interfaces.ITagDao;
import com.welbezo.db.dao.interfaces.ITimeframeDao;
import com.welbezo.db.dao.interfaces.ITriggerDao;
import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.content.Campaign;
import com.welbezo.rest.model.content.Coupon;
import com.welbezo.rest.model.content.Timeframe;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.account.AccountOperations;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.content.delivery.TriggerCondition;
import com.welbezo.service.content.delivery.TriggerConditionFactory;
import com.welbezo.service.content.events.ContentDeliverListener;
import com.welbezo.service.content.events.ContentEvent;
import com.welbezo.service.content.util.ContentUtil;
import com.welbezo.service.logging.Log;
import com.welbezo.utilities.Utilities;
import com.syvibex.IBeacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Deliver mechanism fires the necessary content depending on the campaigns and triggers defined for
 * the user
 */
public class ContentDeliverMechanism {

	/**
	 * Instance for deliver mechanism using Singleton design pattern
	 */
	private static ContentDeliverMechanism sInstance;
	/**
	 * Listener notified when content has been delivered
	 */
	private ContentDeliverListener contentDeliverListener;
	/**
	 * Analytics manager passed to the trigger conditions
	 */
	private AnalyticsManager analyticsManager;
	/**
	 * Account operations
	 */
	private AccountOperations accountOperations;
	/**
	 * Campaign data object access
	 */
	private ICampaignDao campaignDao;
	/**
	 * Content data object access
	 */
	private IContentDao contentDao;
	/**
	 * Trigger data object access
	 */
	private ITriggerDao triggerDao;
	/**
	 * Timeframe data object access
	 */
	private ITimeframeDao timeframeDao;
	/**
	 * SocialProfile Dao
	 */
	private ISocialProfileDao socialProfileDao;
	/**
	 * Tag Dao
	 */
	private ITagDao tagDao;
	/**
	 * Android Context {@link android.content.Context}
	 */
	private Context context;

	/**
	 * @param accountOperations
	 *            Account operations
	 * @param analyticsManager
	 *            Analytics manager passed to the trigger conditions
	 */
	private ContentDeliverMechanism(AccountOperations accountOperations,
			AnalyticsManager analyticsManager, Context context,
			ICampaignDao campaignDao, ITriggerDao triggerDao,
			IContentDao contentDao, ITimeframeDao timeframeDao,
			ISocialProfileDao socialProfileDao, ITagDao tagDao) {
		this.accountOperations = accountOperations;
		this.analyticsManager = analyticsManager;
		this.campaignDao = campaignDao;
		this.triggerDao = triggerDao;
		this.contentDao = contentDao;
		this.timeframeDao = timeframeDao;
		this.socialProfileDao = socialProfileDao;
		this.tagDao = tagDao;
		this.context = context;
	}

	/**
	 * @param accountOperations
	 *            Account operations
	 * @param analyticsManager
	 *            Analytics manager passed to the trigger conditions
	 * @param context
	 *            {@link android.content.Context}
	 * @return the single instance of the deliver mechanism
	 */
	public static ContentDeliverMechanism getInstance(
			AccountOperations accountOperations,
			AnalyticsManager analyticsManager, Context context,
			ICampaignDao campaignDao, ITriggerDao triggerDao,
			IContentDao contentDao, ITimeframeDao timeframeDao,
			ISocialProfileDao socialProfileDao, ITagDao tagDao) {
		// Only the first call builds the instance, so the arguments of any later call are ignored
		// and the existing mechanism is returned.
		if (sInstance == null) {
			sInstance = new ContentDeliverMechanism(accountOperations,
					analyticsManager, context, campaignDao, triggerDao,
					contentDao, timeframeDao, socialProfileDao, tagDao);
		}
		return sInstance;
	}

	/**
	 * Evaluates the time based triggers for a newly detected beacon
	 *
	 * @param beaconInfo
	 *            Beacon info details holding the beacon and region that the trigger is pointing
	 *            to
	 */
	public void onBeaconDetected(BeaconInfo beaconInfo) {
		// BEACON_DETECTED_EVENT makes evaluateTriggersForBeaconEvent fetch the time based triggers
		// of each allowed campaign.
		evaluateTriggersForBeaconEvent(
				beaconInfo,
				ContentEvent.BEACON_DETECTED_EVENT);
	}

	/**
	 * Evaluates the proximity triggers for a beacon whose proximity changed
	 *
	 * @param beaconInfo
	 *            Beacon information for this proximity update
	 */
	public void onBeaconChangedProximity(BeaconInfo beaconInfo) {
		// BEACON_PROXIMITY_CHANGED_EVENT fetches the triggers whose type matches the proximity type
		// computed from this beacon info.
		evaluateTriggersForBeaconEvent(beaconInfo,
				ContentEvent.BEACON_PROXIMITY_CHANGED_EVENT);
	}

	public void onBeaconUnseen(BeaconInfo beaconInfo) {
		// BEACON_UNSEEN_EVENT does not compute a proximity type; it always fetches the triggers of
		// trigger type TYPE_EXIT.
		evaluateTriggersForBeaconEvent(beaconInfo,
				ContentEvent.BEACON_UNSEEN_EVENT);
	}

	/**
	 * Evaluates triggers for a tag entry event
	 * 
	 * @param tagId
	 */
	public void entryTriggerForTag(int tagId) {
		// TAG_ENTER_EVENT selects the entry triggers of the tag in evaluateTriggersForTagEvent.
		evaluateTriggersForTagEvent(
				ContentEvent.TAG_ENTER_EVENT, tagId);
	}

	/**
	 * Evaluates triggers for a tag exit event
	 * 
	 * @param tagId
	 */
	public void exitTriggerForTag(int tagId) {
		// TAG_EXIT_EVENT selects the exit triggers of the tag in evaluateTriggersForTagEvent.
		evaluateTriggersForTagEvent(
				ContentEvent.TAG_EXIT_EVENT, tagId);
	}

	/**
	 * Evaluates the triggers for a tag event type
	 * 
	 * @param beaconEvent TAG_ENTER_EVENT for entry, TAG_EXIT_EVENT for exit
	 * @param tagid
	 */
	public void evaluateTriggersForTagEvent(int beaconEvent, int tagid) {
		try {
			// A tag event has no beacon: the conditions and the delivery see one that carries
			// only the tag.
			BeaconInfo tagInfo = new BeaconInfo();
			tagInfo.setTagIds(new ArrayList<Integer>(Arrays.asList(tagid)));
			ArrayList<Campaign> campaignsList = campaignDao
					.fetchActiveCampaigns();
			// Iterate over each campaign in order to find the associated triggers
			for (Campaign campaign : campaignsList) {
				ArrayList<Trigger> triggersList = null;
				// Any other event code leaves the list null, so nothing is evaluated for that
				// campaign.
				if (beaconEvent == ContentEvent.TAG_ENTER_EVENT) {
					triggersList = triggerDao
							.fetchEntryTriggersForTag(tagid, campaign.id);
				} else if (beaconEvent == ContentEvent.TAG_EXIT_EVENT) {
					triggersList = triggerDao
							.fetchExitTriggersForTag(tagid, campaign.id);
				}
				if (triggersList != null) {
					for (Trigger trigger : triggersList) {
						boolean displayIfTrue = evaluateTriggerConditions(
								trigger, tagInfo);
						if (displayIfTrue) {
							displayContent(trigger, tagInfo);
						}
					}
				}
			}
		} catch (Exception ex) {
			// An exception here stops the remaining campaigns and triggers of this event; it is
			// only logged.
			Log.e("Exception", ex.getMessage(), ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Performs the evaluations on every trigger of the active campaigns that are allowed for the
	 * beacon's location, selecting the triggers by the beacon event
	 *
	 * @param beaconInfo  Beacon information to be evaluated
	 * @param beaconEvent BEACON_DETECTED_EVENT, BEACON_PROXIMITY_CHANGED_EVENT or BEACON_UNSEEN_EVENT
	 */
	public void evaluateTriggersForBeaconEvent(BeaconInfo beaconInfo,
			int beaconEvent) {
		try {
			ArrayList<Campaign> campaignsList = campaignDao
					.fetchActiveCampaigns();
			// Iterate over each campaign in order to find the associated triggers
			for (Campaign campaign : campaignsList) {
				// Campaigns are filtered by location before any trigger is fetched, so a
				// disallowed campaign's triggers are never evaluated.
				boolean allowFromLocation = evaluateCampaign(beaconInfo,
						campaign);
				if (allowFromLocation == true) {
					ArrayList<Trigger> triggersList = null;
					// Any other event code leaves the list null, so no trigger fires.
					if (beaconEvent == ContentEvent.BEACON_DETECTED_EVENT) {
						triggersList = triggerDao
								.fetchTriggersBasedOnTimeForCampaign(campaign.id);
					} else if (beaconEvent == ContentEvent.BEACON_PROXIMITY_CHANGED_EVENT) {
						int beaconTrigger = ContentUtil
								.computeProximityTriggerType(beaconInfo);
						triggersList = triggerDao.fetchTriggerByTriggerType(
								campaign.id, beaconTrigger);
					} else if (beaconEvent == ContentEvent.BEACON_UNSEEN_EVENT) {
						triggersList = triggerDao.fetchTriggerByTriggerType(
								campaign.id,
								ContentUtil.TYPE_EXIT);
					}
					if (triggersList != null) {
						for (Trigger trigger : triggersList) {
							boolean displayIfTrue = evaluateTriggerConditions(
									trigger, beaconInfo);
							if (displayIfTrue) {
								displayContent(trigger, beaconInfo);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("Exception", ex.getMessage(), ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Evaluate if it is possible to send the campaign from the beacon's location
	 *
	 * @param beaconInfo
	 * @param campaign
	 * @return true when the campaign has no location restriction or includes the beacon's location
	 */
	public boolean evaluateCampaign(BeaconInfo beaconInfo, Campaign campaign) {
		// A null campaign or null beacon info yields false. A null or empty location list allows
		// every location.
		boolean allowFromLocation = false;
		if (campaign != null && beaconInfo != null) {
			if (campaign.locationIds != null) {
				if (campaign.locationIds.size() > 0) {
					// A beacon without a positive location id can never match a campaign that
					// lists locations.
					if (beaconInfo.getLocationId() > 0) {
						for (int locationId : campaign.locationIds) {
							if (locationId == beaconInfo.getLocationId()) {
								allowFromLocation = true;
							}
						}
					}
				} else {
					allowFromLocation = true;
				}
			} else {
				allowFromLocation = true;
			}
		}
		return allowFromLocation;
	}

	/**
	 * Evaluate that trigger conditions are valid to send the campaign
	 *
	 * @param trigger
	 * @param beaconInfo
	 * @return true only if every available condition evaluates to true
	 */
	public boolean evaluateTriggerConditions(Trigger trigger,
			BeaconInfo beaconInfo) {
		boolean displayIfTrue = false;
		if (trigger != null) {
			try {
				TriggerConditionFactory factoryTrigger =
						new TriggerConditionFactory(
								trigger,
								beaconInfo,
								contentDao,
								analyticsManager,
								timeframeDao,
								socialProfileDao,
								tagDao,
								context);
				ArrayList<TriggerCondition> triggerConditions =
						new ArrayList<TriggerCondition>();
				// Conditions are evaluated in the order added. Evaluation stops at the first false
				// one, so the later ones are not evaluated.
				triggerConditions
						.add(factoryTrigger
								.getTriggerCondition(TriggerConditionFactory.COUPON_DELIVERED_CONDITION));
				triggerConditions
						.add(factoryTrigger
								.getTriggerCondition(TriggerConditionFactory.TAG_CONDITION));
				triggerConditions
						.add(factoryTrigger
								.getTriggerCondition(TriggerConditionFactory.TIMEFRAME_CONDITION));
				triggerConditions
						.add(factoryTrigger
								.getTriggerCondition(TriggerConditionFactory.SOCIAL_PROFILE_CONDITION));
				triggerConditions
						.add(factoryTrigger
								.getTriggerCondition(TriggerConditionFactory.TAG_FILTERS_CONDITION));
				triggerConditions
						.add(factoryTrigger
								.getTriggerCondition(TriggerConditionFactory.TRIGGER_ACTION_CONDITION));
				// Starts as true and null conditions are skipped, so a trigger whose conditions
				// are all null is displayed.
				displayIfTrue = true;
				for (Iterator<TriggerCondition> iterator = triggerConditions
						.iterator(); iterator.hasNext(); ) {
					TriggerCondition condition = iterator
							.next();
					if (condition != null) {
						boolean localDisplay = condition.evaluate();
						if (displayIfTrue && localDisplay) {
							displayIfTrue = true;
						} else {
							displayIfTrue = false;
						}
						if (displayIfTrue == false) {
							break;
						}
					}
				}
			} catch (Exception ex) {
				Log.e("Exception", ex.getMessage(), ex);
				// A failure while building or evaluating the conditions means the content is not
				// displayed.
				displayIfTrue = false;
				ex.printStackTrace();
			}
		}
		return displayIfTrue;
	}

	/**
	 * Broadcast and display the triggered content
	 *
	 * @param trigger
	 * @param beaconInfo
	 */
	private void displayContent(Trigger trigger, BeaconInfo beaconInfo) {
		try {
			// let's perform the possible delivery
			Coupon toSend = contentDao.fetchContent(trigger.getCouponId());
			// One timestamp is used for both the stored and the broadcast delivery date, so the
			// two always agree.
			Date deliveredDate = new Date();
			if (toSend != null) {
				Log.d("DelCo", "Content manager beacon info Deliv true beacon "
						+ "uuid "
						+ beaconInfo.getUuid() + " major "
						+ beaconInfo.getMajor() + " minor "
						+ beaconInfo.getMinor() + " beaconId "
						+ beaconInfo.getId(), context);
				// This can be null when the expiry computation failed; it is still stored and
				// converted.
				Date expireDate = getExpiresDateForTrigger(trigger);
				// The delivery is persisted before the listener is notified and the broadcast is
				// sent.
				contentDao.updateContentData(toSend.couponId, true,
						beaconInfo.getUuid(), beaconInfo.getMajor(),
						beaconInfo.getMinor(), deliveredDate.getTime(),
						beaconInfo.getId(), expireDate);
				toSend.beaconId = beaconInfo.getId();
				toSend.beaconMajor = beaconInfo.getMajor();
				toSend.beaconMinor = beaconInfo.getMinor();
				toSend.beaconUuid = beaconInfo.getUuid();
				toSend.deliveryDate = deliveredDate.getTime();
				String expireDateString = Utilities
						.convertDateToString(expireDate);
				toSend.expires = expireDateString;
				// Without a listener the content is still broadcast, but no "sent" event reaches
				// ContentManager.
				if (contentDeliverListener != null) {
					contentDeliverListener.onContentDelivered(toSend, trigger, beaconInfo);
				}
				broadcastContents(toSend, beaconInfo.getIBeacon());
			} else {
				Log.e("Content", "No coupon has to be sent", context);
			}
		} catch (Exception ex) {
			Log.e("Exception", ex.getMessage(), ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Add content deliver listener
	 * 
	 * @param contentDeliverListener
	 *            Listener to add to the mechanism
	 */
	public void addContentDeliverListener(
			ContentDeliverListener contentDeliverListener) {
		// Holds a single listener; each call replaces the previous one.
		this.contentDeliverListener = contentDeliverListener;
	}

	/**
	 * Broadcast that a coupon is available for display
	 * 
	 * @param coupon
	 */
	private void broadcastContents(Coupon coupon, IBeacon beacon) {
		// The action is the package name plus ".content", shared with ContentManager. Receivers
		// tell the two apart by "tags_type".
		Intent couponsIntent = new Intent(context.getPackageName() + ".content");
		Log.v("Content", "Broadcast content package to "
				+ context.getPackageName() + ".content", context);
		couponsIntent.putExtra("tags_type", "coupon_type");
		// Coupon must be Parcelable; otherwise the cast throws, and displayContent catches and
		// logs the exception.
		couponsIntent.putExtra("extra_coupon", (Parcelable) coupon);
		couponsIntent.putExtra("extra_beacon", beacon);
		context.sendBroadcast(couponsIntent);
	}

	/**
	 * Generates the expires date for the trigger selected: the earliest upcoming end of its
	 * timeframes, otherwise the campaign end time, falling back to the next midnight
	 * 
	 * @param trigger
	 * @return the expires date, or null if the trigger is null or the computation failed
	 */
	public Date getExpiresDateForTrigger(Trigger trigger) {
		if (trigger != null) {
			try {
				// let's obtain midnight date
				Calendar tomorrowCalendar = Calendar.getInstance();
				tomorrowCalendar.setTime(new Date());
				// The Calendar is lenient, so day of year plus one rolls over the year end; the
				// last day of a year becomes the first day of the next.
				tomorrowCalendar.set(Calendar.DAY_OF_YEAR,
						tomorrowCalendar.get(Calendar.DAY_OF_YEAR) + 1);
				tomorrowCalendar.set(Calendar.HOUR_OF_DAY, 0);
				tomorrowCalendar.set(Calendar.MINUTE, 0);
				tomorrowCalendar.set(Calendar.SECOND, 0);
				tomorrowCalendar.set(Calendar.MILLISECOND, 0);
				// This is the start of the next day in the default time zone, e.g. 00:00 tomorrow
				// when it is now 15:20.
				Date midnightDate = tomorrowCalendar.getTime();
				Date currentDate = new Date();
				Date expireDate = null;
				if (trigger.getTimeframeIds() != null
						&& trigger.getTimeframeIds().size() > 0) {
					// Keeps the earliest end time that is still in the future. Missing timeframes,
					// unparseable times and times already passed are skipped. At 12:00, ends of
					// 10:00, 18:00 and 22:00 give 18:00.
					for (int timeframeId : trigger.getTimeframeIds()) {
						Timeframe timeframe = timeframeDao
								.fetchTimeframeById(timeframeId);
						if (timeframe != null) {
							Date endTime = Utilities
									.convertStringTimeToDate(timeframe.endTime);
							if (endTime != null) {
								if (expireDate == null) {
									if (endTime.compareTo(currentDate) > 0) {
										expireDate = endTime;
									}
								} else if (endTime.compareTo(currentDate) > 0
										&& endTime.compareTo(expireDate) < 0) {
									expireDate = endTime;
								}
							}
						}
					}
					// When every timeframe has already ended or none could be read, the content
					// expires at the next midnight.
					if (expireDate == null) {
						expireDate = midnightDate;
					}
				} else {
					// Without timeframes the campaign end time is used as is; it is not compared
					// to the current time.
					Campaign campaignToEval = campaignDao
							.fetchCampaignById(trigger.getCampaignId());
					if (campaignToEval != null) {
						expireDate = Utilities
								.convertStringDateAsDate(campaignToEval.end_time);
					}
					if (expireDate == null) {
						expireDate = midnightDate;
					}
				}
				return expireDate;
			} catch (Exception ex) {
				Log.e("Exception", ex.getMessage(), ex);
			}
		}
		// Reached for a null trigger or when the computation threw.
		return null;
	}
}
