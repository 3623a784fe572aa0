/*
 * Carries one content event as bare public fields, with no mapping annotations or constructors.
 */
package com.welbezo.rest.model.content;

import java.util.Date;

public class ContentEvent {

    public long contentid;
    public int triggerid;
    public int locationId;
    public String uuid;
    public int major;
    public int minor;
    public int event;
    public Date date;

}
