package com.welbezo.db.dao.interfaces;

import com.welbezo.rest.model.content.Timeframe;

import java.util.ArrayList;

/**
 * Timeframes are inserted singly or in bulk and read either all together or by int id. Nothing
 * here updates or deletes them.
 */
public interface ITimeframeDao {

    /**
     * Method to insert a timeframe
     *
     * @param timeframe {@link com.welbezo.rest.model.content.Timeframe}
     */
    void insertTimeframe(Timeframe timeframe);

    /**
     * Method to insert a bunch of timeframe
     *
     * @param timeframes {@link java.util.ArrayList}
     */
    void insertTimeframes(ArrayList<Timeframe> timeframes);

    /**
     * Method to fetch all timeframes
     *
     * @return {@link java.util.ArrayList}
     */
    ArrayList<Timeframe> fetchAllTimeframes();

    /**
     * Method to fetch timeframe by id
     *
     * @param id {@link Integer}
     * @return {@link com.welbezo.rest.model.content.Timeframe}
     */
    Timeframe fetchTimeframeById(int id);
}
