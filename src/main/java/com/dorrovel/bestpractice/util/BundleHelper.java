/*
 * Turns a bundle's subscription data into display text. getSubscribeExpireDateText returns the
 * "included" string for the free sample bundle. Otherwise it uses the newest market history entry
 * whose productId matches the bundle identifier: the entry gives formatted expiry text, or "" when
 * it has no end date. It returns null when no entry matches or the history is empty.
 * getInstitutionName reads an ICS organisation name from the newest history entry's payload, and
 * returns null otherwise.
 */
package com.dorrovel.bestpractice.util;

import android.content.Context;

import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.ics.IcsHelper;
import com.bririlin.appstudio.billing.MarketHistory;

import java.text.SimpleDateFormat;
import java.util.List;

public class BundleHelper {
	public static String getSubscribeExpireDateText(Context context, Bundle bundle){
		String text = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
		// The free-sample check compares titles with the localized string, ignoring case.
		if(context.getString(R.string.free_sample_content).equalsIgnoreCase(bundle.subscription.title)){
			text = context.getString(R.string.included);
		} else {
			List<MarketHistory> mh = bundle.marketHistory;
			int size = mh.size();
			MarketHistory history = null;
			if (size > 0) {
				// search from the newest history entry for this bundle's product
				while (text == null && --size >= 0) {
					history = mh.get(size);
					if (history.productId != null && history.productId.equals(bundle.getIdentifier())) {
						if(history.subscriptionEndDate != null){
							text = String.format(context.getString(R.string.subscribed_expires), sdf.format(history.subscriptionEndDate));
						} else {
							text = "";
						}
					}
				}
			}
		}
		return text;
	}

  public static String getInstitutionName(Bundle bundle) {
    String institution = null;
    List<MarketHistory> mh = bundle.marketHistory;
    int size = mh.size();
    MarketHistory history = null;
    if (size > 0) {
      // Only the newest entry is inspected, whatever its product; older entries are never
      // searched.
      history = mh.get(size - 1);
      String payload = history.developerPayload;
      if (payload != null && IcsHelper.isIcsOrgName(payload)) {
        institution = IcsHelper.unPrefixIcsOrgName(payload);
      }
    }
    return institution;
  }
}
