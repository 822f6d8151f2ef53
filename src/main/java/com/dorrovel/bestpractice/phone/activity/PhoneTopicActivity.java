/*
 * Shows a topic's pages on a phone inside the page-viewer framework. It adds a section panel that
 * slides in from the right, an in-topic search overlay, bookmark and note shortcuts, and a
 * tutorial image. onCreate binds the views and computes distance, the travel used by both slide
 * animations. A search result can jump within the loaded topic or reload another topic. For a
 * topic not installed, the activity finishes with a result intent that tells the caller which
 * topic to open and whether to show login. Back closes the section panel first, then search, then
 * lets the page flipper handle it before finishing.
 */
package com.dorrovel.bestpractice.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.tablet.view.DialogManager;
import com.dorrovel.bestpractice.util.AppTutorialHelper;
import com.dorrovel.bestpractice.util.GetSecondPageIdentifierTask;
import com.dorrovel.bestpractice.view.BPPageViewActionBar;
import com.dorrovel.bestpractice.view.SearchInTopicView;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.activities.PageViewActivity;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.UserBookmark;
import com.bririlin.appstudio.db.UserNote;
import com.bririlin.appstudio.view.Scrubber;
import com.bririlin.appstudio.view.ScrubberDelegate;

public class PhoneTopicActivity extends PageViewActivity {

	private BPPageViewActionBar mBPPageViewActionBar;
	private RelativeLayout sectionContainer;
	private RelativeLayout viewPagerContainer;
	private SearchInTopicView mSearchInTopicView;
	private ImageView mAddBookmarkImageView;
	private ImageView mAddNoteImageView;
	
	/**
	 * This is the horizontal slide travel in pixels: screen width minus 55 dp. For example, if 55
	 * dp converts to 110 px on a 720 px wide screen, distance is 610.
	 */
	private int distance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBPPageViewActionBar = (BPPageViewActionBar) findViewById(R.id.bp_page_view_action_bar);
		sectionContainer = (RelativeLayout) findViewById(R.id.section_container);
		viewPagerContainer = (RelativeLayout) findViewById(R.id.view_pager_container);
		mSearchInTopicView = (SearchInTopicView) findViewById(R.id.search_in_topic_view);
		mAddBookmarkImageView = (ImageView) findViewById(R.id.add_bookmark);
		mAddNoteImageView = (ImageView) findViewById(R.id.add_note);
		distance = getDisplay().getWidth()
				- BestPractice.getBestPractice().convertDipToPixels(55);
		
