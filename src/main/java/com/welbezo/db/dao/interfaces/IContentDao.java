package com.welbezo.db.dao.interfaces;

import com.welbezo.rest.model.content.Coupon;

import java.util.ArrayList;
import java.util.Date;

/**
 * Content rows are keyed by long ids, so int ids passed by callers widen without loss.
 * updateContentData sets the delivered flag, beacon uuid, major and minor, delivery date, beacon id
 * and expiry date in one call. The other update methods each change a single value. deleteAllData
 * clears every row rather than taking an id.
 */
public interface IContentDao {

    /**
     * Method to fetch all the delivered coupons
     *
     * @return {@link java.util.ArrayList}
     */
    ArrayList<Coupon> fetchDeliveredCoupons();

    /**
     * Method to fetch a single content based on the id
     *
     * @param id {@link Long}
     * @return {@link com.welbezo.rest.model.content.Coupon}
     */
    Coupon fetchContent(long id);

    /**
     * Method to update delivered flag of content
     *
     * @param id {@link Long}
     * @param deliveredFlag {@link Boolean}
     */
    void updateContentDeliveredFlag(long id, boolean deliveredFlag);

    /**
     * Method to update delivery date of content
     *
     * @param id {@link Long}
     * @param deliveryDate {@link java.util.Date}
     */
    void updateContentDeliveryDate(long id, Date deliveryDate);

    /**
     * Method to update expires date of a content
     *
     * @param id {@link Long}
     * @param expiresDate {@link java.util.Date}
     */
    void updateExpiresDate(long id, Date expiresDate);

    /**
     * Method to update or create a coupon
     *
     * @param coupon {@link com.welbezo.rest.model.content.Coupon}
     */
    void updateOrCreateContent(Coupon coupon);

    /**
     * Method to create or update a list of coupons
     *
     * @param coupons {@link java.util.ArrayList}
     */
    void updateOrCreateContentList(ArrayList<Coupon> coupons);

    /**
     * Method to update data of content
     *
     * @param id {@link Long}
     * @param delivered {@link Boolean}
     * @param expiresDate {@link java.util.Date}
     */
    void updateContentData(long id, boolean delivered, String uuid, int major, int minor,
                           long deliveryDate, int beaconId, Date expiresDate);

    /**
     * Method to delete content by id
     *
     * @param id {@link Long}
     */
    void deleteContentById(long id);

    /**
     * Method to delete all database rows
     */
    void deleteAllData();
}
