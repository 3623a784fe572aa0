/*
 * Stores coupon metrics as RCouponMetrics rows. addContentMetrics upserts one record,
 * fetchAllContentMetrics maps every stored row to CouponMetrics while the instance is open, and
 * deleteContentMetrics removes one row by id, rebuilding that id from the record's fields when it
 * carries the "no_id" marker. Each write runs in its own transaction that is logged and cancelled
 * on any exception.
 */
package com.welbezo.db.dao;

import android.content.Context;

import com.welbezo.db.dao.interfaces.IContentMetricsDao;
import com.welbezo.db.model.RCouponMetrics;
import com.welbezo.model.mapper.ContentMetricsMapper;
import com.welbezo.rest.model.analytics.CouponMetrics;
import com.welbezo.service.logging.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class RealmContentMetricsDao extends GenericDao implements IContentMetricsDao {

    /**
     * Each method assigns this on entry; nothing is kept between calls.
     */
    private Realm realm;

    public RealmContentMetricsDao(Context context) {
        super(context);
    }

    @Override
    public void addContentMetrics(CouponMetrics couponMetrics) {
        // getInstance sits outside the try, so a failure there reaches the caller.
        realm = Realm.getInstance(realmConfiguration);
        try {
            // Conversion happens before beginTransaction, so a failure there needs no cancel.
            // copyToRealmOrUpdate then replaces any row with the same primary key instead of
            // adding a second one.
            RCouponMetrics rCouponMetrics = new RCouponMetrics(couponMetrics);
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(rCouponMetrics);
            realm.commitTransaction();

        } catch (Exception error) {
            Log.e("RealmContentMetricsDao", error.getMessage(), error);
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
    public ArrayList<CouponMetrics> fetchAllContentMetrics() {
        realm = Realm.getInstance(realmConfiguration);
        RealmResults<RCouponMetrics> rCouponMetricsList = realm.where(RCouponMetrics.class).findAll();
        ArrayList<CouponMetrics> couponMetricsList = ContentMetricsMapper.transform(rCouponMetricsList);
        if (realm != null) {
            realm.close();
        }
        return couponMetricsList;
    }

    @Override
    public void deleteContentMetricsList(ArrayList<CouponMetrics> contentMetricsList) {
        // Each record is deleted in its own transaction; a null list throws.
        for (CouponMetrics couponMetrics : contentMetricsList) {
            deleteContentMetrics(couponMetrics);
        }
    }

    @Override
    public void deleteContentMetrics(CouponMetrics contentMetrics) {
        realm = Realm.getInstance(realmConfiguration);
        try {
            realm.beginTransaction();
            String couponMetricsId;
            // For the "no_id" marker the id is the plain concatenation of coupon id, major, minor,
            // uuid and date in milliseconds, with no separators: couponId 12, major 3, minor 4,
            // uuid "u" and time 1000 give "1234u1000". A row is found only if its stored id equals
            // that string.
            if (contentMetrics.getId().equals("no_id")) {
                couponMetricsId = String.valueOf(contentMetrics.getCouponId())
                        + String.valueOf(contentMetrics.getMajor())
                        + String.valueOf(contentMetrics.getMinor())
                        + contentMetrics.getUuid()
                        + String.valueOf(contentMetrics.getDate().getTime());
            } else {
                couponMetricsId = contentMetrics.getId();
            }
            RCouponMetrics rCouponMetrics = realm.where(RCouponMetrics.class).equalTo("id", couponMetricsId).findFirst();
            realm.where(RCouponMetrics.class).findAll();
            // An id with no stored row leaves the table unchanged and an empty transaction is
            // committed.
            if (rCouponMetrics != null) {
                rCouponMetrics.deleteFromRealm();
            }
            realm.commitTransaction();

        } catch (Exception error) {
            Log.e("RealmContentMetricsDao", error.getMessage(), error);
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }
}
