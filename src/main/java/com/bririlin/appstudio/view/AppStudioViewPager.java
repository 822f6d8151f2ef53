package com.bririlin.appstudio.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the page view: shows the pages of one issue side by side, one web view per page, made by
 * {@link PhoneViewPageFactory}. It is the web views' delegate: it turns pages itself for
 * nextPage/previousPage and passes every other call on to the host's delegate. Back steps through
 * the {@link HistoryManager}.
 */
public class AppStudioViewPager extends ViewPager implements AppStudioWebView.AppStudioWebViewDelegate {

	private static final String TAG = "AppStudioViewPager";

	/**
	 * Told of the page shown, after the pages are set and after every turn.
	 */
	public static interface OnPageChangedListener {
		public void onPageChanged(Page page, int position);
	}

	private Issue mIssue;
	private List<Page> mPages = new ArrayList<Page>();
	private PageOrientation mOrientation;
	private PhoneViewPageFactory mFactory;
	private AppStudioWebView.AppStudioWebViewDelegate mDelegate;
	private OnPageChangedListener mOnPageChangedListener;

	public AppStudioViewPager(Context context) {
		super(context);
		initialize();
	}

	public AppStudioViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		// Set once here; another setOnPageChangeListener call would replace it and stop the page
		// notifications.
		setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				notifyPageChanged(position);
			}
		});
	}

	public void setDelegate(AppStudioWebView.AppStudioWebViewDelegate delegate) {
		mDelegate = delegate;
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		mOnPageChangedListener = listener;
	}

	/**
	 * Shows the given pages of the issue, in order, from the first one.
	 */
	public void setPages(Issue issue, List<Page> pages, PageOrientation orientation) {
		mIssue = issue;
		// Copied, so changes to the caller's list reach the pager only through another setPages.
		mPages = new ArrayList<Page>(pages);
		mOrientation = orientation;
		// The factory must exist before the adapter, whose first instantiateItem uses it.
		mFactory = new PhoneViewPageFactory(this, orientation);
		// A new adapter, rather than a data change notice, rebuilds every web view for the new
		// list.
		setAdapter(new PageAdapter());
	}

	public List<Page> getPages() {
		return mPages;
	}

	public Page getCurrentPage() {
		int position = getCurrentItem();
		// Guards an empty list, where getCurrentItem still reports 0.
		return position < mPages.size() ? mPages.get(position) : null;
	}

	/**
	 * The web view of the page shown, or null before it is made.
	 */
	public AppStudioWebViewPage getCurrentWebViewPage() {
		Page page = getCurrentPage();
		// Relies on each web view being tagged with its page identifier; a page not yet made gives
		// null.
		return page == null ? null : (AppStudioWebViewPage) findViewWithTag(page.getIdentifier());
	}

	/**
	 * Position of a page among the pages shown. A page of another orientation or font size is
	 * matched through its variation for the pages shown; -1 when there is none.
	 */
	public int indexOfPage(String pageIdentifier) {
		if (pageIdentifier == null) {
			return -1;
		}
		// An exact identifier match is tried first, without touching the database.
		for (int i = 0; i < mPages.size(); i++) {
			if (pageIdentifier.equals(mPages.get(i).getIdentifier())) {
				return i;
			}
		}
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		Page page = Page.pageForIdentifier(db, pageIdentifier);
		// With no orientation yet (before setPages), no variation is looked up.
		if (page != null && mOrientation != null) {
			try {
				// For example, a landscape page asked for while portrait pages are shown is
				// matched through its portrait variation.
				Page variation = page.getPageForVariation(db, mOrientation);
				// Records are other objects than the pages shown: matched by identifier.
				for (int i = 0; variation != null && i < mPages.size(); i++) {
					if (variation.getIdentifier().equals(mPages.get(i).getIdentifier())) {
						return i;
					}
				}
			} catch (DatabaseException e) {
				// A failed lookup is logged and gives -1, as for an unknown page.
				Log.w(TAG, "No variation for page " + pageIdentifier, e);
			}
		}
		return -1;
	}

	/**
	 * Turns to the page; returns false when the issue shown has no such page.
	 */
	public boolean setPageByIdentifier(String pageIdentifier, boolean animate) {
		int position = indexOfPage(pageIdentifier);
		if (position < 0) {
			return false;
		}
		if (position == getCurrentItem()) {
			// ViewPager reports no change when the page is already shown.
			notifyPageChanged(position);
		} else {
			setCurrentItem(position, animate);
		}
		return true;
	}

	private void notifyPageChanged(int position) {
		// A position past the list, left over from a longer list, is ignored.
		if (mOnPageChangedListener != null && position < mPages.size()) {
			mOnPageChangedListener.onPageChanged(mPages.get(position), position);
		}
	}

	/**
	 * Goes back to the page the last link was followed from. Returns false when the history is
	 * empty, so that the host handles Back itself.
	 */
	public boolean onBackPressed() {
		HistoryManager.HistoryEntry entry = AppStudioCore.getInstance().getHistoryManager().popHistory();
		if (entry == null) {
			return false;
		}
		// In the same issue the pager turns in place; for another issue the host gets a location
		// such as {"issue":"i2","page":"p7"} through navigateTo.
		if (mIssue != null && mIssue.getIdentifier().equals(entry.issueIdentifier)) {
			setPageByIdentifier(entry.pageIdentifier, true);
		} else {
			try {
				JSONObject location = new JSONObject();
				location.put("issue", entry.issueIdentifier);
				location.put("page", entry.pageIdentifier);
				navigateTo(location.toString());
			} catch (JSONException e) {
				Log.w(TAG, "Cannot go back to " + entry.issueIdentifier, e);
			}
		}
		// True even when the page is not found or the JSON fails, since the entry is already
		// popped.
		return true;
	}

	/**
	 * Makes one web view per page as the pager needs it and loads the page's file.
	 */
	private class PageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Page page = mPages.get(position);
			AppStudioWebViewPage webViewPage = mFactory.instantiateWebViewPage(getContext(), container,
					page.getIdentifier(), AppStudioViewPager.this, position, 0);
			try {
				SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
				webViewPage.loadPage("file://" + page.getPagePath(getContext(), db, mIssue));
			} catch (DatabaseException e) {
				Log.e(TAG, "Cannot find the file of page " + page.getIdentifier(), e);
			}
			return webViewPage;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removed from the container before destroy(), as a WebView must leave the view
			// hierarchy before it is destroyed; the object must be a WebView.
			container.removeView((View) object);
			((WebView) object).destroy();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object instantiateItem returns is the view itself.
			return view == object;
		}
	}

	// AppStudioWebViewDelegate: the pager turns pages itself and passes the rest to the host.

	@Override
	public void nextPage() {
		// Does nothing on the last page, with no wrap-around; previousPage likewise stops at the
		// first page.
		if (getCurrentItem() < mPages.size() - 1) {
			setCurrentItem(getCurrentItem() + 1, true);
		}
	}

	@Override
	public void previousPage() {
		if (getCurrentItem() > 0) {
			setCurrentItem(getCurrentItem() - 1, true);
		}
	}

	@Override
	public void audio(AppStudioWebView webView, String path) {
		// With no host delegate set, this and every other passed-on call is dropped.
		if (mDelegate != null) mDelegate.audio(webView, path);
	}

	@Override
	public void backToStorePage() {
		if (mDelegate != null) mDelegate.backToStorePage();
	}

	@Override
	public void geoLocation(AppStudioWebView webView, String geoPoint) {
		if (mDelegate != null) mDelegate.geoLocation(webView, geoPoint);
	}

	@Override
	public String getArticleId() {
		Page page = getCurrentPage();
		// The current page's identifier serves as the article id; null when no page is shown.
		return page == null ? null : page.getIdentifier();
	}

	@Override
	public Issue getIssue() {
		return mIssue;
	}

	@Override
	public void handInlineVideo(String url) {
		if (mDelegate != null) mDelegate.handInlineVideo(url);
	}

	@Override
	public void handleMailTo(String url) {
		if (mDelegate != null) mDelegate.handleMailTo(url);
	}

	@Override
	public void handleShoppingList(String json) {
		if (mDelegate != null) mDelegate.handleShoppingList(json);
	}

	@Override
	public void handleTags(String tag) {
		if (mDelegate != null) mDelegate.handleTags(tag);
	}

	@Override
	public void handleWebLink(String url) {
		if (mDelegate != null) mDelegate.handleWebLink(url);
	}

	@Override
	public void html5ReplacementVideo(String videoUrl) {
		if (mDelegate != null) mDelegate.html5ReplacementVideo(videoUrl);
	}

	@Override
	public void hyperlink(AppStudioWebView webView, String path) {
		if (mDelegate != null) mDelegate.hyperlink(webView, path);
	}

	@Override
	public void imageSlideShow(String json) {
		if (mDelegate != null) mDelegate.imageSlideShow(json);
	}

	@Override
	public void inlineAudio(String data) {
		if (mDelegate != null) mDelegate.inlineAudio(data);
	}

	@Override
	public void localResource(AppStudioWebView webView, String path) {
		if (mDelegate != null) mDelegate.localResource(webView, path);
	}

	@Override
	public void navigateTo(String json) {
		// onBackPressed also goes through here for history in another issue, so without a host
		// delegate that Back does nothing.
		if (mDelegate != null) mDelegate.navigateTo(json);
	}

	@Override
	public void openImage(AppStudioWebView webView, String path) {
		if (mDelegate != null) mDelegate.openImage(webView, path);
	}

	@Override
	public void pauseAudio(AppStudioWebView webView) {
		if (mDelegate != null) mDelegate.pauseAudio(webView);
	}

	@Override
	public void receivedJavascriptNotification(String message) {
		if (mDelegate != null) mDelegate.receivedJavascriptNotification(message);
	}

	@Override
	public void setHardwareAccelerationState(boolean accelerate) {
		if (mDelegate != null) mDelegate.setHardwareAccelerationState(accelerate);
	}

	@Override
	public void startPhoneCall(String telephoneUrl) {
		if (mDelegate != null) mDelegate.startPhoneCall(telephoneUrl);
	}

	@Override
	public void takeScreenShot() {
		if (mDelegate != null) mDelegate.takeScreenShot();
	}
}
