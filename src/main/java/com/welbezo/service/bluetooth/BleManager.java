/*
 * Declares an empty class; it holds no state and defines no methods.
 */
package com.welbezo.service.bluetooth;

public class BleManager {
}
