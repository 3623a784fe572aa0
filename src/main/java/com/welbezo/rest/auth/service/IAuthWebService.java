/*
 * Declares the two Retrofit token endpoints; each posts a string map as the body and delivers the
 * AccessToken asynchronously to the given callback.
 */
package com.welbezo.rest.auth.service;

import com.welbezo.rest.model.oauth.AccessToken;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Rest api service interface for the authentication related requests.
 */
public interface IAuthWebService {

    @POST("/oauth/client")
    void getAccessTokenBasedOnClientSecret(@Body HashMap<String, String> authParams, Callback<AccessToken> callback);

    @POST("/oauth/demo")
    void getAccessTokenBasedOnPin(@Body HashMap<String, String> authParams, Callback<AccessToken> callback);
}
