package com.welbezo.rest.model.response;

/**
 * This class purses the /metrics REST Call response.
 */
public class CouponMetricsResponse {

    // The status of the of the REST Call's success
    @SuppressWarnings("CanBeFinal")
    public CouponMetricsContent couponMetrics;

}
