/*
 * Shows a subscription box that either offers a log-in or shows the logged-in account with a
 * log-out button, deciding by the login flag in the subscriptionAccount shared preferences. After
 * inflation the child views are looked up, and initializeView picks the state and wires the button
 * to handleLoginButton. Log-out goes through a confirm dialog that removes the account and the
 * third-party entitled issues; log-in opens a dialog whose entries go to the subscription
 * implementation from AppStudioCore. Both dialog helpers are static and can be used without this
 * view.
 */
package com.bririlin.appstudio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.activities.WebViewActivity;
import com.bririlin.appstudio.constants.PurchaseMethods;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.PublicationHelper;
import com.bririlin.appstudio.util.subscription.SubscriptionInterface;
import com.bririlin.appstudio.util.subscription.SubscriptionManager;

public class SubscriptionLoginView extends FrameLayout {
	/**
	 * Run after the user confirms log-out, once the account has been removed and before the
	 * entitled issues are removed.
	 */
	public interface LogoutConfirmedCallback {
		public void run ();
	}

	private TextView mSubsText;
	private Button mLoginButton;
	private TextView mSubsSubText;

	public SubscriptionLoginView(Context context) {
		super(context);
	}

	public SubscriptionLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubscriptionLoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These lookups must happen before initializeView, which writes to the text views and the
		// button.
		mSubsText = (TextView) findViewById(R.id.subscription_text);
		mLoginButton = (Button) findViewById(R.id.login_out);
		mSubsSubText = (TextView) findViewById(R.id.subscription_sub_text);

		// Determine if we are logged in.
		initializeView();
	}

	public void initializeView() {
		boolean isLoggedIn = isLoggedIn();
		if (isLoggedIn) {
			setLogoutView();
		} else {
			setLoginView();
		}

		// The listener is set again on each call and replaces any earlier one, so calling this
		// method again just refreshes the texts.
		mLoginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleLoginButton();
			}
		});
	}
	
	public void setLoginView()
	{
		mSubsText.setText(R.string.already_a_print_subscriber);
		mLoginButton.setText(R.string.log_in);
		// The sub text may be absent from the inflated layout, so it is only touched when found.
		if (mSubsSubText != null) {
			mSubsSubText.setVisibility(View.VISIBLE);
		}
	}
	
	public void setLogoutView()
	{
		mLoginButton.setText(R.string.log_out);
		// Shows the stored email, which is null if none was saved.
		mSubsText.setText(getUserAccount());
		if (mSubsSubText != null) {
			mSubsSubText.setVisibility(View.INVISIBLE);
		}
	}

	public void handleLoginButton() {
		boolean isLoggedIn = isLoggedIn();
		if (isLoggedIn) {
			showLogoutConfirmDialog(getContext(), new LogoutConfirmedCallback() {
				@Override
				public void run() {
					// Only on confirmation is the view switched back to the log-in state;
					// cancelling leaves it unchanged.
					setLoginView();
				}
			});
		} else {
			// After a log-in this view is not switched here; the dialog only hands the entries to
			// the subscription implementation.
			showLoginDialog(getContext());
		}
	}

	public boolean isLoggedIn() {
		// isLoggedIn and getUserAccount read the same private preference file; a missing login
		// flag means logged out and a missing email gives null.
		SharedPreferences sharedPref = this.getContext().getSharedPreferences("subscriptionAccount", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("login", false);
	}

	public String getUserAccount() {
		SharedPreferences sharedPref = this.getContext().getSharedPreferences("subscriptionAccount", Context.MODE_PRIVATE);
		return sharedPref.getString("email", null);
	}

	public static void showLogoutConfirmDialog(final Context context, final LogoutConfirmedCallback callback) {
		// The context must be an Activity or the cast throws; nothing is shown, and nothing is
		// logged out, while that activity is finishing.
		if(!((Activity)context).isFinishing()){
			new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.log_out_confirm_message)
				.setPositiveButton(R.string.continue_message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The account is removed first, then the callback updates the caller's
						// view, then the issues entitled through the third-party purchase method
						// are removed.
						SubscriptionManager subscriptionManager = AppStudioCore.getInstance().getSubscriptionManager();
						subscriptionManager.removeSubscriptionAccount();
						if (callback != null) {
							callback.run();
						}
						PublicationHelper.removeEntitledIssues(PurchaseMethods.THIRD_PARTY);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
		}
	}
	
	public static void showLoginDialog(final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View view = inflater.inflate(R.layout.tablet_subscription_login_page, null);
		final EditText emailText = (EditText) view.findViewById(R.id.email_address);
		final EditText passwordText = (EditText) view.findViewById(R.id.password);
		passwordText.setTransformationMethod(new PasswordTransformationMethod());

		final TextView forgotPasswordText = (TextView) view.findViewById(R.id.forgot_password);
		final TextView registerText = (TextView) view.findViewById(R.id.register);
		// Each optional link is shown or hidden by a constant flag; hidden links still get their
		// listeners and text below.
		registerText.setVisibility(Constants.ENABLE_SUBSCRIPTION_REGISTER ? View.VISIBLE : View.GONE);
		forgotPasswordText.setVisibility(Constants.ENABLE_SUBSCRIPTION_FORGOT_PASSWORD ? View.VISIBLE : View.GONE);
		final TextView subscriptionDetails = (TextView) view.findViewById(R.id.subscription_detail);
		subscriptionDetails.setVisibility(Constants.ENABLE_SUBSCRIPTION_DETAIL ? View.VISIBLE : View.GONE);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.subscription_login);
		builder.setView(view);
		builder.setPositiveButton(R.string.log_in,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// The keyboard is hidden before handing off; the dialog itself closes on its
					// own after this button's handler.
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
					
					SubscriptionInterface subscriptionManager = AppStudioCore.getInstance().getSubscriptionImplementation(context);
					// Email and password are passed as typed, with no trimming or check for empty
					// fields here.
					subscriptionManager.handleSignInAction(emailText.getText().toString(), passwordText.getText().toString());
				}
			});
		builder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Cancelling rather than dismissing fires the cancel listener below, so this
					// button and a back press both send the cancelled event.
					dialogInterface.cancel();
				}
			});
		
		forgotPasswordText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SubscriptionInterface subscriptionManager = AppStudioCore.getInstance().getSubscriptionImplementation(context);
				subscriptionManager.handleForgotPasswordAction();		
			}
		});

		registerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SubscriptionInterface subscriptionManager = AppStudioCore.getInstance().getSubscriptionImplementation(context);
				subscriptionManager.handleRegisterAction();
			}
		});

		subscriptionDetails.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, WebViewActivity.class);
				i.putExtra(WebViewActivity.URL, context.getString(R.string.subscription_detail_url));
				context.startActivity(i);
			}
		});
		// Each link label is wrapped in u tags so Html.fromHtml renders it underlined.
		registerText.setText(Html.fromHtml("<u>"+context.getString(R.string.subscription_register)+"</u>"));
		forgotPasswordText.setText(Html.fromHtml("<u>"+context.getString(R.string.forgot_password)+"</u>"));
		subscriptionDetails.setText(Html.fromHtml("<u>"+context.getString(R.string.subscription_details)+"</u>"));
		
		AlertDialog alert = builder.create();
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AppStudioCore.getEventCentre().send("EVENT_LOGIN_DIALOG_CANCELLED");
			}
		});
		alert.show();
	}

	
}
