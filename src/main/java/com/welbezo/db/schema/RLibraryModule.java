package com.welbezo.db.schema;

/**
 * The Realm module of the library's models, passed to RealmConfiguration.Builder.modules(...) so
 * that the library's Realm file holds only its own classes.
 */
public class RLibraryModule {
}
