package com.selvevio.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database whose tables are the given {@link ActiveRecord} classes. A new database gets
 * every class's table; an upgrade hands each class its own onUpgrade, and subclasses create the
 * tables that a version added.
 */
public class SelveVioDatabaseHelper extends SQLiteOpenHelper {

	private final Class<? extends ActiveRecord>[] mClasses;

	public SelveVioDatabaseHelper(Context context, String name, int version,
			Class<? extends ActiveRecord>... classes) {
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
		db.setForeignKeyConstraintsEnabled(true);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<? extends ActiveRecord> cls : mClasses) {
			newRecord(cls).onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<? extends ActiveRecord> cls : mClasses) {
			newRecord(cls).onUpgrade(db, oldVersion, newVersion);
		}
	}

	private static ActiveRecord newRecord(Class<? extends ActiveRecord> cls) {
		try {
			return cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create a " + cls.getName(), e);
		}
	}
}
