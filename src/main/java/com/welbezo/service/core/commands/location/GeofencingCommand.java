/*
 * Turns geofencing on or off in the location manager from a boolean read from the intent, and logs
 * and swallows any exception.
 */
package com.welbezo.service.core.commands.location;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

public class GeofencingCommand implements Command {
	private ServiceDependencyInit serviceDependencyInit;
	
	public GeofencingCommand(ServiceDependencyInit serviceDependencyInit) {
		this.serviceDependencyInit = serviceDependencyInit;
	}

	@Override
	public void execute(Intent intent) {
		try{
			Log.i("SDKFlow", "Service command -> Set geofencing status", serviceDependencyInit.getContext());
			
			// A missing extra reads as false, which disables geofencing, and the primitive result
			// is boxed into a Boolean before it is passed on.
			Boolean enableGeofencing = intent.getBooleanExtra("geofencing_enable", false);
			serviceDependencyInit.getLocationManager().setGeofencingEnabled(enableGeofencing);
		}catch(Exception ex){
			Log.e("SDKFlow", "BleCommand geofencing: " + ex.getMessage(), ex);
		}
	}
}
