/*
 * Plain data holder for a place: address parts and timezone as strings, with float latitude and
 * longitude.
 */
package com.welbezo.rest.model;

public class Location {

    public int id;
    public String name;
    public String timezone;
    public String country;
    public String state;
    public String city;
    public String street;
    public String street_number;
    public String zip;
    public String floor;
    public float lat;
    public float lng;
}
