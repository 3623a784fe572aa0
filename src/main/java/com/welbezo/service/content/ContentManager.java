package com.welbezo.service.content;

import android.content.Intent;

import com.google.gson.Gson;
import com.welbezo.db.dao.RealmBeaconDao;
import com.welbezo.db.dao.RealmContentDao;
import com.welbezo.db.dao.RealmTagDao;
import com.welbezo.db.dao.RealmTriggerDao;
import com.welbezo.db.dao.interfaces.IBeaconDao;
import com.welbezo.db.dao.interfaces.IContentDao;
import com.welbezo.db.dao.interfaces.IContentMetricsDao;
import com.welbezo.db.dao.interfaces.ITagDao;
import com.welbezo.db.dao.interfaces.ITriggerDao;
import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.rest.model.analytics.CouponMetrics;
import com.welbezo.rest.model.content.Campaign;
import com.welbezo.rest.model.content.Coupon;
import com.welbezo.rest.model.content.Tag;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.SyviBex;
import com.welbezo.service.account.AccountOperations;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.content.events.ContentDeliverListener;
import com.welbezo.service.content.rest.ContentRest;
import com.welbezo.service.content.util.ContentUtil;
import com.welbezo.service.logging.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * Manages the delivered contents, the tag filter, the triggers of deleted
 * campaigns and the content metrics sent to the CMS.
 */
public class ContentManager implements ContentDeliverListener {

	/**
	 * Constant defining tag used for Logging
	 */
	private static final String TAG = "ContentManager";
	/**
	 * Instance of Content manager using Singleton Design Pattern
	 */
	private static ContentManager sInstance;
	/**
	 * Operations performed on the service itself
	 */
	private SyviBex mOnyxService;
	/**
	 * Account operations to be used
	 */
	private AccountOperations mAccountOperations;
	/**
	 * Rest operations on Content Metrics
	 */
	private ContentRest contentRest;
	/**
	 * Api manager
	 */
	private WelbeZoApiManager mWelbeZoApiManager;
	/**
	 * Tag Data Access Object
	 */
	private ITagDao tagDao;
	/**
	 * Content Data Access Object
	 */
	private IContentDao contentDao;
	/**
	 * Beacon Data Access Object
	 */
	private IBeaconDao beaconDao;
	/**
	 * Trigger Data Access Object
	 */
	private ITriggerDao triggerDao;
	/**
	 * Content Metrics Data Access Object
	 */
	private IContentMetricsDao contentMetricsDao;

	private AnalyticsManager mAnalyticsManager;
	private Gson gson = new Gson();

	/**
	 * @param onyxService
	 *            Onyx service
	 * @param welbeZoApiManager
	 *            {@link com.welbezo.rest.WelbeZoApiManager} Api manager
	 */
	private ContentManager(SyviBex onyxService,
			WelbeZoApiManager welbeZoApiManager, ContentRest contentRest,
			IContentMetricsDao contentMetricsDao) {
		// Building the manager uploads every locally stored content metric to the CMS as a side
		// effect.
		mOnyxService = onyxService;
		mWelbeZoApiManager = welbeZoApiManager;
		// instances for the database access
		tagDao = new RealmTagDao(onyxService);
		triggerDao = new RealmTriggerDao(onyxService);
		contentDao = new RealmContentDao(onyxService);
		beaconDao = new RealmBeaconDao(onyxService);
		this.contentMetricsDao = contentMetricsDao;
		// rest access
		this.contentRest = contentRest;
		// save the data from the existing db
		ArrayList<CouponMetrics> couponMetricsList = contentMetricsDao
				.fetchAllContentMetrics();
		contentRest.saveLocalContentMetricsInCMS(couponMetricsList);
	}

