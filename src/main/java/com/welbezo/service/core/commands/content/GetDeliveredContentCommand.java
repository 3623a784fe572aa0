/*
 * Fetches the delivered coupons from the content manager and passes that list back to it for
 * broadcasting. The intent is not read, and exceptions are logged under the tag Exception and
 * swallowed.
 */
package com.welbezo.service.core.commands.content;

import android.content.Intent;

import com.welbezo.rest.model.content.Coupon;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

import java.util.ArrayList;

public class GetDeliveredContentCommand implements Command {
	private ServiceDependencyInit serviceDependencyInit;
	
	public GetDeliveredContentCommand(ServiceDependencyInit serviceDependencyInit) {
		this.serviceDependencyInit = serviceDependencyInit;
	}

	@Override
	public void execute(Intent intent) {
		try{
			Log.i("SDKFlow", "Get delivered coupons", serviceDependencyInit.getContext());
			
			ArrayList<Coupon> couponList = serviceDependencyInit.getContentManager().getDeliveredCoupons();
			// If the fetch throws, this broadcast is skipped and nothing is sent.
			serviceDependencyInit.getContentManager().broadcastDeliveredCoupons(couponList);
		}catch(Exception e){
			Log.e("Exception", "BleCommand get delivered coupons flag " + e.getMessage(), e);
		}
	}
}
