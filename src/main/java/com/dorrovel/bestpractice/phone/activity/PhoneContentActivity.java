/*
 * Phone version of the topic-browsing screen, built on TabletContentActivity and supplying that
 * class's hooks for layout, fragments, action bar, category restore and search. A topics fragment
 * lists issues filtered by the category chosen in a drawer, and the page title follows the choice.
 * mSelectedCategory is the shared state, exposed through getSelectedCategory as the
 * TopicFilterCategoryProvider. A full-screen search view slides over the content; a chosen result
 * opens the topic or shows a not-downloaded or not-installed dialog. Back closes search first and
 * otherwise finishes with an upward slide.
 */
package com.dorrovel.bestpractice.phone.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Category;
import com.dorrovel.bestpractice.db.IssueSynonyms;
import com.dorrovel.bestpractice.phone.fragment.PhoneCategoryListFragment;
import com.dorrovel.bestpractice.phone.fragment.PhoneTopicsFragment;
import com.dorrovel.bestpractice.tablet.activity.OnCategoryListItemSelectedListener;
import com.dorrovel.bestpractice.tablet.activity.TabletContentActivity;
import com.dorrovel.bestpractice.tablet.activity.TopicFilterCategoryProvider;
import com.dorrovel.bestpractice.tablet.view.DialogManager;
import com.dorrovel.bestpractice.view.MyTopicsOnlyCheckBox;
import com.dorrovel.bestpractice.view.SearchInTopicView;
import com.bririlin.appstudio.db.Issue;

public class PhoneContentActivity extends TabletContentActivity implements TopicFilterCategoryProvider, OnCategoryListItemSelectedListener {

    private TextView mPageTitleText;

    private Category mSelectedCategory;
    /**
     * False only until the first restoreCategory call, so that call leaves the selection alone and
     * every later call resets it to all topics.
     */
    private boolean reinitializeOnResume = false;
    private SearchInTopicView mSearchView;
    private View mContentView;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mCategoryListView;
    private MyTopicsOnlyCheckBox myTopicsOnlyCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTitleText = (TextView) findViewById(R.id.content_title);
        mSearchView = (SearchInTopicView) findViewById(R.id.search_in_topic_view);
        mContentView = findViewById(R.id.phone_content_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        mCategoryListView = (RelativeLayout) findViewById(R.id.category_list_view);
        myTopicsOnlyCheckBox = (MyTopicsOnlyCheckBox) findViewById(R.id.my_topic_check);
        configureSearchView();
        refreshPageTitle(getString(R.string.all_topics));
        // Locked closed stops users opening the drawer by swiping, but openDrawer in
        // openCategoryList still opens it from code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown on the phone layout.
        return false;
    }

    @Override
    public void invokeMyTopicOnly() {
        myTopicsOnlyCheckBox.setChecked(true);
    }

    @Override
    public void initializeView(Bundle savedInstanceState) {
        // Initialize fragments
        mTopicsFragment = (PhoneTopicsFragment) getSupportFragmentManager().findFragmentById(R.id.issue_list);
        mCategoryListFragment = (PhoneCategoryListFragment) getSupportFragmentManager().findFragmentById(R.id.category_list);
        // Starts with the full issue synonym list, which is the unfiltered all-topics state that
        // the initial page title shows.
        mTopicsFragment.initializeListView(IssueSynonyms.getAllIssueSynonymsList());
        mTopicsFragment.configureWidgets(getString(R.string.all), null, false);
    }

    @Override
    public int getContentViewId() {
        return R.layout.phone_content_page;
    }

    @Override
    public int getTutorialImage() {
        return R.drawable.phone_topic_page_tutorial;
    }

    /**
     * Hide the action bar
     */
    @Override
    public void customActionBar() {
        ActionBar actionBar = this.getActionBar();
        // The action bar is hidden on phone because the layout carries its own title text.
        actionBar.hide();
    }

    @Override
    public void restoreCategory() {
        // On a reset the category is cleared, the topics are refreshed, the title goes back to all
        // topics, and the first list row is selected. For example, a Cardiology selection becomes
        // all topics on the second call.
        if (reinitializeOnResume) {
            mSelectedCategory = null;
            mTopicsFragment.refreshTopics();
            refreshPageTitle(getString(R.string.all_topics));
            mCategoryListFragment.handleListItemClick(0);
        }
        reinitializeOnResume = true;
    }

    public void refreshPageTitle(String name) {
        mPageTitleText.setText(name);
    }

    @Override
    public Category getSelectedCategory() {
        return mSelectedCategory;
    }

