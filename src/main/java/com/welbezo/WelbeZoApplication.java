package com.welbezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.welbezo.rest.model.content.Coupon;
import com.welbezo.service.WelbeZoManagerImpl;

/**
 * WelbeZoApplication<br/><br/>
 * Gives access to the SDK managers and starts the coupon details screen.
 * This class contains a list of constants that should be used by developers as <i>intent filter</i>
 * values
 */
public abstract class WelbeZoApplication {
    /**
     * Values of the PAYLOAD_TYPE extra, which tell receivers what an intent carries.
     */
    public final static String BEACON_TYPE = "beacon_type";
    public final static String TAG_TYPE = "tag_type";
    public final static String COUPON_TYPE = "coupon_type";
    public final static String PUSH_TYPE = "push_type";
    /**
     * Intent extra keys for the payloads. Senders and receivers must use the same constant.
     */
    public static final String EXTRA_BEACON = "extra_beacon";
    public static final String EXTRA_BEACONS = "extra_ibeacons";
    public static final String EXTRA_COUPON = "extra_coupon";
    public static final String EXTRA_COUPONS = "extra_coupons";
    public static final String EXTRA_TAGS = "extra_tags";
    public static final String EXTRA_BLUEMIX = "extra_bluemix";
    public static final String EXTRA_INFO = "extra_info";
    /**
     * This key holds every payload type, not only tags. ContentReceiver switches on its value.
     */
    public final static String PAYLOAD_TYPE = "tags_type";

    public final static String TAGS_LIST = "tags_list";
    // Coupon Action type
    public static final String COUPON_EVENT_NAME = "coupon_event_name";
    /**
     * Coupon event values, sent under the COUPON_EVENT_NAME key.
     */
    public static final String COUPON_EVENT_TYPE_OPENED = "coupon_event_type_opened";
    public static final String COUPON_EVENT_TYPE_DELIVERED = "coupon_event_type_sent";
    public static final String COUPON_EVENT_TYPE_TAPPED = "coupon_event_type_tapped";
    // Info
    public static final String PROFILE_INFO = "profile_info";
    // Scan period
    public static final String SCAN_EVENT = "scan_event";
    // Coupon id
    public static final String COUPON_ID = "coupon_id";
    public final static String BEACON_ID = "beacon_id";
    public final static String BEACON_ADDRESS = "beacon_address";
    // Debugging mode
    public static final String IN_DEBUG_MODE = "debug_mode_status";
    // Setup Coupons scanning
    public static final String COUPONS_FLAG_STATUS = "coupons_flag_status";
    // Setup Beacon scanning
    public static final String BEACONS_FLAG_STATUS = "beacons_flag_status";
    // Define authentication fields
    public static final String AUTH_DATA = "auth_data";
    /**
     * Authentication field keys, grouped under AUTH_DATA.
     */
    public static final String AUTHENTICATION_MODE = "authentication_mode";
    public static final String CLIENT_ID = "client_id";
    public static final String SECRET_ID = "secret_id";
    public final static String BEACONS_FROM_ACCOUNT = "beacons_from_account";
    public final static String BEACONS_FROM_ACCOUNT_TYPE = "beacons_from_account_type";
    public static final String INSTALL_ID = "install_id";
    public final static String GCM_DEVICE_ID = "gcm_id";
    public static final String INACTIVE_TIME = "inactive_time";
    // Location Tracking
    public static final String GEOFENCING_ENABLE = "geofencing_enable";
    // Loggs
    public static final String LOGS_SENDER_NAME = "logs_sender_name";
    // Wayfinder
    public static final String POINTS_OF_INTEREST_TYPE = "points_of_interest_type";
    /**
     * Further payload type values for web requests and delivered coupons.
     */
    public static final String WEB_REQUEST_TYPE = "web_requests_type";
    public static final String COUPONS_DELIVERED_TYPE = "coupons_delivered_type";
    /**
     * Location Tracking enabled flag.
     */
    public static final String LOCATION_TRACKING_FLAG = "location_tracking_flag";
    public static final String END_POINT = "end_point";
    public static final String AUTHENTICATION_EXTRA_DATA = "authentication_extra_data";
    public static final String BACKGROUND_BETWEEN_SCAN_PERIOD = "background_between_scan_period";
    public static final String ROUTE_POINTS = "route_points";
    public static final String START_POINT = "start_point";
    public static final String BUZZ_PATTERN = "buzz_pattern";
    public static final String BLUEMIX_DEVICE_ID = "bluemix_device_id";
    public static final String SERVICE_SCANNER_REBIND = "service_scanner_rebind";
    // Enabling logs
    public final static String EMPTY_SCANS = "empty_scans";
    public final static String INVALID_RSSI = "invalid_rssi";
    public static final String API_ENDPOINT_URL = "api_endpoint_url";
    /*
     * Could be used to check requests status
     */
    public static final String REQUEST_AUTHORIZED = "request_authorized";
    /**
     * REQUEST_AUTHORIZED and REQUEST_UNAUTHORIZED are a pair of status values for checking request
     * results.
     */
    public static final String REQUEST_UNAUTHORIZED = "request_unauthorized";

    /**
     * Returns the SDK manager instance.
     */
    public static WelbeZoManager getWelbeZoManager(Context context) {
        return WelbeZoManagerImpl.getInstance(context);
    }

    /**
     * Returns the shared debug helper. Only the first caller's context is kept.
     */
    public static WelbeZoManagerDebug getWelbeZoManagerDebug(Context context) {
        return WelbeZoManagerDebug.getsInstance(context);
    }

    /**
     * Method to start CouponDetailsActivity to display coupon content
     *
     * @param context a reference of Context or Activity where the method was called from
     * @param coupon the Coupon that will be detailed in the new activity
     */
    public static void startCouponDetailActivity(Context context, Coupon coupon) {
        Intent couponIntent = new Intent(context, CouponDetailsActivity.class);
        couponIntent.putExtra(CouponDetailsActivity.COUPON_OBJECT, (Parcelable) coupon);
        // A context other than an Activity (the application, a receiver's) has no task to start in.
        if (!(context instanceof Activity))
            couponIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(couponIntent);
    }
}
