/*
 * Initializes Realm and builds the configuration subclasses open instances from: the
 * "library.realm" file, RLibraryModule's classes only, and data discarded rather than migrated on
 * schema change.
 */
package com.welbezo.db.dao;

import android.content.Context;

import com.welbezo.db.schema.RLibraryModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class GenericDao {

    protected RealmConfiguration realmConfiguration;

    public GenericDao(Context context) {
        Realm.init(context);

        realmConfiguration = new RealmConfiguration
                .Builder()
                .name("library.realm")
                .modules(new RLibraryModule())
                .deleteRealmIfMigrationNeeded()
                .build();
    }
}
