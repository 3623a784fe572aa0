/*
 * Stores a geographic fix as a Realm object, copied from a GeoLocation or filled with zeros when
 * none is given. Its id is built from the stored latitude and longitude, and every getter and
 * setter delegates to the realmGet$ and realmSet$ methods of RGeoLocationRealmProxyInterface,
 * which alone touch the fields.
 */
package com.welbezo.service.location;

import com.welbezo.rest.model.location.GeoLocation;

import io.realm.RGeoLocationRealmProxyInterface;
import io.realm.RealmObject;

public class RGeoLocation extends RealmObject implements RGeoLocationRealmProxyInterface {

	/**
	 * Not marked as a primary key, so several stored objects may share the same id.
	 */
	private String id;

	/**
	 * Accepts null and then stores a zero position instead of failing.
	 */
	public RGeoLocation(GeoLocation geoLocation) {
		if (geoLocation != null) {
			this.setLat(geoLocation.lat);
			this.setLng(geoLocation.lng);
			// Must run after setLat and setLng because it reads them back; for lat 41.5 and lng
			// 2.1 the id is "41.52.1", the two String.valueOf results joined with no separator.
			this.setId(String.valueOf(this.getLat()) + String.valueOf(this.getLng()));
			this.setAccuracy(geoLocation.accuracy);
			this.setProvider(geoLocation.provider);
			this.setAltitude(geoLocation.altitude);
			this.setSpeed(geoLocation.speed);
		} else {
			// With no input every number is zero and the provider is an empty string, so the id
			// comes out as "0.00.0".
			this.setLat(0);
			this.setLng(0);
			this.setId(String.valueOf(this.getLat()) + String.valueOf(this.getLng()));
			this.setAccuracy(0);
			this.setProvider("");
			this.setAltitude(0);
			this.setSpeed(0);
		}
	}

	private double lat;

	private double lng;

	private float accuracy;

	private String provider;

	private double altitude;

	private float speed;

	/**
	 * Realm needs a public no-argument constructor; all fields then keep Java defaults, including
	 * a null id.
	 */
	public RGeoLocation() {
	}

	/**
	 * Getters and setters go through the realmGet$/realmSet$ methods rather than the fields
	 * directly.
	 */
	public double getLat() {
		return realmGet$lat();
	}

	public void setLat(double lat) {
		realmSet$lat(lat);
	}

	public double getLng() {
		return realmGet$lng();
	}

	public void setLng(double lng) {
		realmSet$lng(lng);
	}

	public float getAccuracy() {
		return realmGet$accuracy();
	}

	public void setAccuracy(float accuracy) {
		realmSet$accuracy(accuracy);
	}

	public String getProvider() {
		return realmGet$provider();
	}

	public void setProvider(String provider) {
		realmSet$provider(provider);
	}

	public double getAltitude() {
		return realmGet$altitude();
	}

	public void setAltitude(double altitude) {
		realmSet$altitude(altitude);
	}

	public float getSpeed() {
		return realmGet$speed();
	}

	public void setSpeed(float speed) {
		realmSet$speed(speed);
	}

	public String getId() {
		return realmGet$id();
	}

	public void setId(String id) {
		realmSet$id(id);
	}

	@Override
	public float realmGet$accuracy() {
		return accuracy;
	}

	@Override
	public double realmGet$altitude() {
		return altitude;
	}

	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public double realmGet$lat() {
		return lat;
	}

	@Override
	public double realmGet$lng() {
		return lng;
	}

	@Override
	public String realmGet$provider() {
		return provider;
	}

	@Override
	public float realmGet$speed() {
		return speed;
	}

	@Override
	public void realmSet$accuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	@Override
	public void realmSet$altitude(double altitude) {
		this.altitude = altitude;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}

	@Override
	public void realmSet$lat(double lat) {
		this.lat = lat;
	}

	@Override
	public void realmSet$lng(double lng) {
		this.lng = lng;
	}

	@Override
	public void realmSet$provider(String provider) {
		this.provider = provider;
	}

	@Override
	public void realmSet$speed(float speed) {
		this.speed = speed;
	}
}
