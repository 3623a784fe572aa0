package com.syvibex.client;

import com.syvibex.Beacon;
import com.syvibex.Region;

import java.util.List;

	/**
	 * Elements are typed as Beacon; cast to IBeacon or Eddystone to read type-specific fields.
	 */
	public interface RangeListener {		
		/**
		 * Called with the beacons ranged in a region
		 * @param beacons a collection of <code>Beacon</code> objects that have been seen
		 * @param region the <code>Region</code> object that defined the criteria used to match the ranged beacons
		 */
		public void onBeaconsRangedInRegion(List<Beacon> beacons, Region region);
	}
