/*
 * Pins down the results of TagFiltersCondition.evaluate(), which checks a Trigger's tag id against
 * a list of Tag objects marked as filters. In these tests a null trigger gives false, and a null
 * or empty filter list gives true whether or not the trigger has a tag. When filters are present,
 * trigger tag 1 passes if some filter has id 1 and fails if none does. The private helpers build
 * filter lists with ids {2, 3}, {1, 2, 3} and {1}, all with isFilter set.
 */
package com.welbezo.junit.content;

import com.welbezo.rest.model.content.Tag;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.content.delivery.trigger_condition.TagFiltersCondition;

import java.util.ArrayList;

import junit.framework.Assert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagFiltersConditionTest {


    /**
     * With both inputs null, evaluate() is expected to return false without throwing.
     */
    @Test
    public void triggerNull_filterTagsNull_NotDeliver(){

        TagFiltersCondition tagFiltersCondition;
        boolean conditionEvaluation;

        Trigger trigger=null;
        ArrayList<Tag> tagsList=null;

        tagFiltersCondition=new TagFiltersCondition(trigger, tagsList );

        conditionEvaluation=tagFiltersCondition.evaluate();

        Assert.assertEquals(false, conditionEvaluation);

    }

    /**
     * A trigger with no tag id set and a null filter list passes, since there are no filters to
     * check against.
     */
    @Test
    public void triggerNotNull_NoTagAssigned_filterTagsNull_Deliver(){

        TagFiltersCondition tagFiltersCondition;
        boolean conditionEvaluation;

        Trigger trigger=new Trigger();
        ArrayList<Tag> tagsList=null;

        tagFiltersCondition=new TagFiltersCondition(trigger, tagsList );

        conditionEvaluation=tagFiltersCondition.evaluate();
        Assert.assertEquals(true,conditionEvaluation);

    }

    /**
     * Setting tag id 1 does not matter while the filter list is null; evaluate() still returns
     * true.
     */
    @Test
    public void triggerNotNull_TagAssigned_filterTagsNull_NotDeliver(){

        TagFiltersCondition tagFiltersCondition;
        boolean conditionEvaluation;

        Trigger trigger=new Trigger();
        trigger.setTagId(1);
        ArrayList<Tag> tagsList=null;

        tagFiltersCondition=new TagFiltersCondition(trigger, tagsList );
        conditionEvaluation=tagFiltersCondition.evaluate();
        Assert.assertEquals(true,conditionEvaluation);


    }

    /**
     * An empty filter list gives the same true result as a null one for a trigger with tag 1.
     */
    @Test
    public void triggerNotNull_TagAssigned_filterTagsEmpty_NotDeliver(){

        TagFiltersCondition tagFiltersCondition;
        boolean conditionEvaluation;

        Trigger trigger=new Trigger();
        trigger.setTagId(1);
        ArrayList<Tag> tagsList=new ArrayList<Tag>();

        tagFiltersCondition=new TagFiltersCondition(trigger, tagsList );
        conditionEvaluation=tagFiltersCondition.evaluate();
        Assert.assertEquals(true,conditionEvaluation);

    }

    /**
     * Builds filters with ids 2 and 3 only, so tag 1, which the triggers below use, is absent.
     */
    private ArrayList<Tag> setupTagListWithFilters(){

        ArrayList<Tag> tagList = new ArrayList<Tag>();

        Tag tag2 = new Tag();
        tag2.id = 2;
        tag2.name = "Tag2";
        tag2.isFilter = true;
        tagList.add(tag2);

        Tag tag3 = new Tag();
        tag3.id = 3;
        tag3.name = "Tag3";
        tag3.isFilter = true;
        tagList.add(tag3);

        return tagList;
    }

    /**
     * Builds the same filters plus id 1, so the trigger's tag is among them.
     */
    private ArrayList<Tag> setupTagListWithFiltersContainsTagOfTrigger(){

        ArrayList<Tag> tagList = new ArrayList<Tag>();

        Tag tag1 = new Tag();
        tag1.id = 1;
        tag1.name = "Tag1";
        tag1.isFilter = true;
        tagList.add(tag1);

        Tag tag2 = new Tag();
        tag2.id = 2;
        tag2.name = "Tag2";
        tag2.isFilter = true;
        tagList.add(tag2);

        Tag tag3 = new Tag();
        tag3.id = 3;
        tag3.name = "Tag3";
        tag3.isFilter = true;
        tagList.add(tag3);

        return tagList;
    }

    /**
     * Builds a single filter whose id equals the trigger's tag id, 1.
     */
    private ArrayList<Tag> setupTagListOnlyTagOfTrigger(){

        ArrayList<Tag> tagList = new ArrayList<Tag>();

        Tag tag1 = new Tag();
        tag1.id = 1;
        tag1.name = "Tag1";
        tag1.isFilter = true;
        tagList.add(tag1);

        return tagList;
    }

    /**
     * Filters 2 and 3 exist but none has id 1, so the trigger's tag is excluded and evaluate()
     * returns false.
     */
    @Test
    public void triggerNotNull_TagAssignedNotFilter_FiltersInList_NotDeliver(){

        TagFiltersCondition tagFiltersCondition;
        boolean conditionEvaluation;

        Trigger trigger=new Trigger();
        trigger.setTagId(1);
        ArrayList<Tag> tagsList=setupTagListWithFilters();

        tagFiltersCondition=new TagFiltersCondition(trigger, tagsList);
        conditionEvaluation=tagFiltersCondition.evaluate();
        Assert.assertEquals(false,conditionEvaluation);

    }

    /**
     * Tag 1 appears among filters 1, 2 and 3, and the extra filters do not prevent a true result.
     */
    @Test
    public void triggerNotNull_TagAssignedFilter_OtherFiltersInList_Deliver(){

        TagFiltersCondition tagFiltersCondition;
        boolean conditionEvaluation;

        Trigger trigger=new Trigger();
        trigger.setTagId(1);
        ArrayList<Tag> tagsList=setupTagListWithFiltersContainsTagOfTrigger();

        tagFiltersCondition=new TagFiltersCondition(trigger, tagsList);
        conditionEvaluation=tagFiltersCondition.evaluate();
        Assert.assertEquals(true,conditionEvaluation);

    }

    /**
     * A one-element filter list holding tag 1 is enough for evaluate() to return true.
     */
    @Test
    public void triggerNotNull_TagAssignedFilter_OnlyTagOfTrigger_Deliver(){

        TagFiltersCondition tagFiltersCondition;
        boolean conditionEvaluation;

        Trigger trigger=new Trigger();
        trigger.setTagId(1);
        ArrayList<Tag> tagsList=setupTagListOnlyTagOfTrigger();

        tagFiltersCondition=new TagFiltersCondition(trigger, tagsList);
        conditionEvaluation=tagFiltersCondition.evaluate();
        Assert.assertEquals(true,conditionEvaluation);

    }
}
