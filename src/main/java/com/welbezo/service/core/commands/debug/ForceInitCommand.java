/*
 * Fetches account data through the account operations with a true flag, and logs and swallows any
 * exception. A separate public method asks the UUID operations to register proximity UUIDs, also
 * with true, and execute never calls it.
 */
package com.welbezo.service.core.commands.debug;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

public class ForceInitCommand implements Command {
	private ServiceDependencyInit serviceDependencyInit;
	
	public ForceInitCommand(ServiceDependencyInit serviceDependencyInit) {
		this.serviceDependencyInit = serviceDependencyInit;
	}

	@Override
	public void execute(Intent intent) {
		try {
			Log.i("SDKFlow", "Service command -> Go in foreground", serviceDependencyInit.getContext());
			
			serviceDependencyInit.getAccountOperations().getAccountData(true);
			
		}catch (Exception e) {
			Log.e("SDKFlow", "Command in foreground: " + e.getMessage(), e);
		}
	}
	
	public void registerScanner(){
		serviceDependencyInit.getUuidOperations().registerProximityUUDIDs(true);
	}
}
