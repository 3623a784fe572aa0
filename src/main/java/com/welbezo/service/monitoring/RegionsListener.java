package com.welbezo.service.monitoring;

import com.syvibex.Region;

/**
 * RegionListener is an abstract interface that <b>must</b> be implemented in order to receive informations
 * about discovered regions and tags around.
 */
public interface RegionsListener {
    /**
     * Enter region abstract method has to be implemented in order to receive the event when an registered region is found
     * @param region registered region that has been discovered
     */
    void onEnterRegion(Region region);

    /**
     * Exit region abstract method has to be implemented in order to receive the event when a registered region was previously discovered
     * but cannot be reached anymore
     * @param region registered region that has been lost
     */
    void onExitRegion(Region region);

    /**
     * Enter tag abstract method has to be implemented in order to receive the event when an registered tag is found
     * @param tagId id of discovered tag
     */
    void onEnterTag(Integer tagId);

    /**
     * Exit tag abstract method has to be implemented in order to receive the event when an registered tag was previously discovered
     * but cannot be reached anymore
     * @param tagId id of lost tag
     */
    void onExitTag(Integer tagId);
}
