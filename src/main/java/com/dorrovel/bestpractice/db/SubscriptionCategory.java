/*
 * Maps rows of SubscriptionCategory, each linking one Subscription to one Category. save chooses a
 * cached insert or update statement by whether _id is set and hands the binding of the two
 * references to bindValuesToRecord. populateFromCursor restores both references as lazy stubs that
 * carry only their ids.
 */
package com.dorrovel.bestpractice.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.db.DbHelper;
import com.bririlin.appstudio.db.Subscription;

public class SubscriptionCategory extends ActiveRecord {

    @DbColumn(cascadeDelete = true)
    public Subscription subscription;
    @DbColumn(cascadeDelete = true)
    public Category category;

    /**
     * Static and compiled once, against the first database passed in; every instance shares them.
     */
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

        s.clearBindings();

        // Subscription and category take positions 1 and 2 in both statements.
        bindValuesToRecord(s, 1, 2);
        if (_id != null) {
            // Used only for an update: position 3 is the WHERE _id=? placeholder.
            DbHelper.bindLong(s, 3, _id);
            s.execute();
        } else {
            _id = s.executeInsert();
        }
        return _id;
    }

    /**
     * start[0] and start[1] give the positions for subscription and category. Passing fewer than
     * two values throws ArrayIndexOutOfBoundsException, and any extra values are ignored.
     */
    public void bindValuesToRecord(SQLiteStatement statement, int... start) {
        DbHelper.bindActiveRecord(statement, start[0], subscription);
        DbHelper.bindActiveRecord(statement, start[1], category);
    }

    @Override
    public void populateFromCursor(SQLiteDatabase db, Cursor c)
            throws DatabaseException {
        _id = DbHelper.longFromCursor(c, "_id");
        // A null key leaves the field unchanged; otherwise a lazy stub holding only the id is
        // built.
        Long fkid = DbHelper.longFromCursor(c, "subscription");
        if (fkid != null) {
            subscription = new Subscription();
            subscription._id = fkid;
            subscription.setLazy(true);
        }
        fkid = DbHelper.longFromCursor(c, "category");
        if (fkid != null) {
            category = new Category();
            category._id = fkid;
            category.setLazy(true);
        }
    }

    public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
        if (mInsertStatement == null) {
            mInsertStatement = db
                    .compileStatement("INSERT INTO SubscriptionCategory ("
                            + "subscription, category"
                            + ") VALUES (?,?)");
        }
        return mInsertStatement;
    }

    public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
        if (mUpdateStatement == null) {
            mUpdateStatement = db
                    .compileStatement("UPDATE SubscriptionCategory SET "
                            + "subscription=?, "
                            + "category=? "
                            + "WHERE _id=?");
        }
        return mUpdateStatement;
    }


}
