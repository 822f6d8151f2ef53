/*
 * Base fragment for the store's top bar: subclasses supply the layout and the login and logout
 * actions, while this class shows the login state, the available-topic count and a button into the
 * content screen. onCreateView finds the widgets and onResume fills them through configureView.
 * The listeners registered in onStart and removed in onStop refresh the count after installs,
 * uninstalls and subscription changes. They refresh the whole view after a login change.
 */
package com.dorrovel.bestpractice.tablet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.BestPracticeDbHelper;
import com.dorrovel.bestpractice.event.EventCentre;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.ics.IcsProfile;
import com.bririlin.appstudio.event.Event;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

public abstract class StoreTopFragment extends Fragment {
	protected Button mLoginButton;
	protected Button mTopicButton;
	private TextView mAvailableTopics;
	protected IcsManager mIcsManager;
	/**
	 * Taps on the topic-count text since the last share; it goes back to 0 when it reaches ten.
	 */
	private int mCounter = 0;
	/**
	 * Cached total topic count; 0 means not loaded yet, so setAvailableTopicsText queries it again
	 * on every call while it is still 0.
	 */
	private int mAllTopicsCount = 0;

	public StoreTopFragment() {
		// Taken once at construction, so the fragment keeps using that manager for its whole life.
		mIcsManager = BestPractice.getBestPractice().getIcsManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here: the fragment manager attaches the returned view to the container.
		View view = inflater.inflate(getLayoutId(), container, false);

		mLoginButton = (Button) view.findViewById(R.id.login_out_button);

		mAvailableTopics = (TextView) view.findViewById(R.id.available_topics);

		mTopicButton = (Button) view.findViewById(R.id.topics_button);
		return view;
	}

	protected EventListener issueInstallCompleteListener = new EventListener() {
		@Override
		public void handleEvent(Event event) {
			setAvailableTopicsText();
		}
	};

	protected EventListener issueUnInstallCompleteListener = new EventListener() {
		@Override
		public void handleEvent(Event event) {
			setAvailableTopicsText();
		}
	};

	/**
	 * Used for both subscription purchase and expiry events, since either can change which topics
	 * are available.
	 */
	protected EventListener purchaseExpireListener = new EventListener() {
		@Override
		public void handleEvent(Event event) {
			setAvailableTopicsText();
		}
	};

	/**
	 * A login change alters the label, the button text and the count, so the whole view is
	 * refreshed and not only the count.
	 */
	protected EventListener loginListener = new EventListener() {

		@Override
		public void handleEvent(Event event) {
			configureView();
		}
	};

	/**
	 * Layout inflated in onCreateView; login_out_button, topics_button and login_text are used
	 * without null checks, so the layout needs them.
	 */
	public abstract int getLayoutId();

