/*
 * Callback for one coupon together with its beacon, or for a list of delivered coupons.
 */
package com.welbezo.listeners;

import com.welbezo.rest.model.content.Coupon;
import com.syvibex.IBeacon;

import java.util.ArrayList;

public interface OnyxCouponsListener {
    public void onCouponReceived(Coupon coupon, IBeacon iBeacon);

    public void onDeliveredCouponsReceived(ArrayList<Coupon> coupons);
}
