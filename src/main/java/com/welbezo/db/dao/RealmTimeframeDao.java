/*
 * Syncs Timeframe records into Realm as RTimeframe rows and reads them back, either all at once or
 * one by id. Each call opens its own instance from the inherited realmConfiguration and closes it
 * before returning, so reads build Timeframe objects from the managed rows first. Writes apply one
 * record per transaction and choose upsert or delete from the record's state string.
 */
package com.welbezo.db.dao;

import android.content.Context;

import com.welbezo.db.dao.interfaces.ITimeframeDao;
import com.welbezo.db.model.RTimeframe;
import com.welbezo.model.mapper.TimeframeMapper;
import com.welbezo.rest.model.content.Timeframe;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class RealmTimeframeDao extends GenericDao implements ITimeframeDao {

    private Realm realm;

    public RealmTimeframeDao(Context context){
        super(context);
    }

    @Override
    public ArrayList<Timeframe> fetchAllTimeframes() {
        realm = Realm.getInstance(realmConfiguration);
        RealmResults<RTimeframe> rAllTimeframes = realm.where(RTimeframe.class).findAll();
        // Converted before close, because the managed results cannot be read once the instance is
        // closed.
        ArrayList<Timeframe> timeframes = TimeframeMapper.transform(rAllTimeframes);

        if(realm != null){
            realm.close();
        }
        return timeframes;
    }

    @Override
    public Timeframe fetchTimeframeById(int timeframeId) {
        realm = Realm.getInstance(realmConfiguration);
        RTimeframe rTimeframe = realm
                .where(RTimeframe.class).equalTo("id",timeframeId).findFirst();
        // Remains null when no row has this id.
        Timeframe timeframe = null;
        if(rTimeframe != null){
            timeframe = new Timeframe(rTimeframe);
        }
        if(realm != null){
            realm.close();
        }
        return timeframe;
    }

    @Override
    public void insertTimeframe(Timeframe timeframe) {
        // Cleared so the finally block closes nothing when getInstance throws.
        this.realm = null;

        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();

            if(timeframe.state.equals("created") || timeframe.state.equals("updated")){
                RTimeframe rTimeframe = new RTimeframe(timeframe);
                realm.copyToRealmOrUpdate(rTimeframe);
            } else if(timeframe.state.equals("deleted")) {
                RTimeframe timeframeToDelete  = realm.where(RTimeframe.class)
                        .equalTo("id", timeframe.id).findFirst();
                if (timeframeToDelete != null) {
                    timeframeToDelete.deleteFromRealm();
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
    public void insertTimeframes(ArrayList<Timeframe> timeframes) {
        // Records are applied in list order, and each one is committed before the next starts.
        for(Timeframe timeframe : timeframes){
            insertTimeframe(timeframe);
        }
    }
}
