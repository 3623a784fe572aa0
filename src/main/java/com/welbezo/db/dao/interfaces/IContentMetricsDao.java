package com.welbezo.db.dao.interfaces;

import com.welbezo.rest.model.analytics.CouponMetrics;

import java.util.ArrayList;

/**
 * Deletion takes the CouponMetrics object itself rather than an id. The object to delete therefore
 * has to come from fetchAllContentMetrics or from an earlier add.
 */
public interface IContentMetricsDao {

    /**
     * Method to add {@link com.welbezo.rest.model.analytics.CouponMetrics}
     *
     * @param contentMetrics {@link com.welbezo.rest.model.analytics.CouponMetrics}
     */
    void addContentMetrics(CouponMetrics contentMetrics);

    /**
     * Method to fetch all {@link com.welbezo.rest.model.analytics.CouponMetrics}
     *
     * @return {@link java.util.ArrayList}
     */
    ArrayList<CouponMetrics> fetchAllContentMetrics();

    /**
     * Method to delete {@link com.welbezo.rest.model.analytics.CouponMetrics}
     *
     * @param couponMetrics {@link com.welbezo.rest.model.analytics.CouponMetrics}
     */
    void deleteContentMetrics(CouponMetrics couponMetrics);

    /**
     * Method to delete a list of metrics
     *
     * @param metricsArrayList {@link java.util.ArrayList}
     */
    void deleteContentMetricsList(ArrayList<CouponMetrics> metricsArrayList);
}
