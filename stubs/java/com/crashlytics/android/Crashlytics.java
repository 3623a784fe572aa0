package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (the crash-reporting service and its library are not served here): a
 * kit that does nothing.
 */
public class Crashlytics extends Kit {
}
