/*
 * Holds one log entry as four strings, filled either from explicit values or copied field by field
 * from an RLog record.
 */
package com.welbezo.rest.model;

import com.welbezo.db.model.RLog;

public class Logs {
    public String id;
    public String timestamp;
    public String tagName;
    public String description;

    public Logs(String id,String timestamp, String tagName, String description) {
        this.id=id;
        this.timestamp = timestamp;
        this.tagName = tagName;
        this.description = description;
    }
    public Logs(RLog log){
        this.id=log.getId();
        this.timestamp = log.getTimestamp();
        this.tagName = log.getTagName();
        this.description = log.getDescription();
    }

    @Override
    public String toString() {
        // Joins timestamp, tag name and description with a single quote after each, leaving out
        // id; for example 10:00, scan and ok give 10:00'scan'ok'.
        return timestamp + "'" + tagName + "'" + description + "'";
    }
}
