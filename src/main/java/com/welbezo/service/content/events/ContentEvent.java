/*
 * Codes 0 to 4 for beacon detected, proximity changed and unseen events, and tag enter and exit
 * events.
 */
package com.welbezo.service.content.events;

public class ContentEvent {

	public static final int BEACON_DETECTED_EVENT = 0;
	public static final int BEACON_PROXIMITY_CHANGED_EVENT = 1;
	public static final int BEACON_UNSEEN_EVENT = 2;
	public static final int TAG_ENTER_EVENT = 3;
	public static final int TAG_EXIT_EVENT = 4;
	
}
