/*
 * Reads a serialized profile map from the intent, stores it as the device's social profile, then
 * sends it as a generic user profile. Any exception is logged and swallowed.
 */
package com.welbezo.service.core.commands.content;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

import java.util.HashMap;

public class UserProfileCommand implements Command {
	private ServiceDependencyInit serviceDependencyInit;
	
	public UserProfileCommand(ServiceDependencyInit serviceDependencyInit) {
		this.serviceDependencyInit = serviceDependencyInit;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void execute(Intent intent) {
		try{
			// An extra that is not a HashMap makes the cast throw, which the catch below handles,
			// and a missing extra passes null to both calls.
			HashMap<String, Object> profile = (HashMap<String, Object>) intent.getSerializableExtra("profile_info");

			serviceDependencyInit.getSocialProfileOperations().setDeviceSocialProfile(profile); 
			serviceDependencyInit.getSocialProfileOperations().sendGenericUserProfile(profile);
			
		} catch (Exception e) {
			Log.e("SDKFlow", "BleCommand user profile " + e.getMessage(), e);
		}
	}

}
