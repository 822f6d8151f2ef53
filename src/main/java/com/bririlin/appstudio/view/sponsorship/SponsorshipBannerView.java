/*
 * Shows an HTML banner ad that is packed as a zip in the app assets, inside this WebView. When the
 * banner is enabled, initializeAdBanner turns on JavaScript and sets the layout. If the unzipped
 * content is current it loads it at once; otherwise it hides the view and, after one second,
 * extracts the zip on a background task. After extraction the app version is saved to shared
 * preferences and the first subfolder holding index.html is loaded. Later starts compare the saved
 * version with the app version to decide whether to extract again. Link taps are caught and opened
 * in WebViewActivity, or answered with a toast when there is no connection.
 */
package com.bririlin.appstudio.view.sponsorship;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.activities.WebViewActivity;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.install.AppStudioAsyncTask;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.FileCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SponsorshipBannerView extends WebView {

    private static final String TAG = SponsorshipBannerView.class.getSimpleName();
    protected static final String BANNER_PREFERENCES = "BANNER_PREFERENCES";

    public SponsorshipBannerView(Context context) {
        super(context);
    }

    public SponsorshipBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SponsorshipBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing when the banner is disabled in Constants.
     */
    public void initializeAdBanner() {
        if (isBannerEnabled()) {
            initializeJavaScript();
            configureLayoutParams();

            // check if asset already unzipped
            final String location = getLocation();
            final File unzipped = new File(location);

            boolean requiresUpgrade = requiresUpgrade();

            // The unzipped folder is reused only if it exists and was extracted under the current
            // app version.
            if(unzipped.exists() && !requiresUpgrade){
                completeInitialize(location, unzipped);
            } else {
                // hide the banner, wait 1 sec, then unzip
                this.setVisibility(View.GONE);
                this.postDelayed(new Runnable() {
                    public void run() {
                        unzip(location, unzipped);
                    }
                }, 1000);

            }

            // In debug builds, page console messages are logged as level:line:message.
            if (Constants.ENABLE_WEBVIEW_DEBUG) {
                this.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        Log.d(TAG, consoleMessage.messageLevel().name()
                                +":"+consoleMessage.lineNumber()+":"+consoleMessage.message());
                        return true;
                    }
                });
            }
        }
    }

    public void initializeJavaScript() {
        this.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * The stored version is 0 when nothing has been extracted, so any positive app version forces
     * extraction. For example, stored 3 and app version 4 gives true.
     */
    protected boolean requiresUpgrade() {
        SharedPreferences prefs = getContext().getSharedPreferences(getBannerPreferencesName(), Context.MODE_PRIVATE);
        int unzippedVersion = prefs.getInt(getUnzippedVersionPreferenceKey(), 0);
        int appVersion = AppStudioCore.getInstance().getAppVersion();

        return unzippedVersion < appVersion;
    }

    /**
     * Saves the current app version so that requiresUpgrade returns false until the app version
     * goes up.
     */
    protected void setVersionPreference() {
        int appVersion = AppStudioCore.getInstance().getAppVersion();
        SharedPreferences prefs = getContext().getSharedPreferences(getBannerPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getUnzippedVersionPreferenceKey(), appVersion);
        editor.commit();
    }

    /**
     * Makes the view visible and loads the first entry, in listing order, that has index.html
     * directly inside it. The "__MACOSX" folder is skipped. If no entry matches, nothing is
     * loaded, but the view is still visible and the link handler is still installed.
     */
    private void completeInitialize(String unzipLocation, File unzipped) {
        this.setVisibility(View.VISIBLE);
        if (unzipped.isDirectory()) {
            // skip the mac artifact folder if it exists
            String[] slist = unzipped.list();

            if (slist != null) {
                for (String s : slist) {
                    if (s.equalsIgnoreCase("__MACOSX")) {
                        continue;
                    }

                    boolean check = new File(unzipLocation + s + File.separator, "index.html").exists();

                    if (check) {
                        String newUrl = "file://" + unzipLocation + s + "/index.html";
                        this.loadUrl(newUrl);
                        break;
                    }

                }
            }
        }

        // Returns true for every link, so the WebView never navigates by itself.
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(!AppStudioCore.getInstance().isConnected()){
                    showToastMessage();
                }else{
                    openAd(url);
                }
                return true;

            }
        });
    }

    /**
     * Ends with a separator because callers append entry names directly to this string.
     */
    public String getLocation() {
        return AppStudioCore.getInstance().getAppStudioFilesDirectory(null) + File.separator + "unzipped" + File.separator + "bottomAd"
                + File.separator;
    }

    public boolean isBannerEnabled() {
        return Constants.ENABLE_SPONSORSHIP_BANNER;
    }

    /**
     * Applies only when a banner height is set. The height is converted from dip to pixels, and
     * the view is aligned to the bottom of a RelativeLayout parent.
     */
    public void configureLayoutParams() {
        if (Constants.SPONSORSHIP_BANNER_HEIGHT != null) {
            // change view layout params automatically here
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    AppStudioCore.getInstance().convertDipToPixels(Constants.SPONSORSHIP_BANNER_HEIGHT));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.setLayoutParams(layoutParams);
        }
    }

    public String getBannerPreferencesName() {
        return BANNER_PREFERENCES;
    }

    public String getUnzippedVersionPreferenceKey() {
        return "BOTTOM_ADVERT_VERSION";
    }

    /**
     * Casting the context to Activity for the slide transition requires that the view was created
     * with an Activity context.
     */
    public void openAd(String url){
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL, url);
        getContext().startActivity(intent);
        ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Shows a toast saying the ad is unavailable
     */
    public void showToastMessage(){
        Toast.makeText(getContext(), R.string.sponsor_ad_unavialable, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs at the lowest thread priority. It deletes any old folder, then copies each zip entry to
     * location plus entry name through a 16 KB buffer. Directory entries are created through
     * dirChecker. Exceptions are logged and swallowed, so onPostExecute still runs after a failed
     * extraction.
     */
    public void unzip(final String unzipLocation, final File unzipped) {
        AppStudioAsyncTask task = new AppStudioAsyncTask(Process.THREAD_PRIORITY_LOWEST) {
            @Override
            protected Object doInBackground(Object[] params) {
                try {

                    // With no context, the extraction is skipped but the post-execute step still
                    // runs.
                    if (getContext() != null) {
                        if (unzipped.exists()) {
                            FileCacheManager.deleteRecursive(unzipped);
                        }

                        ZipInputStream zin = new ZipInputStream(getContext().getAssets().open(getAdAssets()));
                        ZipEntry ze;
                        int size;
                        byte[] buffer = new byte[16384];

                        while ((ze = zin.getNextEntry()) != null) {
                            if (ze.isDirectory()) {
                                dirChecker(unzipLocation, ze.getName());
                            } else {
                                FileOutputStream fout = new FileOutputStream(unzipLocation + ze.getName());
                                while ((size = zin.read(buffer)) != -1) {
                                    fout.write(buffer, 0, size);
                                }

                                zin.closeEntry();
                                fout.close();
                            }
                        }

                        zin.close();
                    }

                } catch (Exception e) {
                    Log.e("Decompress", "unzip", e);
                }
                return null;
            }


            @Override
            protected void onPostExecute(Object o) {
                // Posted to the view's queue, so the version is saved and the content is loaded on
                // the view's thread, in that order.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setVersionPreference();
                        completeInitialize(unzipLocation, unzipped);
                    }
                });
            }
        };

        task.execute();
    }

    /**
     * Creates the directory and any missing parents when it is not already a directory.
     */
    public void dirChecker(String location, String dir) {
        File f = new File(location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Together with getLocation and getUnzippedVersionPreferenceKey, this name can be overridden
     * to show a different packaged banner.
     */
    public String getAdAssets() {
        return "htmlad.zip";
    }
}