	@Override
	public void onStart() {
		super.onStart();
		// Listeners are active only between onStart and onStop, so events that arrive while
		// stopped are missed; configureView in onResume catches up on them.
		EventCentre eventCentre = BestPractice.getEventCentre();
		eventCentre.registerEventListener("ISSUE_INSTALL_COMPLETE", issueInstallCompleteListener);
		eventCentre.registerEventListener("ISSUE_UNINSTALL_COMPLETE", issueUnInstallCompleteListener);
		eventCentre.registerEventListener("ICS_LOGIN_STATE_CHANGED", loginListener);
		eventCentre.registerEventListener("SUBSCRIPTION_PURCHASE_EVENT", purchaseExpireListener);
		eventCentre.registerEventListener("SUBSCRIPTION_EXPIRY_EVENT", purchaseExpireListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		configureView();
	}

	@Override
	public void onStop() {
		super.onStop();

		EventCentre eventCentre = BestPractice.getEventCentre();
		eventCentre.unregisterEventListener("ISSUE_INSTALL_COMPLETE", issueInstallCompleteListener);
		eventCentre.unregisterEventListener("ISSUE_UNINSTALL_COMPLETE", issueUnInstallCompleteListener);
		eventCentre.unregisterEventListener("ICS_LOGIN_STATE_CHANGED", loginListener);
		eventCentre.unregisterEventListener("SUBSCRIPTION_PURCHASE_EVENT", purchaseExpireListener);
		eventCentre.unregisterEventListener("SUBSCRIPTION_EXPIRY_EVENT", purchaseExpireListener);
	}

	/**
	 * Needs the view to exist: setLoginText goes through getView(), and the buttons come from
	 * onCreateView. Each call sets fresh click listeners that replace the earlier ones.
	 */
	public void configureView() {
		setLoginText();
		setAvailableTopicsText();
		setViewButton();
		configureLoginButtons();
		// tapping ten times shares the push APID
		mAvailableTopics.setOnClickListener(mAvailableTextTapListener);
	}

	/**
	 * Example: with 12 topics in total, 12 available shows the all_available_topics text and 5
	 * available shows available_topics with 5; while the total is 0 the second form is always
	 * used.
	 */
	public void setAvailableTopicsText() {
		if (mAvailableTopics != null) {
			if (mAllTopicsCount == 0) {
				mAllTopicsCount = com.dorrovel.bestpractice.db.Bundle.getAllTopicsCount();
			}
			int count = BestPracticeDbHelper.getAvailableTopicCount();
			if (mAllTopicsCount != 0 && count == mAllTopicsCount) {
				mAvailableTopics.setText(String.format(getString(R.string.all_available_topics), count));
			} else {
				mAvailableTopics.setText(String.format(getString(R.string.available_topics), count));
			}
		}
	}

	public void setLoginText() {
		TextView loginText = (TextView) getView().findViewById(R.id.login_text);
		if (isLoggedIn()) {
			loginText.setText(String.format(getString(R.string.login_in_as), getUsername()));
		} else {
			loginText.setText(R.string.not_login);
		}
	}

	public void setViewButton() {
		mTopicButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startContentActivity();
			}
		});
	}

	public void configureLoginButtons() {
		if (isLoggedIn()) {
			mLoginButton.setText(R.string.profile);
		} else {
			mLoginButton.setText(R.string.login);
		}
		mLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performAction();
			}
		});
	}

	/**
	 * Chooses by the login state at click time rather than at setup, so a login change between the
	 * two is respected.
	 */
	public void performAction() {
		if (isLoggedIn()) {
			startLogout();
		} else {
			startLogin();
		}
	}

	/**
	 * Both do nothing here; subclasses override them to open their own login and profile flows.
	 */
	public void startLogout() {
	}

	public void startLogin() {
	}

	public boolean isLoggedIn() {
		return mIcsManager.isLoggedIn();
	}

	public String getUsername() {
		IcsProfile profile = mIcsManager.getProfile();
		return profile.mEmail;
	}

	/**
	 * Start main Best Practice activity
	 */
	public void startContentActivity() {
		Intent intent = new Intent(getActivity(), BestPractice.getBestPractice().getContentActivityClass());
		// The extra is the string "true", not a boolean, so the receiving activity has to read it
		// as a string extra.
		intent.putExtra("TabletContentActivity.mytopic.only", "true");
		getActivity().startActivity(intent);

		// Finishing the host activity means Back from the content screen does not return here.
		getActivity().finish();
	}

	private View.OnClickListener mAvailableTextTapListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Example: the tenth tap since the last share calls sentAPID and resets the count, so
			// the next share comes on the twentieth tap.
			mCounter = ++mCounter;
			if (mCounter == 10) {
				sentAPID();
				mCounter = 0;
			}
		}
	};

	/**
	 * Share the push APID as plain text
	 */
	public void sentAPID() {
		PushPreferences prefs = PushManager.shared().getPreferences();

		// Any app that handles a text/plain ACTION_SEND can receive the push ID; no chooser is
		// forced.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, prefs.getPushId());
		getActivity().startActivity(emailIntent);
	}
}
