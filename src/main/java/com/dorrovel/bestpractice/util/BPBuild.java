/*
 * Loads build and git details from the bp_git.properties asset when constructed, and writes eight
 * fixed keys to the app Log on request. If the asset is missing or unreadable, the exception is
 * swallowed and the properties stay empty. Each logged value is then null, and construction still
 * succeeds.
 */
package com.dorrovel.bestpractice.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.bririlin.appstudio.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class BPBuild {
    private static final String TAG = BPBuild.class.getSimpleName();

    /**
     * Filled only in the constructor; it is empty when loading failed.
     */
    private Properties mGitProperties;

    private static final String KEY_BP_BRANCH_NAME = "bp.branch";
    private static final String KEY_BP_BUILD_USER = "bp.build.user.name";
    private static final String KEY_BP_BUILD_TIME = "bp.build.time";
    private static final String KEY_BP_COMMIT_ID = "bp.commit.id";
    private static final String KEY_BP_COMMIT_TIME = "bp.commit.time";
    private static final String KEY_BP_COMMIT_MSG_SHORT = "bp.commit.message.short";
    private static final String KEY_BP_COMMIT_USER = "bp.commit.user.name";
    private static final String KEY_BP_COMMIT_DESCRIBE = "bp.commit.id.describe";

    public BPBuild(Context context) {
        // Create a new Properties object
        mGitProperties = new Properties();
        Resources resources = context.getResources();
        AssetManager assetManager = resources.getAssets();
        // Load the properties file from assets directory
        try {
            InputStream inputStream = assetManager.open("bp_git.properties");
            mGitProperties.load(inputStream);
            inputStream.close();
        } catch (Exception e) {

        }
    }

    /** Dumps information about this build to the log. */
    public void logGitProperties() {
        logGitProperty(KEY_BP_BRANCH_NAME);
        logGitProperty(KEY_BP_BUILD_USER);
        logGitProperty(KEY_BP_BUILD_TIME);
        logGitProperty(KEY_BP_COMMIT_ID);
        logGitProperty(KEY_BP_COMMIT_TIME);
        logGitProperty(KEY_BP_COMMIT_MSG_SHORT);
        logGitProperty(KEY_BP_COMMIT_USER);
        logGitProperty(KEY_BP_COMMIT_DESCRIBE);
    }

    private void logGitProperty(String key) {
        // getProperty returns null for a key the file lacks, and that null is passed on as the
        // value.
        Log.setString(key, mGitProperties.getProperty(key));
    }
}
