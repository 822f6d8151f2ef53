/*
 * Holds the application configuration record: the URL of the remote configuration plus identity
 * fields of the publication, saved through the inherited record methods. getRecord returns the
 * first stored row, or seeds a new one from a resource URL chosen by device type.
 * ensureAppConfigRecordIsUpToDate swaps in that resource URL when it has changed and clears the
 * cached fetch state. Setting the URL also derives baseResourcePath, and onUpgrade migrates the
 * table by adding columns step by step.
 */
package com.bririlin.appstudio.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ApplicationConfig extends ConfigJsonResourceRecord {
    private static final String TAG = "ApplicationConfig";

    @DbColumn
    public String identifier;
    @DbColumn
    public String organization;
    @DbColumn
    public String organizationName;
    @DbColumn
    public String name;
    @DbColumn
    public String displayName;
    @DbColumn
    public String lastViewedIssueIdentifier;
    @DbColumn
    public String baseResourcePath;
    @DbColumn
    public String publicationCode;

    /**
     * Joins organization and name with a slash, e.g. "org1" and "pub" give "org1/pub"; a null part
     * is written out as "null".
     */
    public void setIdentifier() {
        this.identifier = this.organization + "/" + this.name;
    }

    /**
     * Synchronized on the class, so two callers of getRecord cannot both find an empty table and
     * each seed a record. Returns the first row from selectAll, or a newly saved record holding
     * only the default URL.
     */
    public synchronized static ApplicationConfig getRecord(Context context,
            SQLiteDatabase db) throws DatabaseException {
        ApplicationConfig record = new ApplicationConfig();
        List<ApplicationConfig> records = record.selectAll(db);
        if (records.size() > 0) {
            record = records.get(0);
            Log.setString(TAG, record.getUrl());
        } else {
            // Seed initial record
            record = seedInitialRecord(context, db);
        }
        return record;
    }

    /**
     * Returns null when multi-publication is enabled, when the table is empty or when the query
     * fails; otherwise the _id of the first row SQLite returns, which without an ORDER BY is not
     * necessarily the lowest.
     */
    public static Long getDefaultRecordIdIfNotMultiPub(SQLiteDatabase db) {
        Long configId = null;
        if (AppStudioCore.getInstance().enabledMultiPub() == false) {
            Cursor cursor = null;
            try {
                String sqlStatement = "SELECT _id FROM ApplicationConfig LIMIT 1";
                cursor = db.rawQuery(sqlStatement, null);

                if (cursor.moveToFirst()) {
                    configId = cursor.getLong(0);
                }

            } catch (Throwable t) {
                Log.e(TAG, "Failed to find the default record id.");
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return configId;
    }

    /**
     * Never returns null; if the query fails partway, the list holds the rows read before the
     * failure, possibly none.
     */
    public static List<ApplicationConfig> allConfigs(SQLiteDatabase db) {
        List<ApplicationConfig> configs = new ArrayList<ApplicationConfig>();
        Cursor cursor = null;
        try {
            String sqlStatement = "SELECT * FROM ApplicationConfig";
            cursor = db.rawQuery(sqlStatement, null);
            while (cursor.moveToNext()) {
                ApplicationConfig item = new ApplicationConfig();
                item.populateFromCursor(db, cursor);
                configs.add(item);
            }

        } catch (Throwable t) {
            Log.w(TAG, "Failed to query configs", t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return configs;
    }

    /**
     * Returns null when no row has that id or when the query fails.
     */
    public static ApplicationConfig configForId(SQLiteDatabase db, long configId) {
        ApplicationConfig c = null;
        Cursor cursor = null;
        try {
            String sqlStatement = "SELECT * FROM ApplicationConfig WHERE _id=?";
            cursor = db.rawQuery(sqlStatement, new String[] { "" + configId });

            if (cursor.moveToFirst()) {
                ApplicationConfig item = new ApplicationConfig();
                c = item;
                item.populateFromCursor(db, cursor);
            }

        } catch (Throwable t) {
            Log.w(TAG, "Failed to query issues", t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return c;
    }

    /**
     * Compares the stored URL with the resource URL for the current device type; a null stored URL
     * counts as a change. On a change it clears the config JSON, last-modified, last-polled and
     * ETag values so nothing cached for the old URL is kept, then saves.
     */
    public void ensureAppConfigRecordIsUpToDate(Context context,
            SQLiteDatabase db) throws DatabaseException {
        String upToDateAppConfigUrl = ApplicationConfig
                .getDefaultConfigUrl(context);
        if (!upToDateAppConfigUrl.equals(this.url)) {
            // Update the App Config Url
            setUrl(upToDateAppConfigUrl);
            // Clear the cached configuration so it is fetched again
            setConfigJson(null);
            setLastModified(null);
            setLastPolled(null);
            setEtag(null);

            save(db);
        }
    }

    private static ApplicationConfig seedInitialRecord(Context context,
            SQLiteDatabase db) throws DatabaseException {
        String url = getDefaultConfigUrl(context);
        return seedInitialRecord(db, url);
    }

    /**
     * Tablets and other devices get application_config_url, smartphones get smartphone_config_url.
     */
    public static String getDefaultConfigUrl(Context context) {
        // Default to the normal config url
        int urlIdentifierId = R.string.application_config_url;
        // If we are a smartphone, change it to the smartphone url
        if (AppStudioCore.getInstance().isSmartPhone()) {
            urlIdentifierId = R.string.smartphone_config_url;
        }
        // Return the url based on the identifier
        Resources resources = context.getResources();
        return resources.getString(urlIdentifierId);
    }

    /**
     * Saves a new row with only the URL and the baseResourcePath it derives; every other field
     * stays null.
     */
    public static ApplicationConfig seedInitialRecord(SQLiteDatabase db,
            String url) throws DatabaseException {
        ApplicationConfig config = new ApplicationConfig();
        config.setUrl(url);
        config.save(db);

        Log.setString(TAG, config.getUrl());

        return config;
    }

    public String getBaseResourcePath() {
        return baseResourcePath;
    }

    public String getLastViewedIssueIdentifier() {
        return this.lastViewedIssueIdentifier;
    }

    public void setLastViewedIssueIdentifier(String identifier) {
        this.lastViewedIssueIdentifier = identifier;
    }

    /**
     * Resolves "." against the URL to get its directory, e.g. a URL ending in /a/b/config.json
     * gives one ending in /a/b/. If the URL cannot be parsed, the error is only logged and
     * baseResourcePath keeps its previous value.
     */
    @Override
    public void setUrl(String url) {
        super.setUrl(url);
        try {

            this.baseResourcePath = (new URI(url)).resolve(".").toString();

        } catch (Throwable t) {
            Log.e(TAG, "Failed to set config url");
        }
    }

    /**
     * The checks are not exclusive, so every step that applies to the old version runs: from 21
     * both ALTER blocks run, from 22 only publicationCode is added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE IF EXISTS " + getTableName());
            onCreate(db);
        }
        if (oldVersion < 22) {
            db.execSQL("ALTER TABLE ApplicationConfig ADD identifier String");
            db.execSQL("ALTER TABLE ApplicationConfig ADD organization String");
            db.execSQL("ALTER TABLE ApplicationConfig ADD organizationName String");
            db.execSQL("ALTER TABLE ApplicationConfig ADD name String");
            db.execSQL("ALTER TABLE ApplicationConfig ADD displayName String");
        }
        if (oldVersion < 23) {
            db.execSQL("ALTER TABLE ApplicationConfig ADD publicationCode String");
        }
    }

}
