/*
 * Passes an event to doHandleEvent only when its SUBSCRIPTION_ID property equals the identifier of
 * the bundle that getBundle returns; a null bundle or a missing property drops the event.
 * handleEvent is final, so subclasses change the match only by overriding the two-argument
 * isOurEvent.
 */
package com.dorrovel.bestpractice.util;

import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.event.EventListener;
import com.bririlin.appstudio.event.Event;

public abstract class SubscriptionEventListener implements EventListener {

    private boolean isOurEvent(Event event) {
        boolean result = false;

        Bundle b = getBundle();
        if (b != null) {
            String subscriptionIdentifier = event.getStringProperty("SUBSCRIPTION_ID");
            result = isOurEvent(b, subscriptionIdentifier);
        }

        return result;
    }

    protected boolean isOurEvent(Bundle bundle, String bundleIdentifier) {
        return bundleIdentifier != null && bundleIdentifier.equals(bundle.getIdentifier());
    }

    @Override
    public final void handleEvent(Event event) {
        if (isOurEvent(event)) {
            doHandleEvent(event);
        }
    }

    public abstract void doHandleEvent(Event event);

    public abstract Bundle getBundle();
}
