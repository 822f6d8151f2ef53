/*
 * Base activity that queues subscription ids, then sends each one as a SUBSCRIPTION_PURCHASE_EVENT
 * once the user's network situation or choice allows it. A single confirm dialog tracked in
 * mConfirmDialog gates the queue. It also tracks whether a login dialog is showing. The
 * ICS_LOGIN_STATE_CHANGED listener stays registered only while the activity is resumed and no
 * login dialog is up, and on a change that leaves the user unauthenticated it calls the
 * handleAuthenticationFailure hook. The login-dialog flag is kept in saved instance state, so
 * recreation does not re-register the login listener while that dialog is showing.
 */
package com.dorrovel.bestpractice.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.event.EventCentre;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.ics.IcsHelper;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.phone.activity.PhoneInstitutionalSubscriberActivity;
import com.dorrovel.bestpractice.tablet.view.DialogManager;
import com.dorrovel.bestpractice.util.BPConstants;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.event.Event;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationAwareFragmentActivity extends FragmentActivity {
	
	/**
	 * True between LOGIN_DIALOG_SHOWN and LOGIN_DIALOG_DISMISSED. While it is true,
	 * mLoginStateListener is kept unregistered.
	 */
	private boolean 			mIsLoginDialogShows 	= false; 
	
	/**
	 * The download dialog currently on screen, or null. Every show method does nothing while it is
	 * set, and only the button handlers reset it. The dialogs are non-cancelable, so a button
	 * press is the only way this goes back to null.
	 */
	private Dialog 				mConfirmDialog 			= null;
	/**
	 * Subscription ids waiting to be downloaded. mDownloadPermit adds to it and only startDownload
	 * empties it. Ids that arrive while a dialog is up therefore all go out together when the user
	 * proceeds.
	 */
	private List<String> 		mSubsIdList 			= new ArrayList<String>();

	
	/**
	 * Shown when connected by WiFi. Pressing OK downloads everything queued so far.
	 */
	public void showDownloadPermitDialog() {
		if ( null == mConfirmDialog ) {
	        final AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticationAwareFragmentActivity.this);
	        builder.setTitle(R.string.topics_download)
	            .setMessage(R.string.topics_download_info_message)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clear the confirm dialog.
						mConfirmDialog = null;
						dialog.dismiss();
						startDownload();
					}
				} )
	            .setCancelable(false);
	        
	        mConfirmDialog = builder.create();
	        mConfirmDialog.show();
		}
	}
	
	/**
	 * Swaps in an empty list before sending. An id queued while the events go out then lands in
	 * the fresh list instead of changing the list being iterated. Each queued id yields one event,
	 * carrying the id under SUBSCRIPTION_ID.
	 */
	public void startDownload() {
        List<String> subsIdList = mSubsIdList;
        mSubsIdList = new ArrayList<String>();
        for ( String id : subsIdList ) {
        	android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("SUBSCRIPTION_ID", id);
            BestPractice.getEventCentre().send("SUBSCRIPTION_PURCHASE_EVENT", bundle);
        }
	}
	
	/**
	 * Does nothing while a dialog is already up, so a second id that arrives meanwhile just waits
	 * in the queue. Example: two ids arrive off WiFi with WiFi-only off; the warning dialog shows
	 * once, and Continue sends both.
	 */
	public void handleDownloadDialogs() {
		if ( null == mConfirmDialog ) {
			BestPractice bestPractice = BestPractice.getBestPractice();
	        // Pop up the confirm dialogs.
			if ( bestPractice.isConnectedByWifi() ) {
	            // show DownloadPermitDialog
				showDownloadPermitDialog();
	        } else if ( bestPractice.isWifiOnly() ) {
	            // Download only when connected by wifi.
	            showDownloadDisabledDialog();
	        } else {
	            // Not WiFi only and not connected by WiFi, show ask if proceed with download.
	            showDownloadWarningDialog();
	        }
		}
	}
	
	/**
	 * OK only closes the dialog. Queued ids stay in mSubsIdList and go out with the next
	 * startDownload.
	 */
	public void showDownloadDisabledDialog() {
		if ( null == mConfirmDialog ) {
	        final AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticationAwareFragmentActivity.this);
	        builder.setTitle(R.string.topics_download)
	            .setMessage(R.string.topics_download_disabled_message)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clear the confirm dialog.
						mConfirmDialog = null;
						dialog.dismiss();
					}
				} )
	            .setCancelable(false);
	        
	        mConfirmDialog = builder.create();
	        mConfirmDialog.show();
		}
	}
	
	/**
	 * "WiFi only" stores the preference and leaves the ids queued. "Continue" downloads them now
	 * over the current connection.
	 */
	public void showDownloadWarningDialog() {
		if ( null == mConfirmDialog ) {
	        final AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticationAwareFragmentActivity.this);
	        builder.setTitle(R.string.topics_download)
	            .setMessage(R.string.topics_download_warning_message)
	            .setPositiveButton(R.string.wifi_only, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clear the confirm dialog.
						mConfirmDialog = null;
						dialog.dismiss();
						
						BestPractice bestPractice = BestPractice.getBestPractice();
						// Store preference of wifi only to true.
						bestPractice.updateNetworkPreference(true);
					}
				} )
				.setNegativeButton(R.string.continue_message,  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clear the confirm dialog.
						mConfirmDialog = null;
						dialog.dismiss();
						startDownload();
					}
				} )
	            .setCancelable(false);
	        
	        mConfirmDialog = builder.create();
	        mConfirmDialog.show();
		}
	}
	
	/**
	 * Routes each permit event by its subscription id. An ordinary topic id is queued and then
	 * downloaded directly or after a dialog. The all-topics id first shows
	 * institutional-subscriber details when the institution has a name and an end date, and is
	 * then downloaded at once.
	 */
	protected EventListener mDownloadPermit = new EventListener() {
        @Override
		public void handleEvent(Event event) {
        	String subId = event.getStringProperty("SUBSCRIPTION_ID");
        	// A null subId also takes this branch, because equals returns false for null.
        	if ( !BPConstants.ALL_TOPICS_SUBSCRIPTION_ID.equals(subId) ) {
        		boolean allTopicsSubscribed = false;
                List<com.dorrovel.bestpractice.db.Bundle> bundles = BestPractice.getBestPractice().getAllBundles();
                // Stops at the first bundle subscribed under all topics. An empty bundle list
                // leaves the flag false, which leads to the network dialogs.
                for ( Bundle currentBundle : bundles ) {
                    if ( currentBundle.isSubscribedUnderAllTopics() ) {
                    	allTopicsSubscribed = true;
                    	break;
                    }
                }
        		
        		// Download directly when All Topics is subscribed, otherwise ask first.
        		mSubsIdList.add(subId);
        		if ( allTopicsSubscribed ) {
        			startDownload();
        		} else {
                    handleDownloadDialogs();
        		}
        		return;
        	}
        	
        	// The institution name comes from the developer payload of the institutional purchase,
        	// with any ICS prefix stripped before display.
        	IcsManager icsManager = BestPractice.getBestPractice().getIcsManager();
        	MarketHistory history = icsManager.getInstitutionalMarketHistory();
        	String institutionName = history.developerPayload;
        	if ( IcsHelper.isIcsOrgName(institutionName) ) {
        		institutionName = IcsHelper.unPrefixIcsOrgName(institutionName);
        	}
        	// Display institutional subscriber screens to subscribers who also 
        	// subscribe to all topics subscription.
        	if ( null != institutionName && !"".equals(institutionName) 
        			&& null != history.subscriptionEndDate ) {
        		String expireDateStr = IcsHelper.formatExpireDate(history.subscriptionEndDate);
        		String subsDescription = AuthenticationAwareFragmentActivity.this.getString(R.string.institutional_dialog_text, institutionName, expireDateStr);
        		
        		// Phones open a separate activity that gets the formatted description as an extra.
        		// Other devices show it in a dialog over this activity.
        		if ( BestPractice.getBestPractice().isSmartPhone() ) {
        			Intent activityIntent = new Intent(AuthenticationAwareFragmentActivity.this, PhoneInstitutionalSubscriberActivity.class);
        			activityIntent.putExtra("SUBSCRIPTION_DESCRIPTION", subsDescription);
        			startActivity(activityIntent);
        		} else {
        			String title = AuthenticationAwareFragmentActivity.this.getString(R.string.institutional_subscriber);
        			DialogManager.showInstitutionalDialog(AuthenticationAwareFragmentActivity.this, title, subsDescription);
        		}
        	}
        	
        	// The all-topics id is downloaded without the network dialogs, whether or not the
        	// institutional notice was shown.
        	mSubsIdList.add(subId);
    		startDownload();
        }
	};
	
    @Override
    protected void onResume() {
        super.onResume();
        // Dialog-state listeners are attached only while the activity is resumed, so events sent
        // while it is paused do not change mIsLoginDialogShows.
        EventCentre ec = BestPractice.getEventCentre();
        ec.registerEventListener("LOGIN_DIALOG_SHOWN", mLoginDialogStateListener);
        ec.registerEventListener("LOGIN_DIALOG_DISMISSED", mLoginDialogStateListener);
        // onPause removed the login-state listener: it comes back unless a login dialog is up.
        if (mIsLoginDialogShows == false) {
            registerLoginListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventCentre ec = BestPractice.getEventCentre();
        ec.unregisterEventListener("LOGIN_DIALOG_SHOWN", mLoginDialogStateListener);
        ec.unregisterEventListener("LOGIN_DIALOG_DISMISSED", mLoginDialogStateListener);
        // Also removes the login-state listener, which onResume registers again.
        unregisterLoginListener();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved flag is restored before the check below, so a recreated activity with a login
        // dialog still up leaves the login listener off.
        if (savedInstanceState != null) {
            mIsLoginDialogShows = savedInstanceState.getBoolean("login_dialog_shows");
        }
        if (mIsLoginDialogShows == false) {
            registerLoginListener();
        }
    }

    private void registerLoginListener() {
        EventCentre ec = BestPractice.getEventCentre();
        ec.registerEventListener("ICS_LOGIN_STATE_CHANGED", mLoginStateListener);
    }

    private void unregisterLoginListener() {
        EventCentre ec = BestPractice.getEventCentre();
        ec.unregisterEventListener(mLoginStateListener);
    }

    /**
     * Reacts to every login-state change but acts only when the manager reports the user as not
     * authenticated. Successful logins pass through without effect.
     */
    private EventListener mLoginStateListener = new EventListener() {
        @Override
        public void handleEvent(Event event) {
            BestPractice bp = BestPractice.getBestPractice();
            IcsManager manager = bp.getIcsManager();
            if (!manager.isAuthenticated()) {
                handleAuthenticationFailure();
            }
        }
    };

    private EventListener mLoginDialogStateListener = new EventListener() {
        @Override
        public void handleEvent(Event event) {
            // The login-state listener is removed while the dialog is shown, so state changes
            // during login do not trigger handleAuthenticationFailure. It is restored on
            // dismissal.
            if (event.isType("LOGIN_DIALOG_SHOWN")) {
                mIsLoginDialogShows = true;
                unregisterLoginListener();
            }
            else if (event.isType("LOGIN_DIALOG_DISMISSED")) {
                mIsLoginDialogShows = false;
                registerLoginListener();
            }
        }
    };

    /**
     * Does nothing here. It is protected so that subclasses can supply the reaction to a failed
     * authentication.
     */
    protected void handleAuthenticationFailure() {
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate and onRestoreInstanceState read back.
        outState.putBoolean("login_dialog_shows", mIsLoginDialogShows);
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoginDialogShows = savedInstanceState.getBoolean("login_dialog_shows");
    }
	
}
