/*
 * Pins down the results of SocialProfileCondition.evaluate(). Each test builds a
 * DeviceSocialProfile from a nested map, a Trigger whose social profile id list is null, empty or
 * {1, 2}, and a list of SocialProfile targeting rules, then checks the boolean that evaluate()
 * returns. Private helpers build the device map in several shapes: lowercase gender and birthday,
 * birthday only, capitalized keys, or names only. The rule lists either carry gender and age
 * limits or leave them unset. Each test makes a fresh condition and calls evaluate() once, so no
 * state carries between tests.
 */
package com.welbezo.junit.content;

import com.welbezo.model.DeviceSocialProfile;
import com.welbezo.rest.model.content.SocialProfile;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.content.delivery.trigger_condition.SocialProfileCondition;

import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.Assert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runs these tests on the plain JVM with Android framework classes available.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialProfileConditionTest {

    /**
     * Builds a device profile whose inner map has lowercase "gender" and "birthday" keys, plus id,
     * type, name and link entries. The inner map goes under the "userMetrics" key of the outer
     * map, which is passed with id "1" to the DeviceSocialProfile constructor.
     */
    private DeviceSocialProfile setupDeviceSocialProfile(String birthday,String gender){

        HashMap <String, Object> wrapper = new HashMap <String, Object>();

        HashMap <String,String> socialProfile = new HashMap <String,String>();
        socialProfile.put("id", "1");
        socialProfile.put("type","sample");
        socialProfile.put("gender",gender);
        socialProfile.put("birthday",birthday);
        socialProfile.put("first_name","Henri");
        socialProfile.put("last_name","Coanda");
        socialProfile.put("link","http://fb.com/henrycoanda");

        // The field map sits one level down, under "userMetrics", rather than being passed
        // directly; every helper below builds this same shape, so a change to the expected layout
        // must be applied to all of them.
        wrapper.put("userMetrics",socialProfile);

        DeviceSocialProfile deviceSocialProfile=new DeviceSocialProfile("1",wrapper);

        return deviceSocialProfile;
    }

    /**
     * Same shape as setupDeviceSocialProfile but with no "gender" key, so the birthday is the only
     * demographic field present.
     */
    private DeviceSocialProfile setupDeviceProfileJustBirthday(String birthday){

        HashMap <String, Object> wrapper = new HashMap <String, Object>();

        HashMap <String,String> socialProfile = new HashMap <String,String>();
        socialProfile.put("id", "1");
        socialProfile.put("type","sample");
        socialProfile.put("birthday",birthday);
        socialProfile.put("first_name","Henri");
        socialProfile.put("last_name","Coanda");
        socialProfile.put("link","http://fb.com/henrycoanda");

        wrapper.put("userMetrics",socialProfile);

        DeviceSocialProfile deviceSocialProfile=new DeviceSocialProfile("1",wrapper);

        return deviceSocialProfile;
    }

    /**
     * Stores the values under "Gender" and "Birthday" with capital first letters, so tests can see
     * whether key lookup depends on exact casing.
     */
    private DeviceSocialProfile setupDeviceSocialProfileDifferentCase(String birthday,String gender){

        HashMap <String, Object> wrapper = new HashMap <String, Object>();

        HashMap <String,String> socialProfile = new HashMap <String,String>();
        socialProfile.put("id", "1");
        socialProfile.put("type","sample");
        socialProfile.put("Gender",gender);
        socialProfile.put("Birthday",birthday);
        socialProfile.put("first_name","Henri");
        socialProfile.put("last_name","Coanda");
        socialProfile.put("link","http://fb.com/henrycoanda");

        wrapper.put("userMetrics",socialProfile);

        DeviceSocialProfile deviceSocialProfile=new DeviceSocialProfile("1",wrapper);

        return deviceSocialProfile;
    }


    /**
     * Carries no gender or birthday at all, only id, type, first and last name and link, so no
     * demographic field is available to match a rule against.
     */
    private DeviceSocialProfile setupDeviceSocialProfileDifferentFields(String firstName,String lastName){

        HashMap <String, Object> wrapper = new HashMap <String, Object>();

        HashMap <String,String> socialProfile = new HashMap <String,String>();
        socialProfile.put("id", "1");
        socialProfile.put("type","sample");
        socialProfile.put("first_name",firstName);
        socialProfile.put("last_name",lastName);
        socialProfile.put("link","http://fb.com/henrycoanda");

        wrapper.put("userMetrics",socialProfile);

        DeviceSocialProfile deviceSocialProfile=new DeviceSocialProfile("1",wrapper);

        return deviceSocialProfile;
    }

    /**
     * Builds two targeting rules: id 1 for "male" with ages 15 to 69, and id 2 for "female" with
     * ages 20 to 50. These ids line up with the {1, 2} lists that the tests put on the trigger.
     */
    private ArrayList<SocialProfile> setupSocialProfiles(){

        ArrayList<SocialProfile> socialProfiles = new ArrayList<SocialProfile>();

        SocialProfile socialProfile1 = new SocialProfile();
        socialProfile1.id= 1;
        socialProfile1.gender="male";
        socialProfile1.minAge=15;
        socialProfile1.maxAge=69;

        socialProfiles.add(socialProfile1);

        SocialProfile socialProfile2=new SocialProfile();
        socialProfile2.id= 2;
        socialProfile2.gender="female";
        socialProfile2.minAge=20;
        socialProfile2.maxAge=50;

        socialProfiles.add(socialProfile2);

        return socialProfiles;

    }


    /**
     * Returns a list holding a single rule, id 1, whose gender, minAge and maxAge keep the
     * defaults of a new SocialProfile.
     */
    private ArrayList<SocialProfile> setupEmptySocialProfiles(){

        ArrayList<SocialProfile> socialProfiles = new ArrayList<SocialProfile>();

        SocialProfile socialProfile1 = new SocialProfile();
        socialProfile1.id= 1;
        socialProfiles.add(socialProfile1);

        SocialProfile socialProfile2=new SocialProfile();
        socialProfile2.id= 2;

        return socialProfiles;

    }


    /**
     * With no device profile, a null id list on the trigger and an empty rule list, evaluate() is
     * expected to return true. A trigger that names no social profiles does not block delivery,
     * even when nothing is known about the device.
     */
    @Test
    public void DeviceSocialProfileNull_AndNoSocialCondition_Deliver(){

        SocialProfileCondition socialProfileCondition;
        boolean conditionEvaluation;

        DeviceSocialProfile deviceSocialProfile = null ;

        Trigger trigger=new Trigger();
        // The null id list is the case under test here; later tests use an empty list and a
        // populated one.
        trigger.setSocialProfileIds(null);

        ArrayList<SocialProfile> socialProfiles = new ArrayList<SocialProfile>();

        socialProfileCondition=new SocialProfileCondition(deviceSocialProfile, socialProfiles, trigger);

        conditionEvaluation = socialProfileCondition.evaluate();

        Assert.assertEquals(true, conditionEvaluation);

    }

    /**
     * A populated device profile does not change the outcome while the trigger's id list is null;
     * evaluate() still returns true.
     */
    @Test
    public void DeviceSocialProfileNotNull_SocialConditionNull_Deliver(){

        SocialProfileCondition socialProfileCondition;
        boolean conditionEvaluation;

        DeviceSocialProfile deviceSocialProfile = setupDeviceSocialProfile("19/09/1987","male");

        Trigger trigger=new Trigger();
        trigger.setSocialProfileIds(null);

        ArrayList<SocialProfile> socialProfiles = new ArrayList<SocialProfile>();

        socialProfileCondition=new SocialProfileCondition(deviceSocialProfile, socialProfiles, trigger);

        conditionEvaluation = socialProfileCondition.evaluate();

        Assert.assertEquals(true, conditionEvaluation);

    }

    /**
     * The device profile here is populated and the trigger asks for ids 1 and 2, but the rule list
     * is empty, so neither requested id has a rule to look up; evaluate() is expected to return
     * false.
     */
    @Test
    public void DeviceSocialProfileNull_SocialConditionNotNullButNotOnDevice_NotDeliver(){

        SocialProfileCondition socialProfileCondition;
        boolean conditionEvaluation;

        DeviceSocialProfile deviceSocialProfile = setupDeviceSocialProfile("19/09/1987", "male");

        Trigger trigger=new Trigger();

        ArrayList<Integer> socialProfileIds= new ArrayList<Integer>();
        socialProfileIds.add(1);
        socialProfileIds.add(2);

        trigger.setSocialProfileIds(socialProfileIds);

        ArrayList<SocialProfile> socialProfiles = new ArrayList<SocialProfile>();

        socialProfileCondition=new SocialProfileCondition(deviceSocialProfile, socialProfiles, trigger);

        conditionEvaluation = socialProfileCondition.evaluate();

        Assert.assertEquals(false, conditionEvaluation);

    }

    /**
     * Rules 1 and 2 exist and the trigger asks for both, but with a null device profile there is
     * nothing to match them against. evaluate() must return false here rather than throw.
     */
    @Test
    public void DeviceSocialProfileNull_SocialConditionNotNullAndOnDevice_NotDeliver(){

        SocialProfileCondition socialProfileCondition;
        boolean conditionEvaluation;

        DeviceSocialProfile deviceSocialProfile = null ;

        Trigger trigger=new Trigger();

        ArrayList<Integer> socialProfileIds= new ArrayList<Integer>();
        socialProfileIds.add(1);
        socialProfileIds.add(2);

        trigger.setSocialProfileIds(socialProfileIds);

        ArrayList<SocialProfile> socialProfiles = setupSocialProfiles();

        socialProfileCondition=new SocialProfileCondition(deviceSocialProfile, socialProfiles, trigger);

        conditionEvaluation = socialProfileCondition.evaluate();

        Assert.assertEquals(false, conditionEvaluation);

    }


    /**
     * The trigger's id list is empty, and evaluate() is expected to return true even though rules
     * 1 and 2 are supplied. So an empty list is handled like a null one.
     */
    @Test
    public void DeviceSocialProfileNotNull_SocialConditionNoElements_NotDeliver(){

        SocialProfileCondition socialProfileCondition;
        boolean conditionEvaluation;

        DeviceSocialProfile deviceSocialProfile = setupDeviceSocialProfile("19/09/1987", "male");

        Trigger trigger=new Trigger();

        ArrayList<Integer> socialProfileIds= new ArrayList<Integer>();
        trigger.setSocialProfileIds(socialProfileIds);

        ArrayList<SocialProfile> socialProfiles = setupSocialProfiles();

        socialProfileCondition=new SocialProfileCondition(deviceSocialProfile, socialProfiles, trigger);

        conditionEvaluation = socialProfileCondition.evaluate();

        Assert.assertEquals(true, conditionEvaluation);

    }

    /**
     * The device map has names but no gender or birthday, so neither rule 1 ("male", 15 to 69) nor
     * rule 2 ("female", 20 to 50) can be satisfied. The expected result is false.
     */
    @Test
    public void DeviceSocialProfileNotNull_SocialConditionElements_OtherFieldsInDeviceProfile_NotDeliver(){

        SocialProfileCondition socialProfileCondition;
        boolean conditionEvaluation;

        DeviceSocialProfile deviceSocialProfile = setupDeviceSocialProfileDifferentFields("Martin", "Fowller");

        Trigger trigger=new Trigger();

        ArrayList<Integer> socialProfileIds= new ArrayList<Integer>();
        socialProfileIds.add(1);
        socialProfileIds.add(2);

        trigger.setSocialProfileIds(socialProfileIds);

        ArrayList<SocialProfile> socialProfiles = setupSocialProfiles();

        socialProfileCondition=new SocialProfileCondition(deviceSocialProfile, socialProfiles, trigger);

        conditionEvaluation = socialProfileCondition.evaluate();

        Assert.assertEquals(false, conditionEvaluation);

    }


    /**
     * The values are the same as in the passing lowercase profile, but the keys are "Gender" and
     * "Birthday". The expected false shows that the lookup uses the exact lowercase keys and does
     * not fold case.
     */
    @Test
    public void DeviceSocialProfileNotNull_SocialConditionElements_SameFieldsInDeviceProfDifferentCasing_NotDeliver(){

        SocialProfileCondition socialProfileCondition;
        boolean conditionEvaluation;

        DeviceSocialProfile deviceSocialProfile = setupDeviceSocialProfileDifferentCase("19/09/1987", "male") ;

        Trigger trigger=new Trigger();

        ArrayList<Integer> socialProfileIds= new ArrayList<Integer>();
        socialProfileIds.add(1);
        socialProfileIds.add(2);

        trigger.setSocialProfileIds(socialProfileIds);

        ArrayList<SocialProfile> socialProfiles = setupSocialProfiles();

        socialProfileCondition=new SocialProfileCondition(deviceSocialProfile, socialProfiles, trigger);

        conditionEvaluation = socialProfileCondition.evaluate();

        Assert.assertEquals(false, conditionEvaluation);

    }


    /**
     * A birthday alone is not enough. Both rules also name a gender, and with that key absent the
     * expected result is false.
     */
    @Test
    public void DeviceSocialProfileNotNull_SocialConditionElements_OneFieldMatches_NotDeliver(){

        SocialProfileCondition socialProfileCondition;
        boolean conditionEvaluation;

        DeviceSocialProfile deviceSocialProfile = setupDeviceProfileJustBirthday("19/09/1987");

        Trigger trigger=new Trigger();

        ArrayList<Integer> socialProfileIds= new ArrayList<Integer>();
        socialProfileIds.add(1);
        socialProfileIds.add(2);

        trigger.setSocialProfileIds(socialProfileIds);

        ArrayList<SocialProfile> socialProfiles = setupSocialProfiles();

        socialProfileCondition=new SocialProfileCondition(deviceSocialProfile, socialProfiles, trigger);

        conditionEvaluation = socialProfileCondition.evaluate();

        Assert.assertEquals(false, conditionEvaluation);

    }


    /**
     * The only rule, id 1, sets no gender or age bounds. With it, even the capitalized-key
     * profile, which fails against the populated rules, is expected to pass.
     */
    @Test
    public void DeviceSocialProfileNotNull_SocialConditionElements_ConditionEmpty_Deliver(){

        SocialProfileCondition socialProfileCondition;
        boolean conditionEvaluation;

        DeviceSocialProfile deviceSocialProfile = setupDeviceSocialProfileDifferentCase("19/09/1987","male") ;

        Trigger trigger=new Trigger();

        ArrayList<Integer> socialProfileIds= new ArrayList<Integer>();
        socialProfileIds.add(1);
        socialProfileIds.add(2);

        trigger.setSocialProfileIds(socialProfileIds);

        ArrayList<SocialProfile> socialProfiles = setupEmptySocialProfiles();

        socialProfileCondition=new SocialProfileCondition(deviceSocialProfile, socialProfiles, trigger);

        conditionEvaluation = socialProfileCondition.evaluate();

        Assert.assertEquals(true, conditionEvaluation);

    }

    /**
     * A profile with lowercase keys, checked against the single rule that sets no gender or age
     * bounds, is expected to evaluate to true.
     */
    @Test
    public void DeviceSocialProfileNotNull_SocialConditionElements_BothConditionsMatch_Deliver(){

        SocialProfileCondition socialProfileCondition;
        boolean conditionEvaluation;

        DeviceSocialProfile deviceSocialProfile = setupDeviceSocialProfile("19/09/1987","male") ;

        Trigger trigger=new Trigger();

        ArrayList<Integer> socialProfileIds= new ArrayList<Integer>();
        socialProfileIds.add(1);
        socialProfileIds.add(2);

        trigger.setSocialProfileIds(socialProfileIds);

        ArrayList<SocialProfile> socialProfiles = setupEmptySocialProfiles();

        socialProfileCondition=new SocialProfileCondition(deviceSocialProfile, socialProfiles, trigger);

        conditionEvaluation = socialProfileCondition.evaluate();

        Assert.assertEquals(true, conditionEvaluation);

    }






}
