/*
 * Turns each stored coupon metrics row into a CouponMetrics object through that class's
 * constructor, keeping result order; an empty result yields an empty list rather than null.
 */
package com.welbezo.model.mapper;

import com.welbezo.db.model.RCouponMetrics;
import com.welbezo.rest.model.analytics.CouponMetrics;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * mapper with others object
 */

public class ContentMetricsMapper {


    public static ArrayList<CouponMetrics> transform(RealmResults<RCouponMetrics> rCouponMetricsList) {

        ArrayList<CouponMetrics> couponMetricsList = new ArrayList<>();
        for (RCouponMetrics rCouponMetrics : rCouponMetricsList) {
            CouponMetrics couponMetrics = new CouponMetrics(rCouponMetrics);
            couponMetricsList.add(couponMetrics);
        }
        return couponMetricsList;
    }

}
