/*
 * Loads the address passed in the launching intent into a WebView and keeps a small toolbar in
 * step with it. The chrome client switches the toolbar between loading and idle as progress
 * arrives and copies in the page title. The web view client enters the loading state when a
 * navigation starts and, when a page finishes, leaves it and re-reads the history so back and
 * forward match it. updateNavigation runs once before the first load, so both arrows start dimmed
 * on a fresh view.
 */
package com.bririlin.appstudio.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;

/**
 * The framework's in-app browser: shows the page named by the URL extra, with back, forward and
 * reload controls that follow the page's load state and the page's title above it.
 */
public class WebViewActivity extends AppStudioActivity {

	/**
	 * Extra key under which the starter puts the page address; onCreate reads it with
	 * getStringExtra and loads it.
	 */
	public static final String URL = "com.bririlin.appstudio.activities.WebViewActivity.url";

	protected WebView mWebView;
	protected ProgressBar mProgressBar;
	protected TextView mTitleView;
	protected ImageView mBackView;
	protected ImageView mForwardView;
	protected ImageView mRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_web_view);
		// The connectivity check only shows a warning; the page is still loaded either way.
		if (!AppStudioCore.getInstance().isConnected()) {
			Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
		}
		mWebView = (WebView) findViewById(R.id.local_web_view_web_view);
		mTitleView = (TextView) findViewById(R.id.webview_title);
		mBackView = (ImageView) findViewById(R.id.pre);
		mForwardView = (ImageView) findViewById(R.id.next);
		mRefreshView = (ImageView) findViewById(R.id.refresh);
		mProgressBar = (ProgressBar) findViewById(R.id.nav_bar_progress);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new LocalWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress runs from 0 to 100, so the spinner replaces the refresh button until
				// the page reports 100, then they swap back.
				showLoading(progress < 100);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Null or empty titles are skipped, so the previous title stays on screen.
				if (title != null && title.length() > 0) {
					mTitleView.setText(title);
				}
			}
		});
		mRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
		updateNavigation();
		mWebView.loadUrl(getIntent().getStringExtra(URL));
	}

	private void showLoading(boolean loading) {
		mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		mRefreshView.setVisibility(loading ? View.GONE : View.VISIBLE);
	}

	/**
	 * Back and forward are dimmed and inert when there is no page in that direction.
	 */
	private void updateNavigation() {
		mBackView.setAlpha(mWebView.canGoBack() ? 1f : 0.4f);
		// A null listener makes a dimmed arrow inert. The state is only re-read when a page
		// finishes, so it reflects the last finished page.
		mBackView.setOnClickListener(mWebView.canGoBack() ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.goBack();
			}
		} : null);
		mForwardView.setAlpha(mWebView.canGoForward() ? 1f : 0.4f);
		mForwardView.setOnClickListener(mWebView.canGoForward() ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.goForward();
			}
		} : null);
	}

	private class LocalWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			showLoading(true);
			// Returning false lets the WebView load the new address itself; this only switches the
			// toolbar to its loading state first.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			showLoading(false);
			updateNavigation();
		}
	}
}
