package com.dorrovel.bestpractice.tablet.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.phone.activity.BPPhoneAddBookmarkActivity;
import com.dorrovel.bestpractice.phone.activity.BPPhoneEditBookmarkActivity;
import com.dorrovel.bestpractice.tablet.view.BPTabletPopUpNoteListView;
import com.dorrovel.bestpractice.tablet.view.DialogManager;
import com.dorrovel.bestpractice.util.AppTutorialHelper;
import com.dorrovel.bestpractice.view.SearchInTopicView;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.activities.PageViewActivity;
import com.bririlin.appstudio.activities.TabletBookmarkActivity;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.UserBookmark;
import com.bririlin.appstudio.db.UserNote;
import com.bririlin.appstudio.smartphone.view.PhoneAddNoteView;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.OnNoteSwitchViewListener;

/**
 * Tablet topic reader: the page view with the side navigator of sections and pages on the left,
 * and in the action bar search, bookmark, the notes of the page (a pop-up list with its add/edit
 * view) and the note and bookmark managers. Its result to the content screen is the phone
 * reader's: a topic that is not available gives the store's search text and login flag.
 */
public class TabletTopicActivity extends PageViewActivity {

	private Dialog mSearchDialog;
	private SearchInTopicView mSearchInTopicView;
	private PopupWindow mNotePopup;
	private BPTabletPopUpNoteListView mNoteListView;
	private PhoneAddNoteView mAddNoteView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		configTutorialImage();
	}

	public void configTutorialImage() {
		ImageView tutorialImageView = (ImageView) findViewById(R.id.tutorial_image);
		// Shown once: the flag is cleared after the first display.
		boolean showTutorial = AppTutorialHelper.showArticleTutorial();
		if (showTutorial) {
			tutorialImageView.setImageResource(R.drawable.tablet_article_page_tutorial);
			tutorialImageView.setVisibility(View.VISIBLE);
			AppTutorialHelper.configArticleTutorial(false);
		} else {
			tutorialImageView.setVisibility(View.GONE);
		}
	}

	public void dismissTutorial(View v) {
		v.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.topic_menu, menu);
		return true;
	}

	/**
	 * The bookmark and note items say whether the page shown has a bookmark and notes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.menu_search).setVisible(Constants.ENABLE_TABLET_SEARCH);
		menu.findItem(R.id.menu_add_bookmark).setVisible(Constants.ENABLE_TABLET_BOOKMARK);
		menu.findItem(R.id.menu_bookmark_manager).setVisible(Constants.ENABLE_TABLET_BOOKMARK);
		Page page = mFlipper == null ? null : mFlipper.getCurrentPage();
		if (page != null) {
			boolean bookmarked = UserBookmark.isBookmarked(db, page, isLandscape());
			menu.findItem(R.id.menu_add_bookmark).setTitle(bookmarked ? R.string.edit_bookmark_text : R.string.add_bookmark);
			boolean hasNote = UserNote.isPageHasNote(page, isLandscape());
			menu.findItem(R.id.menu_current_note).setTitle(hasNote ? R.string.show_notes : R.string.add_note);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		} else if (itemId == R.id.menu_search) {
			showSearchWindow();
		} else if (itemId == R.id.menu_add_bookmark) {
			addBookmarkAction();
		} else if (itemId == R.id.menu_current_note) {
			showNotePopup();
		} else if (itemId == R.id.menu_bookmark_manager) {
			openUserItemList(TabletBookmarkActivity.class);
		} else if (itemId == R.id.menu_note_manager) {
			openUserItemList(BPTabletNoteActivity.class);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Opens a bookmark or note manager for this topic; the page chosen there comes back as its
	 * result.
	 */
	private void openUserItemList(Class<? extends Activity> activityClass) {
		Intent intent = new Intent(this, activityClass);
		intent.putExtra(EXTRA_ISSUE, ourIssue.getIdentifier());
		startActivityForResult(intent, USER_ITEM_PAGE);
	}

	/**
	 * Adds a bookmark to the page shown, or edits it when there is one.
	 */
	public void addBookmarkAction() {
		String pageIdentifier = ourIssue.getLastViewedPageId();
		Page page = getPage(pageIdentifier);
		boolean exist = UserBookmark.isBookmarked(db, page, isLandscape());
		Intent intent = new Intent(this, exist ? BPPhoneEditBookmarkActivity.class : BPPhoneAddBookmarkActivity.class);
		intent.putExtra(EXTRA_PAGE_ID, pageIdentifier);
		startActivity(intent);
	}

	/**
	 * Shows the notes of the page shown in a pop-up under the action bar; the list switches to the
	 * add/edit view to add or edit a note, and back once it is saved or cancelled.
	 */
	public void showNotePopup() {
		final Page page = getPage(ourIssue.getLastViewedPageId());
		LayoutInflater inflater = LayoutInflater.from(this);
		FrameLayout container = new FrameLayout(this);
		mNoteListView = (BPTabletPopUpNoteListView) inflater.inflate(R.layout.tablet_pop_up_note_list_view, container, false);
		mAddNoteView = (PhoneAddNoteView) inflater.inflate(R.layout.phone_add_note_view, container, false);
		container.addView(mNoteListView);
		container.addView(mAddNoteView);
		mAddNoteView.setVisibility(View.GONE);
		mAddNoteView.setCurrentPage(page);

		OnNoteSwitchViewListener switchListener = new OnNoteSwitchViewListener() {
			@Override
			public void notifySwitchView(boolean saved, UserNote userNote, boolean isEdit) {
				if (saved) {
					showNoteList();
					mNoteListView.refreshListView(userNote, isEdit);
					refreshNoteItem(page);
				} else if (mAddNoteView.getVisibility() == View.VISIBLE) {
					// A cancel in the add/edit view.
					showNoteList();
				} else {
					// The list asks to add a note (userNote null) or to edit one.
					mNoteListView.setVisibility(View.GONE);
					mAddNoteView.setVisibility(View.VISIBLE);
					mAddNoteView.reInitializeView(userNote);
				}
			}
		};
		mNoteListView.setOnSwitchViewListener(switchListener);
		mAddNoteView.setOnSwitchViewListener(switchListener);

		int width = BestPractice.getBestPractice().convertDipToPixels(360);
		int height = BestPractice.getBestPractice().convertDipToPixels(480);
		mNotePopup = new PopupWindow(container, width, height, true);
		mNotePopup.setBackgroundDrawable(new ColorDrawable(0));
		mNotePopup.setOutsideTouchable(true);
		int top = getActionBar() == null ? 0 : getActionBar().getHeight();
		mNotePopup.showAtLocation(mFlipper, Gravity.TOP | Gravity.RIGHT, 0, top);
		mNoteListView.initializeView(page);
	}

	private void showNoteList() {
		mAddNoteView.setVisibility(View.GONE);
		mNoteListView.setVisibility(View.VISIBLE);
	}

	public void showSearchWindow() {
		if (mSearchDialog == null) {
			mSearchDialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar);
			mSearchDialog.setContentView(R.layout.tablet_search_in_topic_page);
			mSearchInTopicView = (SearchInTopicView) mSearchDialog.findViewById(R.id.search_in_topic_view);
			configureSearchView();
		}
		mSearchDialog.show();
	}

	public void dismissSearchWindow() {
		if (mSearchDialog != null) {
			mSearchDialog.dismiss();
		}
	}

	public void configureSearchView() {
		mSearchInTopicView.setOnResultListSelectedListener(new SearchInTopicView.OnResultListSelectedListener() {

			@Override
			public void onResultItemSelected(final Issue issue, final String pageIdentifier) {
				if (issue == null) {
					dismissSearchWindow();
				} else if (mSearchInTopicView.isTopicAvailable(issue)) {
					// A result in another topic opens that topic; one in this topic turns the page.
					if (!issue.getIdentifier().equals(ourIssue.getIdentifier())) {
						reinitializeIssue(issue.getIdentifier(), pageIdentifier);
					} else {
						mFlipper.setPageByIdentifier(pageIdentifier, true);
					}
					// The term is marked once the page has loaded.
					mFlipper.postDelayed(new Runnable() {
						@Override
						public void run() {
							highlightSearchTermOnCurrentPage(mSearchInTopicView.getQuery());
						}
					}, 1000);
					BestPractice.getBestPractice().getBestPracticeGATracker()
							.trackClickSearchResultEvent(mSearchInTopicView.getQuery(), issue, pageIdentifier);
					dismissSearchWindow();
				} else if (mSearchInTopicView.isTopicAvailableForDownload(issue)) {
					DialogManager.showSearchTopicNotDownloaded(TabletTopicActivity.this, new DialogManager.DialogCallback() {
						@Override
						public void run() {
							dismissSearchWindow();
							setActivityResult(issue.getTitle(), issue.getIdentifier(), false);
						}
					});
				} else {
					DialogManager.showSearchTopicNotInstalled(TabletTopicActivity.this, new DialogManager.DialogCallback() {
						@Override
						public void run() {
							dismissSearchWindow();
							setActivityResult(issue.getTitle(), issue.getIdentifier(),
									!BestPractice.getBestPractice().getIcsManager().isLoggedIn());
						}
					});
				}
			}
		});
		mSearchInTopicView.initializePurchasedMap();
	}

	@Override
	public void onBackPressed() {
		if (mNotePopup != null && mNotePopup.isShowing()) {
			mNotePopup.dismiss();
		} else if (!mFlipper.onBackPressed()) {
			finish();
		}
	}

	@Override
	public void reinitializeIssue(String issueIdentifier, String lastViewedPageIdentifier) {
		// Without a page identifier, the page the activity was started with.
		super.reinitializeIssue(issueIdentifier,
				lastViewedPageIdentifier == null ? getIntent().getStringExtra(EXTRA_PAGE_ID) : lastViewedPageIdentifier);
	}

	@Override
	public void doReinitializeIssue(String issueIdentifier, String lastViewedPageIdentifier) {
		super.doReinitializeIssue(issueIdentifier, lastViewedPageIdentifier);
		final String searchTerm = getIntent().getStringExtra(EXTRA_SEARCH_TERM);
		if (searchTerm != null) {
			mFlipper.postDelayed(new Runnable() {
				@Override
				public void run() {
					highlightSearchTermOnCurrentPage(searchTerm);
				}
			}, 1000);
		}
	}

	@Override
	public void finishAndStartIssueManagerStandalone() {
		finish();
		AppStudioCore.getInstance().getHistoryManager().clearHistory();
	}

	/**
	 * Returns the topic's title and identifier and the login flag to the content screen, which
	 * opens the store for them, and closes the reader.
	 */
	public void setActivityResult(String title, String id, boolean showLogin) {
		Intent i = new Intent();
		i.putExtra("EXTRA_KEY_SEARCH_TEXT", title);
		i.putExtra("EXTRA_KEY_SEARCH_RESULT_CLICKED_TOPIC_ID", id);
		i.putExtra("EXTRA_KEY_SHOW_LOGIN", showLogin);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	@Override
	public void handleLinkedIssueNotInstalled(final Issue issue) {
		if (BestPractice.getBestPractice().isIssueAvailableForDownload(issue)) {
			DialogManager.showSearchTopicNotDownloaded(TabletTopicActivity.this, new DialogManager.DialogCallback() {
				@Override
				public void run() {
					setActivityResult(issue.getTitle(), issue.getIdentifier(), false);
				}
			});
		} else {
			DialogManager.showSearchTopicNotInstalled(TabletTopicActivity.this, new DialogManager.DialogCallback() {
				@Override
				public void run() {
					setActivityResult(issue.getTitle(), issue.getIdentifier(),
							!BestPractice.getBestPractice().getIcsManager().isLoggedIn());
				}
			});
		}
	}
}
