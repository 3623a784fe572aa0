package com.welbezo.db.dao.interfaces;

import com.welbezo.rest.model.Logs;

import java.util.ArrayList;

/**
 * Logs are read and deleted only as a whole set, and countLogsInserted returns the stored total as
 * an int.
 */
public interface ILogDao {

    /**
     * Method to log entry
     *
     * @param logs {@link Logs}
     */
    void insertLogs(Logs logs);

    /**
     * Method to delete all the logs
     */
    void deleteAllLogs();

    /**
     * Method to fetch all the logs
     *
     * @return {@link java.util.ArrayList}
     */
    ArrayList<Logs> fetchAllLogs();

    /**
     * Method to count total logs in our local db
     *
     * @return count of logs {@link Integer}
     */
    int countLogsInserted();
}
