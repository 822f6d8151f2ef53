/*
 * Keeps the tablet store header's behaviour but overrides its account hooks, so that profile,
 * account prompt and create-account each start a phone activity. The not-logged-in choice is still
 * a dialog from DialogManager, and this class wires up its buttons. Every button dismisses the
 * dialog before acting.
 */
package com.dorrovel.bestpractice.phone.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.phone.activity.PhoneBMJAccountActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneCreateAccountActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneLoginActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneProfileActivity;
import com.dorrovel.bestpractice.tablet.fragment.TabletStoreTopFragment;
import com.dorrovel.bestpractice.tablet.view.DialogManager;

/**
 * Phone store header: the same header as the tablet's, but the account screens are activities
 * instead of dialogs.
 */
public class PhoneStoreTopFragment extends TabletStoreTopFragment {

	@Override
	public int getLayoutId() {
		return R.layout.phone_store_top;
	}

	@Override
	public void startLogout() {
		// Starts the profile screen rather than logging out here.
		startActivity(new Intent(getActivity(), PhoneProfileActivity.class));
	}

	/**
	 * The phone's account prompt (login, create account or skip) is a screen of its own.
	 */
	@Override
	public void openBMJAccountDialog() {
		startActivity(new Intent(getActivity(), PhoneBMJAccountActivity.class));
	}

	@Override
	public void openCreateAccountDialog() {
		startActivity(new Intent(getActivity(), PhoneCreateAccountActivity.class));
	}

	/**
	 * The not-logged-in choice stays a dialog; its login and create-account buttons open the phone
	 * account screens.
	 */
	@Override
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
				// The dialog can outlive the fragment's attachment; with no host activity there is
				// nothing to start from, so the tap only dismisses.
				if (getActivity() != null) {
					startActivity(new Intent(getActivity(), PhoneLoginActivity.class));
				}
			}
		});

		createAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (getActivity() != null) {
					// The subscription id is stored in a static field of IcsManager before the
					// create-account screen starts, so it outlives this dialog and fragment.
					IcsManager.ATTEMPT_SUBSCRIPTION_ID = subsId;
					// Calls the override above, so this starts PhoneCreateAccountActivity rather
					// than a dialog.
					openCreateAccountDialog();
				}
			}
		});

		institutionalAccessButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// openInstitutionalAccess is inherited from the tablet fragment.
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
}
