/*
 * Uploads data read from a beacon to the account API and marks the beacon as done once the server
 * accepts it. Each method builds a request through AccountApiManager with an anonymous Retrofit
 * callback and passes it to WelbeZoApiManager.executeRequest. IBeacon and Eddystone system info
 * both go through postIBeaconSysInfo and call disableGetInfo on the BeaconInfo when they succeed.
 * TLM telemetry goes through postEddystoneTLM and clears the TLM sync flag through
 * BeaconOperations when it succeeds. A non-200 status, a network failure or an exception only
 * produces a log entry.
 */
package com.welbezo.rest.callbacks;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.AccountApiManager;
import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.rest.model.response.SysInfoResponse;
import com.welbezo.service.account.BeaconOperations;
import com.welbezo.service.logging.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BeaconSyncCallback {
    private WelbeZoApiManager welbeZoApiManager;
    private AccountApiManager accountApiManager;
    /**
     * Used only by the TLM path, to record that a beacon no longer needs telemetry sync.
     */
    private BeaconOperations beaconOperations;

    public BeaconSyncCallback(WelbeZoApiManager welbeZoApiManager, AccountApiManager accountApiManager, BeaconOperations beaconOperations){
        this.welbeZoApiManager = welbeZoApiManager;
        this.accountApiManager = accountApiManager;
        this.beaconOperations = beaconOperations;
    }

    public void sendIBeaconSysInfo(final BeaconInfo beaconInfo) {
        // Catches exceptions thrown while getIBeaconSysInfo, postIBeaconSysInfo or executeRequest
        // run, and logs them instead of passing them to the caller.
        try {

            welbeZoApiManager.executeRequest(accountApiManager.postIBeaconSysInfo(beaconInfo.getIBeaconSysInfo(), new Callback<SysInfoResponse>() {
                @Override
                public void success(SysInfoResponse sysInfoResponse, Response response) {
                    // Success is judged by the status_code field in the response body; a reply
                    // that reaches success but carries another code takes the warning branch.
                    if (sysInfoResponse.status_code == 200) {
                        Log.v("BluetoothConn", "Post IBeacon sys info success for beacon " +
                                beaconInfo.getIBeacon().getMajor() + "/" +
                                beaconInfo.getIBeacon().getMinor(), welbeZoApiManager.getContext());
                        // Only a status_code of 200 reaches disableGetInfo, so rejected uploads
                        // leave the beacon's info state as it was.
                        beaconInfo.disableGetInfo();
                    } else {
                        Log.w("BluetoothConn", "Post IBeacon sys info failed with status " + sysInfoResponse.status + " and message " + sysInfoResponse.message, welbeZoApiManager.getContext());
                        if ("An error has appeared.".equals(sysInfoResponse.message)) {

                        }
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    // Network or conversion failures are logged with the RetrofitError; nothing is
                    // retried and the beacon is left unchanged.
                    Log.e("BluetoothConn", "Post IBeacon sys info failed", error);
                    error.printStackTrace();
                }
            }));
        } catch (Exception e) {
            Log.e("BluetoothConn", "Post IBeacon sys info exception failed", e);
            e.printStackTrace();
        }
    }

    public void sendEddystoneSysInfo(final BeaconInfo beaconInfo) {
        try {
            // Eddystone system info goes through the same postIBeaconSysInfo call as IBeacon data;
            // only the payload getter and the logged identifiers differ.
            welbeZoApiManager.executeRequest(accountApiManager.postIBeaconSysInfo(beaconInfo.getEddystoneSysInfo(), new Callback<SysInfoResponse>() {
                @Override
                public void success(SysInfoResponse sysInfoResponse, Response response) {
                    if (sysInfoResponse.status_code == 200) {
                        Log.v("BluetoothConn", "Post IBeacon sys info success for beacon " +
                                beaconInfo.getNamespaceId() + "/" +
                                beaconInfo.getInstanceId(), welbeZoApiManager.getContext());
                        beaconInfo.disableGetInfo();
                    } else {
                        Log.w("BluetoothConn", "Post Eddystone sys info failed with status " + sysInfoResponse.status + " and message " + sysInfoResponse.message, welbeZoApiManager.getContext());
                        if ("An error has appeared.".equals(sysInfoResponse.message)) {

                        }
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("BluetoothConn", "Post IBeacon sys info failed", error);
                    error.printStackTrace();
                }
            }));
        } catch (Exception e) {
            Log.e("BluetoothConn", "Post IBeacon sys info exception failed", e);
            e.printStackTrace();
        }
    }

    public void sendTLMSysInfo(final BeaconInfo beaconInfo) {
        try {
            // Telemetry uses its own postEddystoneTLM call and payload.
            welbeZoApiManager.executeRequest(accountApiManager.postEddystoneTLM(beaconInfo.getEddystoneTLM(), new Callback<SysInfoResponse>() {
                @Override
                public void success(SysInfoResponse sysInfoResponse, Response response) {
                    if (sysInfoResponse.status_code == 200) {
                        Log.v("BluetoothConn", "Post Eddystone sys info success for beacon " +
                                beaconInfo.getNamespaceId() + "/" +
                                beaconInfo.getInstanceId(), welbeZoApiManager.getContext());
                        // Unlike the sys-info paths, success is recorded in BeaconOperations,
                        // keyed by the beacon's system id, instead of on the BeaconInfo object.
                        beaconOperations.updateTLMSyncRequired(beaconInfo.getSystemId(), false);
                    } else {
                        Log.w("BluetoothConn", "Post Eddystone sys info failed with status " + sysInfoResponse.status + " and message " + sysInfoResponse.message, welbeZoApiManager.getContext());
                        if ("An error has appeared.".equals(sysInfoResponse.message)) {

                        }
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    // A failure leaves the stored TLM sync flag unchanged.
                    Log.e("BluetoothConn", "Post Eddystone sys info failed", error);
                    error.printStackTrace();
                }
            }));
        } catch (Exception e) {
            Log.e("BluetoothConn", "Post Eddystone sys info exception failed", e);
            e.printStackTrace();
        }
    }
}
