/*
 * Declares Realm accessor pairs for a device social profile: a string id and two separate
 * RealmLists of RString, keys and values.
 */
package io.realm;

import com.welbezo.db.model.RString;

public interface RDeviceSocialProfileRealmProxyInterface {
    public String realmGet$id();
    public RealmList<RString> realmGet$keys();
    public RealmList<RString> realmGet$values();
    public void realmSet$id(String value);
    public void realmSet$keys(RealmList<RString> value);
    public void realmSet$values(RealmList<RString> value);
}
