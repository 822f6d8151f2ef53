/*
 * Shared base for bridge handlers that answer page requests about issues: it holds the list of
 * featured items to search and the state names sent back to the page.
 */
package com.bririlin.appstudio.view.sponsorship;

import android.webkit.WebView;

import com.bririlin.appstudio.view.FeaturedItem;

import java.util.List;

public abstract class BaseIssuesRequestHandler extends BridgeRequestHandler
{
    
    protected static final String STATE_VIEW = "view";
    protected static final String STATE_DOWNLOAD = "download";
    protected static final String STATE_PURCHASE = "purchase";
    
    protected List<FeaturedItem> mFeaturedItemList;
    
    public BaseIssuesRequestHandler(WebView webView, String handlerName)
    {
        super(webView, handlerName);
    }
    
    public void setFeaturedItemList(List<FeaturedItem> featuredItemList)
    {
        mFeaturedItemList = featuredItemList;
    }
    
}
