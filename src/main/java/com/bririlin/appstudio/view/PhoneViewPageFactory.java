/*
 * Builds the web view pages for the app's view pager, sizing each to the content display width
 * read once from AppStudioCore and applying the shared web view settings. The constructor stores
 * the orientation, reads that width, then calls configureViewPager, which does nothing here.
 */
package com.bririlin.appstudio.view;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.constants.PageOrientation;

public class PhoneViewPageFactory  {
	
	protected PageOrientation mOrientation;
	
	protected int mDisplayWidth;

	/**
	 * Fraction of the pager width each page takes; getPageWidth returns it for every position and
	 * section.
	 */
	protected float mPageWidth = 1.0f;

	public PhoneViewPageFactory(AppStudioViewPager viewPager, PageOrientation orientation)
	{
		mOrientation = orientation;
		initializeFactory(viewPager.getContext());
		configureViewPager(viewPager);
	}
	
	protected void initializeFactory(Context context)
	{
		mDisplayWidth = AppStudioCore.getInstance().getContentDisplayWidth();
	}
	
	protected void configureViewPager(AppStudioViewPager viewPager)
	{
		// Do Nothing
	}
	
	public AppStudioWebViewPage instantiateWebViewPage(Context context, ViewGroup container, String tag, AppStudioViewPager viewPager, int position, int section)
	{
		AppStudioWebView webView = new AppStudioWebView(context);
		webView.setTag(tag);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The MATCH_PARENT width is replaced by the display width, so the page has a fixed pixel
		// width while its height still fills the container.
		layoutParams.width = mDisplayWidth;
		webView.setLayoutParams(layoutParams);
		PhoneViewPageFactory.configureWebView(webView, viewPager);
		container.addView(webView);
		
		return webView;
	}

	public float getPageWidth(int position, int section)
	{
		return mPageWidth;
	}

	public static void configureWebView(AppStudioWebView webview, AppStudioWebView.AppStudioWebViewDelegate delegate) {
		AppStudioCore core = AppStudioCore.getInstance();
		webview.setDelegate(delegate);
		webview.setFocusable(true);
		webview.setFocusableInTouchMode(true);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Zoom is enabled only on smartphones, and the on-screen zoom buttons stay hidden even
		// then.
		boolean zoomEnabled = core.isSmartPhone();
		webSettings.setBuiltInZoomControls(zoomEnabled);
		webSettings.setSupportZoom(zoomEnabled);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		// The per-URL file access setters exist only from Jelly Bean on, so older devices keep
		// their defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			webSettings.setAllowFileAccessFromFileURLs(true);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
	}
}
