/*
 * Converts coupon data into the objects the rest layer sends or returns. Coupon metrics become
 * content events field by field. Stored coupon rows become Coupon objects, and each one is logged
 * at debug level as it is built.
 */
package com.welbezo.model.mapper;

import android.util.Log;

import com.welbezo.db.model.RCoupon;
import com.welbezo.rest.model.analytics.CouponMetrics;
import com.welbezo.rest.model.content.ContentEvent;
import com.welbezo.rest.model.content.Coupon;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * mapper with others object
 */

public class ContentMapper {


    /**
     * Maps each metric to one event in input order: the coupon id becomes contentid and the coupon
     * action id becomes event, while location, beacon and trigger fields are copied as they are;
     * an empty input list gives an empty list.
     */
    public static ArrayList<ContentEvent> convertCouponMetricsToEvents(ArrayList<CouponMetrics> couponMetricsList) {
        ArrayList<ContentEvent> contentEventsList = new ArrayList<>();
        for(CouponMetrics cm: couponMetricsList) {
            ContentEvent ce = new ContentEvent();
            ce.contentid = cm.getCouponId();
            ce.date = cm.getDate();
            ce.event = cm.getCouponActionId();
            ce.date = cm.getDate();
            ce.major = cm.getMajor();
            ce.minor = cm.getMinor();
            ce.uuid = cm.getUuid();
            ce.locationId = cm.getLocationId();
            ce.triggerid = cm.getTriggerid();

            contentEventsList.add(ce);
        }
        return contentEventsList;
    }

    public static ArrayList<Coupon> convertRealmResultToArrayList(RealmResults<RCoupon> rCouponList) {
        ArrayList<Coupon> couponList = new ArrayList<>();
        for(RCoupon rC: rCouponList) {
            Coupon c = new Coupon(rC);
            Log.d("DeliveredCoupon", "Delivered coupon is "+c.toString());

            couponList.add(c);
        }

        return couponList;
    }

}
