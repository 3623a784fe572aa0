/*
 * Broadcasts the account's points of interest to the host app. It first asks the beacon operations
 * for a locally loaded account beacon list. If that list is null, it requests the POIs through the
 * way-finder API and broadcasts them later, in the asynchronous callback. Otherwise it converts
 * the local beacons into PointOfInterest objects and broadcasts them at once. Both paths end in
 * broadcastPois, so receivers get the same action and extras either way. Nothing here catches
 * exceptions.
 */
package com.welbezo.service.core.commands.wayfander;

import android.content.Intent;

import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.rest.WayFinderApiManager;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.rest.model.wayfinder.PointOfInterest;
import com.welbezo.rest.model.wayfinder.responese.PoiResponse;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Command used in order to get all the POIs from the account beacons
 */
public class GetPoiCommand implements Command {

    private ServiceDependencyInit serviceDependencyInit;

    public GetPoiCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent serviceIntent) {

        // Request the POIs from backend if there is no local beacon list
        ArrayList<WelbeZo> beaconsFromAccount = serviceDependencyInit.getBeaconOperations().loadBeaconsFromAccount();

        // Only null triggers the network request. A non-null empty list takes the local branch and
        // broadcasts an empty list.
        if (beaconsFromAccount == null) {
            Log.e("Exception", "Intra aici, deci beacon == null", serviceDependencyInit.getContext());
            WayFinderApiManager wayFinderApiManager = serviceDependencyInit.getWelbeZoApiManager().getmWayFinderApiManager();
            WelbeZoApiManager welbeZoApiManager = serviceDependencyInit.getWelbeZoApiManager();

            Callback<PoiResponse> accountBeaconsRequest = new Callback<PoiResponse>() {
                @Override
                public void success(PoiResponse poiResponse, Response response) {
                    // This runs after execute has returned. The server's pointOfInterestList is
                    // broadcast as received, without the major/minor filter that
                    // convertWelbeZoList applies.
                    broadcastPois(poiResponse.pointOfInterestList);
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure nothing is broadcast, so receivers get no reply for this request.
                    Log.e("Exception", "Get beacons faild", serviceDependencyInit.getContext());
                }
            };
            welbeZoApiManager.executeRequest(wayFinderApiManager.getAccountBeaconsRequest(accountBeaconsRequest));
        } else {
            Log.e("Exception", "Intra aici", serviceDependencyInit.getContext());
            broadcastPois(convertWelbeZoList(beaconsFromAccount));
        }

    }

    /**
     * The action is the host package name plus ".wayfinder", the same action GetRouteCommand
     * broadcasts on. The "tags_type" value "beacons_from_account_type" lets receivers tell the two
     * apart. The list goes out through the Serializable overload of putExtra.
     */
    private void broadcastPois(ArrayList<PointOfInterest> pois) {
        // broadcast Points of interest
        Intent intent = new Intent(serviceDependencyInit.getSyviBex().getPackageName() + ".wayfinder");
        Log.v("Content", "Broadcast Point of interest package to " + serviceDependencyInit.getSyviBex().getPackageName() + ".wayfinder", serviceDependencyInit.getContext());
        intent.putExtra("tags_type", "beacons_from_account_type");
        intent.putExtra("beacons_from_account", pois);
        serviceDependencyInit.getSyviBex().sendBroadcast(intent);
    }

    /**
     * Copies name, uuid, major and minor from each local beacon into a new PointOfInterest.
     * Entries are filtered out as shown below, so the result can be shorter than the input.
     */
    private ArrayList<PointOfInterest> convertWelbeZoList(ArrayList<WelbeZo> beacons) {
        Log.e("Exception", "Size beacon list = " + beacons.size(), serviceDependencyInit.getContext());
        ArrayList<PointOfInterest> poList = new ArrayList<>();
        for (WelbeZo welbeZo : beacons) {
            PointOfInterest po = new PointOfInterest();
            po.beacon_name = welbeZo.name;
            po.beacon_uuid = welbeZo.uuid;
            po.beacon_major = welbeZo.major;
            po.beacon_minor = welbeZo.minor;
            // A beacon is kept only when both major and minor are nonzero. For example, major 5
            // with minor 3 is kept, while major 5 with minor 0 is dropped.
            if (po.beacon_major != 0 && po.beacon_minor != 0){
                poList.add(po);
            }
        }
        Log.e("Exception", "Size list = " + poList.size(), serviceDependencyInit.getContext());
        return poList;
    }

}
