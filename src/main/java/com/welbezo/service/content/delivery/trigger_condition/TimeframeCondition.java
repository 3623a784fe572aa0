/*
 * Checks whether the current moment falls inside any of the trigger's timeframes. Each timeframe
 * id on the trigger is looked up in the supplied list, its start and end strings are turned into
 * dates by the utility helper, and its days value picks which days count. One match is enough. A
 * trigger with a null or empty id list passes unconditionally.
 */
package com.welbezo.service.content.delivery.trigger_condition;

import android.util.Log;

import com.welbezo.rest.model.content.Timeframe;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.content.delivery.TriggerCondition;
import com.welbezo.utilities.Utilities;

import java.util.ArrayList;
import java.util.Date;

public class TimeframeCondition implements TriggerCondition {

	private ArrayList<Timeframe> timeframes;
	
	private Trigger trigger;
	
	public TimeframeCondition(Trigger trigger, ArrayList<Timeframe> timeframes) {
		super();
		this.trigger = trigger;
		this.timeframes = timeframes;
	}

	@Override
	public boolean evaluate() {
		boolean deliverContent = false;
		
		Log.d("TfDel", "Timeframes for trigger " + trigger.getId() + " timeframeIds " + trigger.getTimeframeIds());
		
		if (trigger.getTimeframeIds() != null) {
			if (trigger.getTimeframeIds().size() > 0) {
				Date now = new Date();
				Date timeframeStart = null;
				Date timeframeEnd = null;
				Timeframe timeframe = null;
				ArrayList<Timeframe> validTimeframes = new ArrayList<Timeframe>();
				for (Integer tId : trigger.getTimeframeIds()) {
					timeframe = null;
					// An id with no matching timeframe in the list is skipped rather than failing
					// the check.
					for (Timeframe t : timeframes) {
						if (t.id == tId.intValue()) {
							timeframe = t;
							break;
						}
					}
					if (timeframe != null) {
						timeframeStart = Utilities.convertStringTimeToDate(timeframe.startTime);
						timeframeEnd = Utilities.convertStringTimeToDate(timeframe.endTime);
						// Both bounds are strict, so a moment equal to the start or end does not
						// match. Weekend entries need the helper to return 0, weekdays entries
						// need 1, and any other days value never matches.
						if ((timeframe.days.equals("all") && now.compareTo(timeframeStart) > 0 && now.compareTo(timeframeEnd) < 0)||
								(timeframe.days.equals("weekend") && Utilities.checkIfDatIsWeekend(now) == 0 && now.compareTo(timeframeStart) > 0 && now.compareTo(timeframeEnd) < 0) ||
								(timeframe.days.equals("weekdays") && Utilities.checkIfDatIsWeekend(now) == 1 && now.compareTo(timeframeStart) > 0 && now.compareTo(timeframeEnd) < 0)) {
							validTimeframes.add(timeframe);
						} 
					} 
				} 
				if (validTimeframes.size() > 0) {
					deliverContent = true;
				}
			} else {
				deliverContent = true;
			}
		} else {
			deliverContent = true;
		}
		Log.d("Condition", "Timeframe condition is " + deliverContent);
		
		return deliverContent;
	}

}
