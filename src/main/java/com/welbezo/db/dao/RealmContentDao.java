/*
 * Stores coupon content as RCoupon rows keyed by id and updates their delivery state, beacon
 * details and dates. Update methods look the row up by id inside a transaction and do nothing when
 * it is missing; reads map rows to Coupon objects before the instance closes.
 * updateOrCreateContent applies a server state per coupon, and deleteAllData empties eight tables
 * in one transaction.
 */
package com.welbezo.db.dao;

import android.content.Context;

import com.welbezo.db.dao.interfaces.IContentDao;
import com.welbezo.db.model.RBeacon;
import com.welbezo.db.model.RCampaign;
import com.welbezo.db.model.RCoupon;
import com.welbezo.db.model.RIBeaconUUID;
import com.welbezo.db.model.RLocation;
import com.welbezo.db.model.RTag;
import com.welbezo.db.model.RTimeframe;
import com.welbezo.db.model.RTrigger;
import com.welbezo.model.mapper.ContentMapper;
import com.welbezo.rest.model.content.Coupon;
import com.welbezo.service.logging.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;

public class RealmContentDao extends GenericDao implements IContentDao {

    /**
     * Each method assigns this on entry; nothing is kept between calls.
     */
    private Realm realm;

    public RealmContentDao(Context context) {
        super(context);
    }