    /**
     * Left empty because this screen keeps the action bar hidden at all times.
     */
    @Override
    public void showActionBar() {

    }

    @Override
    public void hideActionBar() {

    }

    @Override
    public void onBackPressed() {
        // Back only closes an open search window; leaving the screen needs a second press.
        if (isSearchViewVisible()) {
            dismissSearchWindow();
        } else {
            super.onBackPressed();
            overridePendingTransition(
                    R.anim.slide_in_up,
                    R.anim.slide_out_up);
            // Called after super.onBackPressed and the transition change, so the slide animation
            // applies to the closing screen.
            finish();
        }
    }

    /**
     * Opens the note tag list; the View parameter matches a layout onClick handler.
     */
    public void openNotePage(View view) {
        Intent intent = new Intent(this, BPPhoneNoteTagListActivity.class);
        startActivity(intent);
    }

    public void openBookmarkPage(View view) {
        Intent intent = new Intent(this, BPPhoneUserBookmarkTagListActivity.class);
        startActivity(intent);
    }

    public void openSearch(View view) {
        showSearchWindow();
    }

    public void configureSearchView() {

        mSearchView.setOnResultListSelectedListener(new SearchInTopicView.OnResultListSelectedListener() {
            @Override
            public void onResultItemSelected(final Issue issue, final String pageIdentifier) {
                // A null issue is ignored. Otherwise there are three cases: the topic is present
                // and opens directly; it can be downloaded; or it is not installed.
                if (issue != null) {
                    if (mSearchView.isTopicAvailable(issue)) {
                        mTopicsFragment.handleTopicClick(
                                issue,
                                pageIdentifier,
                                issue.getTitle(),
                                mSearchView.getQuery());

                        // The search window closes 500 ms after the topic is handed to the
                        // fragment, not at once.
                        mSearchView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissSearchWindow();
                            }
                        }, 500);
                    } else if (mSearchView.isTopicAvailableForDownload(issue)) {

                        DialogManager.showSearchTopicNotDownloaded(PhoneContentActivity.this, new DialogManager.DialogCallback() {
                            @Override
                            public void run() {
                                // Sets the result with the issue's title and identifier and a
                                // false flag. The not-installed case below passes true only when
                                // the user is not logged in.
                                setActivityResult(issue.getTitle(), issue.getIdentifier(), false);
                                mSearchView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissSearchWindow();
                                    }
                                }, 500);
                            }
                        });
                    } else {
                        DialogManager.showSearchTopicNotInstalled(PhoneContentActivity.this,
                                new DialogManager.DialogCallback() {
                                    @Override
                                    public void run() {
                                        setActivityResult(issue.getTitle(), issue.getIdentifier(),
                                                !BestPractice.getBestPractice().getIcsManager().isLoggedIn());
                                        mSearchView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissSearchWindow();
                                            }
                                        }, 500);
                                    }
                                });
                    }
                }
            }
        });
        // Called after the listener is attached; it sets up the view's purchased map, which the
        // availability checks in the listener belong to.
        mSearchView.initializePurchasedMap();
    }

    @Override
    public void showSearchWindow() {
        // The view is made visible straight after the slide-in starts, so the animation plays on a
        // showing view.
        mSearchView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_in_up));
        mSearchView.setVisibility(View.VISIBLE);
        if (mContentView != null) {
            // The content is hidden only after the slide-in has roughly finished, so it stays
            // visible behind the animation, and only if the search is still showing by then.
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isSearchViewVisible()) {
                        mContentView.setVisibility(View.GONE);
                    }
                }
            }, 400);
        }
    }

    public void dismissSearchWindow() {
        // Unlike showSearchWindow, the content is restored at once instead of after a delay, so
        // nothing behind the slide-out stays blank.
        mSearchView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_out_up));
        mSearchView.setVisibility(View.GONE);
        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isSearchViewVisible() {
        // Visibility is the only record of whether search is open; back handling and the delayed
        // hide both rely on it.
        return mSearchView.getVisibility() == View.VISIBLE;
    }

    public void openCategoryList(View view) {
        mDrawerLayout.openDrawer(
                mCategoryListView);
    }

    @Override
    public void notifyCategoryListItemSelected(Category category) {
        // The drawer closes first, then the category is stored before refreshTopics, so anything
        // read through getSelectedCategory during the refresh is already current. category must
        // not be null, because its name sets the title.
        mDrawerLayout.closeDrawers();
        mSelectedCategory = category;
        mTopicsFragment.refreshTopics();
        refreshPageTitle(category.name);
    }
}
