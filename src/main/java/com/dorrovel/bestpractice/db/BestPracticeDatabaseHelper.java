/*
 * Configures the app's main database. It registers this app's record classes on top of the base
 * list, applies version-gated data fixes after the base upgrade, and on close releases the
 * compiled statements that IssueProperties keeps in static fields.
 */
package com.dorrovel.bestpractice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selvevio.android.db.ActiveRecord;
import com.bririlin.appstudio.db.AppStudioDatabaseHelper;

public class BestPracticeDatabaseHelper extends AppStudioDatabaseHelper {


    public BestPracticeDatabaseHelper(Context context) {
        super(context, "best-practice-db", getDbClasses());
    }

    protected BestPracticeDatabaseHelper(Context context, String name) {
        super(context, name, getDbClasses());
    }

    /**
     * The base dbClasses come first in their own order and the six app classes follow, so the
     * array is six longer than the base list.
     */
    protected static Class<? extends ActiveRecord>[] getDbClasses() {
        Class<? extends ActiveRecord>[] classes = new Class[dbClasses.length + 6];
        System.arraycopy(dbClasses, 0, classes, 0, dbClasses.length);
        classes[dbClasses.length] = Category.class;
        classes[dbClasses.length + 1] = IssueProperties.class;
        classes[dbClasses.length + 2] = IssueCategory.class;
        classes[dbClasses.length + 3] = SubscriptionCategory.class;
        classes[dbClasses.length + 4] = IssueSynonyms.class;
        classes[dbClasses.length + 5] = SubscriptionIcsProducts.class;
        return classes;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);

        // The steps are cumulative: upgrading from version 24, for example, runs both this fix and
        // the one below.
        if (oldVersion < 25) {
            // Ensure any previous records are not NULL
            String sql = "UPDATE Issue SET isDeleted=0 WHERE isDeleted IS NULL";
            db.execSQL(sql);
        }

        if (oldVersion < 26) {
            // The SubscriptionIcsProducts table is created through its own onCreate for databases
            // older than version 26.
            SubscriptionIcsProducts subsFix = new SubscriptionIcsProducts();
            subsFix.onCreate(db);
        }
    }

    @Override
    public boolean shouldCreateIssueTaskTableOnUpgrade(int oldVersion, int newVersion) {
        return false;
    }

    @Override
    public void close() {
        super.close();

        // The static statements are closed and nulled together with the database, so neither is
        // reused after this helper's connection closes.
        if (IssueProperties.insertStatement != null) {
            IssueProperties.insertStatement.close();
            IssueProperties.insertStatement = null;
        }

        if (IssueProperties.updateStatement != null) {
            IssueProperties.updateStatement.close();
            IssueProperties.updateStatement = null;
        }
    }
}
