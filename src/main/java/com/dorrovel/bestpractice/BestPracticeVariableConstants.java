/*
 * Supplies the app's fixed answers to the framework's configuration queries. These cover feature
 * switches for phone and tablet (search, share, bookmark, content list), push settings and the
 * billing key, orientation strings, and the class used for the search database helper. Nearly
 * every answer is a constant. The push credentials, production-mode flag, sender, market key and
 * all-topics id are instead read from BuildConfig, so they change with the build rather than with
 * this class. Nothing here holds state, so each call returns the same value.
 */
package com.dorrovel.bestpractice;

import com.dorrovel.bestpractice.db.BPSearchDatabaseHelper;
import com.bririlin.appstudio.util.VariableConstants;

public class BestPracticeVariableConstants extends VariableConstants {

	@Override
	public boolean noteConfirmChangeIssue() {
		return false;
	}

	@Override
	public boolean bookmarkConfirmChangeIssue() {
		return false;
	}

	@Override
	public boolean contentScalingEnabled() {
		return false;
	}

	@Override
	public boolean crashlyticsEnabled() {
		return true;
	}

	@Override
	public boolean shouldEnableInAppPurchase() {
		return true;
	}

	@Override
	public boolean shouldEnableAppRating() {
		return false;
	}

    /**
     * Development and production credentials come in pairs. urbanAirshipProductionMode reports
     * which mode the build sets.
     */
    @Override
    public String getUrbanAirshipDevKey() {
        /* UrbanAirship test key and secret. */
        return BuildConfig.UA_DEBUG_KEY;
    }

    @Override
    public String getUrbanAirshipDevSecret() {
        /* UrbanAirship test key and secret. */
        return BuildConfig.UA_DEBUG_SECRET;
    }

    @Override
    public String getUrbanAirshipProductionKey() {
        /* UrbanAirship production key and secret. */
        return BuildConfig.UA_PROD_KEY;
    }

    @Override
    public String getUrbanAirshipProductionSecret() {
        /* UrbanAirship production key and secret. */
        return BuildConfig.UA_PROD_SECRET;
    }

    /**
     * Read from BuildConfig rather than hard-coded, so each build type or flavour can set
     * production or development mode.
     */
    @Override
    public boolean urbanAirshipProductionMode() {
        return BuildConfig.UA_PROD_MODE;
    }

    @Override
    public String getUrbanAirshipC2DMSender() {
        return BuildConfig.UA_SENDER;
    }

    @Override
    public boolean enableUrbanAirship() {
        return true;
    }
	
	/**
	 * Phone and tablet return the same orientation string, so both follow the same rule.
	 */
	@Override
	public String getPhoneOrientation() {
		return "sensor";
	}

	@Override
	public String getTabletOrientation() {
		return "sensor";
	}

	@Override
	public boolean enableTabletContents() {
		return true;
	}

	@Override
	public boolean enableTabletPageBarsAlwaysShowEnabled() {
		return false;
	}

	@Override
	public boolean enableTabletHideBarsOnAdvert() {
		return true;
	}

	@Override
	public boolean enableTabletBookmark() {
		return true;
	}

	@Override
	public boolean enablePhoneSearch() {
		return true;
	}

	@Override
	public boolean enablePhoneShare() {
		return true;
	}

	@Override
	public boolean enablePhoneBookmark() {
		return true;
	}

	@Override
	public boolean enablePhoneContentList() {
		return true;
	}

	@Override
	public boolean enableTabletSearch() {
		return true;
	}

	@Override
	public boolean enableDeleteIssuesNotInJson() {
		return true;
	}

	@Override
	public boolean enableTabletShare() {
		return true;
	}

	public boolean enableKindleSearch() {
		return true;
	}

	public boolean enableKindleShare() {
		return true;
	}

	public boolean enableKindleBookmark() {
		return true;
	}

	@Override
	public String getMarketEncodedPublicKey() {
        return BuildConfig.MARKET_KEY;
	}

    /**
     * The billing back end is chosen by name, and this build names "google".
     */
    @Override
    public String getBillingManager() {
        return "google";
    }

    @Override
    public boolean shouldUseRetinaBundle() {
        return false;
    }
	
	/* All topics subscription id. */
    public String allTopicsSubscriptionId() {
    	return BuildConfig.ALL_TOPICS_ID;
    }


	/**
	 * Return the class object of db helper.
	 */
	@Override
    public Class getSearchDatabaseHelperClass() {
        // Hands back the Class object itself rather than an instance, leaving creation of the
        // helper to the caller.
        return BPSearchDatabaseHelper.class;
    }
}
