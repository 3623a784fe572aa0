package com.welbezo.service.content.delivery.trigger_condition;

import android.util.Log;

import com.welbezo.model.DeviceSocialProfile;
import com.welbezo.rest.model.content.SocialProfile;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.content.delivery.TriggerCondition;

import java.util.ArrayList;

/**
 * Passes when the trigger lists no social profile ids, or when at least one listed profile matches
 * the device profile's gender and age. Ids with no entry in socialProfiles are skipped.
 */
public class SocialProfileCondition implements TriggerCondition {

	private DeviceSocialProfile deviceSocialProfile;
	private ArrayList<SocialProfile> socialProfiles;
	private Trigger trigger;
	
	public SocialProfileCondition(DeviceSocialProfile deviceSocialProfile, ArrayList<SocialProfile> socialProfiles, Trigger trigger) {
		super();
		this.deviceSocialProfile = deviceSocialProfile;
		this.socialProfiles = socialProfiles;
		this.trigger = trigger;
	}

	@Override
	public boolean evaluate() {
		boolean deliverContent = false;
		
		if (trigger.getSocialProfileIds() != null) {
			if (trigger.getSocialProfileIds().size() > 0) {
				// Set as the device might not have a social profile
				deliverContent = false;
				// With profile ids set but no device profile, content is withheld.
				if (deviceSocialProfile != null) {
					for (Integer sId : trigger.getSocialProfileIds()) {
						SocialProfile socialProfile = null;
						// Get the social profile
						for (SocialProfile sp : socialProfiles) {
							if (sp.id == sId.intValue()) {
								socialProfile = sp;
								break;
							}
						}
						if (socialProfile != null) {
							// Get the device social profile gender
							String deviceProfileGender = deviceSocialProfile.getValue("gender");
							// Get the device social profile age
							int deviceProfileAge = deviceSocialProfile.getAge();
							String socialProfileGender = socialProfile.gender;
							int socialProfileMinAge = socialProfile.minAge;
							int socialProfileMaxAge = socialProfile.maxAge;
							boolean profileMatch = true;
							// Check for gender
							if (socialProfileGender != null) {
								// Verify if the device user profile gender matches the social profile gender
								if (deviceProfileGender != null) {
									// Gender comparison ignores case; "all" on either side accepts
									// "male" or "female" on the other.
									if (deviceProfileGender.toLowerCase().equals(socialProfileGender.toLowerCase()) ||
											(deviceProfileGender.toLowerCase().equals("male") && socialProfileGender.toLowerCase().equals("all")) ||
											(deviceProfileGender.toLowerCase().equals("female") && socialProfileGender.toLowerCase().equals("all")) ||
											(deviceProfileGender.toLowerCase().equals("all") && socialProfileGender.toLowerCase().equals("male")) ||
											(deviceProfileGender.toLowerCase().equals("all") && socialProfileGender.toLowerCase().equals("female"))) {
										profileMatch = true;
									} else {
										profileMatch = false;
										// Any failed check skips to the next profile id, so a
										// profile counts only if all its set checks pass.
										continue;
									}
								} else {
									profileMatch = false;
									continue;
								}
							}
							// Check for min age
							if (socialProfileMinAge > 0) {
								// Verify the device user profile age is above the social profile minimum age
								if (deviceProfileAge != -1) {
									// Strict bound: with minAge 18, age 18 fails and 19 passes. An
									// age of -1 fails any set limit, and a limit of 0 or less is
									// not checked.
									if (deviceProfileAge > socialProfile.minAge) {
										profileMatch = true;
									} else {
										profileMatch = false;
										continue;
									}
								} else {
									profileMatch = false;
									continue;
								}
							}
							// Check for max age
							if (socialProfileMaxAge > 0) {
								// Verify the device user profile age is below the social profile maximum age
								if (deviceProfileAge != -1) {
									// Also strict: maxAge 30 admits ages up to 29 only.
									if (deviceProfileAge < socialProfile.maxAge) {
										profileMatch = true;
									} else {
										profileMatch = false;
										continue;
									}
								} else {
									profileMatch = false;
									continue;
								}
							}
							// The first fully matching profile ends the search.
							if (profileMatch) {
								deliverContent = true;
								break;
							}
						}				
					}
				} else {
					deliverContent = false;
				}
			} else {
				// An empty id list, like a null one, puts no restriction on the audience.
				deliverContent = true;
			}
		} else {
			deliverContent = true;
		}
		Log.d("Condition", "Social profile condition is " + deliverContent);
		
		return deliverContent;
	}

}
