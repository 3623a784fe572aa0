/*
 * An empty type with no fields, so it carries no data.
 */
package com.welbezo.rest.model.response;

public class BeaconConfigResponse {

}
