package com.welbezo.service.config;

/**
 * Object model for beacon server configuration data
 */
public class ConfigData {

    /**
     * The first entry's config string is passed unchanged to the beacon command.
     */
    public String config;

    public int rev;

    public String msg;

}
