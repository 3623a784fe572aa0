/*
 * Holds one beacon message row persisted by Sugar ORM through SugarRecord, with its text, type,
 * proximity, route, a moment value and an update date. Like Beacon, it is filled by the full
 * constructor or by the ORM and exposed only through getters.
 */
package app.com.tandemaccess.Models;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.util.Date;

@Table
public class Message extends SugarRecord{

    private int idMessage;

    /**
     * Stored as a plain int; nothing in this class links it to a Beacon record.
     */
    private int idBeacon;

    private String message;

    private int moment;

    private String type;

    private String proximity;

    private String route;

    private Date updated;

    /**
     * Leaves every field at its default (0 or null); this is the form the ORM creates before
     * filling fields from a stored row.
     */
    public Message() {
        super();
    }

    public Message(

            int idMessage,
            int idBeacon,
            String message,
            int moment,
            String type,
            String proximity,
            String route,
            Date updated

    ) {
        super();

        this.idMessage = idMessage;
        this.idBeacon = idBeacon;
        this.message = message;
        this.moment = moment;
        this.type = type;
        this.proximity = proximity;
        this.route = route;
        this.updated = updated;

    }

    public  int getIdMessage() { return idMessage; }

    public int getIdBeacon() {
        return idBeacon;
    }

    public String getMessage() {
        return message;
    }

    public int getMoment() {
        return moment;
    }

    public String getType() {
        return type;
    }

    public String getProximity() {
        return proximity;
    }

    public String getRoute() {
        return route;
    }

    public Date getUpdated() {
        return updated;
    }

}
