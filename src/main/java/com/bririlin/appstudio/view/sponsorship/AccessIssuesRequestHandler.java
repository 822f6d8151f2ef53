/*
 * Lets a web page ask for an issue by identifier and reports back what the app does with it.
 * accessIssue records the identifier and finds the matching item in the list given through
 * setFeaturedItemList. The handler observes that item through a weak reference and, depending on
 * its state, asks it to view, install or purchase. Later state and progress changes for the item
 * go to the page through accessIssueCallback. Purchase failure and cancellation events are
 * reported only while a purchase started here is pending, and a request made before any list
 * exists is replayed when the first list arrives.
 */
package com.bririlin.appstudio.view.sponsorship;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.event.EventListener;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.view.FeaturedItem;
import com.bririlin.appstudio.view.FeaturedItemObserver;

import java.lang.ref.WeakReference;
import java.util.List;

public class AccessIssuesRequestHandler extends BaseIssuesRequestHandler implements FeaturedItemObserver
{
    
    private static final String TAG = IssuesRequestHandler.class.getSimpleName();
    
    protected static final String HANDLER_NAME = "accessIssuesHandler";
    protected static final String CALLBACK_NAME = "accessIssueCallback";
    
    protected static final String STATE_PURCHASE_COMPLETE = "purchaseComplete";
    protected static final String STATE_PURCHASE_FAILED = "purchaseFailed";
    
    /**
     * Held weakly, so observing the item does not keep it alive; once it is collected, state
     * updates are ignored until the next request.
     */
    protected WeakReference<FeaturedItem> mFeaturedItemRef;
    /**
     * Set when a purchase is requested here; cleared by a purchase, failure or cancellation event.
     */
    protected boolean mInPurchaseFlow = false;
    /**
     * The last requested identifier, replayed by setFeaturedItemList; it is never cleared.
     */
    protected String mCurrentIdentifier;

    public AccessIssuesRequestHandler(WebView webView)
    {
        super(webView, HANDLER_NAME);
    }
    
    @Override
    public void initialize()
    {
        super.initialize();
        AppStudioCore.getEventCentre().registerEventListener(purchaseFailureListener, "PURCHASE_REQUEST_FAILED", "PURCHASE_REQUEST_CANCELLED");
    }
    
    /**
     * Called from page script under the name accessIssuesHandler, on a bridge thread rather than
     * the main thread; results go back through invokeJsCallback, which posts them.
     */
    @JavascriptInterface
    public void accessIssue(String identifier)
    {
        mCurrentIdentifier = identifier;
        doAccessIssue(identifier);
    }
    
    protected void doAccessIssue(String identifier)
    {
        Log.d(TAG, "Access Issue Request: Identifier:" + identifier);
        // Without a list nothing happens yet; the stored identifier is replayed when the first
        // list arrives.
        if (mFeaturedItemList != null)
        {
            FeaturedItem featuredItem = null;
            // Reuses the observed item when the identifier matches; otherwise stops observing it,
            // so at most one item reports to this handler.
            if (mFeaturedItemRef != null)
            {
                FeaturedItem wrFeaturedItem = mFeaturedItemRef.get();
                if (wrFeaturedItem != null)
                {
                    if (wrFeaturedItem.getItemIdentifier().equals(identifier))
                    {
                        featuredItem = wrFeaturedItem;
                    }
                    else
                    {
                        wrFeaturedItem.removeFeaturedItemObserver(this);
                        mFeaturedItemRef = null;
                    }
                }
            }
            if (featuredItem == null)
            {
                // A linear search that stops at the first match; an identifier not in the list
                // leaves featuredItem null, and no callback is sent.
                for (int i = 0; i < mFeaturedItemList.size() && featuredItem == null; i++)
                {
                    FeaturedItem featuredItemIt = mFeaturedItemList.get(i);
                    if (featuredItemIt.getItemIdentifier().equals(identifier))
                    {
                        featuredItem = featuredItemIt;
                    }
                }
                if (featuredItem != null)
                {
                    mFeaturedItemRef = new WeakReference<FeaturedItem>(featuredItem);
                    featuredItem.addFeaturedItemObserver(this);
                }
            }
            handleFeaturedItemState(featuredItem, true);
        }
    }
    
