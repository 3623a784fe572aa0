/*
 * Decides whether a coupon is due for delivery. Only a non-null coupon not yet marked delivered
 * qualifies, and only when it has no next delivery date or that date is at or before the current
 * time.
 */
package com.welbezo.service.content.delivery.trigger_condition;

import android.util.Log;

import com.welbezo.rest.model.content.Coupon;
import com.welbezo.service.content.delivery.TriggerCondition;

import java.util.Date;

public class DeliveredCondition implements TriggerCondition {

	private Coupon coupon;
	
	public DeliveredCondition (Coupon coupon) {
		this.coupon = coupon;
	}
	
	@Override
	public boolean evaluate() {
		boolean deliverContent = false;
		
		Date now = new Date();
		
		if (coupon != null) {
			if (!coupon.delivered) {
				if (coupon.nextDeliveryDate != null) {
					// A date exactly equal to now counts as due and returns true.
					if (coupon.nextDeliveryDate.compareTo(now) < 0 || coupon.nextDeliveryDate.compareTo(now) == 0) {
						deliverContent = true;
					} else {
						deliverContent = false;
					}
				} else {
					deliverContent = true;
				}
			} else {
				deliverContent = false;
			}
		} else {
			deliverContent = false;
		}
		
		Log.d("Condition", "Delivered condition is " + deliverContent);
		
		return deliverContent;
	}

}
