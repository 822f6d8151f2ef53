/*
 * Static helpers that build and show the tablet app's dialogs: login and re-login, account
 * information, not logged in, create account, profile, and several simple alerts. The custom
 * dialogs share one sequence: create a titleless Dialog, inflate a layout, set its dialog_header
 * text, set it as content, show it only when the context is not a finishing Activity, then size
 * the window in pixels converted from dip. The login and create-account dialogs send
 * LOGIN_DIALOG_SHOWN on the EventCentre when opened and LOGIN_DIALOG_DISMISSED when dismissed, and
 * several openers record a page view with the analytics tracker. The openers return the Dialog
 * whether or not it was actually shown.
 */
package com.dorrovel.bestpractice.tablet.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.view.BaseLoginView;
import com.dorrovel.bestpractice.view.CreateAccountView;
import com.dorrovel.bestpractice.view.NonUnderlinedClickableSpan;

public class DialogManager {
    /**
     * Opens a login dialog and return a reference to it
     *
     * @param context Context to execute the action in.
     * @return The shown login dialog
     */
    public static Dialog openTabletLoginDialog(Context context) {
        // Shares the private builder with the re-login dialog; only the layout and the header text
        // differ.
        return openTabletLoginDialog(context, R.layout.tablet_login_page, R.string.login);
    }

    /**
     * Opens a re-login dialog and return a reference to it
     *
     * @param context Context to execute the action in.
     * @return The shown login dialog
     */
    public static Dialog openTabletReLoginDialog(Context context) {
        return openTabletLoginDialog(context, R.layout.tablet_relogin_page, R.string.failed_login);
    }

    /**
     * Both layouts passed here must contain a dialog_header TextView and a login_view
     * BaseLoginView, or the casts and calls below fail.
     */
    private static Dialog openTabletLoginDialog(final Context context, int layoutId, int titleStringId) {
        final Dialog dialog = new Dialog(context);
        // Android requires requestFeature before content is added, so this must stay ahead of
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutId, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_header);
        title.setText(context.getString(titleStringId));
        dialog.setContentView(view);

