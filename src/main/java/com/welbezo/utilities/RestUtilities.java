/*
 * Shared string constants for REST outcomes (success, failed) and resource actions (created,
 * updated, deleted).
 */
package com.welbezo.utilities;

public class RestUtilities {
    public static final String REST_SUCCESS = "success";
    public static final String REST_FAILED = "failed";
    public static final String CREATED = "created";
    public static final String UPDATED = "updated";
    public static final String DELETED = "deleted";
}
