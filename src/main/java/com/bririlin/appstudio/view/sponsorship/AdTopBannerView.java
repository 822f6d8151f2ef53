/*
 * Top advertising banner whose page comes from the htmladTop.zip asset, unpacked under
 * unzipped/topAd in the app files directory and versioned under the TOP_ADVERT_VERSION preference
 * key. When the multi-function option is set, initializeJavaScript registers six bridge handlers
 * on this view. Issue lists and app config passed in later are forwarded to the handlers that use
 * them; without that option the forwards do nothing.
 */
package com.bririlin.appstudio.view.sponsorship;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.view.FeaturedItem;

import java.io.File;
import java.util.List;

public class AdTopBannerView extends SponsorshipBannerView
{
    
    /**
     * Only these three handlers are kept in fields, because later calls forward data to them.
     */
    protected SubscriptionRequestHandler mSubscriptionRequestHandler;
    protected IssuesRequestHandler mIssuesRequestHandler;
    protected AccessIssuesRequestHandler mAccessIssuesRequestHandler;
    
    public AdTopBannerView(Context context)
    {
        super(context);
    }
    
    public AdTopBannerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public AdTopBannerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    public void initializeJavaScript()
    {
        super.initializeJavaScript();
        
        if (Constants.isMultiFunctionTopBanner())
        {
            // Each initialize call adds that handler to this view as a JavaScript interface under
            // its own name.
            OfflineRequestHandler offlineRequestHandler = new OfflineRequestHandler(this);
            offlineRequestHandler.initialize();
            
            ExternalUrlRequestHandler externalUrlRequestHandler = new ExternalUrlRequestHandler(this);
            externalUrlRequestHandler.initialize();
            
            mIssuesRequestHandler = new IssuesRequestHandler(this);
            mIssuesRequestHandler.initialize();
            
            mAccessIssuesRequestHandler = new AccessIssuesRequestHandler(this);
            mAccessIssuesRequestHandler.initialize();
            
            LoginRequestHandler loginRequestHandler = new LoginRequestHandler(this, (Activity)getContext());
            loginRequestHandler.initialize();
            
            mSubscriptionRequestHandler = new SubscriptionRequestHandler(this);
            mSubscriptionRequestHandler.initialize();
        }
    }
    
    @Override
    public boolean isBannerEnabled()
    {
        return Constants.ENABLE_AD_TOP_BANNER;
    }
    
    @Override
    public void configureLayoutParams()
    {
        // With no configured height the existing layout params stay; otherwise the width fills the
        // parent and the height is the configured dip value in pixels.
        if (Constants.AD_TOP_BANNER_HEIGHT != null)
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, AppStudioCore.getInstance().convertDipToPixels(Constants.AD_TOP_BANNER_HEIGHT));
            setLayoutParams(layoutParams);
        }
    }
    
    @Override
    public String getLocation()
    {
        // Ends with a separator so file names can be appended directly.
        return AppStudioCore.getInstance().getAppStudioFilesDirectory(null) + File.separator + "unzipped"
                + File.separator + "topAd" + File.separator;
    }
    
    @Override
    public String getAdAssets()
    {
        return "htmladTop.zip";
    }
    
    @Override
    public String getUnzippedVersionPreferenceKey()
    {
        return "TOP_ADVERT_VERSION";
    }
    
    /**
     * Both issue handlers get the same list; each one is null unless initializeJavaScript ran with
     * the multi-function option.
     */
    public void setFeaturedItemList(List<FeaturedItem> featuredItemList)
    {
        if (mIssuesRequestHandler != null)
        {
            mIssuesRequestHandler.setFeaturedItemList(featuredItemList);
        }
        if (mAccessIssuesRequestHandler != null)
        {
            mAccessIssuesRequestHandler.setFeaturedItemList(featuredItemList);
        }
    }
    
    public void setAppConfig(ApplicationConfig config)
    {
        if (mSubscriptionRequestHandler != null)
        {
            // Only the config's _id is passed on.
            mSubscriptionRequestHandler.setAppConfigId(config._id);
        }
    }
}
