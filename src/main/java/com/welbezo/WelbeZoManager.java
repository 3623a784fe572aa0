package com.welbezo;

import com.welbezo.rest.auth.util.AuthData;
import com.welbezo.rest.model.content.Tag;
import com.welbezo.rest.model.wayfinder.PointOfInterest;
import com.welbezo.service.logging.LoggingStrategy;
import com.syvibex.IBeacon;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Interface that set a set of methods to control all WelbeZo SDK behaviour
 */
public interface WelbeZoManager {
    /**
     * Start Ranging service
     */
    void startScan();

    /**
     * Stop Ranging service
     */
    void stopScan();

    /**
     * Log Out and erase all stored data
     */
    void logOut();

    /**
     * Mark the coupon as Opened (text coupons)
     *
     * @param couponId the coupon id
     */
    void markAsOpened(long couponId);

    /**
     * Mark the coupon as Tapped (image & html coupons)
     *
     * @param couponId the coupon id
     */
    void markAsTapped(long couponId);

    /**
     * Send logs to the server
     *
     * @param emailAddress the email that will receive the logs
     */
    void sendLogs(String emailAddress);

    /**
     * Set custom device info to the server
     *
     * @param params a Hash map params used to sent custom device info
     */
    void sendGenericUserProfile(HashMap<String, Object> params);

    /**
     * Get the Points of interest
     */
    void getPointOfInterest();

    /**
     * Get path from two points
     *
     * @param source      source point of interest
     * @param destination destination point of interest
     */
    void getPaths(PointOfInterest source, PointOfInterest destination);

    /**
     * Get Delivered Coupons
     */
    void getDeliveredCoupons();

    /**
     * Remove a coupon from the Coupons list as the user deletes it
     *
     * @param couponId the coupon ID
     * @param moment   Moment of couponFound, got from database
     */
    void deleteCoupon(long couponId, int moment);

    /**
     * Get the filtered Tags
     */
    void getTags();

    /**
     * Make the given beacon buzz
     *
     * @param beacon the beacon to buzz
     */
    void buzz(IBeacon beacon);

    /**
     * Send gcm token to the backend, in order to activate push notifications
     *
     * @param deviceToken device gcm token
     * @param type        device type
     */
    void sendDeviceToken(String deviceToken, String type);

    /**
     * Set the authentication data
     *
     * @param userData the authentication data
     */
    void setAuthData(AuthData userData);

    /**
     * Make the given beacon buzz using a buzz pattern
     *
     * @param beacon      the beacon to buzz
     * @param patternPush the buzz pattern
     */
    void buzz(IBeacon beacon, short patternPush);

    /**
     * Set Location tracking enable or disable
     *
     * @param enableLocationTracking flag that indicates if location tracking should
     *                               be enabled or disabled.
     */
    void setLocationTrackingEnabled(Boolean enableLocationTracking);

    /**
     * Set the API endpoint console
     *
     * @param endpoint api url
     */
    void setAPIEndpoint(String endpoint);

    /**
     * Restart the <i>Location Tracking</i> feature
     */
    void restartLocationTracking();

    /**
     * Set indicator to enable or disable the <i>Foreground mode</i>
     *
     * @param enable true to enable the Foreground mode, false otherwise
     */
    void setForegroundMode(boolean enable);

    /**
     * Set the tags used to filter coupons
     *
     * @param filter the tags to filter by
     */
    void setTagsFilterForCoupons(ArrayList<Tag> filter);

    /**
     * Set the debug strategy to be used
     *
     * @param strategy the debug strategy to used
     */
    void setDebugMode(LoggingStrategy strategy);

    /**
     * Set indicator to enable or disable the <i>Coupon feature</i>
     *
     * @param enable true to enable the Coupon feature, false otherwise
     */
    void setCouponEnabled(boolean enable);

    /**
     * @return true if the foreground mode is on
     */
    boolean isInForeground();

    /**
     * Set custom device id for the current app user
     *
     * @param deviceId the device id
     */
    void setInstallID(String deviceId);

    /**
     * Enable or disable the Geofencing feature
     *
     * @param enable true to enable the Geofencing feature, false otherwise
     */
    void enableGeofencing(boolean enable);

    /**
     * Set the requests to API enabled or disabled
     *
     * @param enable true to enable the API requests, false otherwise
     */
    void setAPIContentEnabled(boolean enable);

    /**
     * Set the background between scan period
     *
     * @param backgroundBetweenScanPeriod the period set
     */
    void setBackgroundBetweenScanPeriod(long backgroundBetweenScanPeriod);
}
