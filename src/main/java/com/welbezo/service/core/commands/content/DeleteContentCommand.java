/*
 * Asks the content manager to delete the contents that match a coupon id and beacon id read from
 * the intent, and logs and swallows any exception.
 */
package com.welbezo.service.core.commands.content;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

public class DeleteContentCommand implements Command {

	private ServiceDependencyInit serviceDependencyInit;
	
	public DeleteContentCommand(ServiceDependencyInit serviceDependencyInit) {
		this.serviceDependencyInit = serviceDependencyInit;
	}
	
	@Override
	public void execute(Intent intent) {
		try {
			// Missing extras fall back to -1 and 0, which are passed to deleteContents unchanged.
			long couponIdAsLong = intent.getLongExtra("coupon_id", -1);
			int beaconId = intent.getIntExtra("beacon_id", 0);
			
			serviceDependencyInit.getContentManager().deleteContents(couponIdAsLong, beaconId);
		}catch(Exception e){
			Log.e("SDKFlow", "BleCommand delete coupon: " + e.getMessage(), e);
		}
	}
}
