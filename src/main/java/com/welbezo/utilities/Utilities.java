/*
 * Static helpers for an Android SDK. They turn raw firmware bytes into hardware, firmware,
 * system-ID and UUID strings, and derive a device identifier from hashed device and package IDs.
 * They also build auth request bodies and geofence payloads, search maps of scanned beacons, and
 * convert dates and Realm integer lists. The methods keep no state between calls. The cross-calls
 * are getUniqueId relying on getStringIntegerHexBlocks, and logDeviceInfo relying on getUniqueId.
 * Each date helper creates its own formatter or Calendar per call, in the device's default time
 * zone.
 */
package com.welbezo.utilities;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welbezo.db.model.RInteger;
import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.location.DeviceState;
import com.welbezo.rest.model.location.GeofenceInfo;
import com.syvibex.Beacon;
import com.syvibex.IBeacon;

import io.realm.RealmList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class Utilities {

    public static final String AUTH_CLIENT_ID = "clientid";
    public static final String AUTH_SECRET_ID = "secret";
    public static final String GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";
    public static final int REALTIME_TAG = 1;

    /**
     * Placeholders used by getUniqueId when an ID cannot be read, so a hash can still be taken and
     * the identifier keeps its three-block shape.
     */
    private static String NO_TELEPHONY_ID = "NoTelephonyId", NO_ANDROID_ID = "NoAndroidId";

    public static String GEOFENCE_ENTER_EVENT_TAG = "geofence_enter_event_tag";
    public static String GEOFENCE_EXIT_EVENT_TAG = "geofence_exit_event_tag";
    public static String GEOFENCE_LIST = "geofence_list";

    /**
     * Labels returned by getProximityFriendlyName for the four Beacon proximity constants.
     */
    private static String PROXIMITY_IMMEDIATE = "immediate", PROXIMITY_NEAR = "near", PROXIMITY_FAR = "far", PROXIMITY_UNKNOWN = "unknown";

    /**
     * Converts the firmware HW revision to format.
     * */
    public static String convertHwVersion(byte[] bytes) {

        // Needs at least five bytes. Bytes 0, 2 and 4 print as unpadded uppercase hex, and bytes 1
        // and 3 print as uppercase characters, so {1, 'a', 2, 'b', 3} gives "1A2B3".
        return String.format("%X%C%X%C%X", bytes[0], bytes[1], bytes[2], bytes[3], bytes[4]);
    }


    /**
     * Converts the firmware version to format.
     * */
    public static String convertFmVersion(byte[] bytes) {
        String fmVersion;

        // The first byte selects the layout. A 4 means three signed decimal parts, so {4, 1, 9}
        // gives "4.1.9".
        if (bytes[0] == 4) {

            fmVersion = String.format("%d.%d.%d", bytes[0], bytes[1], bytes[2]);
        } else if (bytes[0] == 3) {

            // Layout 3 reads the middle part as a 16-bit value with bytes[1] as the low-order
            // byte. For example, {3, 0x10, 0x01, 7} gives 0x01 << 8 | 0x10 = 272, so the result is
            // "3.272.7". The & 0xFF masks stop negative bytes from sign-extending.
            fmVersion = String.format("%d.", bytes[0]);
            int hibyte = (bytes[1] & 0xFF);
            int lowbyte = (bytes[2] & 0xFF);
            int ver = (lowbyte << 8) | hibyte;
            fmVersion += String.format("%d.", ver);
            fmVersion += String.format("%d", bytes[3]);

        } else {
            // Any other first byte falls back to alternating output over the whole array: even
            // indexes as uppercase characters and odd indexes as unpadded hex.
            fmVersion = "";
            for (int i = 0; i < bytes.length; i++) {

                if (i % 2 == 0) {

                    fmVersion += String.format("%C", bytes[i]);
                } else {

                    fmVersion += String.format("%X", bytes[i]);
                }
            }
        }

        return fmVersion;
    }

    /**
     * Converts the firmware system ID format.
     * */
    public static String convertSysId(byte[] bytes) {

        // Takes exactly the first six bytes as two-digit uppercase hex with no separators, e.g.
        // "0A1B2C3D4E5F"; a shorter array throws.
        return String.format("%02X%02X%02X%02X%02X%02X", bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5]);
    }

    /**
     * Converts the firmware UUID format.
     * */
    public static UUID convertUUID(byte[] bytes) {

        UUID uuid = null;
        // Any length other than 16 returns null. The bytes are laid out in array order into the
        // 8-4-4-4-12 text form before parsing.
        if (bytes.length == 16) {
            uuid = UUID.fromString(String.format("%02X%02X%02X%02X-%02X%02X-%02X%02X-%02X%02X-%02X%02X%02X%02X%02X%02X", bytes[0], bytes[1], bytes[2], bytes[3], bytes[4] ,
                    bytes[5], bytes[6], bytes[7], bytes[8], bytes[9], bytes[10], bytes[11], bytes[12], bytes[13], bytes[14], bytes[15]));
        }
        return uuid;
    }

    /**
     * Generates an id based on device characteristics. This may not guarantee unique id.
     * */
    public static String getUniqueId(Context context) {

        // The package name is read directly and is not guarded like the two device IDs below.
        String telephonyDeviceId = NO_TELEPHONY_ID, androidDeviceId = NO_ANDROID_ID, applicationId = context.getPackageName();

        // Failures from the telephony service, such as a missing service or permission, are
        // swallowed, leaving the placeholder in place.
        try {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyDeviceId = tm.getDeviceId();
            if (telephonyDeviceId == null) {
                telephonyDeviceId = NO_TELEPHONY_ID;
            }
        } catch (Exception e) {
        }

        try {

            androidDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidDeviceId == null) {
                androidDeviceId = NO_ANDROID_ID;
            }
        } catch (Exception e) {
        }

        // Fallback returned only if building the hashed blocks throws.
        String uniqueId = "0000-0000-1111-1111" ;

        try {
            // Each ID's String.hashCode becomes a "xxxx-xxxx" block, so the result has six
            // lowercase hex groups, e.g. "aaaa-aaaa-bbbb-bbbb-cccc-cccc". The same inputs give the
            // same ID, but distinct devices can collide.
            uniqueId = getStringIntegerHexBlocks(androidDeviceId.hashCode()) + "-" + getStringIntegerHexBlocks(telephonyDeviceId.hashCode()) + "-" + getStringIntegerHexBlocks(applicationId.hashCode());
        } catch (Exception e){

        }

        return uniqueId;
    }

    /**
     * Converts an int into its zero-padded 8 digit hex string split into blocks of 4, for example :
     * input 0x4A4BDF41
     * output {4a4b-df41}
     * */
    private static String getStringIntegerHexBlocks(int value) {

        int fillSize = 8; // max size

        String blocks = "";
        // Integer.toHexString gives lowercase digits with no leading zeros. Negative ints appear
        // as their 32-bit two's complement, so the length is at most 8 and remain is never
        // negative.
        String hex = Integer.toHexString(value);

        int stringLength = hex.length();
        int remain = fillSize - stringLength;

        char[] array = new char[remain];
        Arrays.fill(array, '0');
        String fillString = new String(array);
        hex = fillString + hex;

        int count = 0;
        // Walks from the last digit leftward and puts a dash before every fourth digit counted.
        // For "000000ff" this yields "-0000-00ff", and the leading dash is removed below.
        for (int i = hex.length() - 1; i >= 0; i--) {
            ++count;
            String add = hex.substring(i, i + 1);
            blocks = add + blocks;
            if (count == 4) {
                blocks = "-" + blocks;
                count = 0;
            }
        }

        // With a full 8-digit string the final group always ends with a leading dash, so this
        // strip always applies here.
        if (blocks.startsWith("-")) {
            blocks = blocks.substring(1, blocks.length());
        }

        return blocks;
    }


    /**
     * Creates a {@link GeofenceInfo} object from the specified parameters.
     * */
    public static GeofenceInfo getGeofenceInfo(String geofenceId) {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothStatus = false;

        // Bluetooth is reported on only when the device has a default adapter and it is enabled.
        if (mBluetoothAdapter == null) {

            bluetoothStatus = false;
        } else if (!mBluetoothAdapter.isEnabled()) {

            bluetoothStatus = false;
        } else {

            bluetoothStatus = true;
        }

        // The payload carries just the geofence id and the Bluetooth state.
        DeviceState deviceStatus = new DeviceState();
        deviceStatus.bluetooth = bluetoothStatus;

        GeofenceInfo geofenceInfo = new GeofenceInfo();
        geofenceInfo.device_info = deviceStatus;
        geofenceInfo.id = geofenceId;

        return geofenceInfo;
    }

    /**
     * Returns the corresponding friendly name of the iBeacon proximity
     *
     * @param proximity an int value that represents the proximity of an iBeacon
     * @return
     */
    public static String getProximityFriendlyName(int proximity) {

        // Any other value gives an empty string.
        return proximity == Beacon.PROXIMITY_IMMEDIATE ? PROXIMITY_IMMEDIATE : proximity == Beacon.PROXIMITY_NEAR ? PROXIMITY_NEAR : proximity == Beacon.PROXIMITY_FAR ? PROXIMITY_FAR : proximity == Beacon.PROXIMITY_UNKNOWN ? PROXIMITY_UNKNOWN : "";
    }

    /**
     * Returns the base URL of the API.
     *
     * @return
     */
    public static String getBaseUrl() {
        return "https://connect.service.example";
    }

    /**
     * Gets the value of a metadata item from the app's manifest file.
     *
     * @param context
     * @param metaDataKey The string key of the meta data item.
     * @return The string value of the metadata or {@code null}
     */
    public static String getAppMetaData(Context context, String metaDataKey) {

        // Returns null when the package lookup fails, when the manifest has no meta-data bundle
        // (the caught NullPointerException), or when the key is absent or not a string.
        String metaData = null;
        try {

            android.content.pm.ApplicationInfo ai = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            android.os.Bundle bundle = ai.metaData;
            metaData = bundle.getString(metaDataKey);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
        }

        return metaData;
    }

    /**
     * Generate authorization request body for acquiring client secret based access token.
     *
     * @return
     */
    public static HashMap<String, String> getAuthBodyForClientSecretBasedToken(String client_id, String client_secret, String installid,
                                                                               String version, String identifier, String grant_type) {

        // Keys are the exact form field names sent with the client-credentials token request. Null
        // arguments are stored as null values.
        HashMap<String, String> body = new HashMap<>();

        body.put("client_id", client_id);
        body.put("client_secret", client_secret);
        body.put("installid", installid);
        body.put("version", version);
        body.put("identifier", identifier);
        body.put("grant_type", grant_type);

        return body;
    }

    /**
     * Generate authorization request body for acquiring pin based access token.
     *
     * @return
     */
    public static HashMap<String, String> getAuthBodyForPinBasedToken(String client_id, String installid,
                                                                      String version, String identifier, String grant_type) {

        HashMap<String, String> body = new HashMap<>();

        // The client_id argument is sent under the "demo_token" key, and no client secret is
        // included in this body.
        body.put("demo_token", client_id);
        body.put("installid", installid);
        body.put("version", version);
        body.put("identifier", identifier);
        body.put("grant_type", grant_type);

        return body;
    }

    /**
     * Gets a beacon info object out of a list using major and minor
     * @param major
     * @param minor
     * @param beaconsMap the list of destination beacon
     * @return the detected beacon
     */
    public static BeaconInfo getBeaconInfo(int major, int minor, Map<String, BeaconInfo> beaconsMap) {
        BeaconInfo detected_beacon = null;
        // Scans every entry without stopping, so when several beacons share a major and minor, the
        // last one in the map's iteration order is returned. Null is returned if none match.
        for(BeaconInfo beaconInfo: beaconsMap.values()) {
            if(beaconInfo.getIBeacon() != null && beaconInfo.getIBeacon().getMajor() == major && beaconInfo.getIBeacon().getMinor() == minor) {
                detected_beacon = beaconInfo;
            }
        }

        return detected_beacon;
    }

    /**
     * Gets a beacon info object out of a list using the device mac address.
     * @param macAddress
     * @param beaconsMap the list of destination beacon
     * @return the detected beacon or null if none was detected
     */
    public static BeaconInfo findBeaconByAddress(String macAddress, Map<String, BeaconInfo> beaconsMap) {

        Iterator<Map.Entry<String, BeaconInfo>> iterator = beaconsMap.entrySet().iterator();
        BeaconInfo beaconInfo = null;
        while(iterator.hasNext()) {

            Map.Entry<String, BeaconInfo> entry = iterator.next();
            beaconInfo = entry.getValue();
            IBeacon iBeacon = beaconInfo.getIBeacon();

            // The address match ignores case, and the first match in iteration order is returned.
            if(iBeacon != null && (iBeacon.getBluetoothAddress().toLowerCase().equals(macAddress.toLowerCase()))) {
                return beaconInfo;
            }
        }

        return null;
    }

    /**
     * Picks one beacon from the map, starting from the first entry and replacing it only when a
     * later entry has both a smaller proximity value and a strictly later last-seen time. An empty
     * map returns null. The result depends on the map's iteration order.
     */
    public static IBeacon findNearbyBeacon(Map<String, BeaconInfo> beaconsMap) {
        IBeacon nearbyBeacon = null;
        BeaconInfo nearbyBeaconInfo = null;
        Iterator<Map.Entry<String, BeaconInfo>> iterator = beaconsMap.entrySet().iterator();
        while(iterator.hasNext()) {

            Map.Entry<String, BeaconInfo> entry = iterator.next();
            BeaconInfo beaconInfo = entry.getValue();
            // For the first item
            if(nearbyBeacon == null) {
                nearbyBeacon = beaconInfo.getIBeacon();
                nearbyBeaconInfo = beaconInfo;
                continue;
            }
            Log.d("FindNearby", "Print beaconInfo = " + beaconInfo);
            IBeacon iBeacon = beaconInfo.getIBeacon();

            // Both conditions must hold. A closer beacon seen earlier than the current pick, or at
            // the same time, does not replace it.
            if(iBeacon != null && (iBeacon.getProximity() < nearbyBeacon.getProximity())) {

                Date scanTime = new Date(beaconInfo.getLastSeenTime());
                Date previousTime = new Date(nearbyBeaconInfo.getLastSeenTime());
                if(scanTime.compareTo(previousTime) > 0 ) {

                    nearbyBeacon = iBeacon;
                    nearbyBeaconInfo = beaconInfo;
                }
            }
        }

        return nearbyBeacon;
    }

    /**
     * Logs critical device information. It also logs other vital information.
     * */
    public static void logDeviceInfo(Context context) {

        // maxMemory is in bytes, while getMemoryClass reports the per-app memory class in
        // megabytes.
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();

        // Output goes through the SDK's own logger, which takes the context, rather than
        // android.util.Log.
        com.welbezo.service.logging.Log.i("SDKFlow", "============================", context);
        com.welbezo.service.logging.Log.i("SDKFlow", "---< Device information >---", context);
        com.welbezo.service.logging.Log.i("SDKFlow", "Android OS: " + Build.VERSION.SDK_INT, context);
        com.welbezo.service.logging.Log.i("SDKFlow", "Unique device id: " + Utilities.getUniqueId(context), context);
        com.welbezo.service.logging.Log.i("SDKFlow", "Onyx API version: 2.2.1", context);
        com.welbezo.service.logging.Log.i("SDKFlow", "Onyx SDK version: 2.5.1", context);
        com.welbezo.service.logging.Log.i("SDKFlow", "Phone model " + Build.MODEL + " | " + Build.MANUFACTURER, context);
        com.welbezo.service.logging.Log.i("SDKFlow", "Uses production API: true", context);
        com.welbezo.service.logging.Log.i("SDKFlow", "Max memory: " + Long.toString(maxMemory) + " . Normal usage memory: " + memoryClass, context);
        com.welbezo.service.logging.Log.i("SDKFlow", "---</ Device information >---", context);
        com.welbezo.service.logging.Log.i("SDKFlow", "=============================", context);
    }


    /**
     * Parses in the default time zone. Text after the seconds, such as a zone suffix, is ignored
     * because parse reads only a leading match.
     */
    public static Date convertStringDateAsDate(String dateString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date dateTime;
        try {
            // A null or unparseable input yields Date(Long.MIN_VALUE), which sorts before any real
            // date, so callers get a non-null value.
            if (dateString != null) {
                dateTime = format.parse(dateString);
            } else {
                dateTime = new Date(Long.MIN_VALUE);
            }
        } catch (ParseException e) {
            dateTime = new Date(Long.MIN_VALUE);
        }
        return dateTime;
    }


    /**
     * Method converts date object to string value
     */

    public static String convertDateToString(Date date) {

        // The Z pattern appends the numeric offset of the default zone, e.g. "+0100". A fresh
        // formatter per call means no instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return format.format(date);
    }

    public static Date convertStringTimeToDate(String dateString){

        // Expects "HH:mm" at the start. Characters 0–1 are hours and 3–4 are minutes, and the
        // separator at index 2 is not checked. For example, "07:45" gives 7 and 45. Shorter or
        // non-numeric input throws.
        String hoursStr = dateString.substring(0,2);
        String minutesStr = dateString.substring(3,5);

        int hours = Integer.valueOf(hoursStr);
        int minutes = Integer.valueOf(minutesStr);

        Log.d("TfDel", "Conversion hours str " + hoursStr + " |  minutes str " + minutesStr + " hours int " + hours + " min int " + minutes);

        // The result is today's date at that hour and minute. Seconds and milliseconds keep the
        // current time's values.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hours);
        c.set(Calendar.MINUTE, minutes);

        return c.getTime();

    }

    /**
     * This method takes a Date and returns
     * 0 - if it falls on a Saturday or Sunday
     * 1 - otherwise
     * */

    public static int checkIfDatIsWeekend(Date dateValue){

        int isWeekdayValue = 0;


        Calendar c = Calendar.getInstance();
        c.setTime(dateValue);

        // DAY_OF_WEEK is evaluated in the default time zone, so a Date near midnight can land on a
        // different day than in UTC.
        if (c.get(Calendar.DAY_OF_WEEK) ==  Calendar.SATURDAY ||
                c.get(Calendar.DAY_OF_WEEK) ==  Calendar.SUNDAY) {
            isWeekdayValue =  0;
        } else {

            isWeekdayValue =  1;
        }

        return isWeekdayValue;

    }


    public static ArrayList<Integer> convertToArray(RealmList<RInteger> rIds) {


        ArrayList<Integer> ids = new ArrayList<>();

        // A null Realm list gives an empty ArrayList rather than null.
        if (rIds != null) {

            for (RInteger rId : rIds) {

                int id = rId.getValue();

                ids.add(id);



            }

        }

        return ids;
    }


    public static RealmList<RInteger> convertToDbArray(ArrayList<Integer> ids) {


        RealmList<RInteger> rIds = null;

        // Both branches return a new list, so callers never receive null. A null input becomes an
        // empty RealmList.
        if (ids != null) {

            rIds = new RealmList<>();
            Log.e("SDKFlow", "Social Profiles ID :" + ids);

            // Each int gets its own new RInteger wrapper, because RealmList holds Realm objects
            // rather than boxed Integers.
            for(int id : ids) {
                RInteger rId = new RInteger();
                rId.setValue(id);
                rIds.add(rId);
            }

        } else {
            rIds = new RealmList<>();
        }


        return rIds;
    }


    public static RealmList<RInteger> convertArraysToDb(ArrayList<Integer> preferredTimes) {

        RealmList<RInteger> preferredTimesFd = new RealmList<>();

        // Same conversion as convertToDbArray, but the list must be non-null, since iterating null
        // throws NullPointerException.
        for(int prefTime : preferredTimes) {
            RInteger preferredTime = new RInteger();
            preferredTime.setValue(prefTime);
            preferredTimesFd.add(preferredTime);
        }

        return preferredTimesFd;
    }

    public static ArrayList<Integer> convertArraysToNormal(RealmList<RInteger> preferredTimesDb){

        ArrayList<Integer> preferredTimesArray = new ArrayList<>();

        // The list must be non-null. Each stored RInteger is unwrapped in order.
        for(RInteger rPref : preferredTimesDb) {

            int preferredTime = rPref.getValue();
            preferredTimesArray.add(preferredTime);
        }

        return preferredTimesArray;
    }

}
