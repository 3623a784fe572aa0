/*
 * Keeps this device's social profile data in local storage and reports the user profile and push
 * device ids to the account API. The constructor takes the account API manager from the WelbeZo
 * manager and builds a DAO, so local reads and writes go through socialProfileDao while outgoing
 * calls are built by accountApiManager and run through welbeZoApiManager.executeRequest. Server
 * replies come back in Retrofit callbacks that only log, except a successful push-id reply
 * carrying a bluemix_app, which is rebroadcast to receivers inside this app's own package.
 */
package com.welbezo.service.account;

import android.content.Context;
import android.content.Intent;

import com.welbezo.db.dao.RealmSocialProfileDao;
import com.welbezo.db.dao.interfaces.ISocialProfileDao;
import com.welbezo.model.DeviceSocialProfile;
import com.welbezo.rest.AccountApiManager;
import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.rest.model.account.BluemixApp;
import com.welbezo.rest.model.content.SocialProfile;
import com.welbezo.rest.model.response.DeviceTokenResponse;
import com.welbezo.rest.model.response.UserMetricsResponse;
import com.welbezo.service.logging.Log;
import com.welbezo.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SocialProfileOperations {

    private Context context;
    private WelbeZoApiManager welbeZoApiManager;
    private AccountApiManager accountApiManager;
    private ISocialProfileDao socialProfileDao;

    public SocialProfileOperations(Context context, WelbeZoApiManager welbeZoApiManager) {
        this.context = context;
        this.welbeZoApiManager = welbeZoApiManager;
        this.accountApiManager = welbeZoApiManager.getAccountApiManager();
        socialProfileDao = new RealmSocialProfileDao(context);
    }

    /**
     * Stores the given key/value map as this device's profile under the id returned by
     * Utilities.getUniqueId, so repeated calls on the same device use the same id.
     */
    public void setDeviceSocialProfile(HashMap<String, Object> socialProfile) {
       String uniqueDeviceId = Utilities.getUniqueId(context);
        socialProfileDao.createOrUpdateDeviceSocialProfile(uniqueDeviceId, socialProfile);
    }

    public DeviceSocialProfile getDeviceSocialProfile() {
        return socialProfileDao.fetchDeviceSocialProfile();
    }

    /**
     * A null list only logs a warning and leaves stored profiles untouched; an empty list is still
     * passed to the DAO.
     */
    public void setSocialProfiles(ArrayList<SocialProfile> socialProfiles) {
        if (socialProfiles != null) {
            //There is data present.
            socialProfileDao.updateSocialProfiles(socialProfiles);
        } else {
            Log.w("Account", "No social profiles data received", context);
        }
    }

    /**
     * Exceptions thrown while building or submitting the request are caught and logged here;
     * errors reported by Retrofit arrive in failure() instead, and neither path retries or tells
     * the caller.
     */
    public void sendGenericUserProfile(HashMap<String, Object> userProfile) {
        try {
            retrofit.Callback<UserMetricsResponse> metricsResponseCallback = new Callback<UserMetricsResponse>() {
                @Override
                public void success(UserMetricsResponse userMetricsResponse, Response response) {
                    // result is the server's success flag; when it is false the msg field is
                    // logged along with it.
                    if (userMetricsResponse.userMetrics.result) {
                        Log.v("Account", "Post user profile success", context);
                    } else {
                        Log.w("Account", "Post user profile failed with status " + userMetricsResponse.userMetrics.result + " and message " + userMetricsResponse.userMetrics.msg, context);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("SDKFlow", "Error post generic user metrics", error);
                    error.printStackTrace();
                }
            };
            welbeZoApiManager.executeRequest(accountApiManager.postGenericUserProfile(userProfile, metricsResponseCallback));
        } catch (Exception e) {
                e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * gcmDeviceId is final because the anonymous callback reads it later, when the reply arrives.
     */
    public void sendPushDeviceId(final String gcmDeviceId, String bluemixDeviceId) {
            try {
                retrofit.Callback<DeviceTokenResponse> callback = new Callback<DeviceTokenResponse>() {
                    @Override
                    public void success(DeviceTokenResponse deviceTokenResponse, Response response) {
                        // Only a status of exactly "success" counts; any other value logs the
                        // status and message.
                        if (deviceTokenResponse.status.equals("success")) {
                            // With a non-empty gcmDeviceId the bluemix_app from the reply is
                            // forwarded, and nothing happens if it is null; with an empty id the
                            // call only logs success.
                            if (!gcmDeviceId.equals("")) {
                                if (deviceTokenResponse.bluemix_app != null){
                                    Log.i("Account", "Post push blumix id success", context);
                                    sendBluemixCredentials(deviceTokenResponse.bluemix_app);
                                }
                            } else {
                                Log.i("Account", "Post push device id success", context);
                            }
                        } else {
                            Log.w("Account", "Post push device id failed with status " + deviceTokenResponse.status + " and message " + deviceTokenResponse.message, context);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("Account", "Post push device id failed", error);
                    }
                };
                welbeZoApiManager.executeRequest(accountApiManager.postPushDeviceId(gcmDeviceId, bluemixDeviceId, callback));
            } catch (Exception e) {
            e.printStackTrace();
                        Log.e("Exception", e.getMessage(), e);
            }
    }

    /**
     * Broadcasts the app description on the action made of the package name plus ".content";
     * exceptions are logged, not rethrown.
     */
    private void sendBluemixCredentials(BluemixApp bluemixApp){
        try {
        Intent bluemixAppIntent = new Intent(context.getPackageName() + ".content");
        // setPackage limits delivery to components of this app's own package, so the payload does
        // not reach other apps.
        bluemixAppIntent.setPackage(context.getPackageName());
        // tags_type tells the ".content" receiver which payload this is: "push_type" here,
        // "tag_type" for the tag broadcast.
        bluemixAppIntent.putExtra("tags_type", "push_type");
        bluemixAppIntent.putExtra("extra_bluemix", bluemixApp);
        context.sendBroadcast(bluemixAppIntent);
        } catch (Exception e) {

                     e.printStackTrace();
                        Log.e("Exception", e.getMessage(), e);
           }
    }
}
