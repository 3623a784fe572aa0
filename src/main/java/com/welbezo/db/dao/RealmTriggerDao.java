package com.welbezo.db.dao;

import android.content.Context;

import com.welbezo.db.dao.interfaces.ITriggerDao;
import com.welbezo.db.model.RTrigger;
import com.welbezo.model.mapper.TriggerMapper;
import com.welbezo.rest.model.content.Campaign;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.content.util.ContentUtil;
import com.welbezo.service.logging.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Each method opens its own Realm from realmConfiguration and closes it before a normal return.
 * The realm field only holds that instance for the length of one call.
 */
public class RealmTriggerDao extends GenericDao implements ITriggerDao {

	/**
	 * Instance of {@link Realm}
	 */
	private Realm realm;
	/**
	 * Instance of {@link RealmContentDao}
	 */
	private RealmContentDao contentDao;

	/**
	 * Constructor
	 * @param context - context of the application
	 */
	public RealmTriggerDao(Context context) {
		super(context);
		// Used after a campaign's triggers are committed, to delete the coupons collected during
		// the delete.
		contentDao = new RealmContentDao(context);
	}

	/**
	 * Method to delete list of triggers by a list of campaigns
	 * @param campaigns - list of campaigns
	 */
	@Override
	public void deleteTriggersByCampaignList(ArrayList<Campaign> campaigns) {
		// Each campaign runs in its own transaction, so a failure on one campaign leaves earlier
		// campaigns already deleted.
		for(Campaign campaign : campaigns) {
			deleteTriggersByCampaign(campaign);
		}
	}

	/**
	 * Method to delete all triggers for a campaign
	 * @param campaign - campaign
	 */
	@Override
	public void deleteTriggersByCampaign(Campaign campaign) {
		realm = Realm.getInstance(realmConfiguration);
		try {
			ArrayList<Long> couponIds = new ArrayList<>();
			realm.beginTransaction();
			RealmResults<RTrigger> deletedTriggers = realm.where(RTrigger.class)
					.equalTo("campaignId", campaign.id).findAll();
			// Walked from the end, as the live results drop each trigger deleted here.
			for(int i=deletedTriggers.size()-1; i>=0; i--) {
				RTrigger trigger = deletedTriggers.get(i);
				// This query runs inside the transaction before this trigger is deleted, so it
				// sees earlier deletions in this loop. A count of 1 means this trigger is the last
				// one holding the coupon. Example: two triggers share coupon 5 and get checked in
				// turn. The first sees 2 and is deleted; the second sees 1 and coupon 5 is
				// collected.
				RealmResults<RTrigger> triggersWithSameCoupon = realm.where(RTrigger.class)
						.equalTo("couponId", trigger.getCouponId()).findAll();
				if(triggersWithSameCoupon.size() == 1) {
					couponIds.add(trigger.getCouponId());
				}
				trigger.deleteFromRealm();
			}
			// Content is deleted only after the trigger deletions commit, so a failure inside the
			// loop deletes no content.
			realm.commitTransaction();
			for (Long couponId : couponIds) {
				contentDao.deleteContentById(couponId);
			}
		} catch (Exception e) {
			// A failure before commit rolls back the transaction, leaving every trigger of this
			// campaign in place.
			Log.e("Exception", e.getMessage(), e);
			if (realm.isInTransaction()) {
				realm.cancelTransaction();
			}
		} finally {
			if (realm != null) {
				realm.close();
			}
		}
	}

	/**
	 * Method to fetch triggers based on time for a particular campaign
	 * @param campaignId - campaign id
	 * @return {@link ArrayList<Trigger>}
	 */
	@Override
	public ArrayList<Trigger> fetchTriggersBasedOnTimeForCampaign(int campaignId) {
		ArrayList<Trigger> triggers;
		realm = Realm.getInstance(realmConfiguration);
		RealmResults<RTrigger> rTriggers = realm.where(RTrigger.class).beginGroup()
						.equalTo("campaignId", campaignId).equalTo("triggerEntity", ContentUtil.ENTITY_BEACON)
						.beginGroup().equalTo("triggerType", ContentUtil.TYPE_DWELL_TIME_FAR).or()
						.equalTo("triggerType", ContentUtil.TYPE_DWELL_TIME_NEAR).or()
						.equalTo("triggerType", ContentUtil.TYPE_DWELL_TIME_IMMEDIATE).or()
						.equalTo("triggerType", ContentUtil.TYPE_DWELL_TIME).or()
						.equalTo("triggerType", ContentUtil.TYPE_ENTRY)
						.endGroup().
						endGroup().or().beginGroup().equalTo("campaignId", campaignId).equalTo("triggerEntity", ContentUtil.ENTITY_TAG)
						.equalTo("triggerType", ContentUtil.TYPE_DWELL_TIME)
						.endGroup().findAll();
		// Results are mapped to plain Trigger objects before close, because RealmResults cannot be
		// read once their Realm is closed.
		triggers = TriggerMapper.transform(rTriggers);
		if (realm != null) {
			realm.close();
		}
		return triggers;
	}