    /**
     * Sends the page one state for the item and, if invokeActionForState is true, asks the item to
     * act. States 2, 0 and 3 send view, download and purchase, with actions requestViewIssue,
     * requestInstall and requestPurchase. States 1, 4 and 5 send download with no action, and any
     * other state sends null. Example: a fresh request for a state 3 item sends purchase, sets
     * mInPurchaseFlow and calls requestPurchase.
     */
    private void handleFeaturedItemState(FeaturedItem featuredItem, boolean invokeActionForState)
    {
        if (featuredItem != null)
        {
            int issueState = featuredItem.getIssueState();
            switch (issueState)
            {
                case 2:
                    invokeJsCallback(CALLBACK_NAME, STATE_VIEW, NULL, NULL);
                    if (invokeActionForState)
                    {
                        featuredItem.requestViewIssue();
                    }
                    break;
                case 0:
                    invokeJsCallback(CALLBACK_NAME, STATE_DOWNLOAD, NULL, NULL);
                    if (invokeActionForState)
                    {
                        featuredItem.requestInstall();
                    }
                    break;
                case 3:
                    invokeJsCallback(CALLBACK_NAME, STATE_PURCHASE, NULL, NULL);
                    if (invokeActionForState)
                    {
                        mInPurchaseFlow = true;
                        featuredItem.requestPurchase();
                    }
                    break;
                case 1:
                case 4:
                case 5:
                    invokeJsCallback(CALLBACK_NAME, STATE_DOWNLOAD, NULL, NULL);
                    break;                
                default:
                    invokeJsCallback(CALLBACK_NAME, NULL, NULL, NULL);
                    break;
            }
        }
    }
    
    /**
     * Registered in initialize for both failure and cancellation. The event is not matched to an
     * identifier, so any such event during a pending flow is reported as purchaseFailed. The flag
     * is cleared either way.
     */
    protected EventListener purchaseFailureListener = new EventListener()
    {
        @Override
        public void handleEvent(Event event)
        {
            if (mInPurchaseFlow && mCurrentIdentifier != null)
            {
                invokeJsCallback(CALLBACK_NAME, STATE_PURCHASE_FAILED, BridgeRequestHandler.NULL, BridgeRequestHandler.NULL);
            }
            mInPurchaseFlow = false;
        }
    };
    
    @Override
    public void setFeaturedItemList(List<FeaturedItem> featuredItemList)
    {
        boolean requestPending = mFeaturedItemList == null;
        super.setFeaturedItemList(featuredItemList);
        // The first list retries the last requested identifier, so a request made before the list
        // arrived still completes; a later list makes no request of its own.
        if (requestPending && mCurrentIdentifier != null)
        {
            doAccessIssue(mCurrentIdentifier);
        }
    }
    
    @Override
    public void notifyObserverAdded(FeaturedItemObserver itemAdded)
    {
    }
    
    /**
     * Indeterminate progress sends nothing to the page.
     */
    @Override
    public void notifyDownloadProgressIndeterminate()
    {
    }
    
    @Override
    public void notifyDownloadProgress(long totalSoFar, long totalToDownload, boolean showText)
    {
        // Numbers go out unquoted, so the page receives (download, bytes expected, bytes so far).
        invokeJsCallback(CALLBACK_NAME, STATE_DOWNLOAD, totalToDownload, totalSoFar);
    }
    
    /**
     * A purchase event first clears the flow and sends purchaseComplete. The item's current state
     * is then reported with actions off, so an update never triggers another install, view or
     * purchase.
     */
    @Override
    public void notifyStateUpdated(Event stateEvent)
    {
        if (mFeaturedItemRef != null)
        {
            FeaturedItem featuredItem = mFeaturedItemRef.get();
            if (featuredItem != null)
            {
                if (stateEvent.isType("ISSUE_PURCHASED"))
                {
                    mInPurchaseFlow = false;
                    invokeJsCallback(CALLBACK_NAME, STATE_PURCHASE_COMPLETE, NULL, NULL);
                }
                handleFeaturedItemState(featuredItem, false /*invokeActionForState*/);
            }
        }
    }
}
