package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (the crash-reporting service and its library are not served here):
 * the base of what Fabric.with starts.
 */
public abstract class Kit {
}
