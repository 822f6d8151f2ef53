package com.bririlin.appstudio.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.db.Font;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.view.AppStudioViewPager;
import com.bririlin.appstudio.view.AppStudioWebView;
import com.bririlin.appstudio.view.AppStudioWebViewPage;
import com.bririlin.appstudio.view.DefaultAppStudioWebViewDelegate;
import com.bririlin.appstudio.view.PageViewScrubber;
import com.bririlin.appstudio.view.Scrubber;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The reader: shows the pages (HTML files) of an installed issue one by one in an
 * {@link AppStudioViewPager}, with the {@link Scrubber} navigator panel of its layout.
 * The page shown is kept as the issue's last viewed page. Links go to other pages of the issue or
 * of another installed issue, images open in {@link ImageViewActivity}, web links in the browser.
 * <p>
 * Extras: {@link #EXTRA_ISSUE} (required), {@link #EXTRA_PAGE_ID} (the page to open; without it the
 * last viewed page, else the first), {@link #EXTRA_ACCELERATE}, {@link #EXTRA_SEARCH_TERM} (marked
 * on the first page shown).
 */
public class PageViewActivity extends AppStudioActivity {

	private static final String TAG = "PageViewActivity";

	public static final String EXTRA_ISSUE = "page_view_activity_extra_issue";
	public static final String EXTRA_PAGE_ID = "com.bririlin.appstudio.activities.PageViewActivity.PAGE_ID";
	public static final String EXTRA_ACCELERATE = "page_view_activity_extra_accelerate";
	public static final String EXTRA_SEARCH_TERM = "extra_key_search_term";

	/**
	 * Request and result code of the bookmark and note lists: they hand a page back with the
	 * {@link #EXTRA_ISSUE} and {@link #EXTRA_PAGE_ID} extras.
	 */
	public static final int USER_ITEM_PAGE = 4;

	private static final String STATE_PAGE_ID = "PageViewActivity.currentPageId";

	protected Issue ourIssue;
	protected SQLiteDatabase db;
	protected AppStudioViewPager mFlipper;
	protected Scrubber mScrubber;

	/**
	 * Orientation of the pages shown.
	 */
	protected PageOrientation mPageOrientation;

	/**
	 * The navigator whose item was clicked last; handleScrubberItemClickListener reads the page
	 * from it.
	 */
	private PageViewScrubber mClickedScrubber;

