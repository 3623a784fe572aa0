package com.welbezo.service.logging;

import android.content.Context;

import com.welbezo.db.dao.RealmLogsDao;
import com.welbezo.db.dao.interfaces.ILogDao;
import com.welbezo.rest.model.Logs;

import java.util.ArrayList;

/**
 * Implement logging operations related to store logs on a realm database
 */
public class LoggingOperations {

    private Context context;
    private ILogDao logDao;
    /**
     * The table is cleared only when the count exceeds this value, so it holds at most 50001
     * records before resetting to one.
     */
    private static int MAX_LOGS_NUMBER = 50000;

    /**
     * Class constructor
     * @param context
     */
    public LoggingOperations(Context context){
        this.context = context;
    }

    /**
     * insert logs to logs table on a realm database
     * @param logs Log object that will be inserted
     */
    public void insertLogs(Logs logs){
        // Every method builds a new DAO from the stored context and does not reuse an earlier one.
        this.logDao = new RealmLogsDao(context);
        // A null record is ignored and nothing is counted or deleted.
        if (logs != null && countLogsInserted() <= MAX_LOGS_NUMBER) {
            logDao.insertLogs(logs);
        }else if (logs != null && countLogsInserted() > MAX_LOGS_NUMBER){
            // The whole table is deleted, not just the oldest entries, and then the new record is
            // inserted.
            deleteAllLogs();
            logDao.insertLogs(logs);
        }
    }

    /**
     * Get all the logs inserted on the database
     * @return The list of all the logs inserted
     */
    public ArrayList<Logs> loadLogsFromDb(){
        this.logDao = new RealmLogsDao(context);
        return  logDao.fetchAllLogs();
    }

    /**
     * Count logs inserted on realm database
     * @return number of logs inserted
     */
    public int countLogsInserted(){
        this.logDao = new RealmLogsDao(context);
        return logDao.countLogsInserted();
    }

    /**
     * Delete all the logs
     */
    public void deleteAllLogs(){
        this.logDao = new RealmLogsDao(context);
        logDao.deleteAllLogs();
    }
}
