/*
 * Stores Logs entries in Realm as RLog rows and lets callers count, read back or clear them. Each
 * method opens its own instance from the inherited realmConfiguration and closes it before
 * returning. Writes run inside a transaction. If anything throws, the error is logged and the
 * transaction is cancelled.
 */
package com.welbezo.db.dao;

import android.content.Context;

import com.welbezo.db.dao.interfaces.ILogDao;
import com.welbezo.db.model.RLog;
import com.welbezo.model.mapper.LogMapper;
import com.welbezo.rest.model.Logs;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class RealmLogsDao extends GenericDao implements ILogDao {

    private Realm realm;

    public RealmLogsDao(Context context) {
        super(context);
    }

    @Override
    public void insertLogs(Logs log) {
        this.realm = null;
        try {

            realm = Realm.getInstance(realmConfiguration);

            realm.beginTransaction();
            RLog rLog = new RLog(log);
            // insert adds a new row from the unmanaged object and returns no managed copy, unlike
            // the copyToRealmOrUpdate upserts used elsewhere.
            realm.insert(rLog);
            realm.commitTransaction();

        } catch (Exception e) {
            com.welbezo.service.logging.Log.e("Exception", e.getMessage(), e);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null)
                realm.close();
        }
    }

    @Override
    public void deleteAllLogs() {
        this.realm = null;
        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();

            RealmResults<RLog> rLogs = realm.where(RLog.class).findAll();
            // Every RLog row is removed in this one transaction, so a failure cancels the
            // transaction and all logs remain.
            rLogs.deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            com.welbezo.service.logging.Log.e("Exception", e.getMessage(), e);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null)
                realm.close();
        }
    }

    @Override
    public int countLogsInserted() {

        realm = Realm.getInstance(realmConfiguration);
        RealmResults<RLog> logRealmResults = realm.where(RLog.class).findAll();
        // The size is read while the instance is open. The int it returns stays valid after close.
        int countRecords = logRealmResults.size();
        if (realm != null)
            realm.close();
        return countRecords;
    }

    @Override
    public ArrayList<Logs> fetchAllLogs() {
        realm = Realm.getInstance(realmConfiguration);
        RealmResults<RLog> logsResult = realm
                .where(RLog.class).findAll();
        // Converted before close, because managed results become unreadable once the instance
        // closes.
        ArrayList<Logs> logs = LogMapper.transform(logsResult);

        if (realm != null) {
            realm.close();
        }
        return logs;

    }
}
