package com.welbezo.service.core.commands.location;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

public class RestartLocationTrackingCommand implements Command{
	private ServiceDependencyInit serviceDependencyInit;
	
	public RestartLocationTrackingCommand(ServiceDependencyInit serviceDependencyInit) {
		this.serviceDependencyInit = serviceDependencyInit;
	}
	
	@Override
	public void execute(Intent intent) {
		try{
			// This log text matches LocationTrackingCommand's, so logs cannot tell the two
			// commands apart.
			Log.i("SDKFlow", "Service command -> Set location tracking status", serviceDependencyInit.getContext());
			
			// This only applies the flag, with the same key and call as LocationTrackingCommand. A
			// missing extra disables tracking.
			Boolean locationTrackingEnabled = intent.getBooleanExtra("location_tracking_flag", false);
			serviceDependencyInit.getLocationManager().setLocationTrackingEnabled(locationTrackingEnabled);
		}catch(Exception ex){
			Log.e("SDKFlow", "BleCommand location tracker: " + ex.getMessage(), ex);
		}
	}
}
