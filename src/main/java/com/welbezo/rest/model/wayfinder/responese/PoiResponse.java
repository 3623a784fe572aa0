/*
 * Holds the reply to getAccountBeacons, where Gson fills pointOfInterestList from the JSON array
 * under the key beacons.
 */
package com.welbezo.rest.model.wayfinder.responese;

import com.google.gson.annotations.SerializedName;
import com.welbezo.rest.model.wayfinder.PointOfInterest;

import java.util.ArrayList;

public class PoiResponse {

    @SerializedName("beacons")
    @SuppressWarnings("CanBeFinal")
    public ArrayList<PointOfInterest> pointOfInterestList;
}
