/*
 * Holds a named timeframe whose start time, end time and days are kept as the raw strings from
 * JSON or from a stored RTimeframe, with no parsing or conversion.
 */
package com.welbezo.rest.model.content;

import com.google.gson.annotations.SerializedName;
import com.welbezo.db.model.RTimeframe;

public class Timeframe {

    public int id;
    public String state;
    public String name;
    public String description;

    @SerializedName("start_time")
    public String startTime;

    @SerializedName("end_time")
    public String endTime;

    public String days;

    public Timeframe() {
    }

    public Timeframe(RTimeframe timeframe) {
        this.id = timeframe.getId();
        this.state = timeframe.getState();
        this.name = timeframe.getName();
        this.description = timeframe.getDescription();
        this.startTime = timeframe.getStartTime();
        this.endTime = timeframe.getEndTime();
        this.days = timeframe.getDays();
    }
}
