/*
 * Copies each stored log row into a Logs object, in result order, so the rows can leave the
 * database as a plain list.
 */
package com.welbezo.model.mapper;

import com.welbezo.db.model.RLog;
import com.welbezo.rest.model.Logs;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * mapper with others object
 */

public class LogMapper {

    public static ArrayList<Logs> transform(RealmResults<RLog> rLogs) {

        ArrayList<Logs> logs = new ArrayList<>();
        for (RLog rLog : rLogs) {
            Logs log = new Logs(rLog);
            logs.add(log);
        }
        return logs;
    }
}
