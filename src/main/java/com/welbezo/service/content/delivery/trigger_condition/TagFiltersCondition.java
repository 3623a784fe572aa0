/*
 * Lets content through unless the trigger's tag has to be checked against a filter list. With a
 * non-empty list and a positive trigger tag id, it passes only when a listed tag has that id and
 * isFilter set. A null trigger fails.
 */
package com.welbezo.service.content.delivery.trigger_condition;

import android.util.Log;

import com.welbezo.rest.model.content.Tag;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.content.delivery.TriggerCondition;

import java.util.ArrayList;

public class TagFiltersCondition implements TriggerCondition {

	private ArrayList<Tag> filterTags;
	
	private Trigger trigger;
	
	public TagFiltersCondition(Trigger trigger, ArrayList<Tag> filterTags) {
		super();
		this.trigger = trigger;
		this.filterTags = filterTags;
	}

	@Override
	public boolean evaluate() {
		boolean deliverContent = false;
		
		Tag filterTag = null;

		if (trigger != null) {
			int triggerTagId = trigger.getTagId();
			if (filterTags != null) {
				if (filterTags.size() > 0) {
					if (triggerTagId > 0) {
						for (Tag ft : filterTags) {
							// A tag with the right id but isFilter false does not count, so tag 7
							// present with isFilter false gives false.
							if (ft.id == trigger.getTagId() && ft.isFilter) {
								filterTag = ft;
								break;
							}
						}

						deliverContent = false;

						if (filterTag != null) {
							deliverContent = true;
						}
					} else {
						deliverContent = true;
					}
				} else {
					deliverContent = true;
				}
			} else {
				deliverContent = true;
			}
		}
		
		Log.d("Condition", "Tag condition is " + deliverContent);
		
		return deliverContent;
	}

}
