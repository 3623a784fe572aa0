package com.syvibex.client;

/**
 * Thrown when the device does not support Bluetooth LE.
 */
public class BleNotAvailableException extends Exception {

	public BleNotAvailableException(String message) {
		super(message);
	}
}
