package com.welbezo.model;

import com.welbezo.db.model.RDeviceSocialProfile;
import com.welbezo.db.model.RString;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The profile of this device's user, as the app sent it: the entries of the map under
 * "userMetrics" (for example "gender" and "birthday"), kept as parallel lists of keys and values.
 */
public class DeviceSocialProfile {

    private String id;

    private ArrayList<String> keys = new ArrayList<>();

    private ArrayList<String> values = new ArrayList<>();

    /**
     * Takes the entries of the map under "userMetrics"; entries with a null value are left out. A
     * null profile, or one without that map, gives an empty profile.
     */
    public DeviceSocialProfile(String id, HashMap<String, Object> profile) {
        this.id = id;
        Object userMetrics = profile != null ? profile.get("userMetrics") : null;
        if (userMetrics instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) userMetrics).entrySet()) {
                if (entry.getValue() != null) {
                    keys.add(String.valueOf(entry.getKey()));
                    values.add(entry.getValue().toString());
                }
            }
        }
    }

    public DeviceSocialProfile(RDeviceSocialProfile rDeviceSocialProfile) {
        this.id = rDeviceSocialProfile.getId();
        for (RString key : rDeviceSocialProfile.getKeys()) {
            keys.add(key.getValue());
        }
        for (RString value : rDeviceSocialProfile.getValues()) {
            values.add(value.getValue());
        }
    }

    public String getId() {
        return id;
    }

    public ArrayList<String> getKeys() {
        return keys;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    /**
     * The value under the key, matched case-sensitively; null when absent.
     */
    public String getValue(String key) {
        int index = keys.indexOf(key);
        return index >= 0 ? values.get(index) : null;
    }

    /**
     * The age in whole years from the "birthday" value (dd/MM/yyyy); -1 when it is missing or
     * unreadable.
     */
    public int getAge() {
        String birthday = getValue("birthday");
        if (birthday == null) {
            return -1;
        }
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(birthday));
        } catch (ParseException e) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
