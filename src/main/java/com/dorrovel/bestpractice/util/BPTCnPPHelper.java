/*
 * Keeps local copies of the terms-and-conditions and privacy-policy HTML pages in step with the
 * server and records whether the user has accepted them, all in one private SharedPreferences
 * file. downloadLatestTCnPP starts a background task that fetches the T&C and then the PP. Each
 * fetch compares the Last-Modified value stored for that page with the server's header. It
 * rewrites the local file when they differ. When the returned value changes, it stores the new
 * value and resets the shared acceptance flag to not accepted, so either page changing forces
 * acceptance again. getTnCFilePath and getPPFilePath hand out file URIs that point at bundled
 * asset copies until a download exists.
 */
package com.dorrovel.bestpractice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class BPTCnPPHelper {

	static final String TC_PP_PREFERENCES_KEY = "TC_PP_PREFERENCES";
	static final String TC_LAST_MODIFIED_KEY = "TC_LAST_MODIFIED";
	static final String PP_LAST_MODIFIED_KEY = "PP_LAST_MODIFIED";
	static final String TC_PP_ACCEPTED_KEY = "TC_PP_ACCEPTED";
	static final String TC_PP_ACCEPTED_VALUE = "Accepted";
	static final String TC_PP_NOT_ACCEPTED_VALUE = "NotAccepted";

	/**
	 * Returns the server's Last-Modified header after a 200 response that carries one, and
	 * otherwise the lastModified passed in, which must be non-null. A failure part-way through a
	 * download is logged and swallowed, and the old value is returned, so the caller stores
	 * nothing and the next run tries again. Example: stored "" on first run, server header "X"
	 * leads to a download and "X" is returned.
	 */
	private static String downloadLatestHtml(String htmlFileURLString, String htmlDownloadFilePath, String lastModified ){
		HttpURLConnection con = null;
		String newLastModified = lastModified;
		try {
			URL u = new URL(htmlFileURLString);
			con = (HttpURLConnection) u.openConnection();
			int responseStatus = con.getResponseCode();
			if(responseStatus == HttpURLConnection.HTTP_OK){
				String lastModifiedOnServer = con.getHeaderField("Last-Modified");
				// On the first run the stored value is "", so any header, or none at all, leads to
				// a download.
				if(!lastModified.equals(lastModifiedOnServer)){
					//Download the file and replace the old file with this one
					File destFile = new File(htmlDownloadFilePath);
					File parentDir = destFile.getParentFile();
					if(!parentDir.exists()){
						parentDir.mkdirs();
					}
					// The body is decoded and written back as ISO-8859-1, so every byte is stored
					// unchanged, whatever the page's own charset.
					InputStreamReader	is = new InputStreamReader(con.getInputStream(), "iso-8859-1");
					// Passing false truncates the existing file instead of appending to it.
					FileOutputStream fos = new FileOutputStream(destFile, false);
					OutputStreamWriter out = new OutputStreamWriter(fos, "iso-8859-1");
					char[] buf = new char[8192];
					int len;
					while ((len = is.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					is.close();
					out.flush();
					out.close();
					fos.close();
				}
				// This is set even when no download happened; without a Last-Modified header the
				// value passed in is kept.
				if (lastModifiedOnServer != null) {
					newLastModified = lastModifiedOnServer;
				}
			}
		} catch (Throwable e) {
			Log.e("BPTCnPPHelper", "Error while downloading data from " + htmlFileURLString, e);
		} finally { 
			// Runs on success, on non-200 responses and after exceptions, so the connection is
			// always released.
			if(con != null){
				con.disconnect(); 
			}
		}
		return newLastModified;
	}

	private static void downloadLatestTnC() {
		// Does nothing when offline, leaving both the stored value and the acceptance flag
		// untouched.
		if(BestPractice.getInstance().isConnected()){
			//Download the T&C if the Last-Modified of the file on the server is different from that stored in preferences
			String tcDownloadFilePath = getTnCDownloadFilePath();
			String lastModified = getStoredValue(TC_LAST_MODIFIED_KEY);
			String newLastModified = downloadLatestHtml(BestPractice.getInstance().getString(R.string.terms_and_conditions_url), tcDownloadFilePath, lastModified);
			// A changed value, including the first successful fetch after "", also clears
			// acceptance.
			if(!newLastModified.equals(lastModified)){
				storeValue(TC_LAST_MODIFIED_KEY, newLastModified);
				storeValue(TC_PP_ACCEPTED_KEY, TC_PP_NOT_ACCEPTED_VALUE);
			}
		}
	}

	private static String getStoredValue(String key){
		SharedPreferences sharedPref = AppStudioCore.getInstance().getSharedPreferences(TC_PP_PREFERENCES_KEY, Context.MODE_PRIVATE);
		// Missing keys read as "", so callers can call equals without a null check, and acceptance
		// reads as false until it is set.
		return sharedPref.getString(key, "");
	}

	private static void storeValue(String key, String value){
		SharedPreferences sharedPref = AppStudioCore.getInstance().getSharedPreferences(TC_PP_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		// commit writes synchronously; the download path calls this from the background task's
		// thread.
		editor.commit();
	}

	private static String getTnCDownloadFilePath() {
		File filesDir = AppStudioCore.getInstance().getAppStudioFilesDirectory(null);
		// The same path is written by downloadLatestTnC and checked by getTnCFilePath, so the two
		// must stay in agreement.
		return filesDir.getAbsolutePath() + File.separator + BestPractice.getInstance().getString(R.string.tnc_file_name);
	}

	public static String getTnCFilePath(){
		String fileURI = "file:///";
		String tnCFileLocation = getTnCDownloadFilePath();
		File tnCFile = new File(tnCFileLocation);
		if(!tnCFile.exists()){
			tnCFileLocation = "android_asset/" + BestPractice.getInstance().getString(R.string.tnc_file_name);
		}
		fileURI += tnCFileLocation;
		return fileURI;
	}

	private static void downloadLatestPP() {
		if(BestPractice.getInstance().isConnected()){
			//Download the PP if the Last-Modified of the file on the server is different from that stored in preferences
			String ppDownloadFilePath = getPPDownloadFilePath();
			String lastModified = getStoredValue(PP_LAST_MODIFIED_KEY);
			String newLastModified = downloadLatestHtml(BestPractice.getInstance().getString(R.string.privacy_policy_url), ppDownloadFilePath, lastModified);
			if(!newLastModified.equals(lastModified)){
				storeValue(PP_LAST_MODIFIED_KEY, newLastModified);
				storeValue(TC_PP_ACCEPTED_KEY, TC_PP_NOT_ACCEPTED_VALUE);
			}
		}
	}

	private static String getPPDownloadFilePath() {
		File filesDir = AppStudioCore.getInstance().getAppStudioFilesDirectory(null);
		return filesDir.getAbsolutePath() + File.separator + BestPractice.getInstance().getString(R.string.pp_file_name);
	}

	public static String getPPFilePath(){
		String fileURI = "file:///";
		String ppFileLocation = getPPDownloadFilePath();
		File ppFile = new File(ppFileLocation);
		if(!ppFile.exists()){
			ppFileLocation = "android_asset/" + BestPractice.getInstance().getString(R.string.pp_file_name);
		}
		fileURI += ppFileLocation;
		return fileURI;
	}

	public static boolean isTCnPPAccepted(){
		return getStoredValue(TC_PP_ACCEPTED_KEY).equals(TC_PP_ACCEPTED_VALUE);
	}

	public static void setTCnPPAccepted(){
		storeValue(TC_PP_ACCEPTED_KEY, TC_PP_ACCEPTED_VALUE);
	}

	/**
	 * Returns at once; the network work happens on the task's background thread. An AsyncTask can
	 * run only once, so each call creates a new one.
	 */
	public static void downloadLatestTCnPP(){
		BPTCnPPDownloadTask tcppDownloadTask = new BPTCnPPDownloadTask();
		tcppDownloadTask.execute();
	}

	/**
	 * Fetches the T&C before the PP, one after the other on the same worker thread, so the two
	 * never write preferences at the same time.
	 */
	private static class BPTCnPPDownloadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg) {
			BPTCnPPHelper.downloadLatestTnC();
			BPTCnPPHelper.downloadLatestPP();
			return null;
		}
	}
}
