package com.bririlin.appstudio.view;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Issue;

import java.util.Locale;

/**
 * Web view of one page. Resource requests go through
 * {@link AppStudioCore#interceptWebResourceRequest(String)} (offline images), and every link the
 * user follows is sorted by kind and handed to the delegate instead of being loaded here: pages
 * and other local files, images, web links, mail and phone links.
 */
public class AppStudioWebView extends WebView implements AppStudioWebViewPage {

	private AppStudioWebViewDelegate mDelegate;

	public AppStudioWebView(Context context) {
		super(context);
		setWebViewClient(new AppStudioWebViewClient());
	}

	public void setDelegate(AppStudioWebViewDelegate delegate) {
		mDelegate = delegate;
	}

	@Override
	public void loadPage(String url) {
		loadUrl(url);
	}

	@Override
	public void highlightText(String term) {
		// An empty or null term starts no search, so the matches from an earlier search stay
		// marked.
		if (term != null && term.length() > 0) {
			findAllAsync(term);
		}
	}

	/**
	 * Image links are recognised by their file extension, whatever the case.
	 */
	public static boolean isImagePath(String path) {
		// Locale.US keeps the lower-casing independent of the device language, so ".PNG" always
		// becomes ".png".
		String lower = path.toLowerCase(Locale.US);
		return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif");
	}

	/**
	 * Returns true when the link was handed to the delegate; a link within the page shown (an
	 * anchor of the same file) stays with the web view.
	 */
	protected boolean handleLink(String url) {
		// Returning false lets the web view load the link itself.
		if (mDelegate == null || url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		// A link without a scheme gets "" and falls through to the last branch, which hands it to
		// handleWebLink.
		String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);

		if ("mailto".equals(scheme)) {
			mDelegate.handleMailTo(url);
		} else if ("tel".equals(scheme)) {
			mDelegate.startPhoneCall(url);
		} else if ("http".equals(scheme) || "https".equals(scheme)) {
			// Only the path is tested, so "x.png?size=2" counts as an image. A missing path
			// becomes "" so that the test cannot throw.
			if (isImagePath(uri.getPath() == null ? "" : uri.getPath())) {
				mDelegate.openImage(this, url);
			} else {
				mDelegate.handleWebLink(url);
			}
		} else if ("file".equals(scheme)) {
			String path = uri.getPath();
			String currentUrl = getUrl();
			// Only the paths are compared, so "page.html#top" on page.html stays here and the web
			// view scrolls to the anchor.
			if (currentUrl != null && path.equals(Uri.parse(currentUrl).getPath())) {
				return false;
			}
			String lower = path.toLowerCase(Locale.US);
			// Images are tested before pages; no path is both, since the extensions differ.
			if (isImagePath(path)) {
				mDelegate.openImage(this, path);
			} else if (lower.endsWith(".html") || lower.endsWith(".htm")) {
				mDelegate.hyperlink(this, path);
			} else {
				mDelegate.localResource(this, path);
			}
		} else {
			mDelegate.handleWebLink(url);
		}
		// True stops the web view from loading the URL.
		return true;
	}

	private class AppStudioWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleLink(url);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// A null response lets the web view load the resource from its URL as usual.
			return AppStudioCore.getInstance().interceptWebResourceRequest(url);
		}
	}

	/**
	 * What a page's web view asks of its host. {@link DefaultAppStudioWebViewDelegate} ignores every
	 * call.
	 */
	public static interface AppStudioWebViewDelegate {

		public void audio(AppStudioWebView webView, String path);

		public void backToStorePage();

		public void geoLocation(AppStudioWebView webView, String geoPoint);

		public String getArticleId();

		public Issue getIssue();

		public void handInlineVideo(String url);

		public void handleMailTo(String url);

		public void handleShoppingList(String json);

		public void handleTags(String tag);

		/**
		 * A link to the web (http or https), not an image.
		 */
		public void handleWebLink(String url);

		public void html5ReplacementVideo(String videoUrl);

		/**
		 * A link to an HTML file on this device (another page of this or another issue); path is
		 * the file's absolute path.
		 */
		public void hyperlink(AppStudioWebView webView, String path);

		public void imageSlideShow(String json);

		public void inlineAudio(String data);

		/**
		 * A link to a local file that is neither a page nor an image.
		 */
		public void localResource(AppStudioWebView webView, String path);

		/**
		 * Moves the reader to a location given as JSON: {"issue": identifier, "page": identifier}.
		 */
		public void navigateTo(String json);

		public void nextPage();

		/**
		 * An image link: a file path, or an http(s) URL.
		 */
		public void openImage(AppStudioWebView webView, String path);

		public void pauseAudio(AppStudioWebView webView);

		public void previousPage();

		public void receivedJavascriptNotification(String message);

		public void setHardwareAccelerationState(boolean accelerate);

		public void startPhoneCall(String telephoneUrl);

		public void takeScreenShot();
	}
}
