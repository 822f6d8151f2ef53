package com.bririlin.appstudio.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Active record for one row of the Subscription table. The table name is the class's simple name,
 * so renaming the class changes the SQL in every statement and migration below.
 */
public class Subscription extends ActiveRecord {
	private static final String TAG = "Subscription";

	public static final String ACTION_UPDATE_SUBSCRIPTION = AppStudioCore.getIntentNamespace("db.Issue.ACTION_UPDATE_SUBSCRIPTION");
	public static final String EXTRA_KEY_SUBSCRIPTION_IDENTIFIER = "com.bririlin.appstudio.db.Subscription.EXTRA_SUBSCRIPTION_ISSUE_IDENTIFIER";
	
	/**
	 * Compiled once and reused for every save. Each statement is tied to the database it was first
	 * compiled against and is never recompiled for another one.
	 */
	public static SQLiteStatement insertStatement;
	public static SQLiteStatement updateStatement;
	
	@DbColumn
	public String identifier;
	
	@DbColumn
	public String title;
		
	@DbColumn
	public String description;
	
	@DbColumn
	public String price;
	
	@DbColumn
	public Integer length;
	
	@DbColumn(cascadeDelete=true)
	public ApplicationConfig config;
	
	@DbColumn
	public String parentIdentifier;
	
	/**
	 * Save the price of a subscription given its identifier.
	 * @param identifier
	 * @param price
	 */
	public static void savePrice(String identifier, String price) {
		// Matches on identifier only, not parentIdentifier. An unknown identifier makes the whole
		// call a no-op with no broadcast.
		Subscription subscription = subscriptionForIdentifier(identifier, false);
		if (subscription == null) {
			return;
		}
		subscription.price = price;
		try {
			subscription.save(AppStudioCore.getInstance().getWritableDatabase());
			// send broadcast
			subscription.notifyUpdated(AppStudioCore.getAppContext());
		} catch (DatabaseException e) {
			Log.w(TAG, "fail to save subscription "+e);
		}
	}
	
	@Override
	public Long save(SQLiteDatabase db) throws DatabaseException {
		SQLiteStatement theStatement;
		// A null _id means the row has never been stored, so it is inserted. Otherwise the
		// existing row is updated by _id.
		if (this._id==null) {
			theStatement = getInsertStatement(db);
		} else {
			theStatement = getUpdateStatement(db);
		}
		// Clearing the bindings matters because the statements are shared, and stale values from a
		// previous save must not leak into this one.
		theStatement.clearBindings();
		// Bind indexes 1 to 7 follow the column order in both the INSERT and the UPDATE SQL. Index
		// 8 is only the WHERE _id of the UPDATE, so adding a column means renumbering all three
		// places.
		DbHelper.bindString(theStatement, 1, this.identifier);
		DbHelper.bindString(theStatement, 2, this.title);
		DbHelper.bindString(theStatement, 3, this.description);
		DbHelper.bindString(theStatement, 4, this.price);
		DbHelper.bindInteger(theStatement, 5, this.length);
		DbHelper.bindActiveRecord(theStatement, 6, this.config);
		DbHelper.bindString(theStatement, 7, this.parentIdentifier);
		if (_id!=null) {
			DbHelper.bindLong(theStatement, 8, this._id);
			theStatement.execute();
		}else {
			// executeInsert returns the new rowid, which becomes _id so later saves of this object
			// run as updates.
			_id = theStatement.executeInsert();
		}
		return _id;	
	}
	
	@Override
	public void populateFromCursor(SQLiteDatabase db, Cursor cursor) throws DatabaseException {
		_id = DbHelper.longFromCursor(cursor, "_id");
		identifier = DbHelper.stringFromCursor(cursor, "identifier");
		title = DbHelper.stringFromCursor(cursor, "title");
		description = DbHelper.stringFromCursor(cursor, "description");
		price = DbHelper.stringFromCursor(cursor, "price");
		length = DbHelper.integerFromCursor(cursor, "length");
		parentIdentifier = DbHelper.stringFromCursor(cursor, "parentIdentifier");
		
		// Only the config row id is stored. A lazy ApplicationConfig with just _id set stands in
		// for the real one until it is refreshed.
		Long config = DbHelper.longFromCursor(cursor, "config");
		if (config!=null) {
			this.config = new ApplicationConfig();
			this.config._id = config;
			this.config.setLazy(true);
		}
	}
	
	public static SQLiteStatement getInsertStatement(SQLiteDatabase db){
		if (insertStatement == null) {
			insertStatement = db.compileStatement("INSERT INTO "+ Subscription.class.getSimpleName() +" (identifier, title, description, price, length, config, parentIdentifier) VALUES (?,?,?,?,?,?,?)");
		}
		return insertStatement;
	}
	
	public static SQLiteStatement getUpdateStatement(SQLiteDatabase db){
		if (updateStatement == null) {
			updateStatement = db.compileStatement("UPDATE "+ Subscription.class.getSimpleName() +
					" SET identifier=?, title=?, description=?, price=?, length=?, config=?, parentIdentifier=? WHERE _id=?");
		}
		return updateStatement;
	}
	
