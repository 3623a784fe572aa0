/*
 * Pins down the results of TagCondition.evaluate(), which compares a Trigger's tag id with a
 * BeaconInfo's list of tag ids. The tests show that a tag id of 0 on the trigger accepts any
 * beacon, even one with no tags, while a non-zero id must appear in the beacon's list. A null
 * BeaconInfo yields false whether the trigger is null or present.
 */
package com.welbezo.junit.content;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.content.delivery.trigger_condition.TagCondition;

import java.util.ArrayList;

import junit.framework.Assert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagConditionTest {

    @Test
    public void triggerNull_BeaconInfoNull_DeliverFalse(){
        TagCondition tagCondition;
        boolean conditionResult;

        Trigger trigger=null;
        BeaconInfo beaconInfo=null;

        tagCondition=new TagCondition(trigger,beaconInfo);

        conditionResult=tagCondition.evaluate();

        Assert.assertEquals(false,conditionResult);

    }


    /**
     * A new Trigger with no tag id set still yields false when the beacon info is null.
     */
    @Test
    public void triggerNotNull_BeaconInfoNull_DeliverFalse(){
        TagCondition tagCondition;
        boolean conditionResult;

        Trigger trigger=new Trigger();
        BeaconInfo beaconInfo=null;

        tagCondition=new TagCondition(trigger,beaconInfo);

        conditionResult=tagCondition.evaluate();

        Assert.assertEquals(false,conditionResult);

    }


    /**
     * A tag id of 0 acts as a wildcard: the beacon's tags 1, 2 and 3 are not consulted for a
     * match, and evaluate() returns true.
     */
    @Test
    public void triggerWithTagIdZero_BeaconWithTagId_DeliverTrue(){

        TagCondition tagCondition;
        boolean conditionResult;

        Trigger trigger=new Trigger();
        trigger.setTagId(0);

        BeaconInfo beaconInfo=new BeaconInfo();
        ArrayList<Integer> tagIds=new ArrayList<Integer>();
        tagIds.add(1);
        tagIds.add(2);
        tagIds.add(3);
        beaconInfo.setTagIds(tagIds);

        tagCondition=new TagCondition(trigger,beaconInfo);

        conditionResult=tagCondition.evaluate();

        Assert.assertEquals(true,conditionResult);

    }

    /**
     * Tag id 1 checked against a beacon with an empty tag list finds no match, so the result is
     * false.
     */
    @Test
    public void triggerWithTagIdDifferentFromZero_BeaconWithNoTagIds_DeliverFalse(){

        TagCondition tagCondition;
        boolean conditionResult;

        Trigger trigger=new Trigger();
        trigger.setTagId(1);

        BeaconInfo beaconInfo=new BeaconInfo();
        beaconInfo.setTagIds(new ArrayList<Integer>());

        tagCondition=new TagCondition(trigger, beaconInfo);

        conditionResult=tagCondition.evaluate();

        Assert.assertEquals(false,conditionResult);


    }


    /**
     * A tag id of 0 passes even with an empty beacon tag list, which confirms that the wildcard
     * does not need any beacon tag.
     */
    @Test
    public void triggerWithTagIdZero_BeaconWithNoTagIds_DeliverTrue(){
        TagCondition tagCondition;
        boolean conditionResult;

        Trigger trigger=new Trigger();
        trigger.setTagId(0);

        BeaconInfo beaconInfo=new BeaconInfo();
        beaconInfo.setTagIds(new ArrayList<Integer>());

        tagCondition=new TagCondition(trigger, beaconInfo);

        conditionResult=tagCondition.evaluate();

        Assert.assertEquals(true,conditionResult);


    }

    /**
     * Tag 1 is present in the beacon's list [1, 2], so the membership check succeeds and
     * evaluate() returns true.
     */
    @Test
    public void triggerWithTagIdDifferentFromZero_BeaconWithTagIdEqual_DeliverTrue(){

        TagCondition tagCondition;
        boolean conditionResult;

        Trigger trigger=new Trigger();
        trigger.setTagId(1);

        BeaconInfo beaconInfo=new BeaconInfo();
        ArrayList<Integer> beaconTagIds=new ArrayList<Integer>();
        beaconTagIds.add(1);
        beaconTagIds.add(2);
        beaconInfo.setTagIds(beaconTagIds);

        tagCondition= new TagCondition(trigger, beaconInfo );

        conditionResult=tagCondition.evaluate();

        Assert.assertEquals(true,conditionResult);


    }
}
