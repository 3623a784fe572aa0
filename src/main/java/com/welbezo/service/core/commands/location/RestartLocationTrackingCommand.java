/*
 * Asks the location manager to restart location tracking and takes nothing from the intent. The
 * restart is issued on each command without any condition. Any exception it throws, including one
 * from a null location manager, is logged under SDKFlow and swallowed rather than passed to the
 * caller.
 */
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
			Log.i("SDKFlow", "Service command -> Restart location tracking", serviceDependencyInit.getContext());
			
			// The intent carries no extra: tracking stays on and every beacon is reported again.
			serviceDependencyInit.getLocationManager().restartLocationTracking();
		}catch(Exception ex){
			Log.e("SDKFlow", "BleCommand location tracker: " + ex.getMessage(), ex);
		}
	}
}
