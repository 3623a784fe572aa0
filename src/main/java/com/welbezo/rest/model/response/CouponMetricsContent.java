package com.welbezo.rest.model.response;

/**
 * Body of CouponMetricsResponse.couponMetrics, the result of a /metrics post.
 */
public class CouponMetricsContent {

    // The status of the of the REST Call's success
    @SuppressWarnings("CanBeFinal")
    public boolean result;

    // The message that describes the REST call's response.
    @SuppressWarnings("CanBeFinal")
    public String msg;

}
