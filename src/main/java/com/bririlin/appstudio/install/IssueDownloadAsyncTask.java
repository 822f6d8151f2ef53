/*
 * Streams the issue's zip from the issue URL into the files directory in 4096-byte reads and
 * reports progress through the event centre. The result stays DOWNLOAD_FAILED unless the whole
 * body was written and both streams closed without an exception. The connection is disconnected on
 * every path.
 */
package com.bririlin.appstudio.install;

import android.os.Bundle;
import android.os.Process;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an issue's zip (InstallManager.getIssueUrl) to
 * &lt;files directory&gt;/&lt;identifierAsDirectoryName&gt;.zip, sending DOWNLOAD_PROGRESS events with
 * BYTES_SO_FAR and BYTES_EXPECTED on the way. Returns DOWNLOAD_COMPLETE, or DOWNLOAD_FAILED when
 * offline, already installed, or on any HTTP status but 200 or an error.
 */
public class IssueDownloadAsyncTask extends IssueAsyncTask<Void, Void, String> {
	private static final String TAG = IssueDownloadAsyncTask.class.getSimpleName();

	public IssueDownloadAsyncTask() {
		// The task priority 100 is handed to newFuture, where a subclass's ordered executor can
		// compare it.
		super(Process.THREAD_PRIORITY_BACKGROUND, 100);
	}

	@Override
	protected String doIssueTaskInBackground(Void... params) {
		if (!AppStudioCore.getInstance().isConnected() || issueIsInstalled()) {
			return IssueEventKeys.DOWNLOAD_FAILED;
		}
		String result = IssueEventKeys.DOWNLOAD_FAILED;
		String urlString = InstallManager.getIssueUrl(mIssue);
		File directory = AppStudioCore.getInstance().getAppStudioFilesDirectory(null);
		File file = new File(directory, mIssue.identifierAsDirectoryName() + ".zip");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				file.getParentFile().mkdirs();
				// getContentLength gives -1 when the length is unknown; the bytesExpected > 0 test
				// below then sends no progress events.
				long bytesExpected = connection.getContentLength();
				InputStream in = connection.getInputStream();
				// Passing false truncates any zip left by an earlier, broken-off download.
				OutputStream out = new FileOutputStream(file, false);
				try {
					byte[] buffer = new byte[4096];
					long bytesSoFar = 0;
					long lastPercent = 0;
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						bytesSoFar += count;
						// At most one progress event per whole percent.
						if (bytesExpected > 0 && bytesSoFar * 100 / bytesExpected > lastPercent) {
							// Example: with 200000 bytes expected, the first 4096-byte read gives
							// 409600 / 200000 = 2, so an event is sent and lastPercent becomes 2.
							lastPercent = bytesSoFar * 100 / bytesExpected;
							sendProgress(bytesSoFar, bytesExpected);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				// If a close in the finally above throws, this line is skipped and the catch below
				// keeps DOWNLOAD_FAILED.
				result = IssueEventKeys.DOWNLOAD_COMPLETE;
			}
		} catch (Throwable t) {
			Log.e(TAG, "Error while retrieving issue data from " + urlString, t);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	private void sendProgress(long bytesSoFar, long bytesExpected) {
		Bundle extras = new Bundle();
		extras.putString(IssueEventKeys.ISSUE_ID, mIssue.getIdentifier());
		extras.putLong(IssueEventKeys.BYTES_SO_FAR, bytesSoFar);
		extras.putLong(IssueEventKeys.BYTES_EXPECTED, bytesExpected);
		// The task runs on a worker thread, so send posts the event to the main looper rather than
		// delivering it at once.
		AppStudioCore.getEventCentre().send(IssueEventKeys.DOWNLOAD_PROGRESS, extras);
	}
}
