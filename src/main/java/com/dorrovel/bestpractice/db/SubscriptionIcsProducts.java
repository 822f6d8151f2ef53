/*
 * Maps rows of SubscriptionIcsProducts, each storing a JSON array of product ids for one
 * Subscription. save and populateFromCursor follow the cached-statement insert/update and
 * lazy-stub pattern. getRecordForSubscription loads the row for a subscription, getProductIds
 * parses its JSON, and getIcsProductNames chains the two into an array that is never null.
 * deleteForSubscription removes every row for a subscription.
 */
package com.dorrovel.bestpractice.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.db.DbHelper;
import com.bririlin.appstudio.db.Subscription;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

/**
 * ActiveRecord helper for the SubscriptionIcsProducts table.
 */
public class SubscriptionIcsProducts extends ActiveRecord {
    private static final String TAG = SubscriptionIcsProducts.class.getSimpleName();

    @DbColumn(cascadeDelete = true)
    public Subscription subscription;
    /**
     * Expected to hold a JSON array of strings, such as ["a","b"], which getProductIds parses.
     */
    @DbColumn
    public String productJson;

    public static SQLiteStatement mInsertStatement;
    public static SQLiteStatement mUpdateStatement;

    @Override
    public Long save(SQLiteDatabase db) throws DatabaseException {
        SQLiteStatement s;
        if (_id == null) {
            s = getInsertStatement(db);
        } else {
            s = getUpdateStatement(db);
        }

        // Clears earlier bindings; subscription and productJson then take positions 1 and 2, and
        // _id takes position 3 for an update.
        s.clearBindings();
        DbHelper.bindActiveRecord(s, 1, subscription);
        DbHelper.bindString(s, 2, productJson);
        if (_id != null) {
            DbHelper.bindLong(s, 3, _id);
            s.execute();
        } else {
            _id = s.executeInsert();
        }
        return _id;
    }

    @Override
    public void populateFromCursor(SQLiteDatabase db, Cursor c)  throws DatabaseException {
        _id = DbHelper.longFromCursor(c, "_id");
        Long fkid = DbHelper.longFromCursor(c, "subscription");
        if (fkid != null) {
            subscription = new Subscription();
            subscription._id = fkid;
            subscription.setLazy(true);
        }
        productJson = DbHelper.stringFromCursor(c, "productJson");
    }

    /**
     * Any parse failure is logged and the ids gathered so far are returned, so the result is never
     * null. This includes a top-level value that is not an array, where the cast throws
     * ClassCastException.
     */
    public List<String> getProductIds() {
        ArrayList<String> productNames = new ArrayList<>();
        try {
            JSONTokener tok = new JSONTokener(productJson);
            JSONArray arr = (JSONArray) tok.nextValue();
            for (int i = 0; i < arr.length(); i++) {
                String productName = arr.getString(i);
                productNames.add(productName);
            }
        } catch ( Exception e ) {
            Log.w(TAG, "Failed to enumerate the product ids", e);
        }
        return productNames;
    }

    public static SubscriptionIcsProducts getRecordForSubscription(SQLiteDatabase db, Subscription subscription) {
        SubscriptionIcsProducts result = null;
        Cursor c = null;
        try {
            // The id is turned into a string for binding. Only the first matching row is read;
            // further rows for the same subscription are ignored, and when nothing matches the
            // result stays null.
            c = db.rawQuery("SELECT * FROM SubscriptionIcsProducts WHERE subscription=?", new String[] { ""+subscription._id });
            if ( c.moveToFirst() ) {
                result = new SubscriptionIcsProducts();
                result.populateFromCursor(db, c);
            }
        } catch ( Exception e ) {
            Log.w(TAG, "Failed to fetch SubscriptionIcsProducts for subscription.", e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Example: productJson ["a","b"] gives {"a","b"}; a missing record, unparsable JSON or any
     * other failure gives an empty array instead of null.
     */
    public static String[] getIcsProductNames(SQLiteDatabase db, Subscription subscription) {
        String[] result = null;
        try {
            SubscriptionIcsProducts products = getRecordForSubscription(db, subscription);
            if ( products != null ) {
                List<String> resultsList = products.getProductIds();
                // Passing a presized array lets toArray fill it in place instead of allocating
                // another one.
                result = new String[resultsList.size()];
                result = resultsList.toArray(result);
            }
        } catch ( Exception e ) {
            Log.w(TAG, "Failed to fetch ics names for subscription.", e);
        }
        if ( result == null ) {
            result = new String[0];
        }
        return result;
    }

    public static void deleteForSubscription(SQLiteDatabase db, Subscription subscription) {
        String [] bindValues = new String[] { ""+subscription._id };
        // The id is bound as a string argument rather than joined into the SQL text.
        db.execSQL("DELETE FROM SubscriptionIcsProducts WHERE subscription=?", bindValues);
    }

    public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
        if (mInsertStatement == null) {
            mInsertStatement = db.compileStatement("INSERT INTO SubscriptionIcsProducts ("
                    + "subscription, productJson"
                    + ") VALUES (?,?)");
        }
        return mInsertStatement;
    }

    public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
        if (mUpdateStatement == null) {
            mUpdateStatement = db.compileStatement("UPDATE SubscriptionIcsProducts SET "
                            + "subscription=?, "
                            + "productJson=? "
                            + "WHERE _id=?");
        }
        return mUpdateStatement;
    }

}
