/*
 * Fetches the account data from the server and hands each part of the response to the beacon, tag,
 * UUID, content and social-profile operations and to local DAOs for locations, timeframes and
 * device names. One shared instance is built by the first getInstance call. setAnalyticsManager
 * has to run before a response with created or updated beacons arrives, because beacon setup
 * passes tag timings to the analytics manager. getAccountData starts the request and its success
 * callback writes every list in a fixed order. A shared in-progress flag lets checkAccountData
 * skip starting a second request while one is pending.
 */
package com.welbezo.service.account;

import com.google.gson.Gson;
import com.welbezo.db.dao.RealmDeviceNameDao;
import com.welbezo.db.dao.RealmLocationDao;
import com.welbezo.db.dao.RealmTimeframeDao;
import com.welbezo.db.dao.interfaces.IDeviceNameDao;
import com.welbezo.db.dao.interfaces.ILocationDao;
import com.welbezo.db.dao.interfaces.ITimeframeDao;
import com.welbezo.rest.AccountApiManager;
import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.rest.model.Location;
import com.welbezo.rest.model.account.DeviceName;
import com.welbezo.rest.model.content.Timeframe;
import com.welbezo.rest.model.response.AccountResponse;
import com.welbezo.service.SyviBex;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.logging.Log;
import com.welbezo.service.monitoring.RegionsMonitor;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountOperations {

    /**
     * Set to true just before the request is sent. It is cleared on success, on failure, or when
     * building or sending the request throws. checkAccountData reads it to avoid overlapping
     * requests.
     */
    private boolean isAccountRequestInProgress = false;

    /**
     * Created by the first getInstance call and returned unchanged by every later call.
     */
    private static AccountOperations sInstance;
    private AnalyticsManager mAnalyticsManager;

    private SyviBex mOnyxService;
    private WelbeZoApiManager mWelbeZoApiManager;
    private AccountApiManager mAccountApiManager;
    private ILocationDao locationDao;
    private ITimeframeDao timeframeDao;
    private TagOperations tagOperations;
    private UUIDOperations uuidOperations;
    private ContentOperations contentOperations;
    private BeaconOperations beaconOperations;
    private SocialProfileOperations socialProfileOperations;

    private IDeviceNameDao deviceNameDao;

    private AccountOperations(RegionsMonitor regionsMonitor, SyviBex syviBex,
                              WelbeZoApiManager welbeZoApiManager, TagOperations tagOperations,
                              UUIDOperations uuidOperations, ContentOperations contentOperations,
                              BeaconOperations beaconOperations, SocialProfileOperations socialProfileOperations) {

        mOnyxService = syviBex;
        mWelbeZoApiManager = welbeZoApiManager;
        // Taken from the general API manager. It builds the account data request and stores the
        // etag after a successful response.
        mAccountApiManager = mWelbeZoApiManager.getAccountApiManager();
        locationDao = new RealmLocationDao(mOnyxService);
        timeframeDao = new RealmTimeframeDao(mOnyxService);
        this.tagOperations = tagOperations;
        this.uuidOperations = uuidOperations;
        this.contentOperations = contentOperations;
        this.beaconOperations = beaconOperations;
        this.socialProfileOperations = socialProfileOperations;
        deviceNameDao = new RealmDeviceNameDao(mOnyxService);

        Log.i("SDKFlow", "Account Manager initialized", mOnyxService);
    }

    public static AccountOperations getInstance(RegionsMonitor regionsMonitor,
                                                SyviBex syviBex, WelbeZoApiManager welbeZoApiManager,
                                                TagOperations tagOperations, UUIDOperations uuidOperations,
                                                ContentOperations contentOperations, BeaconOperations beaconOperations,
                                                SocialProfileOperations socialProfileOperations) {

        // Only the first call's arguments are used; later calls ignore their arguments and return
        // the existing instance.
        if (sInstance == null) {
            sInstance = new AccountOperations(regionsMonitor, syviBex,
                    welbeZoApiManager, tagOperations, uuidOperations,
                    contentOperations, beaconOperations, socialProfileOperations);

            return sInstance;
        }
        return sInstance;
    }

    public void setAnalyticsManager(AnalyticsManager analyticsManager) {
        mAnalyticsManager = analyticsManager;
        // Forwarded because BeaconOperations.setupBeacons calls the analytics manager for each
        // created or updated beacon.
        beaconOperations.setAnalyticsManager(analyticsManager);
    }

    /**
     * Sets up the device name list, if it has been received. Called when a successful
     * account data response is received.
     *
     * @param deviceNamesList List of all device names assigned to the user's account.
     */
    private void setupDeviceNameList(ArrayList<DeviceName> deviceNamesList) {
        // A null list leaves the stored device names unchanged, and unlike locations and
        // timeframes it is not logged.
        if(deviceNamesList != null) {
            deviceNameDao.createOrUpdateDeviceNameList(deviceNamesList);
        }
    }

    /**
     * Fetches all device names.
     *
     * @return List of all device names assigned to the user's account.
     */
    public ArrayList<DeviceName> getDeviceNameList() {
        return deviceNameDao.fetchAllDeviceNames();
    }

    /**
     * Setup the locations in the database
     *
     * @param locations Location list
     */
    private void setupLocations(ArrayList<Location> locations) {
        // A null list writes nothing, so the locations stored earlier are kept.
        if (locations != null) {
            locationDao.insertLocations(locations);
        } else {
            Log.w("Account", "No locations data received", mOnyxService);
        }
    }

    /**
     * Setup the timeframes in the database
     *
     * @param timeframes Timeframe list
     */
    public void setupTimeframes(ArrayList<Timeframe> timeframes) {
        if (timeframes != null) {
            timeframeDao.insertTimeframes(timeframes);
        } else {
            Log.w("Account", "No timeframes data received", mOnyxService);
        }
    }

    /**
     * Makes the get account request
     * @param refresh passed on to the account data request
     */
    public void getAccountData(boolean refresh) {

        try {
            Log.d("Account", "Make get account data request", mOnyxService);

            // Raised before executeRequest, so a checkAccountData call made while the request is
            // pending sees it and does not send another.
            isAccountRequestInProgress = true;
            mWelbeZoApiManager.executeRequest(
                    mAccountApiManager.getAccountDataRequest(refresh, new Callback<AccountResponse>() {

                        @Override
                        public void success(AccountResponse accountData, Response response) {

                            isAccountRequestInProgress = false;
                            // Any other status code writes nothing and leaves the stored etag as
                            // it was.
                            if (accountData.status_code == 200) {
                                // When the response is marked init, the content store is cleared
                                // before the new lists are written.
                                if(accountData.init) {
                                    contentOperations.deleteAllData();
                                }
                                // The write order is fixed. Campaigns go before triggers, so
                                // setupCampaigns removes the triggers of deleted campaigns before
                                // setupTriggers writes the triggers carried in this same response.
                                uuidOperations.setupEddystoneUuids(accountData.account.uuidsEddystone);
                                uuidOperations.setupIBeaconUuids(accountData.account.uuidsIBeacon);
                                tagOperations.setTags(accountData.account.tags);
                                beaconOperations.setupBeacons(accountData.account.beacons);
                                contentOperations.setupCampaigns(accountData.account.campaigns);
                                contentOperations.setupContents(accountData.account.contents);
                                contentOperations.setupTriggers(accountData.account.triggers);
                                setupLocations(accountData.account.locations);

                                // The timeframes are serialized to JSON only to build the debug
                                // log message.
                                Gson gson = new Gson();
                                Log.d("TfDel", "Setup the following timeframes " + gson.toJson(accountData.account.timeframes), mOnyxService);
                                setupTimeframes(accountData.account.timeframes);
                                socialProfileOperations.setSocialProfiles(accountData.account.socialProfiles);
                                setupDeviceNameList(accountData.account.deviceNames);
                                // The etag is recorded only after all lists from a 200 response
                                // have been written.
                                mAccountApiManager.setAccountDataEtag(accountData.etag);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            isAccountRequestInProgress = false;
                            Log.e("SDKFlow",
                                    "Account data error " + error.getMessage(), mOnyxService);
                        }
                    }));
        } catch (Exception e) {
            // Covers exceptions thrown while building or executing the request, as opposed to
            // errors reported through the callback. Clearing the flag lets a later
            // checkAccountData try again.
            isAccountRequestInProgress = false;
            e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
        }
    }

    public void checkAccountData() {
        // Sends a non-refresh request (refresh false), and only when no account request is
        // pending.
        if (!isAccountRequestInProgress) {
            getAccountData(false);
        }
    }
}
