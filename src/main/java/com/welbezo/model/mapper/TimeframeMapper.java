/*
 * Builds one Timeframe per stored timeframe row through the Timeframe constructor, keeping result
 * order, and returns a fresh list that is empty, not null, when nothing matched.
 */
package com.welbezo.model.mapper;

import com.welbezo.db.model.RTimeframe;
import com.welbezo.rest.model.content.Timeframe;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * mapper with others object
 */

public class TimeframeMapper {

    public static ArrayList<Timeframe> transform(RealmResults<RTimeframe> rTimeframes) {

        ArrayList<Timeframe> timeframes = new ArrayList<>();
        for (RTimeframe rTimeframe : rTimeframes) {
            Timeframe timeframe = new Timeframe(rTimeframe);
            timeframes.add(timeframe);
        }
        return timeframes;
    }

}
