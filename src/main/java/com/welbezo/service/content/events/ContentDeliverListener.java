/*
 * Callback that receives the coupon, trigger and beacon information once content has been
 * delivered.
 */
package com.welbezo.service.content.events;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.content.Coupon;
import com.welbezo.rest.model.content.Trigger;

public interface ContentDeliverListener {
	public void onContentDelivered(Coupon coupon, Trigger trigger, BeaconInfo beaconInfo);
}
