/*
 * Downloads an issue's zip from its URL into the app files directory and reports the outcome.
 * doInBackground skips the network when offline or when the issue is already installed. Otherwise
 * it streams the HTTP 200 body to "<identifier-as-directory>.zip" and sends DOWNLOAD_COMPLETE
 * through the event centre with byte counts, issue, subscription and last-issue extras. The
 * returned string is one of the IssueDownloadKeys DOWNLOAD_ENDED, DOWNLOAD_FAILED or
 * DOWNLOAD_COMPLETE values.
 */
package com.dorrovel.bestpractice.util;

import android.os.Bundle;
import android.os.Process;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.event.EventCentre;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IssueDownloadAsyncTask extends BundleAsyncTask<Void, Void, String> {

    private final static String TAG = IssueDownloadAsyncTask.class.getSimpleName();

    public IssueDownloadAsyncTask() {
        super(Process.THREAD_PRIORITY_BACKGROUND, 100);
    }

    @Override
    protected String doInBackground(final Void... params) {
        EventCentre eventCentre = BestPractice.getEventCentre();
        BestPractice bestPractice = BestPractice.getBestPractice();
        String result;

        if (!bestPractice.isConnected() || issueIsInstalled()) {
            // check possibility issue is already downloaded, in which case we
            // won't
            // be getting a notification in any case
            result = IssueDownloadKeys.DOWNLOAD_ENDED;
        } else {
            // This is the default result, so non-200 responses and exceptions return
            // DOWNLOAD_FAILED without sending an event.
            result = IssueDownloadKeys.DOWNLOAD_FAILED;

            HttpURLConnection connection = null;
            String urlString = BPDownloadManager.getIssueUrl(mIssue);
            String downloadName = mIssue.identifierAsDirectoryName() + ".zip";
            File directory = AppStudioCore.getInstance().getAppStudioFilesDirectory(null);
            String localPath = directory.getAbsolutePath() + File.separator + downloadName;

            try {
                connection = (HttpURLConnection) new URL(urlString).openConnection();
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    File file = new File(localPath);
                    // Creates the files directory if needed, so the FileOutputStream below can
                    // create the zip.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    InputStream inputStream = connection.getInputStream();
                    // Append is false, so any earlier partial zip with the same name is
                    // overwritten.
                    FileOutputStream outputStream = new FileOutputStream(file, false);
                    int readCount = 0;
                    final byte[] buffer = new byte[4096];
                    long bytesSoFar = 0;

                    while ((readCount = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, readCount);
                        bytesSoFar += readCount;
                    }
                    outputStream.flush();
                    outputStream.close();

                    Bundle extras = new Bundle();
                    // Both counts carry the total actually read rather than a server-declared
                    // length, so 2,048,000 bytes read gives 2,048,000 for each.
                    extras.putLong(IssueDownloadKeys.BYTES_EXPECTED, bytesSoFar);
                    extras.putLong(IssueDownloadKeys.BYTES_SO_FAR, bytesSoFar);
                    extras.putString("ISSUE_ID", mIssue.identifier);

                    // The subscription id is added only when the task was given a subscription.
                    if (mSubscription != null) {
                        extras.putString("SUBSCRIPTION_ID", mSubscription.identifier);
                    }

                    extras.putBoolean("IS_LAST_ISSUE", mIsLast);

                    eventCentre.send(IssueDownloadKeys.DOWNLOAD_COMPLETE, extras);
                    result = IssueDownloadKeys.DOWNLOAD_COMPLETE;
                }
            } catch (Throwable exception) {
                // Throwable is caught so that stream, file and URL errors all end as
                // DOWNLOAD_FAILED.
                Log.e(TAG, "Error while retrieving issue data from " + urlString, exception); //$NON-NLS-1$
            } finally {
                if (connection != null) {
                    // The connection is released on every path once it was opened.
                    connection.disconnect();
                }
            }
        }

        return result;
    }
}