	/**
	 * Method to fetch triggers by trigger type
	 * @param campaignId - campaign id
	 * @param triggerType - trigger type
	 * @return {@link ArrayList<Trigger>}
	 */
	@Override
	public ArrayList<Trigger> fetchTriggerByTriggerType(int campaignId, int triggerType) {
		ArrayList<Trigger> triggers;
		realm = Realm.getInstance(realmConfiguration);
		// Only beacon triggers match, whatever triggerType is passed.
		RealmResults<RTrigger> rTriggers = realm.where(RTrigger.class).equalTo("campaignId", campaignId)
				.equalTo("triggerEntity", ContentUtil.ENTITY_BEACON).equalTo("triggerType", triggerType).findAll();
		triggers = TriggerMapper.transform(rTriggers);
		if (realm != null) {
			realm.close();
		}
		return triggers;
	}

	/**
	 * Method to fetch beacon entry triggers for a tag
	 * @param tagId - tag id
	 * @param campaignId - campaign id
	 * @return {@link ArrayList<Trigger>}
	 */
	@Override
	public ArrayList<Trigger> fetchEntryTriggersForTag(int tagId, int campaignId) {
		ArrayList<Trigger> triggers;
		realm = Realm.getInstance(realmConfiguration);
		// Matches tag entry triggers whose tagId equals the given tag or is 0. A trigger stored with
		// tagId 0 is therefore returned for every tag.
		RealmResults<RTrigger> rTriggers = realm.where(RTrigger.class).
										  equalTo("triggerEntity", ContentUtil.ENTITY_TAG)
										  .equalTo("campaignId", campaignId).beginGroup()
										  .equalTo("triggerType", ContentUtil.TYPE_ENTRY).
										   beginGroup().
										   equalTo("tagId",tagId).or()
										   .equalTo("tagId",0).
										   endGroup()
						                  .
										  endGroup().findAll();
		triggers = TriggerMapper.transform(rTriggers);
		if (realm != null) {
			realm.close();
		}
		return triggers;
	}

	/**
	 * Method to fetch beacon exit triggers for a tag
	 * @param tagId - tag id
	 * @param campaignId - campaign id
	 * @return {@link ArrayList<Trigger>}
	 */
	@Override
	public ArrayList<Trigger> fetchExitTriggersForTag(int tagId, int campaignId) {
		ArrayList<Trigger> triggers;
		realm = Realm.getInstance(realmConfiguration);
		// Same tag rule as entry triggers, but for exit triggers.
		RealmResults<RTrigger> rTriggers = realm.where(RTrigger.class).equalTo("triggerEntity", ContentUtil.ENTITY_TAG)
				.equalTo("campaignId",campaignId).beginGroup()
				.equalTo("triggerType", ContentUtil.TYPE_EXIT).
						beginGroup().equalTo("tagId",tagId).or()
						.equalTo("tagId", 0).
						endGroup()
				.
						endGroup().findAll();
		triggers = TriggerMapper.transform(rTriggers);
		if (realm != null) {
			realm.close();
		}
		return triggers;
	}

	/**
	 * Method to create or update a trigger
	 * @param trigger - trigger to create or update
	 */
	@Override
	public void createOrUpdateTrigger(Trigger trigger) {
		// Cleared first so that, if getInstance fails, finally does not close a Realm left in the
		// field by an earlier call.
		realm = null;
		try {
			realm = Realm.getInstance(realmConfiguration);
			realm.beginTransaction();

			// "created" and "updated" upsert the row, and "deleted" removes it by id. Any other
			// state commits an empty transaction.
			if (trigger.state.equals("created")
					|| trigger.state.equals("updated")) {
				realm.copyToRealmOrUpdate(new RTrigger(trigger));
			} else if (trigger.state.equals("deleted")) {
				// fetch trigger from db
				RTrigger triggerToDelete = realm.where(RTrigger.class)
						.equalTo("id", trigger.getId()).findFirst();

				// Deleting an id that is not stored changes nothing.
				if (triggerToDelete != null) {
					// delete trigger
					triggerToDelete.deleteFromRealm();
				}
			}

			realm.commitTransaction();
		} catch (Exception e) {
			Log.e("Exception", e.getMessage(), e);
			if (realm != null && realm.isInTransaction()) {
				realm.cancelTransaction();
			}
		} finally {
			if (realm != null) {
				realm.close();
			}
		}
	}

	/**
	 * Method to create or update a list of triggers
	 * @param triggers - triggers to insert
	 */
	@Override
	public void createOrUpdateTriggers(ArrayList<Trigger> triggers) {
		// Each trigger gets its own transaction, so one failure is logged and the rest are still
		// applied. For repeated ids, the later entry in the list wins.
		for (Trigger trigger : triggers) {
			createOrUpdateTrigger(trigger);
		}
	}
}
