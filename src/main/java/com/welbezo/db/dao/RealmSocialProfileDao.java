/*
 * Keeps social profile data in Realm in two kinds of row. RSocialProfile rows are synced by state,
 * and RDeviceSocialProfile rows hold one device's key/value map. Every method opens an instance
 * from the inherited realmConfiguration and closes it before returning, so fetches build
 * DeviceSocialProfile or SocialProfile objects from the managed rows first. Each write runs in a
 * single transaction that is cancelled and logged on any exception. The list update applies each
 * profile in its own transaction.
 */
package com.welbezo.db.dao;

import android.content.Context;

import com.welbezo.db.dao.interfaces.ISocialProfileDao;
import com.welbezo.db.model.RDeviceSocialProfile;
import com.welbezo.db.model.RSocialProfile;
import com.welbezo.db.model.RString;
import com.welbezo.model.DeviceSocialProfile;
import com.welbezo.model.mapper.SocialProfileMapper;
import com.welbezo.rest.model.content.SocialProfile;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

public class RealmSocialProfileDao extends GenericDao implements ISocialProfileDao {
    /**
     * Overwritten at the start of every method, so no instance is kept between calls.
     */
    private Realm realm;

    public RealmSocialProfileDao(Context context) {
        super(context);
    }


    @Override
    public DeviceSocialProfile fetchDeviceSocialProfile(String id) {
        realm = Realm.getInstance(realmConfiguration);
        RDeviceSocialProfile rDeviceSocialProfile = realm
                .where(RDeviceSocialProfile.class).equalTo("id",id).findFirst();

        // Stays null when no row has the given id, and that null is what the caller receives.
        DeviceSocialProfile deviceSocialProfile = null;

        if(rDeviceSocialProfile != null){
            deviceSocialProfile = new DeviceSocialProfile(rDeviceSocialProfile);
        }

        if(realm != null){
            realm.close();
        }
        return deviceSocialProfile;
    }


    @Override
    public ArrayList<SocialProfile> fetchSocialProfiles() {
        realm = Realm.getInstance(realmConfiguration);
        RealmResults<RSocialProfile> rSocialProfiles = realm.where(RSocialProfile.class).findAll();
        // Mapped before close, since the managed results cannot be read afterwards.
        ArrayList<SocialProfile> socialProfiles = SocialProfileMapper.transform(rSocialProfiles);

        if (realm != null) {
            realm.close();
        }

        return socialProfiles;
    }

    @Override
    public void updateSocialProfile(SocialProfile socialProfile) {
        this.realm = null;

        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();

            // Created and updated both upsert, and deleted removes the row with this id if one
            // exists. Any other state commits nothing.
            if(socialProfile.state.equals("created") || socialProfile.state.equals("updated")){
                RSocialProfile rSocialProfile = new RSocialProfile(socialProfile);
                realm.copyToRealmOrUpdate(rSocialProfile);

            } else if(socialProfile.state.equals("deleted")) {
                RSocialProfile socialProfileToDelete = realm.where(RSocialProfile.class)
                        .equalTo("id", socialProfile.id).findFirst();
                if (socialProfileToDelete != null) {
                    socialProfileToDelete.deleteFromRealm();
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            com.welbezo.service.logging.Log.e("Exception",e.getMessage(),e);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null)
                realm.close();
        }
    }

    @Override
    public void updateSocialProfiles(ArrayList<SocialProfile> socialProfiles) {
        // Each profile commits on its own, so a failing profile is logged and skipped while the
        // rest are still applied.
        for(SocialProfile socialProfile : socialProfiles){
            updateSocialProfile(socialProfile);
        }

    }

    @Override
    public DeviceSocialProfile fetchDeviceSocialProfile() {
        realm = Realm.getInstance(realmConfiguration);
        RDeviceSocialProfile rDeviceSocialProfile = realm
                .where(RDeviceSocialProfile.class).findFirst();

        DeviceSocialProfile deviceSocialProfile = null;

        if(rDeviceSocialProfile != null){
            deviceSocialProfile = new DeviceSocialProfile(rDeviceSocialProfile);
        }

        if(realm != null){
            realm.close();
        }
        return deviceSocialProfile;
    }

    @Override
    public void createOrUpdateDeviceSocialProfile(String uniqueDeviceId,final HashMap<String, Object> socialProfile) {
        this.realm = null;

        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();
            // Wrapping the map first gives both branches the same keys and values to work from.
            DeviceSocialProfile deviceSocialProfile = new DeviceSocialProfile(uniqueDeviceId, socialProfile);
            RDeviceSocialProfile rDeviceSocialProfile = realm
                    .where(RDeviceSocialProfile.class).equalTo("id", uniqueDeviceId).findFirst();
            // For an existing row, the stored key and value lists are replaced by freshly built
            // ones. Entries that were stored before but are absent from the new map drop out.
            if (rDeviceSocialProfile != null) {
                RealmList<RString>rKeys=new RealmList<>();
                RealmList<RString>rValues=new RealmList<>();


                // Each key is upserted as an RString, and the managed copy returned by
                // copyToRealmOrUpdate is what goes into the list. Values are handled the same way
                // in the order getValues returns them.
                for (String key: deviceSocialProfile.getKeys()) {
                    RString keyString = new RString(key);
                    RString managedKey=realm.copyToRealmOrUpdate(keyString);
                    rKeys.add(managedKey);
                }

                for (String value: deviceSocialProfile.getValues()) {
                    RString valueString = new RString(value);
                    RString managedValue=realm.copyToRealmOrUpdate(valueString);
                    rValues.add(managedValue);
                }

                rDeviceSocialProfile.setKeys(rKeys);
                rDeviceSocialProfile.setValues(rValues);



            } else {
                // No row exists yet for this device id, so a whole new RDeviceSocialProfile is
                // built from the wrapper and upserted.
                RDeviceSocialProfile rSocialProfile  = new RDeviceSocialProfile(deviceSocialProfile);
                realm.copyToRealmOrUpdate(rSocialProfile);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            com.welbezo.service.logging.Log.e("Exception",e.getMessage(),e);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null)
                realm.close();
        }
    }
}
