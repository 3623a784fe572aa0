/*
 * Registers a coupon event with the content manager, taking the coupon id and event name from the
 * intent. The nearest beacon is picked from the shared beacon map, and its info is looked up in
 * that same map. Any exception is logged and swallowed.
 */
package com.welbezo.service.core.commands.content;

import android.content.Intent;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;
import com.welbezo.utilities.Utilities;
import com.syvibex.IBeacon;

import java.util.HashMap;

public class CouponEventCommand implements Command {
	
	private HashMap<String, BeaconInfo> beaconMap;
	private ServiceDependencyInit serviceDependencyInit;
	
	public CouponEventCommand(HashMap<String, BeaconInfo> beaconMap, ServiceDependencyInit serviceDependencyInit) {
		this.beaconMap = beaconMap;
		this.serviceDependencyInit = serviceDependencyInit;
	}

	@Override
	public void execute(Intent intent) {
		try{
			Log.i("SDKFlow", "Service command -> Register coupon event", serviceDependencyInit.getContext());
			
			// A missing extra gives -1, and a long outside int range keeps only its low 32 bits
			// after the cast.
			int couponId = (int) intent.getLongExtra("coupon_id", -1);
			String couponEvent = intent.getStringExtra("coupon_event_name");
			
			IBeacon beacon = Utilities.findNearbyBeacon(beaconMap);
			// The key is major, then minor, then the lowercased UUID, joined by colons. For
			// example, major 1 and minor 23 give "1:23:" plus the UUID. Lookups only hit entries
			// keyed the same way.
			String beaconId = beacon==null?null:String.valueOf(beacon.getMajor()) + ":" + String.valueOf(beacon.getMinor()) + ":" + beacon.getProximityUuid().toLowerCase();
			BeaconInfo beaconInfo = beacon==null?null:beaconMap.get(beaconId);
			
			// With no nearby beacon, or no map entry for its key, beaconInfo is null and the event
			// is still processed.
			serviceDependencyInit.getContentManager().processContentEvent(couponId, couponEvent, -1, beaconInfo);
		}catch (Exception e) {
			Log.e("SDKFlow", "BleCommand coupon event: " + e.getMessage(), e);
		}
	}
}
