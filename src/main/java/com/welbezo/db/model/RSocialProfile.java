package com.welbezo.db.model;

import com.welbezo.rest.model.content.SocialProfile;

import io.realm.RSocialProfileRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored copy of a SocialProfile (audience gender and age bounds), keyed by its id.
 */
public class RSocialProfile extends RealmObject implements RSocialProfileRealmProxyInterface {

    private String gender;

    @PrimaryKey
    private int id;

    private int maxAge;

    private int minAge;

    private String state;

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public RSocialProfile() {
    }

    public RSocialProfile(SocialProfile socialProfile) {
        this.id = socialProfile.id;
        this.state = socialProfile.state;
        this.gender = socialProfile.gender;
        this.minAge = socialProfile.minAge;
        this.maxAge = socialProfile.maxAge;
    }

    public int getId() {
        return realmGet$id();
    }

    public String getState() {
        return realmGet$state();
    }

    public String getGender() {
        return realmGet$gender();
    }

    public int getMinAge() {
        return realmGet$minAge();
    }

    public int getMaxAge() {
        return realmGet$maxAge();
    }

    /**
     * The getters and setters go through these realmGet$/realmSet$ methods so that Realm's proxy
     * subclass can override them to read and write the database instead of the plain fields.
     */
    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$maxAge() {
        return maxAge;
    }

    @Override
    public int realmGet$minAge() {
        return minAge;
    }

    @Override
    public String realmGet$state() {
        return state;
    }

    @Override
    public void realmSet$gender(String gender) {
        this.gender = gender;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$maxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    @Override
    public void realmSet$minAge(int minAge) {
        this.minAge = minAge;
    }

    @Override
    public void realmSet$state(String state) {
        this.state = state;
    }
}
