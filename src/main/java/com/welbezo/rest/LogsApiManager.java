/*
 * Packages the upload of one log file as a deferred multipart request. sendLogs pairs the fixed
 * key SEND_LOGS with a Callable that, when invoked, wraps the file at logFilePath and posts it
 * with senderName. WelbeZoApiManager.executeRequest decides when the Callable runs or whether it
 * waits in the queue, and the server reply reaches the given callback.
 */
package com.welbezo.rest;

import android.content.Context;

import com.welbezo.rest.model.response.LogsResponse;
import com.welbezo.rest.service.ILogsWebService;
import com.welbezo.service.logging.Log;

import java.io.File;
import java.util.AbstractMap;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.mime.TypedFile;

/**
 * Defines the logs api manager class
 *
 */
public class LogsApiManager {

    private Context mContext;
    private RestAdapter mRestAdapter;
    /**
     * The service that implements the API requests
     */
    private final ILogsWebService mLogsWebService;

    /**
     * LogsApiManager constructor
     *
     * @param restAdapter rest adapter
     * @param context     context
     */
    public LogsApiManager(final RestAdapter restAdapter, final Context context) {
        this.mContext = context;
        this.mRestAdapter = restAdapter;
        this.mLogsWebService = mRestAdapter.create(ILogsWebService.class);
    }

    /**
     * Send logs request
     */
    public AbstractMap.SimpleEntry<String, Callable<Integer>> sendLogs(final String logFilePath, final String senderName,
                                                                             final Callback<LogsResponse> callback) {

        // Stays null if building the entry throws; the exception is logged and null is returned,
        // so callers must check before passing it on.
        AbstractMap.SimpleEntry<String, Callable<Integer>> requestSimpleEntry = null;
        try {
            Log.i("AnalyticsAPIManager", "Execute send logs", mContext);
            final String REQUEST_KEY = "SEND_LOGS";
            Callable<Integer> request = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // The File is made only when call runs. A queued request therefore uploads the
                    // file as it exists at that later moment, while the path itself is fixed now.
                    File theFileForSendData = new File(logFilePath);
                    TypedFile typedFileForSendData = new TypedFile("multipart/form-data", theFileForSendData);
                    mLogsWebService.postLogs("2.2.1", typedFileForSendData,senderName, callback);
                    return 1;
                }
            };

            requestSimpleEntry = new AbstractMap.SimpleEntry<String, Callable<Integer>>(REQUEST_KEY, request);

        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }

        return requestSimpleEntry;
    }
}
