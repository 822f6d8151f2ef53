package com.selvevio.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A row of a table. The table is named after the class (or, for a {@link DbAugmentedTable}
 * subclass, after the first superclass that is not augmented); its columns are the {@link DbColumn}
 * fields of the class and its superclasses, plus the primary key _id.
 * <p>
 * Storage: String as TEXT; Integer, Long, Short as INTEGER; Boolean as INTEGER 0/1; Date as INTEGER
 * milliseconds since the epoch; Double and Float as REAL; byte[] as BLOB; an ActiveRecord field as
 * the INTEGER _id of that record, read back as a lazy record that holds only its _id until
 * {@link #refresh(SQLiteDatabase)} or {@link #refreshIfLazy(SQLiteDatabase)} loads it.
 * <p>
 * Foreign keys marked cascadeDelete or cascadeSetNull are declared as SQL foreign keys with ON
 * DELETE CASCADE / ON DELETE SET NULL, so every delete of the referenced row (through this class
 * or plain SQL) follows them; {@link SelveVioDatabaseHelper} switches foreign keys on.
 * <p>
 * save, populateFromCursor and onCreate work by reflection; records with a fixed layout may
 * write their own.
 */
public abstract class ActiveRecord {
	private static final String ID_COLUMN = "_id";

	/**
	 * Keyed by the concrete class. Two threads may build the same list at once; both build equal
	 * lists.
	 */
	private static final Map<Class<?>, List<Field>> sColumnFields = new ConcurrentHashMap<Class<?>, List<Field>>();

	public Long _id;

	private boolean lazy;

	public Long getId() {
		return _id;
	}

	/**
	 * A lazy record holds only its _id; its other fields are not loaded yet.
	 */
	public boolean isLazy() {
		return lazy;
	}

	public void setLazy(boolean lazy) {
		this.lazy = lazy;
	}

	/**
	 * The class's simple name, or that of the first superclass that is not a
	 * {@link DbAugmentedTable}.
	 */
	public String getTableName() {
		return tableClass(getClass()).getSimpleName();
	}

	private static Class<?> tableClass(Class<?> cls) {
		// Walks up while the class is augmented, stopping at a direct subclass of ActiveRecord. If
		// B is augmented and extends A, which extends ActiveRecord, the table is A.
		while (cls.isAnnotationPresent(DbAugmentedTable.class)
				&& ActiveRecord.class.isAssignableFrom(cls.getSuperclass())
				&& cls.getSuperclass() != ActiveRecord.class) {
			cls = cls.getSuperclass();
		}
		return cls;
	}

	/**
	 * The {@link DbColumn} fields of this class and its superclasses, superclass fields first.
	 */
	protected List<Field> getColumnFields() {
		Class<?> cls = getClass();
		List<Field> fields = sColumnFields.get(cls);
		if (fields == null) {
			List<Class<?>> hierarchy = new ArrayList<Class<?>>();
			// Inserting at the front puts superclass fields before subclass fields.
			for (Class<?> c = cls; c != null && c != ActiveRecord.class; c = c.getSuperclass()) {
				hierarchy.add(0, c);
			}
			fields = new ArrayList<Field>();
			for (Class<?> c : hierarchy) {
				// getDeclaredFields has no defined order, so column order within one class is not
				// fixed.
				for (Field field : c.getDeclaredFields()) {
					if (field.isAnnotationPresent(DbColumn.class)
							&& !Modifier.isStatic(field.getModifiers())) {
						// Column fields may be private.
						field.setAccessible(true);
						fields.add(field);
					}
				}
			}
			sColumnFields.put(cls, fields);
		}
		return fields;
	}

	private static boolean isRecordType(Class<?> type) {
		return ActiveRecord.class.isAssignableFrom(type);
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == Double.class || type == double.class || type == Float.class
				|| type == float.class) {
			return "REAL";
		} else if (type == byte[].class) {
			return "BLOB";
		}
		// Integer, Long, Short, Boolean, Date and record ids
		return "INTEGER";
	}

	/**
	 * Creates this record's table.
	 */
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes a second call do nothing. It also means a changed field list never
		// alters an existing table.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(getTableName()).append(" (").append(ID_COLUMN)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : getColumnFields()) {
			Class<?> type = field.getType();
			sql.append(", ").append(field.getName()).append(' ').append(sqlType(type));
			if (isRecordType(type)) {
				DbColumn column = field.getAnnotation(DbColumn.class);
				// cascadeDelete wins when both flags are set.
				if (column.cascadeDelete() || column.cascadeSetNull()) {
					// The foreign key names the base table of the field's type, so a reference to
					// an augmented class points at its superclass's table.
					sql.append(" REFERENCES ").append(tableClass(type).getSimpleName())
							.append('(').append(ID_COLUMN).append(") ON DELETE ")
							.append(column.cascadeDelete() ? "CASCADE" : "SET NULL");
				}
			}
		}
		sql.append(')');
		db.execSQL(sql.toString());
	}

	/**
	 * Changes this record's table from an older database version. Does nothing by default.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Inserts this record when _id is null (and sets _id), otherwise updates the row with its _id.
	 * @return the _id
	 */
	public Long save(SQLiteDatabase db) throws DatabaseException {
		ContentValues values = new ContentValues();
		for (Field field : getColumnFields()) {
			// Every column is written, nulls included, so an update overwrites the whole row.
			putValue(values, field.getName(), readField(field));
		}
		try {
			if (_id == null) {
				// _id is set only when the insert succeeds; insertOrThrow throws on a constraint
				// failure.
				_id = db.insertOrThrow(getTableName(), null, values);
			} else {
				// An _id with no row updates nothing and raises no error.
				db.update(getTableName(), values, ID_COLUMN + "=?", new String[] { _id.toString() });
			}
		} catch (RuntimeException e) {
			throw new DatabaseException("Failed to save " + getTableName() + " " + _id, e);
		}
		return _id;
	}

	private static void putValue(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof ActiveRecord) {
			Long id = ((ActiveRecord) value)._id;
			// A referenced record that has not been saved yet is stored as NULL, so save it first.
			if (id == null) {
				values.putNull(column);
			} else {
				values.put(column, id);
			}
		} else if (value instanceof Boolean) {
			values.put(column, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Date) {
			values.put(column, ((Date) value).getTime());
		} else if (value instanceof String) {
			values.put(column, (String) value);
		} else if (value instanceof Long) {
			values.put(column, (Long) value);
		} else if (value instanceof Integer) {
			values.put(column, (Integer) value);
		} else if (value instanceof Short) {
			values.put(column, (Short) value);
		} else if (value instanceof Double) {
			values.put(column, (Double) value);
		} else if (value instanceof Float) {
			values.put(column, (Float) value);
		} else if (value instanceof byte[]) {
			values.put(column, (byte[]) value);
		} else {
			// Any other type is stored as its toString.
			values.put(column, value.toString());
		}
	}

	/**
	 * The value of a set field as it is compared in SQL, or null for an unset field (or a record
	 * with no _id).
	 */
	private static String sqlArgument(Object value) {
		if (value == null) {
			return null;
		} else if (value instanceof ActiveRecord) {
			Long id = ((ActiveRecord) value)._id;
			return id == null ? null : id.toString();
		} else if (value instanceof Boolean) {
			// Must match putValue's encoding, or a query by example misses rows: booleans as 1/0
			// and dates as milliseconds.
			return ((Boolean) value) ? "1" : "0";
		} else if (value instanceof Date) {
			return Long.toString(((Date) value).getTime());
		}
		return value.toString();
	}

	private Object readField(Field field) throws DatabaseException {
		try {
			return field.get(this);
		} catch (IllegalAccessException e) {
			throw new DatabaseException("Cannot read " + field.getName(), e);
		}
	}

	/**
	 * Fills _id and every column field found in the cursor's current row. A foreign key becomes a
	 * lazy record holding only its _id; a column absent from the cursor leaves its field as it is.
	 */
	public void populateFromCursor(SQLiteDatabase db, Cursor cursor) throws DatabaseException {
		int idIndex = cursor.getColumnIndex(ID_COLUMN);
		// A cursor without _id leaves the current _id unchanged.
		if (idIndex != -1) {
			_id = cursor.isNull(idIndex) ? null : cursor.getLong(idIndex);
		}
		try {
			for (Field field : getColumnFields()) {
				int index = cursor.getColumnIndex(field.getName());
				if (index != -1) {
					field.set(this, valueFromCursor(field.getType(), cursor, index));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new DatabaseException("Failed to read " + getTableName(), e);
		}
		// A record read from a row is complete, so it is no longer lazy.
		lazy = false;
	}

	private static Object valueFromCursor(Class<?> type, Cursor cursor, int index)
			throws ReflectiveOperationException {
		if (cursor.isNull(index)) {
			return null;
		}
		if (type == String.class) {
			return cursor.getString(index);
		} else if (type == Long.class || type == long.class) {
			return cursor.getLong(index);
		} else if (type == Integer.class || type == int.class) {
			return cursor.getInt(index);
		} else if (type == Short.class || type == short.class) {
			return cursor.getShort(index);
		} else if (type == Boolean.class || type == boolean.class) {
			return cursor.getLong(index) != 0;
		} else if (type == Date.class) {
			return new Date(cursor.getLong(index));
		} else if (type == Double.class || type == double.class) {
			return cursor.getDouble(index);
		} else if (type == Float.class || type == float.class) {
			return cursor.getFloat(index);
		} else if (type == byte[].class) {
			return cursor.getBlob(index);
		} else if (isRecordType(type)) {
			// The referenced class needs an accessible no-argument constructor.
			ActiveRecord record = (ActiveRecord) type.getDeclaredConstructor().newInstance();
			// Only the _id is filled; the referenced record's other fields stay unset until it is
			// refreshed.
			record._id = cursor.getLong(index);
			record.setLazy(true);
			return record;
		}
		return cursor.getString(index);
	}

	/**
	 * Loads one-to-many children after {@link #populateFromCursor(SQLiteDatabase, Cursor)}. This
	 * class keeps no such lists, so it does nothing here.
	 */
	protected void handleOneToManyRelationships(SQLiteDatabase db) throws DatabaseException {
	}

	/**
	 * Reloads this record from the row with its _id.
	 */
	public void refresh(SQLiteDatabase db) throws DatabaseException {
		if (_id == null) {
			throw new DatabaseException("Cannot refresh a " + getTableName() + " without an _id");
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE " + ID_COLUMN + "=?",
					new String[] { _id.toString() });
			// No row with this _id raises a DatabaseException; it is checked, so the
			// RuntimeException catch below does not wrap it.
			if (!cursor.moveToFirst()) {
				throw new DatabaseException("No " + getTableName() + " with _id " + _id);
			}
			populateFromCursor(db, cursor);
			lazy = false;
		} catch (RuntimeException e) {
			throw new DatabaseException("Failed to refresh " + getTableName() + " " + _id, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public void refreshIfLazy(SQLiteDatabase db) throws DatabaseException {
		if (lazy) {
			refresh(db);
		}
	}

	/**
	 * Query by example: every row whose columns equal the fields set (not null) on this record,
	 * _id included. With no field set it returns every row.
	 * @return records of this record's class, in row order
	 */
	@SuppressWarnings("unchecked")
	public <T extends ActiveRecord> List<T> selectAll(SQLiteDatabase db) throws DatabaseException {
		return (List<T>) select(db, null);
	}

	/**
	 * The first row that {@link #selectAll(SQLiteDatabase)} would return, or null.
	 */
	public ActiveRecord selectOne(SQLiteDatabase db) throws DatabaseException {
		List<ActiveRecord> records = select(db, "1");
		return records.isEmpty() ? null : records.get(0);
	}

	private List<ActiveRecord> select(SQLiteDatabase db, String limit) throws DatabaseException {
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<String>();
		// Primitive column fields are never null, so they always take part; an int left at 0
		// matches only rows holding 0.
		if (_id != null) {
			where.append(ID_COLUMN).append("=?");
			args.add(_id.toString());
		}
		for (Field field : getColumnFields()) {
			String arg = sqlArgument(readField(field));
			if (arg != null) {
				if (where.length() > 0) {
					where.append(" AND ");
				}
				where.append(field.getName()).append("=?");
				args.add(arg);
			}
		}

		List<ActiveRecord> records = new ArrayList<ActiveRecord>();
		Cursor cursor = null;
		try {
			cursor = db.query(getTableName(), null, where.length() > 0 ? where.toString() : null,
					args.toArray(new String[args.size()]), null, null, ID_COLUMN, limit);
			while (cursor.moveToNext()) {
				// Results take this record's class, so an augmented subclass gets instances of
				// itself. That class needs an accessible no-argument constructor.
				ActiveRecord record = getClass().getDeclaredConstructor().newInstance();
				record.populateFromCursor(db, cursor);
				records.add(record);
			}
		} catch (ReflectiveOperationException e) {
			throw new DatabaseException("Cannot create a " + getClass().getName(), e);
		} catch (RuntimeException e) {
			throw new DatabaseException("Failed to select from " + getTableName(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return records;
	}

	/**
	 * Deletes this record's row; rows whose foreign keys cascade from it are deleted or set to
	 * NULL by the database.
	 */
	public void delete(SQLiteDatabase db) throws DatabaseException {
		if (_id == null) {
			throw new DatabaseException("Cannot delete a " + getTableName() + " without an _id");
		}
		try {
			// A missing row deletes nothing and raises no error. _id is kept, so a later save
			// updates no row instead of inserting.
			db.delete(getTableName(), ID_COLUMN + "=?", new String[] { _id.toString() });
		} catch (RuntimeException e) {
			throw new DatabaseException("Failed to delete " + getTableName() + " " + _id, e);
		}
	}
}
