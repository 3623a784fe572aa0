/*
 * Holds the JSON reply to the account call. Gson binds each public field to the key named in its
 * SerializedName annotation, so a field can be renamed safely only if its annotation string stays
 * the same.
 */
package com.welbezo.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.welbezo.rest.model.account.Account;

/***
 * This class purses the Account REST Call response.
 *
 */
public class AccountResponse {

    @SerializedName("status")
    @SuppressWarnings("CanBeFinal")
    public String status;

    @SerializedName("status_code")
    @SuppressWarnings("CanBeFinal")
    public int status_code;

    @SerializedName("status_text")
    @SuppressWarnings("CanBeFinal")
    public String status_text;

    /**
     * Read from the etag key of the reply; getAccountData sends an Etag header on this same call.
     */
    @SerializedName("etag")
    @SuppressWarnings("CanBeFinal")
    public String etag;

    @SerializedName("init")
    @SuppressWarnings("CanBeFinal")
    public boolean init;

    @SerializedName("account")
    @SuppressWarnings("CanBeFinal")
    public Account account;
}
