/*
 * Holds one beacon's stored data, persisted by Sugar ORM as a table through SugarRecord: position,
 * nickname, address, the uuid/major/minor values, dates and an order number. Values are set once
 * by the full constructor or filled by the ORM when a row is loaded, and are read back only
 * through getters, as there are no setters.
 */
package app.com.tandemaccess.Models;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.util.Date;

@Table
public class Beacon extends SugarRecord{

    /**
     * A plain int kept apart from the record id that SugarRecord supplies.
     */
    private int idBeacon;

    /**
     * Boxed Double, so a record built with the empty constructor may hold null here; the full
     * constructor boxes its double arguments and never stores null.
     */
    private Double latitude;

    private Double longitude;

    private String nickname;

    private String address;

    private int minor;

    private int major;

    private String uuid;

    private Date registerDate;

    private int orderNo;

    private Date updatedDate;

    public Beacon() {
        super();
    }

    public Beacon(int idBeacon, double latitude, double longitude, String nickname, String address, int minor, int major, String uuid, Date registerDate, int orderNo, Date updatedDate ) {
        super();

        this.idBeacon = idBeacon;
        this.latitude = latitude;
        this.longitude = longitude;
        this.nickname = nickname;
        this.address = address;
        this.minor = minor;
        this.major = major;
        this.uuid = uuid;
        this.registerDate = registerDate;
        this.orderNo = orderNo;
        this.updatedDate = updatedDate;

    }

    public  int getIdBeacon() { return idBeacon; }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAddress() {
        return address;
    }

    public int getMinor() {
        return minor;
    }

    public int getMajor() {
        return major;
    }

    public String getUuid() {
        return uuid;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

}
