/*
 * Passes when the trigger names no tag (id zero or below) or when the beacon's tag ids include the
 * trigger's tag id. A missing trigger or beacon fails.
 */
package com.welbezo.service.content.delivery.trigger_condition;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.content.delivery.TriggerCondition;

public class TagCondition implements TriggerCondition {

	private Trigger trigger;
	
	private BeaconInfo beaconInfo;

	public TagCondition(Trigger trigger, BeaconInfo beaconInfo) {
		super();
		this.trigger = trigger;
		this.beaconInfo = beaconInfo;
	}

	@Override
	public boolean evaluate() {
		
		boolean deliverContent = false;
		
		if (trigger != null && beaconInfo != null) {
			if (trigger.getTagId() > 0) {
				if (beaconInfo.getTagIds() != null) {
					for (Integer tag : beaconInfo.getTagIds()) {
						// The loop keeps going after a match, but later tags can only leave the
						// result true.
						if (tag == trigger.getTagId()) {
							deliverContent = true;
						}
					}
				} else {
					deliverContent = false;
				}
			} else {
				deliverContent = true;
			}
		} else {
			deliverContent = false;
		}
		
		return deliverContent;
	}

	
	
}
