package com.bririlin.appstudio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.config.ConfigParserTask;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.db.Issue;
import com.selvevio.android.db.DatabaseException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the application config (the JSON that lists the issues and subscriptions) up to date.
 * <p>
 * {@link #requestRefreshApplicationConfig()} may be called from any thread. On a worker thread it
 * fetches the JSON from the stored ApplicationConfig's URL, asking the server only for a change
 * (If-None-Match / If-Modified-Since). New JSON is handed, on the main thread, to the task that
 * {@link #createConfigParserTask(ApplicationConfig, String)} builds, which parses it into the
 * database and reports with {@link #broadcastConfigUpdated()} or
 * {@link #broadcastConfigUpdateError(String)}. An unchanged config is reported as
 * {@link #ACTION_APPLICATION_CONFIG_REFRESHED}, a failed fetch as
 * {@link #ACTION_APPLICATION_CONFIG_UPDATE_FAILED}. The results go as local broadcasts to the
 * receivers given to {@link #registerForApplicationConfigJsonUpdates(BroadcastReceiver)}, and as a
 * CONFIGS_READY event.
 */
public class ApplicationConfigManager {

	private static final String TAG = ApplicationConfigManager.class.getSimpleName();

	public static final String ACTION_APPLICATION_CONFIG_UPDATED =
			"com.bririlin.appstudio.util.ApplicationConfigManager.ACTION_APPLICATION_CONFIG_UPDATED";

	public static final String ACTION_APPLICATION_CONFIG_REFRESHED =
			"com.bririlin.appstudio.util.ApplicationConfigManager.ACTION_APPLICATION_CONFIG_REFRESHED";

	public static final String ACTION_APPLICATION_CONFIG_UPDATE_FAILED =
			"com.bririlin.appstudio.util.ApplicationConfigManager.ACTION_APPLICATION_CONFIG_UPDATE_FAILED";

	/**
	 * The error message of an ACTION_APPLICATION_CONFIG_UPDATE_FAILED broadcast.
	 */
	public static final String EXTRA_ERROR_MESSAGE =
			"com.bririlin.appstudio.util.ApplicationConfigManager.EXTRA_ERROR_MESSAGE";

	/**
	 * The event sent once a refresh has ended, whatever its result.
	 */
	public static final String CONFIGS_READY = "CONFIGS_READY";

	private final Context mContext;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private final List<BroadcastReceiver> mReceivers = new ArrayList<BroadcastReceiver>();

	public ApplicationConfigManager(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Registers a receiver for the three ACTION_APPLICATION_CONFIG_* results.
	 */
	public void registerForApplicationConfigJsonUpdates(BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_APPLICATION_CONFIG_UPDATED);
		filter.addAction(ACTION_APPLICATION_CONFIG_REFRESHED);
		filter.addAction(ACTION_APPLICATION_CONFIG_UPDATE_FAILED);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
		mReceivers.add(receiver);
	}

	/**
	 * Unregisters every receiver given to
	 * {@link #registerForApplicationConfigJsonUpdates(BroadcastReceiver)}, when the application
	 * ends.
	 */
	public void unregisterForApplicationConfigJsonUpdates() {
		for (BroadcastReceiver receiver : mReceivers) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
		}
		mReceivers.clear();
	}

	/**
	 * Fetches the config in the background; the result is broadcast.
	 */
	public void requestRefreshApplicationConfig() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				refreshApplicationConfig();
			}
		});
	}

	private void refreshApplicationConfig() {
		SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
		final ApplicationConfig config;
		try {
			config = ApplicationConfig.getRecord(mContext, db);
			config.ensureAppConfigRecordIsUpToDate(mContext, db);
		} catch (DatabaseException e) {
			Log.w(TAG, "Failed to read the application config record", e);
			broadcastConfigUpdateError(e.getMessage());
			return;
		}

		final String storedJson = config.getConfigJson();
		HttpClientDownloader.HttpClientStringResourceDownloader downloader =
				new HttpClientDownloader.HttpClientStringResourceDownloader(config.getUrl()) {
			@Override
			protected void prepareRequest(HttpURLConnection connection) {
				// Only a config already parsed can be answered with 304 Not Modified.
				if (storedJson != null) {
					if (config.getEtag() != null) {
						connection.setRequestProperty("If-None-Match", config.getEtag());
					}
					if (config.getLastModified() != null) {
						connection.setIfModifiedSince(config.getLastModified().getTime());
					}
				}
			}
		};
		Log.i(TAG, "Fetching the application config from " + config.getUrl());
		DownloadResults<String> results = downloader.download();
		int statusCode = results.getStatusCode();

		if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED
				|| (statusCode == HttpURLConnection.HTTP_OK && results.getData().equals(storedJson))) {
			saveLastPolled(db, config);
			broadcastConfigRefreshed();
		} else if (statusCode == HttpURLConnection.HTTP_OK) {
			final String json = results.getData();
			config.setEtag(results.getHeader("ETag"));
			config.setLastPolled(new Date());
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					createConfigParserTask(config, json).execute();
				}
			});
		} else {
			broadcastConfigUpdateError("Failed to fetch the application config: " + statusCode + " "
					+ results.getStatusMessage());
		}
	}

	private void saveLastPolled(SQLiteDatabase db, ApplicationConfig config) {
		config.setLastPolled(new Date());
		try {
			config.save(db);
		} catch (DatabaseException e) {
			Log.w(TAG, "Failed to save the config poll time", e);
		}
	}

	/**
	 * Builds the task that parses new config JSON into the database; it is executed on the main
	 * thread.
	 */
	protected ConfigParserTask createConfigParserTask(ApplicationConfig applicationConfig, String json) {
		return new ConfigParserTask(this, applicationConfig, json);
	}

	public void broadcastConfigUpdated() {
		Log.i(TAG, "Application config updated");
		broadcast(new Intent(ACTION_APPLICATION_CONFIG_UPDATED));
	}

	private void broadcastConfigRefreshed() {
		Log.i(TAG, "Application config unchanged");
		broadcast(new Intent(ACTION_APPLICATION_CONFIG_REFRESHED));
	}

	public void broadcastConfigUpdateError(String errorMessage) {
		Log.w(TAG, "Application config update failed: " + errorMessage);
		Intent intent = new Intent(ACTION_APPLICATION_CONFIG_UPDATE_FAILED);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		broadcast(intent);
	}

	private void broadcast(Intent intent) {
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		AppStudioCore.getEventCentre().send(CONFIGS_READY);
	}

	/**
	 * The issue the user last read in this publication, when it is still installed; otherwise
	 * null.
	 */
	public Issue getAvailableLastViewedIssue(Context context) {
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		try {
			String identifier = ApplicationConfig.getRecord(context, db).getLastViewedIssueIdentifier();
			if (identifier != null) {
				Issue issue = Issue.issueForIdentifier(db, identifier, true);
				if (issue != null && !issue.isDeleted() && issue.downloadedDate != null) {
					return issue;
				}
			}
		} catch (DatabaseException e) {
			Log.w(TAG, "Failed to read the last viewed issue", e);
		}
		return null;
	}
}
