package com.syvibex.client;

import android.content.Context;

import com.syvibex.client.impl.IBeaconManagerImpl;

/**
 * Gives access to the scanner client.
 */
public abstract class IBeaconApplication {

	/**
	 * Returns the shared IBeaconManagerImpl. Only the first caller's context is kept.
	 */
	public static IBeaconManager getIBeaconManager(Context context) {
		return IBeaconManagerImpl.getInstance(context);
	}
}