	/**
	 * @param onyxService
	 *            {@link com.welbezo.service.SyviBex} to be used
	 * @param welbeZoApiManager
	 *            {@link com.welbezo.rest.WelbeZoApiManager} Api manager
	 * @return the single instance of the content manager
	 */
	public static ContentManager getInstance(SyviBex onyxService,
			WelbeZoApiManager welbeZoApiManager, ContentRest contentRest,
			IContentMetricsDao contentMetricsDao) {
		// Only the first call's arguments are used. Later calls return the existing manager, and
		// the account and analytics managers are set separately.
		if (sInstance == null) {
			sInstance = new ContentManager(onyxService, welbeZoApiManager,
					contentRest, contentMetricsDao);
		}
		return sInstance;
	}

	/**
	 * Sets the account manager
	 * 
	 * @param mAccountOperations
	 *            {@link AccountOperations}
	 */
	public void setAccountManager(AccountOperations mAccountOperations) {
		this.mAccountOperations = mAccountOperations;
	}

	/**
	 * Sets the analytics manager
	 * 
	 * @param mAnalyticsManager
	 *            {@link AnalyticsManager}
	 */
	public void setAnalyticsManager(AnalyticsManager mAnalyticsManager) {
		this.mAnalyticsManager = mAnalyticsManager;
	}

	/**
	 * Stores the tags selected by the user in the database
	 * 
	 * @param tagsList
	 *            Tag lists selected by the user
	 */
	public void setTagsFilter(ArrayList<Tag> tagsList) {
		tagDao.updateTagFilterList(tagsList);
	}

	/**
	 * Delete the triggers related to the given campaigns
	 * 
	 * @param localCampaigns
	 *            Campaigns whose triggers are deleted
	 */
	public void deleteTriggersOfDeletedCampaigns(
			ArrayList<Campaign> localCampaigns) {
		triggerDao.deleteTriggersByCampaignList(localCampaigns);
	}

	/**
	 * Marks the content as not delivered and schedules its next delivery
	 * after the beacon's delay
	 * 
	 * @param contentId
	 *            Identifier of the content
	 * @param beaconId
	 */
	public void deleteContents(long contentId, int beaconId) {
		// The beacon may not be found; computeNextDeliveryDate then falls back to a 60 second
		// delay.
		WelbeZo beacon = beaconDao.fetchBeaconById(beaconId);
		// Clearing the flag makes the content deliverable again, but not before the next delivery
		// date stored below.
		contentDao.updateContentDeliveredFlag(contentId, false);
		Date triggeredDate = computeNextDeliveryDate(beacon);
		contentDao.updateContentDeliveryDate(contentId, triggeredDate);
	}

	/**
	 * Compute the next delivery date of the content
	 * 
	 * @param deliveredBeacon
	 * @return now plus the beacon's delay in seconds
	 */
	private Date computeNextDeliveryDate(WelbeZo deliveredBeacon) {
		Date current = new Date();
		long currentTime = current.getTime();
		int beaconDelay = ContentUtil.DEFAULT_COUPON_DELIVERY_INTERVAL;
		if (deliveredBeacon != null) {
			beaconDelay = deliveredBeacon.delay;
		}
		// The 1000L multiplier forces long arithmetic, so a large delay cannot overflow int. A
		// delay of 60 gives now plus 60000 ms. The delay is not clamped, so zero or a negative
		// value gives now or earlier.
		return new Date(currentTime + (beaconDelay * 1000L));
	}

	/**
	 * Retrieve all delivered coupons
	 * 
	 * @return the delivered coupons
	 */
	public ArrayList<Coupon> getDeliveredCoupons() {
		return contentDao.fetchDeliveredCoupons();
	}

	/**
	 * Broadcast the delivered coupons
	 * 
	 * @param coupons
	 *            Coupons to be displayed
	 */
	public void broadcastDeliveredCoupons(ArrayList<Coupon> coupons) {
		// Uses the same action as the single coupon broadcast; "coupons_delivered_type" and the
		// "extra_coupons" list distinguish it.
		Intent couponsIntent = new Intent(mOnyxService.getPackageName()
				+ ".content");
		couponsIntent.putExtra("tags_type",
				"coupons_delivered_type");
		couponsIntent.putParcelableArrayListExtra("extra_coupons",
				coupons);
		mOnyxService.sendBroadcast(couponsIntent);
	}

