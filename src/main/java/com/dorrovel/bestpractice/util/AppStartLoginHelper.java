/*
 * On first launch, sends the user to account setup. Phones get a full-screen account activity, and
 * tablets get a dialog that offers login or account creation. On tablets, either choice closes
 * that dialog and opens a second one. The second dialog's view reports back through a callback. A
 * success reported while that dialog is still showing starts the store activity through
 * openStorePage, and the dialog is then dismissed whatever the result.
 */
package com.dorrovel.bestpractice.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.phone.activity.PhoneBMJAccountActivity;
import com.dorrovel.bestpractice.tablet.view.DialogManager;
import com.dorrovel.bestpractice.view.BaseLoginView;
import com.dorrovel.bestpractice.view.CreateAccountView;
import com.dorrovel.bestpractice.view.LoginView;

public class AppStartLoginHelper {
    /**
    * Called only when the user launches App in the 1st time
    * @param context
    */
    public void showLoginInFirstLaunch(Activity context) {
        // The device type alone picks the path: an activity on phones, a dialog on tablets.
        if (BestPractice.getInstance().isSmartPhone()) {
            Intent intent = new Intent(context, PhoneBMJAccountActivity.class);
            context.startActivity(intent);
        } else {
            openBMJAccountDialog(context);
        }
    }

    /**
     * Open tablet bmj account dialog
     * @param context
     */
    public void openBMJAccountDialog(Activity context) {
        // The dialog's layout must contain both login_button and create_account_button, because
        // their listeners are attached right away without a null check.
        final Dialog launchDialog = DialogManager.openBMJAccountDialog(context);

        Button loginButton = (Button) launchDialog.findViewById(R.id.login_button);
        Button createAccButton = (Button) launchDialog.findViewById(R.id.create_account_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser is closed before the login dialog opens, so only one dialog is on
                // screen at a time.
                launchDialog.dismiss();

                final Dialog dialog = DialogManager.openTabletLoginDialog(context);

                final LoginView loginView = (LoginView) dialog.findViewById(R.id.login_view);
                loginView.setOnLoginViewFinishedCallback(new BaseLoginView.OnLoginViewFinishedCallback() {
                    @Override public void viewFinished(BaseLoginView view, boolean success) {
                        // The dialog is dismissed whether login succeeded or failed; only success
                        // continues to the store, and only once: a login reports twice (the
                        // authorisation after it authenticates again).
                        if(success && dialog.isShowing()) {
                            //open store page
                            openStorePage(context);
                        }
                        // This dismiss has to stay after the isShowing check. Moved above it, the
                        // check would fail and even a successful login would never reach the
                        // store.
                        dialog.dismiss();
                    }
                });
            }
        });

        createAccButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDialog.dismiss();
                // Clears the shared static IcsManager.ATTEMPT_SUBSCRIPTION_ID before account
                // creation. The login path leaves it as it is.
                IcsManager.ATTEMPT_SUBSCRIPTION_ID = null;
                final Dialog dialog = DialogManager.openCreateAccountDialog(context);
                final CreateAccountView createAccountView = (CreateAccountView) dialog.findViewById(R.id.create_account_view);

                createAccountView.setOnLoginViewFinishedCallback(new BaseLoginView.OnLoginViewFinishedCallback() {
                    @Override public void viewFinished(BaseLoginView view, boolean success) {
                        // Same guard as the login path: the store opens only on success while the
                        // dialog is still showing, and the dismiss that follows stops any later
                        // report from opening it again.
                        if (dialog.isShowing() && success) {
                            //open store page
                            openStorePage(context);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Open Store page
     * @param context
     */
    public void openStorePage(Activity context) {
        // The store activity class comes from BestPractice, not from this helper.
        Intent intent = new Intent(context, BestPractice.getBestPractice().getStoreActivity());
        context.startActivity(intent);
    }

}
