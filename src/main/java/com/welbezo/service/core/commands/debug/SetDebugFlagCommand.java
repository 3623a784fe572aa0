/*
 * Stores a logging strategy from the intent in shared preferences, then sets it as the static
 * debug flag on Log.
 */
package com.welbezo.service.core.commands.debug;

import android.content.Intent;

import com.welbezo.service.SyviBexSharedPref;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;
import com.welbezo.service.logging.LoggingStrategy;

public class SetDebugFlagCommand implements Command {
	private ServiceDependencyInit mServiceDependencyInit;
	
	public SetDebugFlagCommand(
			ServiceDependencyInit serviceDependencyInit) {
		this.mServiceDependencyInit = serviceDependencyInit;
	}

	@Override
	public void execute(Intent intent) {
		SyviBexSharedPref syviBexSharedPref = mServiceDependencyInit.getSyviBexSharedPref();
		// Unlike the other commands, this one has no try/catch, so a wrong extra type throws to
		// the caller and a missing extra stores null.
		LoggingStrategy debugFlag = (LoggingStrategy) intent.getSerializableExtra("debug_mode_status");
		syviBexSharedPref.storeDebugFlag(debugFlag);
		
		Log.debugFlag = debugFlag;
	}
}