	/**
	 * Process the content event and generates the request to the CMS based on
	 * the coupon
	 *
	 * @param couponId   Coupon id used for sending the data
	 * @param contentEvent Content event element used for the interaction delivery
	 * @param beaconInfo
	 */
	public void processContentEvent(long couponId, String contentEvent,
			int triggerId, BeaconInfo beaconInfo) {
		try {
			Log.d("StoreMetrics", "Coupon event trigger id is " + triggerId,
					mOnyxService);
			// An unrecognised event string keeps the default "sent". A null string makes the
			// switch throw, so no metric is saved.
			String contentEventType = "sent";
			switch (contentEvent) {
			case "coupon_event_type_sent":
				contentEventType = "sent";
				break;
			case "coupon_event_type_opened":
				contentEventType = "opened";
				break;
			case "coupon_event_type_tapped":
				contentEventType = "tapped";
				break;
			}
			CouponMetrics couponMetrics = null;
			// With a beacon, the metric carries major, minor, the lowercased proximity UUID and
			// the location. This path needs a non-null region. Without a beacon, only the location
			// id is attached, and with no beacon info (no beacon nearby) not even that.
			if (beaconInfo != null && beaconInfo.getIBeacon() != null) {
				Log.d("StoreMetrics",
						"Beacon is not null", mOnyxService);
				couponMetrics = new CouponMetrics(couponId, contentEventType,
						beaconInfo.getIBeacon().getMajor(), beaconInfo
								.getIBeacon().getMinor(), beaconInfo
								.getRegion().getProximityUuid().toLowerCase(),
						beaconInfo.getLocationId());
				couponMetrics.setTriggerid(triggerId);
				Log.v("Content", "ContentManager process, event "
						+ contentEventType + " | for beacon "
						+ beaconInfo.getIBeacon().getMajor() + "/"
						+ beaconInfo.getIBeacon().getMinor() + " from region "
						+ beaconInfo.getRegion().getUniqueId(), mOnyxService);
			} else {
				couponMetrics = new CouponMetrics(couponId, contentEventType);
				couponMetrics.setTriggerid(triggerId);
				if (beaconInfo != null)
					couponMetrics.setLocationId(beaconInfo.getLocationId());
				Log.v("Content", "ContentManager process, event "
						+ contentEventType, mOnyxService);
			}
			contentRest.saveContentMetricsInCMS(couponMetrics);
		} catch (Exception ex) {
			// Any failure while building or sending drops this metric; it is only logged.
			Log.e("Exception", ex.getMessage(), ex);
			ex.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welbezo.service.content.events.ContentDeliverListener#onContentDelivered
	 * (com.welbezo.rest.model.content.Coupon,
	 * com.welbezo.rest.model.content.Trigger,
	 * com.welbezo.model.content.BeaconInfo)
	 */
	@Override
	public void onContentDelivered(Coupon content, Trigger trigger,
			BeaconInfo beaconInfo) {
		// Every delivery is reported as a "sent" event tagged with the id of the trigger that
		// fired it.
		int triggerId = trigger.getId();
		processContentEvent(content.couponId,
				"coupon_event_type_sent", triggerId, beaconInfo);
	}

	/**
	 * Save the locally stored content metrics into the CMS
	 */
	public void saveLocalContentMetricsInCMS() {
		// Uploads every stored metric, the same step the constructor performs.
		ArrayList<CouponMetrics> couponMetricsList = contentMetricsDao
				.fetchAllContentMetrics();
		contentRest.saveLocalContentMetricsInCMS(couponMetricsList);
	}
}
