/*
 * Brings older databases up to the current schema by adding missing Issue and Subscription columns
 * and creating the SubscriptionIcsProducts table when it is absent. fixDbUpgrade drives the work
 * and probes the schema with columnExists and tableExists before each change, so columns that are
 * already present are skipped. checkAndUpdateUpgradeHandled keeps a flag in the "selvevio_db"
 * shared preferences, so the whole pass runs at most once per app data.
 */
package com.dorrovel.bestpractice.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrovel.bestpractice.BestPractice;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.util.Log;

public class DatabaseUpgradeHelper {

    /**
     * Check if the named column exits in the given table
     *
     * @param db        to search
     */
    public static boolean columnExists(final SQLiteDatabase db, final String tableName, String column) {

        // LIMIT 0 returns no rows, but the cursor still lists the table's columns, so
        // getColumnIndex can test for the column without reading any data.
        final String query = "SELECT * FROM " + tableName + " LIMIT 0";
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            exists = cursor.getColumnIndex(column) != -1;
        } catch (Exception e) {
            // Any failure, such as a missing table, is only logged and leaves the result false.
            Log.e("DatabaseUpgradeHelper", " fail to check " + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exists;
    }

    public static boolean tableExists(final SQLiteDatabase db, final String tableName) {
        // tbl_name also holds the owning table for indexes and triggers, so DISTINCT folds those
        // entries together and any count above zero means the table exists.
        final String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cursor = db.rawQuery(query, new String[]{tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Adds columns and tables that may be missing from older databases.
     */
    public static void fixDbUpgrade(SQLiteDatabase db) {

        // Only run once; the flag is stored before the fix itself is applied
        if (!checkAndUpdateUpgradeHandled()) {

            if (!columnExists(db, "Issue", "config")) {
                // Existing rows get null in the new column; when a default record id comes back,
                // every row is set to it, otherwise they stay null.
                db.execSQL("ALTER TABLE Issue ADD COLUMN config Integer");
                Long defaultId = ApplicationConfig.getDefaultRecordIdIfNotMultiPub(db);
                if (defaultId != null) {
                    db.execSQL("UPDATE Issue SET config=" + defaultId);
                }
            }

            if (!columnExists(db, "Issue", "direction")) {
                db.execSQL("ALTER TABLE Issue ADD COLUMN direction String");
            }

            if (!columnExists(db, "Issue", "purchaseMethod")) {
                db.execSQL("ALTER TABLE Issue ADD COLUMN purchaseMethod Integer");
            }

            // Runs on every pass, not only when a column was added, so that rows with a null
            // isDeleted still match filters on isDeleted='0', such as the one in
            // IssueSynonyms.getAllIssueSynonymsList.
            db.execSQL("UPDATE Issue SET isDeleted=0 WHERE isDeleted IS NULL");

            if (!columnExists(db, "Subscription", "config")) {
                db.execSQL("ALTER TABLE Subscription ADD COLUMN config Integer");
                Long defaultId = ApplicationConfig.getDefaultRecordIdIfNotMultiPub(db);
                if (defaultId != null) {
                    db.execSQL("UPDATE Subscription SET config=" + defaultId);
                }
            }

            if (!columnExists(db, "Subscription", "parentIdentifier")) {
                db.execSQL("ALTER TABLE Subscription ADD COLUMN parentIdentifier String");
            }

            // Create the 'SubscriptionIcsProducts' table if it is missing
            if (!tableExists(db, "SubscriptionIcsProducts")) {
                SubscriptionIcsProducts subscript = new SubscriptionIcsProducts();
                subscript.onCreate(db);
            }
        }

    }

    /**
     * Returns the stored flag and then sets it to true in the same call, so the first call on
     * fresh data returns false and every later call returns true.
     */
    public static boolean checkAndUpdateUpgradeHandled() {
        SharedPreferences sharedPref = BestPractice.getAppContext().getSharedPreferences("selvevio_db", Context.MODE_PRIVATE);
        boolean hasHandled = sharedPref.getBoolean("upgraded", false);
        sharedPref.edit().putBoolean("upgraded", true).apply();
        return hasHandled;
    }
}
