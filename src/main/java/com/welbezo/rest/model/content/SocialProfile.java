/*
 * Holds a social profile targeting a gender and an age range, built by Gson from JSON or copied
 * field by field from a stored RSocialProfile.
 */
package com.welbezo.rest.model.content;

import com.google.gson.annotations.SerializedName;
import com.welbezo.db.model.RSocialProfile;

public class SocialProfile {

    public int id;
    public String state;
    public String gender;

    @SerializedName("min_age")
    public int minAge;

    @SerializedName("max_age")
    public int maxAge;

    public SocialProfile() {
    }

    public SocialProfile(RSocialProfile socialProfile) {
        this.id = socialProfile.getId();
        this.state = socialProfile.getState();
        this.gender = socialProfile.getGender();
        this.minAge = socialProfile.getMinAge();
        this.maxAge = socialProfile.getMaxAge();
    }
}
