/*
 * Application object that starts Crashlytics reporting through Fabric and holds the shared last
 * location and its observable, which MainActivity's location listener updates.
 */
package app.com.tandemaccess;

import android.app.Application;
import android.location.Location;

import app.com.tandemaccess.Observables.LocationObsv;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {
	public Location location;
	public LocationObsv locationObservable;
	@Override
	public void onCreate() {
		super.onCreate();
		locationObservable = new LocationObsv();
		Fabric.with(this, new Crashlytics());
	}
	
	public LocationObsv getLocationObservable() {
		return locationObservable;
	}

}
