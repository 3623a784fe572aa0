/*
 * Requests a route between two points of interest taken from the intent and broadcasts the
 * returned paths. execute only builds and submits the request. The broadcast happens later in the
 * success callback, and a failure is only logged, so receivers then get nothing.
 */
package com.welbezo.service.core.commands.wayfander;

import android.content.Intent;

import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.rest.WayFinderApiManager;
import com.welbezo.rest.model.wayfinder.Path;
import com.welbezo.rest.model.wayfinder.PointOfInterest;
import com.welbezo.rest.model.wayfinder.responese.PathResponse;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetRouteCommand implements Command {
    private ServiceDependencyInit serviceDependencyInit;

    public GetRouteCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent serviceIntent) {
        // Both points are cast from Serializable extras. A missing extra gives null, which is
        // passed unchanged to setPoiPathsRequest.
        PointOfInterest startPoint = (PointOfInterest) serviceIntent.getSerializableExtra("start_point");
        PointOfInterest endPoint = (PointOfInterest) serviceIntent.getSerializableExtra("end_point");


        WayFinderApiManager wayFinderApiManager = serviceDependencyInit.getWelbeZoApiManager().getmWayFinderApiManager();
        WelbeZoApiManager welbeZoApiManager = serviceDependencyInit.getWelbeZoApiManager();

        Callback<PathResponse> setPoiPathsRequest = new Callback<PathResponse>() {
            @Override
            public void success(PathResponse pathResponse, Response response) {
                // pathResponse.path is broadcast as received, before the success is logged.
                broadcastRoutes(pathResponse.path);
                Log.e("Exception", "poi command SUCCES !!", serviceDependencyInit.getContext());
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("Exception", "poi command fail", serviceDependencyInit.getContext());

            }
        };

        // The request is built with the callback and handed to executeRequest. The result arrives
        // only through the callback.
        welbeZoApiManager.executeRequest(wayFinderApiManager.setPoiPathsRequest(startPoint, endPoint, setPoiPathsRequest));

    }

    /**
     * Uses the same host-package ".wayfinder" action as GetPoiCommand's broadcast. The "tags_type"
     * value "points_of_interest_type" marks this broadcast as a route, and the paths go under
     * "route_points".
     */
    private void broadcastRoutes(ArrayList<Path> routes) {
        // broadcast routes
        Intent intent = new Intent(serviceDependencyInit.getSyviBex().getPackageName() + ".wayfinder");
        Log.v("Content", "Broadcast Routes package to " + serviceDependencyInit.getSyviBex().getPackageName() + ".wayfinder", serviceDependencyInit.getContext());
        intent.putExtra("tags_type", "points_of_interest_type");
        intent.putExtra("route_points", routes);
        serviceDependencyInit.getSyviBex().sendBroadcast(intent);

    }
}
