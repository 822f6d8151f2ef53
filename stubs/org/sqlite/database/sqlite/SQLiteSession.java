/*
 * Small working replacement of the fork's org.sqlite.database.sqlite.SQLiteSession pointer API (see
 * SQLiteOpenHelper): a "prepared-statement pointer" is a handle (1, 2, ...) to an android SQLiteStatement compiled
 * on the session's database; binding, running and resetting go through that statement.
 *
 * It cannot run native ranking functions. registerCustomFunction gets a pointer to a C function (from the native
 * library appstudio-jni, which can't load in this host), which Java cannot call. It registers a SQL function of the
 * given name that answers 0 for every row (android SQLiteDatabase.setCustomScalarFunction), so that queries naming
 * it (ORDER BY RankingFunction(matchinfo(...))) run; the order of their results is then the index's, not a ranking.
 */
package org.sqlite.database.sqlite;

import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

public class SQLiteSession {
    private static final String TAG = "SQLiteSession";

    private final android.database.sqlite.SQLiteDatabase mDatabase;
    /** Statement of handle h at index h - 1. */
    private final ArrayList<SQLiteStatement> mStatements = new ArrayList<SQLiteStatement>();
    private final HashSet<String> mFunctions = new HashSet<String>();

    SQLiteSession(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    /** Compiles sql and returns its handle (never -1). */
    public synchronized int acquirePreparedStatementPointer(String sql, int connectionFlags) {
        mStatements.add(mDatabase.compileStatement(sql));
        return mStatements.size();
    }

    /** Binds value (null binds NULL) to the 1-based parameter index of the statement. */
    public void bindString(int statementPointer, String value, int index) {
        SQLiteStatement statement = statement(statementPointer);
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public void bindInt(int statementPointer, int value, int index) {
        statement(statementPointer).bindLong(index, value);
    }

    public void executePreparedStatementPointer(int statementPointer) {
        statement(statementPointer).execute();
    }

    /** Runs an INSERT statement and returns the row id of the row it inserted (-1 on failure). */
    public long executePreparedStatementPointerForLastInsertedRowId(int statementPointer) {
        return statement(statementPointer).executeInsert();
    }

    /** Clears the statement's bindings so that it can be bound and run again. */
    public void resetPreparedStatementPointer(int statementPointer) {
        statement(statementPointer).clearBindings();
    }

    /**
     * Registers the SQL function name (one argument) on the session's database, once. The native function
     * behind functionPointer cannot be called here, so the function answers 0 (see the top of this file).
     */
    public synchronized void registerCustomFunction(String name, int functionPointer, int connectionFlags) {
        if (mFunctions.add(name)) {
            Log.w(TAG, "native function " + name + " can't run here: it answers 0, results stay in index order");
            mDatabase.setCustomScalarFunction(name, argument -> "0");
        }
    }

    private synchronized SQLiteStatement statement(int statementPointer) {
        if (statementPointer < 1 || statementPointer > mStatements.size()) {
            throw new IllegalArgumentException("unknown prepared statement pointer " + statementPointer);
        }
        return mStatements.get(statementPointer - 1);
    }
}
