/*
 * Forwards a location tracking on/off flag from the intent to the location manager. The flag is
 * passed straight through with no check of the current state, so sending the same value twice
 * calls the manager twice. Any exception is logged under SDKFlow and swallowed.
 */
package com.welbezo.service.core.commands.location;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

public class LocationTrackingCommand implements Command {
	private ServiceDependencyInit serviceDependencyInit;
	
	public LocationTrackingCommand(ServiceDependencyInit serviceDependencyInit) {
		this.serviceDependencyInit = serviceDependencyInit;
	}

	@Override
	public void execute(Intent intent) {
		try{
			Log.i("SDKFlow", "Service command -> Set location tracking status", serviceDependencyInit.getContext());
			
			// A missing extra reads as false and turns tracking off.
			Boolean locationTrackingEnabled = intent.getBooleanExtra("location_tracking_flag", false);
			serviceDependencyInit.getLocationManager().setLocationTrackingEnabled(locationTrackingEnabled);
		}catch(Exception ex){
			Log.e("SDKFlow", "BleCommand location tracker: " + ex.getMessage(), ex);
		}
	}
}
