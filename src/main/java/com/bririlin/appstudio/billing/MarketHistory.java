package com.bririlin.appstudio.billing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.DbHelper;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.util.Log;
import com.dorrovel.bestpractice.ics.IcsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A purchase of a product: an item bought once, or a subscription running from its start date to
 * its end date (open-ended when the end is null). It lives in the market database, apart from the
 * content, so that clearing content keeps the purchases. state is a {@link PurchaseState} ordinal.
 */
public class MarketHistory extends ActiveRecord {
	private static final String TAG = "MarketHistory";

	@DbColumn
	public String productId;

	@DbColumn
	public String orderId;

	@DbColumn
	public String developerPayload;

	@DbColumn
	public Integer state;

	@DbColumn
	public Date purchaseTime;

	@DbColumn
	public Date subscriptionStartDate;

	@DbColumn
	public Date subscriptionEndDate;

	/**
	 * Compiled once against the first database given and reused for every save.
	 */
	public static SQLiteStatement insertStatement;
	/**
	 * Like insertStatement, compiled against the first database passed in.
	 */
	public static SQLiteStatement updateStatement;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public void setState(int state) {
		this.state = state;
	}

	private boolean isPurchasedState() {
		// A null state counts as not purchased; only PURCHASED and ALREADY_PURCHASED count.
		return state != null && (state == PurchaseState.PURCHASED.ordinal()
				|| state == PurchaseState.ALREADY_PURCHASED.ordinal());
	}

	/**
	 * Records a purchase of an item (not a subscription): the row of the order, or else of the
	 * product's earlier item purchase, is updated; otherwise a row is added.
	 */
	public static MarketHistory handlePurchaseEvent(String orderId, String productId, PurchaseState state,
			long purchaseTime, String developerPayload) throws DatabaseException {
		SQLiteDatabase db = AppStudioCore.getInstance().getWritableMarketDatabase();
		MarketHistory mh = null;
		// Looking up the order first makes a repeated report of the same order update its row
		// instead of adding one.
		if (orderId != null) {
			mh = first(historyForQuery(db, "SELECT * FROM MarketHistory WHERE orderId=? LIMIT 1",
					new String[] { orderId }));
		}
		// Failing that, the product's item row, the one with no start date, is reused, so an item
		// product keeps one row and a new order replaces the earlier order's details.
		if (mh == null) {
			mh = first(historyForQuery(db, "SELECT * FROM MarketHistory WHERE productId=?"
					+ " AND subscriptionStartDate IS NULL LIMIT 1", new String[] { productId }));
		}
		if (mh == null) {
			mh = new MarketHistory();
			mh.productId = productId;
		}
		// The order id and payload are overwritten even when null.
		mh.orderId = orderId;
		mh.developerPayload = developerPayload;
		mh.state = state.ordinal();
		mh.purchaseTime = new Date(purchaseTime);
		mh.save(db);
		return mh;
	}

	/**
	 * Records a subscription event for the period starting at the start date: the end date only
	 * moves later, the first purchase time is kept while purchased and cleared otherwise.
	 */
	public static MarketHistory handleSubscriptionEvent(String orderId, String productId, PurchaseState state,
			Long purchaseTime, Date start, Date end, String developerPayload) throws DatabaseException {
		// Rows are matched on product and start date.
		MarketHistory mh = marketHistoryForSubscription(productId, start);
		if (mh == null) {
			mh = new MarketHistory();
			mh.subscriptionStartDate = start;
			mh.productId = productId;
		}
		// An unknown stored end takes any end; a known end is replaced only by a later one: with
		// 31 March stored, an end of 28 February keeps 31 March.
		if (mh.subscriptionEndDate == null
				|| (end != null && end.getTime() > mh.subscriptionEndDate.getTime())) {
			mh.subscriptionEndDate = end;
		}
		// A null order id leaves the stored one in place.
		if (orderId != null && !orderId.equals(mh.orderId)) {
			mh.setOrderId(orderId);
		}
		// Overwritten even with null.
		mh.setDeveloperPayload(developerPayload);
		mh.setState(state.ordinal());
		if (state == PurchaseState.PURCHASED || state == PurchaseState.ALREADY_PURCHASED) {
			// The first purchase time is kept across later events for the same period.
			if (purchaseTime != null && mh.purchaseTime == null) {
				mh.purchaseTime = new Date(purchaseTime);
			}
		} else {
			// Any state other than purchased clears the purchase time.
			mh.purchaseTime = null;
		}
		mh.save(AppStudioCore.getInstance().getWritableMarketDatabase());
		return mh;
	}