        // Dialog.findViewById finds the view only after setContentView.
        BaseLoginView loginView = (BaseLoginView) dialog.findViewById(R.id.login_view);
        // The dialog closes whether login succeeded or not, and that dismissal in turn sends
        // LOGIN_DIALOG_DISMISSED.
        loginView.setOnLoginViewFinishedCallback(new BaseLoginView.OnLoginViewFinishedCallback() {
            @Override
            public void viewFinished(BaseLoginView view, boolean loggedIn) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BestPractice.getEventCentre().send("LOGIN_DIALOG_DISMISSED");
            }
        });

        // Sent before the finishing check, so listeners hear of the dialog even when it is not
        // shown.
        BestPractice.getEventCentre().send("LOGIN_DIALOG_SHOWN");


        if (!isContextExpired(context)) {
            dialog.show();
        }


        // Fixed 560 by 510 dip window, converted to pixels for the current display.
        dialog.getWindow().setLayout(BestPractice.getInstance().convertDipToPixels(560),
                BestPractice.getInstance().convertDipToPixels(510));


        BestPractice.getBestPractice().getBestPracticeGATracker().trackNonArticlePage("BMJ Account Login");




        return dialog;
    }

    /**
     * Opens a BMJ dialog and return a reference to it
     *
     * @param context Context to execute the action in.
     * @return The shown dialog
     */
    public static Dialog openBMJAccountDialog(Context context) {
        // Same sequence as the login dialog but with no events; the width is 560 dip and the
        // height wraps the content.
        Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.tablet_bmj_account_page, null);
        setBMJAccountDialogTexts(context, view);
        dialog.setContentView(view);
        if (!isContextExpired(context)) {
            dialog.show();
        }
        dialog.getWindow().setLayout(BestPractice.getInstance().convertDipToPixels(560),
                WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Builds "start text, link text, suffix", separated by single spaces; italicises the app name
     * where it appears and makes the link text open the institutional-access page.
     */
    public static void setBMJAccountDialogTexts(final Context context, View view) {
        TextView learnMoreText = (TextView) view.findViewById(R.id.bmj_account_instruction);
        TextView title = (TextView) view.findViewById(R.id.dialog_header);

        title.setText(context.getString(R.string.login_to_bmj_account));

        Resources resources = context.getResources();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
        String dialogMessageStart = resources.getString(R.string.bmj_account_text) + " ";
        String dialogMessageSuffix = " " + resources.getString(R.string.bmj_account_text_suffix);
        String appName = "BMJ Best Practice";

        String linkSpannableText = resources.getString(R.string.learn_more_about_institutional_access);

        builder.append(dialogMessageStart);
        builder.append(linkSpannableText);
        builder.append(dialogMessageSuffix);

        // appNameIndexStart is -1 when the combined text lacks the name, and setSpan below throws
        // for a negative start, so the resource strings must contain it.
        int appNameIndexStart = builder.toString().indexOf(appName);
        // The second search starts just past the first match; indexOf gives -1 when there is none,
        // so the test skips the second span.
        int appNameIndexEnd = builder.toString().indexOf(appName, appNameIndexStart + appName.length());
        if(appNameIndexEnd > 0) {
            builder.setSpan(new StyleSpan(Typeface.ITALIC), appNameIndexEnd, appNameIndexEnd + appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        builder.setSpan(italicSpan, appNameIndexStart, appNameIndexStart + appName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        NonUnderlinedClickableSpan clickableSpan = new NonUnderlinedClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the institutional-access URL from resources in whatever app handles
                // ACTION_VIEW, then records the page view.
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.institutional_access_url)));
                context.startActivity(intent1);
                BestPractice.getBestPractice().getBestPracticeGATracker().trackNonArticlePage("Information menu - Institutional Access");
            }
        };

        // dialogMessageStart already includes its trailing space, so the span covers exactly the
        // link text: a start of length 20 and a link of length 35 give characters 20 to 55.
        int start = dialogMessageStart.length();
        int end = start + linkSpannableText.length();
        builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        learnMoreText.setText(builder);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens a not logged in dialog and return a reference to it
     *
     * @param context Context to execute the action in.
     * @return The shown dialog
     */
    public static Dialog openNotLoggedInDialog(Context context) {
        // Unlike the other custom dialogs, this one gets a width capped to the screen.
        Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.tablet_not_logged_in_page, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_header);
        title.setText(context.getString(R.string.not_login));
        dialog.setContentView(view);

        if (!isContextExpired(context)) {
            dialog.show();
        }
        int width = BestPractice.getInstance().convertDipToPixels(400);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Leaves at least 20 px of screen beside the dialog: 400 dip at density 2 is 800 px, so on
        // a 720 px-wide screen the width becomes 700.
        if (width > dm.widthPixels - 20) {
            width = dm.widthPixels - 20;
        }
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Opens a create account dialog and return a reference to it
     *
     * @param context Context to execute the action in.
     * @return The shown dialog
     */
    public static Dialog openCreateAccountDialog(Context context) {
        // The drop-down height is set before the view goes into the dialog; open and dismiss send
        // the same events as the login dialog.
        Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.tablet_create_account_view, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_header);
        title.setText(context.getString(R.string.create_account));
        CreateAccountView createAccountView = (CreateAccountView) view.findViewById(R.id.create_account_view);
        createAccountView.setDropDownListHeight(BestPractice.getBestPractice().convertDipToPixels(260));
        dialog.setContentView(view);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BestPractice.getEventCentre().send("LOGIN_DIALOG_DISMISSED");
            }
        });

        BestPractice.getEventCentre().send("LOGIN_DIALOG_SHOWN");

        if (!isContextExpired(context)) {
            dialog.show();
        }


        dialog.getWindow().setLayout(BestPractice.getInstance().convertDipToPixels(560),
                BestPractice.getInstance().convertDipToPixels(510));


        BestPractice.getBestPractice().getBestPracticeGATracker().trackNonArticlePage("Create Account");

        return dialog;
    }

    /**
     * Same fixed 560 by 510 dip size as the login dialog, but it sends no EventCentre events.
     */
    public static Dialog openProfileDialog(final Context context) {
        Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.tablet_profile_page, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_header);
        title.setText(context.getString(R.string.profile));
        dialog.setContentView(view);

        if (!isContextExpired(context)) {
            dialog.show();
        }

        dialog.getWindow().setLayout(BestPractice.getInstance().convertDipToPixels(560),
                BestPractice.getInstance().convertDipToPixels(510));


        BestPractice.getBestPractice().getBestPracticeGATracker().trackNonArticlePage("Profile");

        return dialog;
    }

    public static void showOfflineDialog(Context context) {
        // The cast means callers must pass an Activity; any other Context throws
        // ClassCastException.
        if(!((Activity)context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.no_network).setMessage(R.string.no_network_details).setPositiveButton(R.string.ok, null);
            Dialog alertDialog = builder.create();
            if (!isContextExpired(context)) {
                alertDialog.show();
            }
        }
    }

    public static void showLogoutDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null click listener is enough, because AlertDialog buttons dismiss the dialog
        // themselves.
        builder.setTitle(R.string.logout).setMessage(R.string.logout_dialog_message).setPositiveButton(R.string.ok, null);
        Dialog alertDialog = builder.create();
        if (!isContextExpired(context)) {
            alertDialog.show();
        }
    }

    public static void showRequestPasswordResultDialog(Context context, String info) {
        // Like showOfflineDialog, this requires an Activity context.
        if(!((Activity)context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.forgot_password_title).setMessage(info).setPositiveButton(R.string.ok, null);
            Dialog alertDialog = builder.create();
            if (!isContextExpired(context)) {
                alertDialog.show();
            }
        }
    }

    public static boolean isContextExpired(Context context) {
        // Only an Activity can count as expired; any other Context gives false, so dialogs are
        // still shown for it.
        return (context instanceof Activity) && ((Activity) context).isFinishing();
    }

    public static void showSubsExpireDialog(Context context, String topicName) {
        if (!DialogManager.isContextExpired(context)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            // topicName fills the format placeholder in the subscription-expired body text.
            String msg = String.format(context.getString(R.string.subscription_expired_body), topicName);
            alertDialog.setTitle(R.string.subscription_expired_title).setMessage(msg)
                    .setPositiveButton(R.string.dismiss, null);

            Dialog dialog = alertDialog.create();
            dialog.show();
        }
    }

    /**
     * Action run when the user confirms a topic dialog.
     */
    public interface DialogCallback {
        public void run();
    }

    public static void showSearchTopicNotInstalled(Context context, DialogCallback callback) {
        // The ROW variant asks the user to subscribe; the other variant asks them to log in.
        if (BestPractice.getBestPractice().isROWApp()) {
            showTopicNotInstalledDialog(context, callback, R.string.topic_not_available_title, R.string.topic_not_available_subscribe, R.string.subscribe);
        } else {
            showTopicNotInstalledDialog(context, callback, R.string.topic_not_available_title, R.string.topic_not_available_login, R.string.log_in);
        }
    }

    /**
     * Shows the dialog with no finishing-context check. The positive button dismisses it and then
     * runs the callback, so callback must be non-null; Cancel and the back key just close it.
     */
    public static void showTopicNotInstalledDialog(Context context, final DialogManager.DialogCallback callback, int titleStringId, int messageStringId, int buttonStringId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(titleStringId)
                .setMessage(messageStringId)
                .setPositiveButton(buttonStringId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.run();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true);

        builder.create().show();
    }

    public static void showSearchTopicNotDownloaded(Context context, DialogCallback dialogCallback) {
        // Reuses the not-installed dialog with download wording.
        showTopicNotInstalledDialog(context, dialogCallback, R.string.topic_not_downloaded_title, R.string.topic_not_downloaded, R.string.download);
    }

    /**
     * Takes plain strings rather than resource ids and has no buttons, so it is closed by touching
     * outside it.
     */
    public static void showInstitutionalDialog(Context context, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
