package com.bririlin.appstudio.db;

/**
 * The configuration JSON shared by every publication of the app, kept like an application config.
 */
public class GlobalConfig extends ConfigJsonResourceRecord {
}
