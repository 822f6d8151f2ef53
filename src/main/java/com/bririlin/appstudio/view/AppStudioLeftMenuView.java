package com.bririlin.appstudio.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.theme.ThemeManager;
import com.bririlin.appstudio.util.OnCloseLeftMenuListener;
import com.bririlin.appstudio.util.subscription.SubscriptionAccountHelper;

/**
 * The drawer's menu: the bar of top-level pages (TocMenuView), the issue being read (a tap opens
 * it again), and the subscription account's state.
 */
public class AppStudioLeftMenuView extends LinearLayout {

	/** The bar's entries by page index code: 1 store, 2 bookmarks, 3 notes, 4 downloaded, 5 settings. */
	private static final int[] ITEM_IDS = { 0, R.id.menu_store, R.id.menu_bookmarks, R.id.menu_notes,
			R.id.menu_downloaded, R.id.menu_settings };

	private TocMenuView mTocMenu;
	private View mCurrentReadingSection;
	private TextView mCurrentReadingTitle;
	private TextView mAccountText;
	private OnCloseLeftMenuListener mCloseListener;

	public AppStudioLeftMenuView(Context context) {
		super(context);
	}

	public AppStudioLeftMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppStudioLeftMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTocMenu = (TocMenuView) findViewById(R.id.toc_menu);
		mCurrentReadingSection = findViewById(R.id.left_menu_current_reading);
		mCurrentReadingTitle = (TextView) findViewById(R.id.left_menu_current_reading_title);
		mAccountText = (TextView) findViewById(R.id.left_menu_account);
		// The account line is filled as soon as the views are found, before any refresh.
		initializeAccount();
	}

	public void setOnCloseLeftMenuListener(OnCloseLeftMenuListener listener) {
		mCloseListener = listener;
		// mTocMenu is only found in onFinishInflate, so this must not be called before inflation.
		mTocMenu.setOnCloseLeftMenuListener(listener);
	}

	/**
	 * Brings the menu up to date for the orientation the screen is shown in: the bar's width, the
	 * issue being read and the account.
	 */
	public void refreshMenuView(PageOrientation orientation) {
		// Only portrait resizes the bar; in other orientations it keeps its width.
		if (orientation == PageOrientation.PORTRAIT) {
			mTocMenu.configureWidth();
		}
		initializeCurrentReading();
		initializeAccount();
	}

	/**
	 * Marks the entry of the page shown (its page index code); the others are unmarked.
	 */
	public void highlightActiveItem(int pageIndexCode) {
		int color = ThemeManager.getPrimaryActionColor();
		// 0 is taken as no theme colour, and the resource colour is used instead.
		if (color == 0) {
			color = getResources().getColor(R.color.left_menu_selected);
		}
		// Starts at 1 because index 0 is a placeholder that lets codes map straight to positions;
		// a code outside 1 to 5 unmarks every entry.
		for (int i = 1; i < ITEM_IDS.length; i++) {
			View item = findViewById(ITEM_IDS[i]);
			// An entry missing from the inflated layout is skipped.
			if (item != null) {
				// 0 is a fully transparent background.
				item.setBackgroundColor(i == pageIndexCode ? color : 0);
			}
		}
	}

	/**
	 * Shows the subscriber's e-mail when logged in, else that nobody is logged in.
	 */
	public void initializeAccount() {
		// A layout without an account line skips this.
		if (mAccountText == null) {
			return;
		}
		if (SubscriptionAccountHelper.isLoggedIn(getContext())) {
			mAccountText.setText(getContext().getString(R.string.login_in_as,
					AppStudioCore.getInstance().getSubscriptionManager().getSubscriptionEmail()));
		} else {
			mAccountText.setText(R.string.not_login);
		}
	}

	/**
	 * Shows the issue last read, when it is still installed; a tap opens it again.
	 */
	private void initializeCurrentReading() {
		final Issue issue = AppStudioCore.getInstance().getApplicationConfigManager()
				.getAvailableLastViewedIssue(getContext());
		if (issue == null) {
			// Also hides an issue shown by an earlier refresh.
			dismissCurrentReadingSection();
			return;
		}
		mCurrentReadingSection.setVisibility(View.VISIBLE);
		mCurrentReadingTitle.setText(issue.getTitle());
		mCurrentReadingSection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawer is closed before the issue opens.
				if (mCloseListener != null) {
					mCloseListener.notifyCloseLeftMenu();
				}
				// The view's context must be an Activity; the cast fails otherwise.
				AppStudioCore.getInstance().startPageViewActivity((Activity) getContext(), issue.getIdentifier(),
						null);
			}
		});
	}

	/**
	 * Hides the issue being read (it was deleted or closed).
	 */
	public void dismissCurrentReadingSection() {
		mCurrentReadingSection.setVisibility(View.GONE);
		// The listener is cleared too, so the hidden section no longer holds the issue.
		mCurrentReadingSection.setOnClickListener(null);
	}
}
