package com.welbezo.rest.service;

import com.welbezo.rest.model.response.LogsResponse;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * This class stores the logs at server from android device
 */
public interface ILogsWebService {

    /**
     * This API call stores the log files from the android device
     *
     * @param apiVersion      - the version of the API
     * @param logFileIn       - holds TypedFile object from the file location
     * @param reporterIn      - the text string to include along with the Zip package like the devicetoken info
     * @param logResponseOut - the reponse that server sent for the upload.
     */
    @Multipart
    @POST("/api/v{apiVersion}/logs")
    void postLogs(@Path("apiVersion") String apiVersion,
                  @Part("logFile") TypedFile logFileIn,
                  @Part("reporter") String reporterIn,
                  Callback<LogsResponse> logResponseOut);

}
