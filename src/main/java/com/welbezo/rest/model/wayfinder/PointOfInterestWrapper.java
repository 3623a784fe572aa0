package com.welbezo.rest.model.wayfinder;

import com.google.gson.annotations.SerializedName;

/**
 *
 * This class is use to wrap start point and end point of way finder
 *
 */
public class PointOfInterestWrapper {

    /**
     * Serialized as beacon_start and beacon_end, the body sent to /paths/find. Either may be null
     * until set.
     */
    @SerializedName("beacon_start")
    private PointOfInterest startPoint;
    @SerializedName("beacon_end")
    private PointOfInterest endPoint;

    public PointOfInterest getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(PointOfInterest startPoint) {
        this.startPoint = startPoint;
    }

    public PointOfInterest getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(PointOfInterest endPoint) {
        this.endPoint = endPoint;
    }
}
