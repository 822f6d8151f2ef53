/*
 * Sends the same page views and events through the Google Analytics v3 API. The v3 Tracker is
 * created on first use and kept in this class's own field, separate from the parent's. Each hit is
 * a MapBuilder that gets the user id custom dimension, then a subclass hook, and is then sent.
 * Every convenience method in the parent ends in the overridden trackPageView or trackEvent, so
 * all hits from this class go through v3. The parent's one-argument hooks are not called on these
 * paths; subclasses extend the two-argument variants instead.
 */
package com.bririlin.appstudio.tracking;

import android.content.Context;
import android.content.res.Resources;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.util.subscription.SubscriptionManager;

public class AppStudioGATrackerV3 extends AppStudioGATracker {

    // Custom dimension indexes (defined in V3 tracker)
    protected static final int CUSTOM_DIMENSION_INDEX_ORIENTATION = 1;
    /**
     * These are custom dimension slots for Fields.customDimension; only the user id slot is filled
     * here.
     */
    protected static final int CUSTOM_DIMENSION_INDEX_PURCHASE_METHOD = 2;
    protected static final int CUSTOM_DIMENSION_INDEX_USER_ID = 3;

    // New tracker
    private Tracker mTracker;

    public AppStudioGATrackerV3(Context context) {
        super(context);
    }

    /**
     * Gets the tracker for the UA code resource and sets a 30 second local dispatch period.
     */
    private void startTracker() {
        Resources res = context.getResources();
        mTracker = GoogleAnalytics.getInstance(context).getTracker(res.getString(R.string.UAcode));
        GAServiceManager.getInstance().setLocalDispatchPeriod(30);
    }

    @Override
    public void trackPageView(String pagePath) {

        if (mGAEnabled) {

            if (mTracker == null) {
                startTracker();
            }

            if (context != null && mTracker != null) {

                try {

                    MapBuilder mapBuilder = MapBuilder.createAppView();
                    // Dimensions are set before the variables hook, so a hook can replace the user
                    // id dimension for a hit.
                    setPageViewCustomDimensions(mapBuilder);
                    setPageViewCustomVariables(mTracker, mapBuilder);

                    // Screen name
                    mapBuilder.set("&cd", pagePath);

                    // The screen name is set under "&cd" after both hooks, so pagePath overrides
                    // any screen name a hook set.
                    mTracker.send(mapBuilder.build());

                } catch (NullPointerException e) {
                    Log.w("AppStudioGATracker", " GA track page view " + e);
                }
            }
        }
    }

    protected void setPageViewCustomVariables(Tracker tracker, MapBuilder mapBuilder) {
    }

    protected void setPageViewCustomDimensions(MapBuilder mapBuilder) {
        setUserIdCustomDimension(mapBuilder);
    }

    @Override
    public void trackEvent(String category, String action, String label, int value) {

        if (mGAEnabled) {

            if (mTracker == null) {
                startTracker();
            }

            if (context != null && mTracker != null) {

                try {

                    // The int value is widened to long, which the event builder takes.
                    MapBuilder mapBuilder = MapBuilder.createEvent(category, action,
                            label, (long) value);
                    setEventCustomDimensions(mapBuilder);
                    setEventCustomVariables(mTracker, mapBuilder);

                    mTracker.send(mapBuilder.build());

                } catch (NullPointerException e) {
                    Log.w("AppStudioGATracker", " GA track event " + e);
                }
            }
        }
    }

    protected void setEventCustomVariables(Tracker tracker, MapBuilder mapBuilder) {
    }

    /**
     * Events carry the same user id dimension as page views.
     */
    protected void setEventCustomDimensions(MapBuilder mapBuilder) {
        setUserIdCustomDimension(mapBuilder);
    }

    /**
     * Sets dimension 3 from the subscription manager on every hit. The manager must be non-null,
     * or the NullPointerException is caught and logged by the caller and the hit is dropped.
     */
    protected void setUserIdCustomDimension(MapBuilder mapBuilder) {
        SubscriptionManager subscriptionManager = AppStudioCore.getInstance().getSubscriptionManager();
        mapBuilder.set(Fields.customDimension(CUSTOM_DIMENSION_INDEX_USER_ID), subscriptionManager.getObfuscatedUserId());
    }

    /**
     * Does nothing. The parent's tracker is only started from the parent's trackPageView and
     * trackEvent, which this class overrides.
     */
    @Override
    public void stop() {
    }

}
