package com.selvevio.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Opens a database whose tables are the given {@link ActiveRecord} classes. A new database gets
 * every class's table; an upgrade hands each class its own onUpgrade, and subclasses create the
 * tables that a version added.
 */
public class SelveVioDatabaseHelper extends SQLiteOpenHelper {

	private final Class<? extends ActiveRecord>[] mClasses;

	public SelveVioDatabaseHelper(Context context, String name, int version,
			Class<? extends ActiveRecord>... classes) {
		// The null cursor factory selects the default cursors.
		super(context, name, null, version);
		mClasses = classes;
	}

	/**
	 * Foreign keys are on for every connection, so cascadeDelete and cascadeSetNull columns
	 * follow deletes of the rows they reference.
	 */
	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		// onConfigure runs on every connection before onCreate and onUpgrade, so the REFERENCES
		// clauses are enforced from the first table on. SQLite leaves foreign keys off unless told
		// otherwise.
		db.setForeignKeyConstraintsEnabled(true);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<? extends ActiveRecord> cls : mClasses) {
			// Each listed class needs an accessible no-argument constructor. A throwaway instance
			// is made only to reach its table methods.
			newRecord(cls).onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<? extends ActiveRecord> cls : mClasses) {
			// Every listed class is called, in the given order, whether or not its table changed.
			newRecord(cls).onUpgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * Records may keep statements compiled against this database in static SQLiteStatement
	 * fields. Closing the database closes them and clears the fields, so that they are compiled
	 * again against the database opened next.
	 */
	@Override
	public synchronized void close() {
		for (Class<? extends ActiveRecord> cls : mClasses) {
			for (Field field : cls.getDeclaredFields()) {
				// Only static fields declared directly on the listed classes are cleared, not
				// those of their superclasses.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == SQLiteStatement.class) {
					try {
						field.setAccessible(true);
						SQLiteStatement statement = (SQLiteStatement) field.get(null);
						if (statement != null) {
							statement.close();
							field.set(null, null);
						}
					} catch (IllegalAccessException e) {
						throw new IllegalStateException("Cannot release " + field, e);
					}
				}
			}
		}
		// The statements are closed before the database they were compiled against.
		super.close();
	}

	private static ActiveRecord newRecord(Class<? extends ActiveRecord> cls) {
		try {
			return cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create a " + cls.getName(), e);
		}
	}
}
