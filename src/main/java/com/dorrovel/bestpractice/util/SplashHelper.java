/*
 * Keeps one splash page setup (URL, date, a show limit and the number of showings so far) in a
 * private SharedPreferences file, and opens the page in BPWebViewActivity while the limit allows.
 * Instances come only from load, which also sets the Context that save and clear need.
 * handleSplashConfig takes a new setup and resets the counter when the setup differs from the
 * stored one, and startSplashIfNeeded counts and opens each showing.
 */
package com.dorrovel.bestpractice.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.activity.BPWebViewActivity;
import com.bririlin.appstudio.util.Log;

public class SplashHelper {

    public static final String NEW_SPLASH_CONFIG = "NEW_SPLASH_CONFIG";
    private static final String KEY_URL = "KEY_URL";
    private static final String KEY_DATE = "KEY_DATE";
    private static final String KEY_SHOW_COUNT = "KEY_SHOW_COUNT";
    private static final String KEY_CURRENT_SHOW_COUNT = "KEY_CURRENT_SHOW_COUNT";
    private static final String TAG = SplashHelper.class.getSimpleName();
    private static final String PREFERENCES_ID = SplashHelper.class.getName() +
            ".SPLASH_PREFERENCES";
    private Context mContext;

    public String mUrl;
    public String mDate;
    public int mShowCount;
    public int mCurrentShowCount;

    private SplashHelper() {
        // Do nothing
    }

    /**
     * commit writes synchronously, so the values are stored when save returns.
     */
    public void save() {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_URL, mUrl);
        editor.putString(KEY_DATE, mDate);
        editor.putInt(KEY_SHOW_COUNT, mShowCount);
        editor.putInt(KEY_CURRENT_SHOW_COUNT, mCurrentShowCount);
        editor.commit();
    }

    public static SplashHelper load(Context context) {
        SplashHelper result = new SplashHelper();
        result.mContext = context;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_ID, Context.MODE_PRIVATE);
        result.mUrl = preferences.getString(KEY_URL, null);
        result.mDate = preferences.getString(KEY_DATE, null);
        // Missing keys read as a null URL and date and zero counts.
        result.mShowCount = preferences.getInt(KEY_SHOW_COUNT, 0);
        result.mCurrentShowCount = preferences.getInt(KEY_CURRENT_SHOW_COUNT, 0);

        return result;
    }

    public void clear() {
        mUrl = null;
        mDate = null;
        mShowCount = 0;
        mCurrentShowCount = 0;

        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Wipes every key in this preferences file, not only the four fields.
        editor.clear();
        editor.commit();
    }

    public void handleSplashConfig(String newUrl, String newDate, String newShowCount) {
        // A setup is identified by its URL and date joined together. A change in either, or a
        // stored setup with no key, resets the counter: URL "u" with date "1" and then "2" resets
        // it, while repeating both keeps the count.
        String currentUnique = getUniqueKey(mUrl, mDate);
        String newUnique = getUniqueKey(newUrl, newDate);

        mUrl = newUrl;
        mDate = newDate;
        mShowCount = 0;

        // A missing or unparseable count leaves mShowCount at 0, which startSplashIfNeeded treats
        // as no limit.
        if (newShowCount != null) {
            try {
                mShowCount = Integer.parseInt(newShowCount);
            } catch (NumberFormatException nfe) {
                Log.w(TAG, "Failed to parse showCount for splash screen", nfe);
            }
        }

        // The config is saved here; a counter reset below is saved too, before it is announced.
        save();

        if (currentUnique == null || !currentUnique.equals(newUnique)) {
            // New or modified - reset counter so it shows.. note current is the old one
            mCurrentShowCount = 0;
            save();
            BestPractice.getEventCentre().send(NEW_SPLASH_CONFIG);
        }
    }

    private String getUniqueKey(String url, String date) {
        String result = null;
        if (url != null && date != null) {
            result = url + date;
        }
        return result;
    }

    public void startSplashIfNeeded(Activity parentActivity) {
        if (parentActivity == null)  {
            return;
        }

        // With a limit of 3 the page opens while the counter is 0, 1 and 2 and stops once it
        // reaches 3; the counter is raised and saved before the activity starts.
        if (mUrl != null && (mShowCount == 0 || mShowCount > mCurrentShowCount)) {
            mCurrentShowCount++;
            save();

            Intent intent = new Intent(parentActivity, BPWebViewActivity.class);
            intent.putExtra("com.dorrovel.bestpractice.activity.BPWebViewActivity.url", mUrl);
            parentActivity.startActivity(intent);
            parentActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

}
