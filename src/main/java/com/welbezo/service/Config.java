package com.welbezo.service;

/**
 * Class that contains environment configurations
 *
 */
public class Config {
	/**
	 * Flag indicating if it is a production or development code
	 */
	public static final boolean IS_PRODUCTION = true;
	/**
	 * SDK and API versions are kept apart and can differ, here 2.5.1 against 2.2.1.
	 */
	public static final String SDK_VERSION = "2.5.1";
	public static final String API_VERSION = "2.2.1";

	public static final String BASE_STAGING_URL = "https://staging.vendor-api.example";
	public static final String BASE_URL = "https://connect.vendor-api.example";
}
