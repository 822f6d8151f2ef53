/*
 * Holds one store product description and writes it to the ProductDetail table. populateFromJson
 * fills the fields from a store response, and save then writes them, first looking up an existing
 * row by identifier. populateFromCursor reads a stored row back by column name. The insert and
 * update statements are static, shared by every instance and compiled on first use.
 */
package com.bririlin.appstudio.billing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.db.DbHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store's details of a product (SKU): its title, description, display price and type ("inapp" or
 * "subs"). One row per identifier: saving the details of a known product updates its row.
 */
public class ProductDetail extends ActiveRecord {

	@DbColumn
	public String identifier;

	@DbColumn
	public String title;

	@DbColumn
	public String description;

	@DbColumn
	public String price;

	@DbColumn
	public String type;

	/**
	 * Compiled once against the first database given and reused for every save.
	 */
	public static SQLiteStatement insertStatement;
	public static SQLiteStatement updateStatement;

	/**
	 * Reads a Google Play SKU details JSON: productId, type, price, title, description.
	 */
	public void populateFromJson(String json) throws JSONException {
		// Only productId is required: getString throws JSONException when it is missing, while the
		// other keys fall back to null through optString.
		JSONObject object = new JSONObject(json);
		identifier = object.getString("productId");
		type = object.optString("type", null);
		price = object.optString("price", null);
		title = object.optString("title", null);
		description = object.optString("description", null);
	}

	@Override
	public Long save(SQLiteDatabase db) throws DatabaseException {
		// The lookup runs only for an object without an _id; one read from a cursor keeps its own.
		// A null identifier always inserts. For example, a first save of "sku_a" inserts row 5,
		// and a fresh object for "sku_a" then finds 5 and updates it.
		if (_id == null && identifier != null) {
			_id = idForIdentifier(db, identifier);
		}
		SQLiteStatement statement;
		if (_id == null) {
			statement = getInsertStatement(db);
		} else {
			statement = getUpdateStatement(db);
		}
		// The statement is shared between saves, so values bound by the previous save are cleared
		// first.
		statement.clearBindings();
		DbHelper.bindString(statement, 1, identifier);
		DbHelper.bindString(statement, 2, title);
		DbHelper.bindString(statement, 3, description);
		DbHelper.bindString(statement, 4, price);
		DbHelper.bindString(statement, 5, type);
		// The update has a sixth parameter for its WHERE clause. An insert stores the new row id
		// in _id, so later saves of this object update that row.
		if (_id != null) {
			DbHelper.bindLong(statement, 6, _id);
			statement.execute();
		} else {
			_id = statement.executeInsert();
		}
		return _id;
	}

	/**
	 * Returns null when no row matches; the finally block closes the cursor even if reading it
	 * throws.
	 */
	private static Long idForIdentifier(SQLiteDatabase db, String identifier) {
		Long id = null;
		Cursor cursor = db.rawQuery("SELECT _id FROM ProductDetail WHERE identifier=? LIMIT 1",
				new String[] { identifier });
		try {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		return id;
	}

	@Override
	public void populateFromCursor(SQLiteDatabase db, Cursor cursor) throws DatabaseException {
		_id = DbHelper.longFromCursor(cursor, "_id");
		identifier = DbHelper.stringFromCursor(cursor, "identifier");
		title = DbHelper.stringFromCursor(cursor, "title");
		description = DbHelper.stringFromCursor(cursor, "description");
		price = DbHelper.stringFromCursor(cursor, "price");
		type = DbHelper.stringFromCursor(cursor, "type");
	}

	/**
	 * Only the first call compiles; later calls ignore the db argument and return the cached
	 * statement.
	 */
	public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
		if (insertStatement == null) {
			insertStatement = db.compileStatement("INSERT INTO ProductDetail (identifier, title, description,"
					+ " price, type) VALUES (?,?,?,?,?)");
		}
		return insertStatement;
	}

	public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
		if (updateStatement == null) {
			updateStatement = db.compileStatement("UPDATE ProductDetail SET identifier=?, title=?, description=?,"
					+ " price=?, type=? WHERE _id=?");
		}
		return updateStatement;
	}
}