	/**
	 * Get all subscriptions in the database associated with the given 
	 * {@link ApplicationConfig} _id. If this is null then only get those which are associated
	 * with no {@link ApplicationConfig}.
	 * @param filterIfUnderSubscription if true then we do not send back the subscriptions that
	 * the user can see if they already have a subscription, otherwise we send them back regardless
	 * of the user's subscription status. 
	 */
	public static List<Subscription> getAvailableSubscriptions(Long configId, boolean filterIfUnderSubscription) {
		List<Subscription> subscriptions = new ArrayList<Subscription>();
		// With in-app purchase turned off, callers always get an empty list and the database is
		// not queried.
		if (!Constants.ENABLE_IN_APP_PURCHASE) {
			return subscriptions;
		}
		
		if (filterIfUnderSubscription) {
			// Checks the subscription five minutes ahead. A subscription that ends within the next
			// five minutes therefore counts as expired, and the offers are shown.
			Date fiveMinutesFromNow = new Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5));
			if (MarketHistory.isUnderSubscription(fiveMinutesFromNow, configId)) {
				return subscriptions;
			}
		}
		
		Cursor cursor = null;
		try {
			SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
			// SQL "config = NULL" never matches, so the null case needs its own IS NULL query.
			if (configId==null) {
				String sql = "SELECT * FROM Subscription WHERE config IS NULL";
				cursor = db.rawQuery(sql, null);
			} else {
				String sql = "SELECT * FROM Subscription WHERE config=?";
				cursor = db.rawQuery(sql, new String[]{configId.toString()});
			}
			while (cursor.moveToNext()) {
				Subscription s = new Subscription();
				s.populateFromCursor(db, cursor);
				subscriptions.add(s);
			}
		} catch(Exception e) {
			Log.w(TAG, "An error occurred finding subscriptions", e);
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return subscriptions;
	}
	
	/**
	 * @param checkParentId if true then we check <i>parentIdentifier</i> additionally for the identifier.
	 * This is so we can check for numbered subscriptions.
	 * @return the {@link Subscription} for the given identifier or null if none were found
	 */
	public static Subscription subscriptionForIdentifier(String identifier, boolean checkParentId) {
		Subscription sub = null;
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		Cursor cursor = null;
		try {
			if (checkParentId) {
				// With LIMIT 1 and no ORDER BY, if several rows match, which one is returned is
				// not fixed.
				String sql = "SELECT * FROM Subscription WHERE identifier=? OR parentIdentifier=? LIMIT 1";
				cursor = db.rawQuery(sql, new String[]{identifier, identifier});
			} else {
				String sql = "SELECT * FROM Subscription WHERE identifier=? LIMIT 1";
				cursor = db.rawQuery(sql, new String[]{identifier});
			}
			if (cursor.moveToNext()) {
				sub = new Subscription();
				sub.populateFromCursor(db, cursor);
			}
		} catch(Throwable e) {
			Log.w(TAG, "Failed to get subscription.", e);
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return sub;
	}
	
	/**
	 * Send an intent that this {@link Subscription} has been updated
	 * @param context
	 */
	public void notifyUpdated(Context context) {
		Intent updatedIssueIntent = new Intent(ACTION_UPDATE_SUBSCRIPTION);
		updatedIssueIntent.putExtra(EXTRA_KEY_SUBSCRIPTION_IDENTIFIER, identifier);
		context.sendBroadcast(updatedIssueIntent);		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step runs when oldVersion is below the version that introduced it. A jump across
		// several versions applies every later step in order.
		super.onUpgrade(db, oldVersion, newVersion);
		if (oldVersion < 17) {
			db.execSQL(" ALTER TABLE "+ Subscription.class.getSimpleName() +" ADD COLUMN length Integer");
		}
		if (oldVersion < 23) {
			db.execSQL("ALTER TABLE "+ Subscription.class.getSimpleName() +" ADD COLUMN config Integer");
			// Existing rows are linked to the default config only when a default id is returned.
			// Otherwise they keep config NULL, which makes them apply to every config (see
			// coversContentForConfigId).
			Long defaultRecordId = ApplicationConfig.getDefaultRecordIdIfNotMultiPub(db);
			if (defaultRecordId!=null) {
				db.execSQL("UPDATE "+ Subscription.class.getSimpleName() +" SET config="+ defaultRecordId);
			}
		}
		if (oldVersion < 24) {
			db.execSQL("ALTER TABLE "+ Subscription.class.getSimpleName() +" ADD COLUMN parentIdentifier String");
		}
	}
	
	/**
	 * @param configId
	 * @return true if it covers the given configId and false if not  
	 */
	public boolean coversContentForConfigId(Long configId) {
		// A subscription with no config covers every config id. Otherwise the config _id must
		// equal configId, and a null configId never matches.
		boolean covers = config==null;
		if (!covers) {
			covers = config._id.equals(configId);
		}
		return covers;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Compares only by identifier; null or another type is not equal. hashCode matches.
		if (!(obj instanceof Subscription)) {
			return false;
		}
		Subscription sub = (Subscription) obj;
		return sub.identifier.equals(identifier);
	}
	
	@Override
	public int hashCode() {
		return identifier == null ? 0 : identifier.hashCode();
	}
	
	/**
	 * We return the <i>parentIdentifier</i> if not null, otherwise the <i>identifier</i>.
	 * @return the identifier to be used in {@link MarketHistory}
	 */
	public String identifierForMarketHistory() {
		// Numbered subscriptions are recorded in MarketHistory under their parent, so the parent
		// identifier wins when it is set.
		String identifier = this.parentIdentifier;
		if (identifier==null) {
			identifier = this.identifier;
		}
		return identifier;
	}
	
}
