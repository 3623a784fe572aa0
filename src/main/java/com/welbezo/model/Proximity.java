/*
 * Tracks the latest proximity value and the one before it, with -1 meaning no value has been
 * received yet.
 */
package com.welbezo.model;

public class Proximity {

	private int lastProximity = -1;
	private int currentProximity = -1;

	private int tempProximity = -1;
	private int tempProximityTrustworthiness = 0;
	private int proximityTrustworthinessTreshold = 1;
	
	private boolean hasTransitioned = false;
	
	/**
	 * The first call fills both fields with the same value; later calls move current into last
	 * only when the value differs, so the calls 2, 2, 3 leave last at 2 and current at 3, and
	 * another 3 changes nothing.
	 */
	public void setProximity(int proximity){
		
		if(lastProximity == -1){
			lastProximity = proximity;
		} 
		if(currentProximity == -1){
			currentProximity = proximity;
		}
		
		if(proximity != currentProximity){
			lastProximity = currentProximity;
			currentProximity = proximity;
		}
	}

	public int getLastProximity(){
		return lastProximity;
	}

	public void setLastProximity(int lastProximity){
		this.lastProximity = lastProximity;
	}

	public int getCurrentProximity(){
		return currentProximity;
	}

	public void setCurrentProximity(int currentProximity){
		this.currentProximity = currentProximity;
	}

	public boolean hasTransitioned(){
		return hasTransitioned;
	}
}
