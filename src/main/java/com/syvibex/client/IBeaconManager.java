/*
 * Declares the client operations for beacon scanning. They cover moving the service between
 * background and foreground, binding and unbinding a Context, starting and stopping ranging and
 * monitoring per Region with their listeners, and listing the regions currently monitored or
 * ranged.
 */
package com.syvibex.client;

import android.content.Context;

import com.syvibex.Region;

import java.util.List;

public interface IBeaconManager {

	/*
	 * Services
	 */
	void toBackground(Context context);
	void toForeground(Context context);

	void bind(Context context, boolean isAutoStart);
	void unBind(Context context);

	/*
	 * Ranging
	 */
	void startRangingBeaconsInRegion(Region region);
	void stopRangingBeaconsInRegion(Region region);

	void addRangeListener(Context context, RangeListener rangeListener);
	/**
	 * Takes only a Context, unlike removeMonitorListener, which names the listener to drop.
	 */
	void removeRangeListener(Context context);

	/*
	 * Monitoring
	 */
	void addMonitorListener(MonitorListener monitorListener);
	void removeMonitorListener(MonitorListener monitorListener);

	void startMonitoringBeaconsInRegion(Region region);
	void stopMonitoringBeaconsInRegion(Region region);

	List<Region> getMonitoredRegions();
	List<Region> getRangedRegions();

	/**
	 * Tells whether Bluetooth LE is available on this device.
	 * @throws BleNotAvailableException 
	 */
	boolean isBluetoothAvailable() throws BleNotAvailableException;

	void setBackgroundBetweenScanPeriod(long period);
}
