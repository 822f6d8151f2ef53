package com.bririlin.appstudio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image from an http(s) URL and decodes it; the result is null when the image cannot
 * be fetched or decoded.
 */
public class GetOnlineImagesTask extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "GetOnlineImagesTask";

	@Override
	protected Bitmap doInBackground(String... urls) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} else {
				Log.w(TAG, "Image " + urls[0] + " answered " + connection.getResponseCode());
			}
		} catch (Exception e) {
			Log.w(TAG, "Cannot download image " + urls[0], e);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "Image too large " + urls[0], e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}
}
