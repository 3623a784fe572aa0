/*
 * Tests DeliveredCondition.evaluate, which by these cases returns true only for a non-null coupon
 * not flagged delivered whose nextDeliveryDate is null or not after the current time. Each test
 * builds one Coupon, wraps it in a new condition and checks the single boolean; the date cases run
 * from a few seconds either side of now to the extremes of the Date range.
 */
package com.welbezo.junit.content;

import com.welbezo.rest.model.content.Coupon;
import com.welbezo.service.content.delivery.trigger_condition.DeliveredCondition;

import java.util.Date;

import junit.framework.Assert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeliveredConditionTest
{
    @Test
    public void couponDelivered_NotDeliverable()
    {
        Coupon coupon = new Coupon();
        // The delivered flag alone must block delivery; nextDeliveryDate is left as the Coupon
        // constructor sets it.
        coupon.delivered = true;
        DeliveredCondition deliveredCondition = new DeliveredCondition(coupon);

        boolean conditionEvaluation = deliveredCondition.evaluate();
        Assert.assertEquals(false, conditionEvaluation);
    }


    @Test
    public void couponNull_NotDeliverable()
    {
        // A null coupon must give false rather than throw.
        Coupon coupon = null;
        DeliveredCondition deliveredCondition = new DeliveredCondition(coupon);

        boolean conditionEvaluation = deliveredCondition.evaluate();
        Assert.assertEquals(false, conditionEvaluation);
    }


    @Test
    public void couponNotDelivered_Deliverable()
    {
        Coupon coupon = new Coupon();
        coupon.delivered = false;
        DeliveredCondition deliveredCondition = new DeliveredCondition(coupon);

        boolean conditionEvaluation = deliveredCondition.evaluate();
        Assert.assertEquals(true, conditionEvaluation);
    }

    @Test
    public void couponDelivDateNull_Deliverable()
    {
        Coupon coupon = new Coupon();
        coupon.delivered = false;
        // A null date means no waiting period, so only the delivered flag decides.
        coupon.nextDeliveryDate = null;
        DeliveredCondition deliveredCondition = new DeliveredCondition(coupon);

        boolean conditionEvaluation = deliveredCondition.evaluate();
        Assert.assertEquals(true, conditionEvaluation);
    }

    @Test
    public void couponDelivDateBeforeNow_Deliverable()
    {
        Coupon coupon = new Coupon();
        coupon.delivered = false;
        // Five seconds in the past, so the date is already due.
        coupon.nextDeliveryDate = new Date(new Date().getTime() - 5000);
        DeliveredCondition deliveredCondition = new DeliveredCondition(coupon);

        boolean conditionEvaluation = deliveredCondition.evaluate();
        Assert.assertEquals(true, conditionEvaluation);
    }

    @Test
    public void couponDelivDateNow_Deliverable()
    {
        Coupon coupon = new Coupon();
        coupon.delivered = false;

        // Taken before evaluate runs, so by then the date equals or precedes the clock; the equal
        // case must count as due.
        coupon.nextDeliveryDate = new Date();
        DeliveredCondition deliveredCondition = new DeliveredCondition(coupon);

        boolean conditionEvaluation = deliveredCondition.evaluate();
        Assert.assertEquals(true, conditionEvaluation);
    }

    @Test
    public void couponDelivDateAfterNow_NotDeliverable()
    {
        Coupon coupon = new Coupon();
        coupon.delivered = false;
        // Five seconds ahead, far more than the call takes, so the date is still pending when
        // checked.
        coupon.nextDeliveryDate = new Date(new Date().getTime() + 5000);
        DeliveredCondition deliveredCondition = new DeliveredCondition(coupon);

        boolean conditionEvaluation = deliveredCondition.evaluate();
        Assert.assertEquals(false, conditionEvaluation);
    }

    @Test
    public void couponDeliveredDateMaxDate_NotDeliverable()
    {
        Coupon coupon = new Coupon();
        coupon.delivered = false;
        // Long.MAX_VALUE ms after the epoch is the latest Date, so the comparison must hold at the
        // top of the range.
        coupon.nextDeliveryDate = new Date(Long.MAX_VALUE);
        DeliveredCondition deliveredCondition = new DeliveredCondition(coupon);

        boolean conditionEvaluation = deliveredCondition.evaluate();
        Assert.assertEquals(false, conditionEvaluation);
    }

    @Test
    public void couponDeliveredDateMinDate_Deliverable()
    {
        Coupon coupon = new Coupon();
        coupon.delivered = false;
        // Long.MIN_VALUE ms is the earliest Date, far in the past, so it counts as due.
        coupon.nextDeliveryDate = new Date(Long.MIN_VALUE);
        DeliveredCondition deliveredCondition = new DeliveredCondition(coupon);

        boolean conditionEvaluation = deliveredCondition.evaluate();
        Assert.assertEquals(true, conditionEvaluation);
    }
}