	/**
	 * The subscription row of the product that started at the given date, or null.
	 */
	public static MarketHistory marketHistoryForSubscription(String productId, Date start) {
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableMarketDatabase();
		// A null start matches rows that have no start date.
		if (start == null) {
			return first(historyForQuery(db, "SELECT * FROM MarketHistory WHERE productId=?"
					+ " AND subscriptionStartDate IS NULL LIMIT 1", new String[] { productId }));
		}
		// The start is compared as its milliseconds, the form this query expects the stored dates
		// to take.
		return first(historyForQuery(db, "SELECT * FROM MarketHistory WHERE productId=?"
				+ " AND subscriptionStartDate=? LIMIT 1", new String[] { productId, Long.toString(start.getTime()) }));
	}

	/**
	 * Whether a purchased subscription was running at the date for a subscription that covers the
	 * config (see {@link Subscription#coversContentForConfigId(Long)}). The free included-topics grant
	 * is not one: it marks only its own topics as bought (Bundle.handleSetupIncludedContent).
	 */
	public static boolean isUnderSubscription(Date date, Long configId) {
		for (MarketHistory mh : activeSubscriptions(date)) {
			// Rows of the included-topics grant are recognised by their payload alone.
			if (IcsHelper.prefixIcsOrgName("Included").equals(mh.developerPayload)) {
				continue;
			}
			Subscription subscription = Subscription.subscriptionForIdentifier(mh.productId, true);
			// A row whose product names no subscription is skipped.
			if (subscription != null && subscription.coversContentForConfigId(configId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether a purchased subscription to the given one is running now.
	 */
	public static boolean isSubscribed(Subscription subscription) {
		// Matched on identifierForMarketHistory, and unlike isUnderSubscription, grant rows count
		// here.
		String productId = subscription.identifierForMarketHistory();
		for (MarketHistory mh : activeSubscriptions(new Date())) {
			if (productId.equals(mh.productId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Purchased subscription rows whose period covers the date.
	 */
	private static List<MarketHistory> activeSubscriptions(Date date) {
		// Both bounds are inclusive and a null end is open: start 1000 and end 2000 cover dates
		// 1000 to 2000, not 2001.
		String time = Long.toString(date.getTime());
		List<MarketHistory> active = new ArrayList<MarketHistory>();
		// Rows with no start date, the item purchases, never match.
		for (MarketHistory mh : historyForQuery(AppStudioCore.getInstance().getReadableMarketDatabase(),
				"SELECT * FROM MarketHistory WHERE subscriptionStartDate IS NOT NULL AND subscriptionStartDate<=?"
						+ " AND (subscriptionEndDate IS NULL OR subscriptionEndDate>=?)",
				new String[] { time, time })) {
			// The state check happens here, so refunded, cancelled and expired rows within the
			// dates are dropped.
			if (mh.isPurchasedState()) {
				active.add(mh);
			}
		}
		return active;
	}

	/**
	 * Called when the store reports no subscription: every running Google Play subscription
	 * recorded here (its developer payload starts with "subs") is ended now as expired. Rows
	 * granted by other services are left alone.
	 * @return whether a row was changed
	 */
	public static boolean isSubscriptionHistoryUpdated() {
		SQLiteDatabase db = AppStudioCore.getInstance().getWritableMarketDatabase();
		Date now = new Date();
		boolean updated = false;
		for (MarketHistory mh : activeSubscriptions(now)) {
			// A "subs" prefix marks a Google Play subscription row; a null payload leaves the row
			// alone.
			if (mh.developerPayload != null && mh.developerPayload.startsWith("subs")) {
				// The expired state alone removes the row from activeSubscriptions; the end date
				// records when it stopped.
				mh.subscriptionEndDate = now;
				mh.state = PurchaseState.SUBSCRIPTION_EXPIRED.ordinal();
				try {
					mh.save(db);
					updated = true;
				} catch (DatabaseException e) {
					Log.w(TAG, "Failed to expire subscription " + mh.productId, e);
				}
			}
		}
		return updated;
	}

	/**
	 * Marks every purchase of the product as refunded.
	 */
	public static void revokeProduct(String productId) throws DatabaseException {
		try {
			// Every row of the product is changed, subscriptions included; when no row matches,
			// nothing changes and no error is raised.
			AppStudioCore.getInstance().getWritableMarketDatabase().execSQL(
					"UPDATE MarketHistory SET state=? WHERE productId=?",
					new Object[] { PurchaseState.REFUNDED.ordinal(), productId });
		} catch (RuntimeException e) {
			// Runtime SQL errors are turned into the checked DatabaseException.
			throw new DatabaseException("Failed to revoke " + productId, e);
		}
	}

	private static MarketHistory first(List<MarketHistory> history) {
		// Null when the query found nothing.
		return history.isEmpty() ? null : history.get(0);
	}

	private static List<MarketHistory> historyForQuery(SQLiteDatabase db, String sql, String[] args) {
		List<MarketHistory> history = new ArrayList<MarketHistory>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				MarketHistory mh = new MarketHistory();
				mh.populateFromCursor(db, cursor);
				history.add(mh);
			}
		} catch (Throwable t) {
			// A failed query is logged and yields the rows read so far, so callers see it as fewer
			// or no matches.
			Log.w(TAG, "Failed to query the market history", t);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return history;
	}

	@Override
	public Long save(SQLiteDatabase db) throws DatabaseException {
		SQLiteStatement statement;
		// A null _id means the row was never saved, so it is inserted; otherwise it is updated in
		// place.
		if (_id == null) {
			statement = getInsertStatement(db);
		} else {
			statement = getUpdateStatement(db);
		}
		// The statements are shared by every row, so the previous save's bindings are cleared
		// first.
		statement.clearBindings();
		DbHelper.bindString(statement, 1, productId);
		DbHelper.bindString(statement, 2, orderId);
		DbHelper.bindString(statement, 3, developerPayload);
		DbHelper.bindInteger(statement, 4, state);
		DbHelper.bindDate(statement, 5, purchaseTime);
		DbHelper.bindDate(statement, 6, subscriptionStartDate);
		DbHelper.bindDate(statement, 7, subscriptionEndDate);
		if (_id != null) {
			// The eighth parameter is the WHERE _id.
			DbHelper.bindLong(statement, 8, _id);
			statement.execute();
		} else {
			// The new row id is kept so the next save of this object updates the row instead of
			// adding another.
			_id = statement.executeInsert();
		}
		return _id;
	}

	@Override
	public void populateFromCursor(SQLiteDatabase db, Cursor cursor) throws DatabaseException {
		// Columns are read by name, so SELECT * column order does not matter.
		_id = DbHelper.longFromCursor(cursor, "_id");
		productId = DbHelper.stringFromCursor(cursor, "productId");
		orderId = DbHelper.stringFromCursor(cursor, "orderId");
		developerPayload = DbHelper.stringFromCursor(cursor, "developerPayload");
		state = DbHelper.integerFromCursor(cursor, "state");
		purchaseTime = DbHelper.dateFromCursor(cursor, "purchaseTime");
		subscriptionStartDate = DbHelper.dateFromCursor(cursor, "subscriptionStartDate");
		subscriptionEndDate = DbHelper.dateFromCursor(cursor, "subscriptionEndDate");
	}

	public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
		if (insertStatement == null) {
			// Column order must match bind indices 1 to 7 in save.
			insertStatement = db.compileStatement("INSERT INTO MarketHistory (productId, orderId, developerPayload,"
					+ " state, purchaseTime, subscriptionStartDate, subscriptionEndDate) VALUES (?,?,?,?,?,?,?)");
		}
		return insertStatement;
	}

	public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
		if (updateStatement == null) {
			// Indices 1 to 7 follow the insert's order; _id is 8.
			updateStatement = db.compileStatement("UPDATE MarketHistory SET productId=?, orderId=?,"
					+ " developerPayload=?, state=?, purchaseTime=?, subscriptionStartDate=?, subscriptionEndDate=?"
					+ " WHERE _id=?");
		}
		return updateStatement;
	}
}
