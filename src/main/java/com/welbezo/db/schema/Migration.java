/*
 * Realm migration step that fetches the schema and alters nothing, for any old and new version.
 */
package com.welbezo.db.schema;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class Migration implements RealmMigration
{
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion)
    {
        realm.getSchema();
    }
}