	private final PageViewScrubber.OnItemClickListener mScrubberItemClickListener = new PageViewScrubber.OnItemClickListener() {
		@Override
		public void onItemClick(PageViewScrubber scrubber, View view, int position, long id) {
			mClickedScrubber = scrubber;
			handleScrubberItemClickListener(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = AppStudioCore.getInstance().getWritableDatabase();
		Intent intent = getIntent();

		if (intent.getBooleanExtra(EXTRA_ACCELERATE, false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// Phones draw their own bar in the layout.
		if (AppStudioCore.getInstance().isSmartPhone()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(getContentViewId());

		mFlipper = (AppStudioViewPager) findViewById(R.id.flipper);
		mFlipper.setDelegate(new PageViewWebViewDelegate());
		mFlipper.setOnPageChangedListener(new AppStudioViewPager.OnPageChangedListener() {
			@Override
			public void onPageChanged(Page page, int position) {
				handlePageChange(page, position);
			}
		});

		mScrubber = (Scrubber) findViewById(R.id.scrubber);
		boolean scrubberEnabled = AppStudioCore.getInstance().isSmartPhone() ? Constants.ENABLE_PHONE_SCRUBBER
				: Constants.ENABLE_TABLET_PAGE_LEFT_NAV;
		mScrubber.setVisibility(scrubberEnabled ? View.VISIBLE : View.GONE);
		mScrubber.setOnItemClickListener(mScrubberItemClickListener);
		configureScrubber(mScrubber);

		setActionBarBackground();
		createTagFavourites();

		// After a rotation the page read goes on, in the new orientation.
		String pageIdentifier = savedInstanceState == null ? null : savedInstanceState.getString(STATE_PAGE_ID);
		if (pageIdentifier == null) {
			pageIdentifier = intent.getStringExtra(EXTRA_PAGE_ID);
		}
		if (!loadIssue(intent.getStringExtra(EXTRA_ISSUE), pageIdentifier)) {
			Log.w(TAG, "Issue " + intent.getStringExtra(EXTRA_ISSUE) + " has no pages to show");
			finishAndStartIssueManagerStandalone();
			return;
		}

		final String searchTerm = intent.getStringExtra(EXTRA_SEARCH_TERM);
		if (searchTerm != null && savedInstanceState == null) {
			// Waits for the page to load before marking the term.
			mFlipper.postDelayed(new Runnable() {
				@Override
				public void run() {
					highlightSearchTermOnCurrentPage(searchTerm);
				}
			}, 1000);
		}
	}

	/**
	 * The layout: the phone one, or the tablet one with its navigator on the left. Both hold the
	 * pager (flipper) and the navigator panel (scrubber).
	 */
	protected int getContentViewId() {
		return AppStudioCore.getInstance().isSmartPhone() ? R.layout.phone_pageview : R.layout.tablet_pageview_with_left_nav;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Bookmarks and notes may have changed in the screens left.
		Page page = mFlipper.getCurrentPage();
		if (page != null) {
			refreshBookmarkItem(page);
			refreshNoteItem(page);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Page page = mFlipper.getCurrentPage();
		if (page != null) {
			outState.putString(STATE_PAGE_ID, page.getIdentifier());
		}
	}

	@Override
	public void onBackPressed() {
		if (!mFlipper.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * The page a bookmark or note list hands back: its issue's page is shown, in this issue or by
	 * opening the other one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == USER_ITEM_PAGE && resultCode == USER_ITEM_PAGE && data != null) {
			String issueIdentifier = data.getStringExtra(EXTRA_ISSUE);
			String pageIdentifier = data.getStringExtra(EXTRA_PAGE_ID);
			if (issueIdentifier == null || issueIdentifier.equals(ourIssue.getIdentifier())) {
				mFlipper.setPageByIdentifier(pageIdentifier, false);
			} else {
				reinitializeIssue(issueIdentifier, pageIdentifier);
			}
		}
	}

	/**
	 * Loads the issue, as the last viewed one, and shows its pages at the given page, or at its last
	 * viewed page, or at the first page. Returns false when the issue is unknown or has no pages
	 * (not installed).
	 */
	private boolean loadIssue(String issueIdentifier, String pageIdentifier) {
		Issue issue = Issue.issueForIdentifier(db, issueIdentifier, true);
		if (issue == null) {
			return false;
		}
		ourIssue = issue;
		List<Page> pages = loadPages(issue);
		if (pages.isEmpty()) {
			return false;
		}
		setTitle(issue.getTitle());
		try {
			ApplicationConfig config = ApplicationConfig.getRecord(this, db);
			config.setLastViewedIssueIdentifier(issue.getIdentifier());
			config.save(db);
		} catch (DatabaseException e) {
			Log.w(TAG, "Cannot save the last viewed issue", e);
		}
		mFlipper.setPages(issue, pages, mPageOrientation);

		Uri[] thumbnailUris = new Uri[pages.size()];
		for (int i = 0; i < pages.size(); i++) {
			String thumbnail = pages.get(i).getThumbnailImageUrl();
			if (thumbnail != null) {
				thumbnailUris[i] = Uri.fromFile(new File(issue.baseIssuePath(this), thumbnail));
			}
		}
		mScrubber.initializeWithPages(pages, thumbnailUris, mPageOrientation);

		if (pageIdentifier == null) {
			pageIdentifier = issue.getLastViewedPageId();
		}
		if (!mFlipper.setPageByIdentifier(pageIdentifier, false)) {
			mFlipper.setPageByIdentifier(pages.get(0).getIdentifier(), false);
		}
		return true;
	}

	/**
	 * The issue's pages in reading order, for the screen's orientation and the font size chosen
	 * (see {@link Font#appropriateSizeForIssue}). An issue without pages in this orientation shows
	 * the other one; pages without orientation are all shown. Sets {@link #mPageOrientation}.
	 */
	protected List<Page> loadPages(Issue issue) {
		List<Page> allPages = new ArrayList<Page>();
		Cursor cursor = db.rawQuery("SELECT * FROM Page WHERE issue=? ORDER BY issuePosition, _id",
				new String[] { issue._id.toString() });
		try {
			while (cursor.moveToNext()) {
				Page page = new Page();
				page.populateFromCursor(db, cursor);
				allPages.add(page);
			}
		} catch (DatabaseException e) {
			Log.e(TAG, "Cannot read the pages of " + issue.getIdentifier(), e);
		} finally {
			cursor.close();
		}

		Integer fontSize = null;
		List<Integer> sizes = Font.fontSizeForIssue(db, issue.getIdentifier());
		if (!sizes.isEmpty()) {
			fontSize = Font.appropriateSizeForIssue(sizes, issue.getIdentifier());
		}

		mPageOrientation = PageOrientation.getPageOrientation(getResources().getConfiguration().orientation);
		List<Page> pages = pagesOfVariant(allPages, mPageOrientation, fontSize);
		if (pages.isEmpty()) {
			mPageOrientation = otherOrientation(mPageOrientation);
			pages = pagesOfVariant(allPages, mPageOrientation, fontSize);
		}
		if (pages.isEmpty()) {
			mPageOrientation = PageOrientation.getPageOrientation(getResources().getConfiguration().orientation);
			pages = allPages;
		}
		return pages;
	}

	private static List<Page> pagesOfVariant(List<Page> allPages, PageOrientation orientation, Integer fontSize) {
		List<Page> pages = new ArrayList<Page>();
		for (Page page : allPages) {
			boolean orientationMatches = page.orientation != null && page.orientation.intValue() == orientation.getCode();
			// A size of 0 means the issue has no default size: every size is shown.
			boolean sizeMatches = fontSize == null || fontSize.intValue() == 0 || fontSize.equals(page.fontSize);
			if (orientationMatches && sizeMatches) {
				pages.add(page);
			}
		}
		return pages;
	}

	private static PageOrientation otherOrientation(PageOrientation orientation) {
		return orientation == PageOrientation.LANDSCAPE ? PageOrientation.PORTRAIT : PageOrientation.LANDSCAPE;
	}

	/**
	 * A page is shown: it becomes the issue's last viewed page, the navigators follow it and the
	 * bookmark and note items show its state.
	 */
	protected void handlePageChange(Page page, int position) {
		ourIssue.setLastViewedPageId(page.getIdentifier());
		try {
			ourIssue.save(db);
		} catch (DatabaseException e) {
			Log.w(TAG, "Cannot save the last viewed page", e);
		}
		// setSelection selects this page's row, notifyPageChange then marks it.
		mScrubber.setSelection(position);
		mScrubber.notifyPageChange(page);
		setProperOrientation(page);
		refreshBookmarkItem(page);
		refreshNoteItem(page);
		AppStudioCore.getInstance().getGATracker().trackArticleAndAdvertPage(ourIssue.getIdentifier(), page,
				String.valueOf(position + 1));
	}

	public Display getDisplay() {
		return getWindowManager().getDefaultDisplay();
	}

	public void setActionBarBackground() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
		}
	}

	/**
	 * Gives the navigator panel the delegate of its navigator, which captions the page shown.
	 */
	protected void configureScrubber(Scrubber scrubber) {
		if (scrubber != null) {
			scrubber.setScrubberDelegate(scrubber.createCustomScrubberDelegate());
		}
	}

	/**
	 * Hook for a reader that keeps a favourites tag for its bookmarks; the framework keeps none (the
	 * tag lists show "all" as a fixed row).
	 */
	public void createTagFavourites() {
	}

	/**
	 * Opens another issue in this reader at the given page, or at its last viewed page; an issue
	 * that is not installed goes to {@link #handleLinkedIssueNotInstalled(Issue)}.
	 */
	public void reinitializeIssue(String issueIdentifier, String lastViewedPageIdentifier) {
		Issue issue = Issue.issueForIdentifier(db, issueIdentifier, true);
		if (issue == null) {
			Toast.makeText(this, R.string.issue_not_available, Toast.LENGTH_SHORT).show();
		} else if (!hasPages(issue)) {
			handleLinkedIssueNotInstalled(issue);
		} else {
			doReinitializeIssue(issueIdentifier, lastViewedPageIdentifier);
		}
	}

	public void doReinitializeIssue(String issueIdentifier, String lastViewedPageIdentifier) {
		loadIssue(issueIdentifier, lastViewedPageIdentifier);
	}

	private boolean hasPages(Issue issue) {
		return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM Page WHERE issue=?",
				new String[] { issue._id.toString() }) > 0;
	}

	public void highlightSearchTermOnCurrentPage(String searchTerm) {
		AppStudioWebViewPage page = mFlipper.getCurrentWebViewPage();
		if (page != null) {
			page.highlightText(searchTerm);
		}
	}

	/**
	 * Shows the page at the position of the navigator clicked.
	 */
	public void handleScrubberItemClickListener(int position) {
		if (mClickedScrubber != null) {
			Object item = mClickedScrubber.getItemAtPosition(position);
			if (item instanceof Page) {
				mFlipper.setPageByIdentifier(((Page) item).getIdentifier(), false);
			}
		}
	}

	/**
	 * Lets the device turn when the page also exists in the other orientation; otherwise keeps the
	 * screen in the page's orientation.
	 */
	public void setProperOrientation(Page currentPage) {
		boolean bothOrientations = false;
		try {
			bothOrientations = currentPage.getPageForVariation(db, otherOrientation(mPageOrientation)) != null;
		} catch (DatabaseException e) {
			Log.w(TAG, "Cannot find the page's variation", e);
		}
		if (bothOrientations) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else if (mPageOrientation == PageOrientation.LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	/**
	 * A page of the issue shown, or any stored page with that identifier.
	 */
	public Page getPage(String pageIdentifier) {
		for (Page page : mFlipper.getPages()) {
			if (page.getIdentifier().equals(pageIdentifier)) {
				return page;
			}
		}
		return Page.pageForIdentifier(db, pageIdentifier);
	}

	public boolean isLandscape() {
		return mPageOrientation == PageOrientation.LANDSCAPE;
	}

	/**
	 * Leaves the reader for the issue manager, forgetting the reading history.
	 */
	public void finishAndStartIssueManagerStandalone() {
		AppStudioCore.getInstance().getHistoryManager().clearHistory();
		startActivity(new Intent(this, AppStudioCore.getInstance().getIssueManagerActivityClass()));
		finish();
	}

	/**
	 * Shows whether the page is bookmarked: the options menu is prepared again.
	 */
	public void refreshBookmarkItem(Page page) {
		invalidateOptionsMenu();
	}

	/**
	 * Shows whether the page has notes: the options menu is prepared again.
	 */
	public void refreshNoteItem(Page page) {
		invalidateOptionsMenu();
	}

	/**
	 * A link led to an issue that is not installed.
	 */
	public void handleLinkedIssueNotInstalled(Issue issue) {
		new AlertDialog.Builder(this).setTitle(issue.getTitle()).setMessage(R.string.issue_not_installed)
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * Follows a link to an HTML file: a page of this issue, or of another issue (a file under that
	 * issue's folder, for example ../other-topic/page1.html). The page left is kept in the history.
	 */
	protected void followLink(String path) {
		String linkPath = canonicalPath(path);
		Issue linkedIssue = null;
		String fileUrl = null;
		for (Issue issue : Issue.allIssuesByPublishedDate(db)) {
			String base = canonicalPath(issue.baseIssuePath(this));
			if (linkPath.startsWith(base + File.separator)) {
				linkedIssue = issue;
				fileUrl = linkPath.substring(base.length() + 1);
				break;
			}
		}
		if (linkedIssue == null) {
			Toast.makeText(this, R.string.article_not_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		String pageIdentifier = null;
		// A file shown in both orientations has a page for each: the one of this orientation first.
		Cursor cursor = db.rawQuery("SELECT identifier FROM Page WHERE issue=? AND fileUrl=? ORDER BY orientation=? DESC LIMIT 1",
				new String[] { linkedIssue._id.toString(), fileUrl, String.valueOf(mPageOrientation.getCode()) });
		try {
			if (cursor.moveToFirst()) {
				pageIdentifier = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}

		Page current = mFlipper.getCurrentPage();
		if (linkedIssue.getIdentifier().equals(ourIssue.getIdentifier())) {
			if (pageIdentifier == null) {
				Toast.makeText(this, R.string.article_not_exist, Toast.LENGTH_SHORT).show();
			} else {
				AppStudioCore.getInstance().getHistoryManager().addHistory(ourIssue.getIdentifier(), current.getIdentifier());
				mFlipper.setPageByIdentifier(pageIdentifier, true);
			}
		} else {
			if (pageIdentifier != null) {
				AppStudioCore.getInstance().getHistoryManager().addHistory(ourIssue.getIdentifier(), current.getIdentifier());
			}
			reinitializeIssue(linkedIssue.getIdentifier(), pageIdentifier);
		}
	}

	private static String canonicalPath(String path) {
		try {
			return new File(path).getCanonicalPath();
		} catch (IOException e) {
			return new File(path).getAbsolutePath();
		}
	}

	/**
	 * What the pages ask of the reader: links, images, mail and phone links, history locations.
	 */
	private class PageViewWebViewDelegate extends DefaultAppStudioWebViewDelegate {

		@Override
		public Issue getIssue() {
			return ourIssue;
		}

		@Override
		public void hyperlink(AppStudioWebView webView, String path) {
			followLink(path);
		}

		@Override
		public void navigateTo(String json) {
			try {
				JSONObject location = new JSONObject(json);
				String issueIdentifier = location.getString("issue");
				String pageIdentifier = location.optString("page", null);
				if (issueIdentifier.equals(ourIssue.getIdentifier())) {
					mFlipper.setPageByIdentifier(pageIdentifier, true);
				} else {
					reinitializeIssue(issueIdentifier, pageIdentifier);
				}
			} catch (JSONException e) {
				Log.w(TAG, "Bad location " + json, e);
			}
		}

		@Override
		public void openImage(AppStudioWebView webView, String path) {
			Intent intent = new Intent(PageViewActivity.this, ImageViewActivity.class);
			intent.putExtra(ImageViewActivity.EXTRA_STRING_IMAGE_PATH, path);
			startActivity(intent);
		}

		@Override
		public void handleWebLink(String url) {
			if (!AppStudioCore.getInstance().isConnected()) {
				Toast.makeText(PageViewActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
				return;
			}
			AppStudioCore.getInstance().getGATracker().trackExternalWebLinkEvent(ourIssue, url);
			startViewActivity(Uri.parse(url), null);
		}

		@Override
		public void handleMailTo(String url) {
			try {
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(PageViewActivity.this, R.string.error_local_resource_no_app_available, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void startPhoneCall(String telephoneUrl) {
			startViewActivity(Uri.parse(telephoneUrl), null);
		}

		@Override
		public void localResource(AppStudioWebView webView, String path) {
			File file = new File(path);
			if (!file.exists()) {
				Toast.makeText(PageViewActivity.this, R.string.error_local_resource_not_found, Toast.LENGTH_SHORT).show();
				return;
			}
			String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase(Locale.US);
			startViewActivity(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		}

		private void startViewActivity(Uri uri, String mimeType) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mimeType);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(PageViewActivity.this, R.string.error_local_resource_no_app_available, Toast.LENGTH_SHORT).show();
			} catch (RuntimeException e) {
				// A file URI given to another app is refused from Android 7 on.
				Log.w(TAG, "Cannot open " + uri, e);
				Toast.makeText(PageViewActivity.this, R.string.error_local_resource_no_app_available, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