		// These steps must follow the lookups above, because each one dereferences the view fields
		// bound there.
		configurePageViewActionBar();
		configureSearchView();
		configTutorialImage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the system options menu from being shown.
		return false;
	}
	
	@Override
	public void setActionBarBackground() {
		// do nothing
	}

	public void configTutorialImage() {
		ImageView tutorialImageView = (ImageView) findViewById(R.id.tutorial_image);
		boolean showTutorial = AppTutorialHelper.showArticleTutorial();
		
		if (showTutorial) {
			tutorialImageView.setImageResource(R.drawable.phone_article_page_tutorial);
			tutorialImageView.setVisibility(View.VISIBLE);
		} else {
			tutorialImageView.setVisibility(View.GONE);
		}
		
		// Switches the article tutorial setting off once the image has been shown.
		if (showTutorial) {
			AppTutorialHelper.configArticleTutorial(false);
		}
	}
	
	@Override
	protected void configureScrubber(Scrubber scrubber) {
		// A null scrubber is skipped; otherwise its delegate is replaced with a plain
		// ScrubberDelegate.
		if (scrubber != null) {
			scrubber.setScrubberDelegate(new ScrubberDelegate());
		}
	}
	
	@SuppressWarnings("deprecation")
	public void configurePageViewActionBar() {
		mBPPageViewActionBar.setIssueTitleText(ourIssue.getTitle());
		mBPPageViewActionBar.setOnSectionButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while the panel is already open are ignored, so the slide-in does not
				// restart.
				if (!isSectionSlideViewShown()) {
					showSectionSlideView();
				}
			}
		});
		
		mBPPageViewActionBar.setOnHomeBackLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The home/back area closes the section panel if it is open; otherwise it leaves
				// the activity.
				if (isSectionSlideViewShown()) {
					hideSectionSlideView();
				} else {
					finish();
				}
			}
		});
	}
	
	public void configureSearchView() {		
		mSearchInTopicView.setOnResultListSelectedListener(new SearchInTopicView.OnResultListSelectedListener() {

			@Override
			public void onResultItemSelected(final Issue issue, final String pageIdentifier) {
				
				// A null issue only closes the search.
				if (issue != null) {
					
					if (mSearchInTopicView.isTopicAvailable(issue)) {
						// A result in another topic reloads the activity on that topic at the
						// chosen page. Within the current topic, it only flips to the page.
						if (!issue.getIdentifier().equals(ourIssue.getIdentifier())) {
							reinitializeIssue(issue.getIdentifier(), pageIdentifier);
						} else {
							mFlipper.setPageByIdentifier(pageIdentifier, true);
						}
						
						// Highlighting runs 1000 ms after the page change is requested and reads
						// the query as it stands at that moment.
						mFlipper.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								highlightSearchTermOnCurrentPage(mSearchInTopicView.getQuery());
							}
						}, 1000);
						
						trackSearchResultClickEvent(mSearchInTopicView.getQuery(), issue, pageIdentifier);
						
						dismissSearchWindow();
					} else if (mSearchInTopicView.isTopicAvailableForDownload(issue)) {
						DialogManager.showSearchTopicNotDownloaded(PhoneTopicActivity.this, new DialogManager.DialogCallback() {
							@Override
							public void run() {
								// dismissSearchWindow runs at once, and the result-and-finish
								// follows 400 ms later.
								mSearchInTopicView.postDelayed(new Runnable() {
									@Override
									public void run() {
										setActivityResult(issue.getTitle(), issue.getIdentifier(), false);
									}
								}, 400L);
								
								dismissSearchWindow();
							}
						});
					} else {
						DialogManager.showSearchTopicNotInstalled(PhoneTopicActivity.this, new DialogManager.DialogCallback() {
							@Override
							public void run() {
								mSearchInTopicView.postDelayed(new Runnable() {
									@Override
									public void run() {
										// Asks the caller to show login only when the user is not
										// logged in.
										setActivityResult(issue.getTitle(), 
												issue.getIdentifier(), 
												!BestPractice.getBestPractice().getIcsManager().isLoggedIn());
									}
								}, 400L);

								dismissSearchWindow();
							}
						});
					}
				} else {
					dismissSearchWindow();
				}
			}
		});
		
		mSearchInTopicView.initializePurchasedMap();
	}

	public void trackSearchResultClickEvent(final String searchTerm, final Issue issue, String pageIdentifier) {
		// Without a page identifier, GetSecondPageIdentifierTask looks the page up for the issue,
		// and the event is sent from onPostExecute with that result. Otherwise the event is sent
		// at once with the given page.
		if (pageIdentifier == null) {
			GetSecondPageIdentifierTask task = new GetSecondPageIdentifierTask() {
				@Override
				protected void onPostExecute(String secondPageIdentifier) {
					super.onPostExecute(secondPageIdentifier);
					BestPractice.getBestPractice().getBestPracticeGATracker().trackClickSearchResultEvent(searchTerm, issue, secondPageIdentifier);
				}
			};
			
			task.execute(issue);
		} else {
			BestPractice.getBestPractice().getBestPracticeGATracker().trackClickSearchResultEvent(searchTerm, issue, pageIdentifier);
		}
	}
	
	public void showSectionSlideView() {
		// The section panel moves from x = distance to 0 while the pager moves from 0 to
		// -distance, both over 400 ms. With distance 610, the pager ends 610 px to the left,
		// leaving a 55 dp strip of it at the left edge.
		TranslateAnimation sectionAnim = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, distance,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0);
		sectionAnim.setDuration(400);
		// fillAfter holds both views at their end offsets after the animation, because a translate
		// animation does not move the layout itself.
		sectionAnim.setFillAfter(true);		

		TranslateAnimation viewPagerAnim = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, -distance,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0);
		viewPagerAnim.setDuration(400);
		viewPagerAnim.setFillAfter(true);
		
		viewPagerContainer.setAnimation(viewPagerAnim);

		sectionContainer.startAnimation(sectionAnim);
		// Visibility is what isSectionSlideViewShown reads, so it changes together with the slide.
		sectionContainer.setVisibility(View.VISIBLE);
	}
	
	public void hideSectionSlideView() {
		// This reverses showSectionSlideView. The panel returns to x = distance and the pager goes
		// from -distance to 0. There is no fillAfter, so both end at their layout positions.
		TranslateAnimation sectionAnim = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, distance,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0);
		sectionAnim.setDuration(400);

		TranslateAnimation viewPagerAnim = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, -distance,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0);
		viewPagerAnim.setDuration(400);
		
		viewPagerContainer.setAnimation(viewPagerAnim);

		sectionContainer.setAnimation(sectionAnim);
		sectionAnim.startNow();
		viewPagerAnim.startNow();
		// Set to GONE right after starting, which is the state isSectionSlideViewShown reads.
		sectionContainer.setVisibility(View.GONE);
	}
	
	public boolean isSectionSlideViewShown() {
		return (sectionContainer.getVisibility() == View.VISIBLE);
	}
	
	public boolean isSearchViewShown() {
		return (mSearchInTopicView.getVisibility() == View.VISIBLE);
	}
	
	
	
	@Override
	public void onBackPressed() {
		// Each back press closes at most one layer, the section panel before search. Only then
		// does the flipper get the press, and finish runs if the flipper does not consume it.
		if (this.isSectionSlideViewShown()) {
			this.hideSectionSlideView();
			
			return;
		} else if (this.isSearchViewShown()) {
			this.dismissSearchWindow();
			
			return;
		}
		
		if (!this.mFlipper.onBackPressed()) {
			finish();
		}
	}	

    @Override
    public void handleScrubberItemClickListener(int position) {
        // Closes the panel before the inherited handling of the chosen scrubber item.
        hideSectionSlideView();
        super.handleScrubberItemClickListener(position);
    }
	
	/**
	 * Keeps the phone in portrait, following the sensor, whatever the page.
	 */
	@Override
	public void setProperOrientation(Page currentPage) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
	
	@Override
	public void createTagFavourites() {}
	
	/*** Below are methods for our UI direct action **/
	
	public void addBookmarkAction(View v) {
		// Acts on the last viewed page. Whether that page is already bookmarked in the current
		// orientation decides between edit and add.
		String pagerIdentifier = ourIssue.getLastViewedPageId();
		Page page = getPage(pagerIdentifier);		

		boolean exist = UserBookmark.isBookmarked(db, page, isLandscape());
		if (exist) {
			editBookmark(pagerIdentifier);
		} else {
			addBookmark(pagerIdentifier);
		}
	}
	
	public void openBookmarkPage(View v) {
		Class newActivityClass = BPPhoneUserBookmarkTagListActivity.class;
					
		Intent newActivityIntent = new Intent(this, newActivityClass);
		// The bookmark and note lists are started for a result under USER_ITEM_PAGE and keyed to
		// this issue's identifier.
		newActivityIntent.putExtra("page_view_activity_extra_issue", ourIssue.getIdentifier());
		startActivityForResult(newActivityIntent, USER_ITEM_PAGE);		
	}	
	
	public void addNoteAction(View v) {
		// Unlike the list screens, the note editor is started without expecting a result.
		Intent newActivityIntent = new Intent(this, BPPhonePageNotesActivity.class);
		newActivityIntent.putExtra("com.bririlin.appstudio.activities.PageViewActivity.PAGE_ID", ourIssue.getLastViewedPageId());
		startActivity(newActivityIntent);		
	}	
	
	public void openNotePage(View v) {
		Class newActivityClass = BPPhoneNoteTagListActivity.class;
						
		Intent newActivityIntent = new Intent(this, newActivityClass);
		newActivityIntent.putExtra("page_view_activity_extra_issue", ourIssue.getIdentifier());
		startActivityForResult(newActivityIntent, USER_ITEM_PAGE);		
	}	
	
	// Search actions
	public void openSearch(View v) {
		showSearchWindow();
	}
	
	public void showSearchWindow() {
		Animation slideInUpAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_in_up);
		mSearchInTopicView.startAnimation(slideInUpAnimation);
		mSearchInTopicView.setVisibility(View.VISIBLE);
		
		// The page container is hidden only after 500 ms, so it stays behind the overlay while the
		// overlay slides in.
		viewPagerContainer.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				viewPagerContainer.setVisibility(View.GONE);
			}
		}, 500);
	}
	
	public void dismissSearchWindow() {
		Animation slideOutUpAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_out_up);
		mSearchInTopicView.startAnimation(slideOutUpAnimation);
		mSearchInTopicView.setVisibility(View.GONE);
		
		// Shown at once, unlike the delayed hide in showSearchWindow.
		viewPagerContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void reinitializeIssue(String issueIdentifier, String lastViewedPageIdentifier) {
		// Without a page identifier, fall back to the page the activity was started with.
		Intent i = getIntent();
		
		super.reinitializeIssue(
				issueIdentifier, 
				lastViewedPageIdentifier == null ? i.getStringExtra("com.bririlin.appstudio.activities.PageViewActivity.PAGE_ID") : lastViewedPageIdentifier);
	}
	
	@Override
	public void doReinitializeIssue(String issueIdentifier,
			String lastViewedPageIdentifier) {
		super.doReinitializeIssue(issueIdentifier, lastViewedPageIdentifier);	
		
		// The scrubber is synced to the last viewed page 600 ms later.
		ensurePageSelectedOnScrubber();
		
		final String searchTerm = getIntent().getStringExtra("extra_key_search_term");
		
		
		// A search term passed in the starting intent is highlighted 1000 ms after each
		// reinitialisation, matching the delay used in the in-activity search path.
		if (searchTerm != null) {
			mFlipper.postDelayed(new Runnable() {
		
				@Override
				public void run() {
					highlightSearchTermOnCurrentPage(searchTerm);
				}
			}, 1000);
		}	
		
		// The title is set again because the loaded issue may have changed.
		mBPPageViewActionBar.setIssueTitleText(ourIssue.getTitle());
	}	
	
	@Override
	public void finishAndStartIssueManagerStandalone() {
		this.finish();		
		// Finishes this activity, then clears the shared history manager.
		AppStudioCore.getInstance().getHistoryManager().clearHistory();
	}	
	
	public void ensurePageSelectedOnScrubber() {
		// The last viewed page is read when the runnable runs, 600 ms later. Nothing is set if no
		// Page matches that identifier.
		mScrubber.postDelayed(new Runnable() {
			public void run() {			
				Page page = getPage(ourIssue.getLastViewedPageId());
				if (page != null) {
					mScrubber.setPage(page);
				}
			}
		}, 600);
	}
	

	@Override
	public void refreshBookmarkItem(Page page) {
		if (mAddBookmarkImageView != null) {
			boolean exist = UserBookmark.isBookmarked(db, page, isLandscape());	
			// The icon shows edit or add depending on whether the page is bookmarked in the
			// current orientation. This is skipped if the view was not found.
			int addImageRes = exist ?  R.drawable.ic_edit_bookmark :  R.drawable.ic_bookmark_add;	
			mAddBookmarkImageView.setImageResource(addImageRes);
		}
	}
	
	@Override
	public void refreshNoteItem(Page page) {
		if (mAddNoteImageView != null) {
			boolean exist = UserNote.isPageHasNote(page, isLandscape());	
			// Same toggle as for bookmarks, using whether the page has a note in the current
			// orientation.
			int addImageRes = exist ?  R.drawable.ic_edit_note :  R.drawable.ic_note_add;	
			mAddNoteImageView.setImageResource(addImageRes);
		}
	}
	
	public void addBookmark(String pageId){
		Intent newActivityIntent = new Intent(this, BPPhoneAddBookmarkActivity.class);
		newActivityIntent.putExtra("com.bririlin.appstudio.activities.PageViewActivity.PAGE_ID", pageId);
		startActivity(newActivityIntent);
	}
	
	public void editBookmark(String pageId){
		Intent newActivityIntent = new Intent(this, BPPhoneEditBookmarkActivity.class);
		newActivityIntent.putExtra("com.bririlin.appstudio.activities.PageViewActivity.PAGE_ID", pageId);
		startActivity(newActivityIntent);
	}

	public void setActivityResult(String title, String id, boolean showLogin) {
		Intent i = new Intent();
		// Packs the topic title, identifier and login flag into a RESULT_OK intent and finishes.
		// The caller reads them by these extra keys.
		i.putExtra("EXTRA_KEY_SEARCH_TEXT", title);
		i.putExtra("EXTRA_KEY_SEARCH_RESULT_CLICKED_TOPIC_ID", id);
		i.putExtra("EXTRA_KEY_SHOW_LOGIN", showLogin);
		setResult(Activity.RESULT_OK, i);
		finish();
	}
	
	public void dismissTutorial(View v) {
		// Hides the tapped view itself.
		v.setVisibility(View.GONE);
	}
	
	@Override
	public void handleLinkedIssueNotInstalled(final Issue issue) {
		// Makes the same dialog choice as the search path. Here the result is set straight from
		// the dialog callback, with no delay and no search dismissal.
		if (BestPractice.getBestPractice().isIssueAvailableForDownload(issue)) {
			DialogManager.showSearchTopicNotDownloaded(PhoneTopicActivity.this, new DialogManager.DialogCallback() {
				@Override
				public void run() {
					setActivityResult(issue.getTitle(), issue.getIdentifier(), false);
				}
			});
		} else {
			DialogManager.showSearchTopicNotInstalled(PhoneTopicActivity.this, new DialogManager.DialogCallback() {
				@Override
				public void run() {
					setActivityResult(issue.getTitle(), 
							issue.getIdentifier(), 
							!BestPractice.getBestPractice().getIcsManager().isLoggedIn());
				}
			});
		}
	}
}
