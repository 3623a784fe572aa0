/*
 * Persists a boolean coupons flag from the intent through the shared preferences held by the
 * dependency container. Any exception is logged and swallowed.
 */
package com.welbezo.service.core.commands.content;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

public class ContentFlagCommand implements Command {
	private ServiceDependencyInit serviceDependencyInit;
	
	public ContentFlagCommand(ServiceDependencyInit serviceDependencyInit) {
		this.serviceDependencyInit = serviceDependencyInit;
	}

	@Override
	public void execute(Intent intent) {
		try{
			Log.i("SDKFlow", "Setup coupons flag", serviceDependencyInit.getContext());
			
			// An intent without this extra stores false, which switches the flag off.
			boolean couponsFlag = intent.getBooleanExtra("coupons_flag_status", false);
			serviceDependencyInit.getSyviBexSharedPref().storeCouponsFlag(couponsFlag);
		}catch(Exception e){
			Log.e("SDKFlow", "BleCommand coupons flag " + e.getMessage(), e);
		}
	}
}
