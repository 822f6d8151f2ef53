package com.bririlin.appstudio.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.db.Subscription;

import org.json.JSONObject;

/**
 * Base of the config JSON parsers: reads the parts of the config shared by every kind of
 * configuration, such as the subscription offers.
 * <p>
 * A subscription object: <code>{"id": product id (required), "title", "description", "price":
 * strings, "length": number of days, "parentId": the product id of the family it belongs to}</code>.
 * A key left out keeps the stored value, so an object may name only the id (as the app config's
 * own subscription list does) to update the subscription it names.
 */
public abstract class BaseAbstractConfigJsonParser {

	protected static final String SUBSCRIPTION_ID = "id";
	protected static final String SUBSCRIPTION_TITLE = "title";
	protected static final String SUBSCRIPTION_DESCRIPTION = "description";
	protected static final String SUBSCRIPTION_PRICE = "price";
	protected static final String SUBSCRIPTION_LENGTH = "length";
	protected static final String SUBSCRIPTION_PARENT_ID = "parentId";

	/**
	 * Saves one subscription of the config, updating the stored row with the same identifier or
	 * adding a new one.
	 *
	 * @return the saved subscription
	 */
	protected Subscription processSubscription(SQLiteDatabase db, JSONObject subscriptionObject,
			ApplicationConfig config) throws Exception {
		// getString throws when the id is missing, so nothing is saved.
		String identifier = subscriptionObject.getString(SUBSCRIPTION_ID);

		Subscription subscription = new Subscription();
		// The stored row is loaded first so that keys left out keep their values; with no match
		// the object starts empty.
		Cursor cursor = db.rawQuery("SELECT * FROM Subscription WHERE identifier=?", new String[] { identifier });
		try {
			if (cursor.moveToFirst()) {
				subscription.populateFromCursor(db, cursor);
			}
		} finally {
			cursor.close();
		}

		// Set explicitly so a subscription with no stored row still gets its identifier.
		subscription.identifier = identifier;
		subscription.title = subscriptionObject.optString(SUBSCRIPTION_TITLE, subscription.title);
		subscription.description = subscriptionObject.optString(SUBSCRIPTION_DESCRIPTION, subscription.description);
		subscription.price = subscriptionObject.optString(SUBSCRIPTION_PRICE, subscription.price);
		// Read only when present: getInt throws on a missing key, and optInt would overwrite the
		// stored length with 0.
		if (subscriptionObject.has(SUBSCRIPTION_LENGTH)) {
			subscription.length = subscriptionObject.getInt(SUBSCRIPTION_LENGTH);
		}
		subscription.parentIdentifier = subscriptionObject.optString(SUBSCRIPTION_PARENT_ID, subscription.parentIdentifier);
		// The config is always replaced, so the row belongs to whichever config was parsed last.
		subscription.config = config;
		subscription.save(db);
		return subscription;
	}
}
