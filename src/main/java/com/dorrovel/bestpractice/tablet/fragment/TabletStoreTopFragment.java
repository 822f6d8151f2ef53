/*
 * Tablet store top bar: it fills in the base fragment's layout and account actions with dialogs.
 * When logged out, the button opens an account dialog that offers login or account creation; when
 * logged in, it opens the profile dialog. The create-account paths first set the static
 * IcsManager.ATTEMPT_SUBSCRIPTION_ID. The account dialog sets it to null and the not-logged-in
 * dialog sets it to the requested subscription. The instance is retained across configuration
 * changes on Honeycomb and later.
 */
package com.dorrovel.bestpractice.tablet.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.tablet.view.DialogManager;
import com.dorrovel.bestpractice.view.BaseLoginView;
import com.dorrovel.bestpractice.view.CreateAccountView;
import com.dorrovel.bestpractice.view.ProfileView;

public class TabletStoreTopFragment extends StoreTopFragment {
	@Override
	public int getLayoutId() {
		return R.layout.tablet_store_top;
	}

	@Override
	public void startLogin() {
		openBMJAccountDialog();
	}

	@Override
	public void startLogout() {
		// Reached through performAction when logged in, so the logged-in button opens the profile
		// rather than logging out directly.
		openProfileDialog();
	}

	public void openBMJAccountDialog() {
		final Dialog dialog = DialogManager.openBMJAccountDialog(getActivity());
		Button loginButton = (Button) dialog.findViewById(R.id.login_button);
		Button createAccountButton = (Button) dialog.findViewById(R.id.create_account_button);

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button dismisses its dialog before opening the next, so only one dialog
				// stays on screen.
				dialog.dismiss();
				DialogManager.openTabletLoginDialog(getActivity());
			}
		});

		createAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cleared so that account creation started here carries no subscription left over
				// from an earlier attempt.
				IcsManager.ATTEMPT_SUBSCRIPTION_ID = null;
				openCreateAccountDialog();
			}
		});
	}

	/**
	 * Open a dialog which ask for user to create an account, log in or use their institutional access
	 * 
	 * @param subsId
	 *            the Subscription ID which you want to tried to obtain
	 */

	public void openNotLoggedInDialog(final String subsId) {
		final Dialog dialog = DialogManager.openNotLoggedInDialog(getActivity());
		Button loginButton = (Button) dialog.findViewById(R.id.login_button);
		Button createAccountButton = (Button) dialog.findViewById(R.id.create_account_button);
		Button institutionalAccessButton = (Button) dialog.findViewById(R.id.institutional_access);
		Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The click can arrive after the fragment has left its activity; getActivity() is
				// then null and nothing opens.
				if (getActivity() != null) {
					DialogManager.openTabletLoginDialog(getActivity());
				}
			}
		});

		createAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (getActivity() != null) {
					// Records the subscription the user was trying to obtain before account
					// creation starts.
					IcsManager.ATTEMPT_SUBSCRIPTION_ID = subsId;
					openCreateAccountDialog();
				}
			}
		});

		institutionalAccessButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openInstitutionalAccess();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void openCreateAccountDialog() {
		final Dialog dialog = DialogManager.openCreateAccountDialog(getActivity());
		CreateAccountView createAccountView = (CreateAccountView) dialog.findViewById(R.id.create_account_view);
		// The dialog closes when the view reports it has finished, whether or not it succeeded.
		createAccountView.setOnLoginViewFinishedCallback(new BaseLoginView.OnLoginViewFinishedCallback() {
			@Override
			public void viewFinished(BaseLoginView view, boolean success) {
				dialog.dismiss();
			}
		});
	}

	public void openProfileDialog() {
		final Dialog dialog = DialogManager.openProfileDialog(getActivity());
		ProfileView profileView = (ProfileView) dialog.findViewById(R.id.profile_view);
		// Filled in before the finish callback is attached.
		profileView.initializeView();

		profileView.setOnLoginViewFinishedCallback(new BaseLoginView.OnLoginViewFinishedCallback() {

			@Override
			public void viewFinished(BaseLoginView view, boolean success) {
				dialog.dismiss();
			}
		});
	}

	public void openInstitutionalAccess() {
		String url = getString(R.string.institutional_access_url);
		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
		// The page view is recorded only after the browser intent has been started.
		BestPractice.getBestPractice().getBestPracticeGATracker().trackNonArticlePage("Information menu - Institutional Access");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// call setRetainInstance for HoneyComb build above.
			setRetainInstance(true);
		}
	}
	
}