    @Override
    public void deleteContentById(long contentId) {
        // Opened outside the try, unlike updateOrCreateContent, so a failure in getInstance
        // reaches the caller instead of being logged.
        realm = Realm.getInstance(realmConfiguration);
        try {
            realm.beginTransaction();
            // Rows are matched on the long id; an unknown id commits an empty transaction.
            RCoupon rCoupon = realm.where(RCoupon.class).equalTo("id", contentId).findFirst();
            if (rCoupon != null) {
                rCoupon.deleteFromRealm();
            }
            realm.commitTransaction();
        } catch (Exception error) {
            Log.e("Exception", error.getMessage(), error);
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void updateContentDeliveryDate(long contentId, Date nextDeliveryDate) {

        // Same shape as deleteContentById: the lookup and write share one transaction that is
        // cancelled on any exception.
        realm = Realm.getInstance(realmConfiguration);
        try {
            realm.beginTransaction();
            RCoupon coupon = realm.where(RCoupon.class).equalTo("id", contentId).findFirst();
            if (coupon != null) {
                coupon.setNextDeliveryDate(nextDeliveryDate);
            }
            realm.commitTransaction();
        } catch (Exception error) {
            Log.e("Exception", error.getMessage(), error);
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void updateContentDeliveredFlag(long contentId, boolean delivered) {
        realm = Realm.getInstance(realmConfiguration);
        try {
            realm.beginTransaction();
            RCoupon coupon = realm.where(RCoupon.class).equalTo("id", contentId).findFirst();
            if (coupon != null) {
                coupon.setDelivered(delivered);
            }
            realm.commitTransaction();
        } catch (Exception error) {
            Log.e("Exception", error.getMessage(), error);
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public Coupon fetchContent(long couponId) {

        realm = Realm.getInstance(realmConfiguration);

        // The Coupon constructor receives the query result as is, including null when no row has
        // this id.
        RCoupon rCoupon = realm.where(RCoupon.class).equalTo("id", couponId).findFirst();
        Coupon coupon = new Coupon(rCoupon);

        if (realm != null) {
            realm.close();
        }

        return coupon;
    }

    @Override
    public ArrayList<Coupon> fetchDeliveredCoupons() {
        realm = Realm.getInstance(realmConfiguration);

        // Only rows whose delivered flag is true are selected, and ContentMapper converts them
        // before the close below.
        RealmResults<RCoupon> results = realm.where(RCoupon.class).equalTo("delivered", true).findAll();
        ArrayList<Coupon> coupons = ContentMapper.convertRealmResultToArrayList(results);

        if (realm != null) {
            realm.close();
        }

        return coupons;
    }

    @Override
    public void updateContentData(long contentId, boolean delivered, String uuid, int major, int minor, long deliveryDate, int beaconId, Date expiresDate) {
        realm = Realm.getInstance(realmConfiguration);
        try {
            realm.beginTransaction();
            // All seven fields are written in one transaction, so a failure part-way leaves none
            // of them changed; deliveryDate is taken as a long while expiresDate is a Date.
            RCoupon rCoupon = realm.where(RCoupon.class).equalTo("id", contentId).findFirst();
            if (rCoupon != null) {
                rCoupon.setDelivered(delivered);
                rCoupon.setBeaconUuid(uuid);
                rCoupon.setBeaconMajor(major);
                rCoupon.setBeaconMinor(minor);
                rCoupon.setDeliveryDate(deliveryDate);
                rCoupon.setBeaconId(beaconId);
                rCoupon.setExpires(expiresDate);
            }
            realm.commitTransaction();
        } catch (Exception error) {
            Log.e("Exception", error.getMessage(), error);
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void updateExpiresDate(long contentId, Date expiresDate) {

        realm = Realm.getInstance(realmConfiguration);
        // The row is read before any transaction opens, and a transaction starts only when the row
        // exists. An exception from the setter is logged and the transaction is still committed.
        RCoupon rContent = realm.where(RCoupon.class).equalTo("id", contentId).findFirst();
        if (rContent != null) {
            realm.beginTransaction();
            try {
                rContent.setExpires(expiresDate);
            } catch (Exception error) {
                Log.e("Exception", error.getMessage(), error);
            }
            realm.commitTransaction();
        }
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    public void updateOrCreateContent(Coupon content) {
        realm = null;
        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();
            // created and updated upsert an RCoupon built from the content; deleted removes the
            // row whose id equals content.couponId; any other state commits nothing.
            if (content.state.equals("created") || content.state.equals("updated")) {
                RCoupon rCoupon = new RCoupon(content);
                realm.copyToRealmOrUpdate(rCoupon);
            } else if (content.state.equals("deleted")) {
                RCoupon couponToDelete = realm.where(RCoupon.class).equalTo("id", content.couponId).findFirst();
                if (couponToDelete != null) {
                    couponToDelete.deleteFromRealm();
                }
            }
            realm.commitTransaction();
        } catch (Exception error) {
            Log.e("Exception", error.getMessage(), error);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void updateOrCreateContentList(ArrayList<Coupon> contents) {
        // Each coupon runs in its own transaction, so one failure does not undo the others. There
        // is no null check, so a null list throws NullPointerException here.
        for (Coupon content : contents) {
            updateOrCreateContent(content);
        }
    }

    @Override
    public void deleteAllData() {

        realm = null;
        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();

            // All eight result sets are queried before any delete, and every delete shares one
            // transaction, so a failure cancels them all and the tables stay as they were.
            // RCouponMetrics is not among them, so stored metrics remain.
            RealmResults<RIBeaconUUID> rUuids = realm.where(RIBeaconUUID.class).findAll();
            RealmResults<RTag> rTags = realm.where(RTag.class).findAll();
            RealmResults<RBeacon> rBeacons = realm.where(RBeacon.class).findAll();
            RealmResults<RCampaign> rCampaigns = realm.where(RCampaign.class).findAll();
            RealmResults<RCoupon> rCoupons = realm.where(RCoupon.class).findAll();
            RealmResults<RTrigger> rTriggers = realm.where(RTrigger.class).findAll();
            RealmResults<RLocation> rLocations = realm.where(RLocation.class).findAll();
            RealmResults<RTimeframe> rTimeframes = realm.where(RTimeframe.class).findAll();

            rUuids.deleteAllFromRealm();
            rTags.deleteAllFromRealm();
            rBeacons.deleteAllFromRealm();
            rCampaigns.deleteAllFromRealm();
            rCoupons.deleteAllFromRealm();
            rTriggers.deleteAllFromRealm();
            rLocations.deleteAllFromRealm();
            rTimeframes.deleteAllFromRealm();

            realm.commitTransaction();

        } catch (Exception error) {
            Log.e("Exception", error.getMessage(), error);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

    }
}
