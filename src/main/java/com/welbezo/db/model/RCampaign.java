package com.welbezo.db.model;

import com.welbezo.rest.model.content.Campaign;
import com.welbezo.utilities.Utilities;

import io.realm.RCampaignRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Realm-stored copy of a Campaign, keyed by its id. Start and end times are stored as Dates so that
 * active campaigns can be queried by time.
 */
public class RCampaign extends RealmObject implements RCampaignRealmProxyInterface {

    private String description;

    private boolean enabled;

    private Date endTime;

    @PrimaryKey
    private int id;

    private RealmList<RInteger> locationIds = new RealmList<>();

    private String name;

    private Date startTime;

    private String state;

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public RCampaign() {
    }

    /**
     * Parses the campaign's start and end strings; a missing or unreadable one becomes
     * Date(Long.MIN_VALUE), as Utilities.convertStringDateAsDate gives.
     */
    public RCampaign(Campaign campaign) {
        this.id = campaign.id;
        this.state = campaign.state;
        this.enabled = campaign.enabled;
        this.name = campaign.name;
        this.description = campaign.description;
        this.locationIds = Utilities.convertToDbArray(campaign.locationIds);
        this.startTime = Utilities.convertStringDateAsDate(campaign.start_time);
        this.endTime = Utilities.convertStringDateAsDate(campaign.end_time);
    }

    public int getId() {
        return realmGet$id();
    }

    public String getState() {
        return realmGet$state();
    }

    public boolean isEnabled() {
        return realmGet$enabled();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public RealmList<RInteger> getLocationIds() {
        return realmGet$locationIds();
    }

    public Date getStartTime() {
        return realmGet$startTime();
    }

    public Date getEndTime() {
        return realmGet$endTime();
    }

    /**
     * The getters and setters go through these realmGet$/realmSet$ methods so that Realm's proxy
     * subclass can override them to read and write the database instead of the plain fields.
     */
    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public boolean realmGet$enabled() {
        return enabled;
    }

    @Override
    public Date realmGet$endTime() {
        return endTime;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public RealmList<RInteger> realmGet$locationIds() {
        return locationIds;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public Date realmGet$startTime() {
        return startTime;
    }

    @Override
    public String realmGet$state() {
        return state;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$enabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void realmSet$endTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$locationIds(RealmList<RInteger> locationIds) {
        this.locationIds = locationIds;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$startTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public void realmSet$state(String state) {
        this.state = state;
    }
}
