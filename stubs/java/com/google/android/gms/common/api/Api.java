package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (Play services is a host program that Robolectric does
 * not have): the token of an API a client is built for, such as LocationServices.API.
 */
public final class Api {
}
