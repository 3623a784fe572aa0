/*
 * Turns stored trigger rows into Trigger objects for the rest layer.
 */
package com.welbezo.model.mapper;

import com.welbezo.db.model.RTrigger;
import com.welbezo.rest.model.content.Trigger;

import io.realm.RealmResults;

import java.util.ArrayList;

public class TriggerMapper {
    /**
     * Copies each stored trigger row into a Trigger, one per row in result order, giving a plain
     * list; no rows gives an empty list.
     */
    public static ArrayList<Trigger> transform(RealmResults<RTrigger> rTriggers) {

        ArrayList<Trigger> triggers = new ArrayList<>();
        for (RTrigger rTrigger : rTriggers) {
            Trigger trigger = new Trigger(rTrigger);
            triggers.add(trigger);
        }
        return triggers;
    }
}
