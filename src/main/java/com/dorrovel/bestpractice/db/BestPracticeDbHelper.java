/*
 * Static helpers that run small queries against the app database: one counts available topics, and
 * one finds a subscription by identifier.
 */
package com.dorrovel.bestpractice.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrovel.bestpractice.BestPractice;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.util.Log;

import java.util.List;

public class BestPracticeDbHelper {

    private static final String TAG = BestPracticeDbHelper.class.getSimpleName();

    /**
     * Counts issues that have been downloaded and whose purchaseDate is later than now, with now
     * bound as a string of epoch milliseconds; returns 0 if the query yields no row.
     */
    public static int getAvailableTopicCount(){
        int result = 0;
        String now = "" + System.currentTimeMillis();
        SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
        String query = "SELECT COUNT(_id) FROM Issue WHERE downloadedDate IS NOT NULL AND purchaseDate > ?";
        Cursor c = db.rawQuery(query, new String[] { now });
        if(c.moveToFirst()){
            result = c.getInt(0);
        }
        c.close();
        return result;
    }

    /**
     * Selects through a template carrying only the identifier and takes the first record returned.
     * Returns null when none is found or the query throws DatabaseException, and refreshes a lazy
     * record only when asked to.
     */
    public static Subscription subscriptionForIdentifier(SQLiteDatabase db, String subIdentifier, boolean refreshIfLazy){
        Subscription subscription = null;
        Subscription template = new Subscription();
        template.identifier = subIdentifier;
        try {
            List<Subscription> subscriptions = template.selectAll(db);

            if(subscriptions.size() > 0){
                subscription = subscriptions.get(0);
                if(refreshIfLazy){
                    subscription.refreshIfLazy(db);
                }
            }
        }
        catch(DatabaseException de){
            Log.w(TAG, "Error trying to find a subscription with identifier " + subIdentifier, de);
        }
        return subscription;
    }

}
