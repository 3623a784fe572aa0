package com.syvibex.client;

import com.syvibex.Region;

/**
 * Receives the monitoring events of the scanner for the monitored regions.
 */
public interface MonitorListener {

	/**
	 * Called when a beacon of the region is seen while the region was outside
	 */
	void onEnterRegion(Region region);

	/**
	 * Called when no beacon of the region has been seen for a while
	 */
	void onExitRegion(Region region);

	/**
	 * Called after each scan cycle with the region's state
	 * @param state 1 inside, 0 outside
	 */
	void onDetermineStateForRegion(int state, Region region);
}
