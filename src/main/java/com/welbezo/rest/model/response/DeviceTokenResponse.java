/*
 * Holds the reply to the save-device-token call made by postPushDeviceId. With no SerializedName
 * annotations, Gson matches each JSON key to the field of the same name.
 */
package com.welbezo.rest.model.response;

import com.welbezo.rest.model.account.BluemixApp;

/**
 * Handles the device tokenm
 *
 */
public class DeviceTokenResponse {

    public String status;

    public int status_code;

    public String status_text;

    public String message;

    public String device_token;

    public String device_token_info;

    public String ibm_device_id_info;

    public BluemixApp bluemix_app;

}
