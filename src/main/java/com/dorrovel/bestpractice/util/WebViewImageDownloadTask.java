/*
 * Keeps web images in a cache folder under the AppStudio files directory, each file named after
 * the last path part of its URL. isWebImageUrl picks out the URLs to handle, isCached and
 * getCachedPath build the same file path as the download task, and DownloadWebImageTask fetches
 * the file when it is absent. Each of these path lookups creates the cache folder if it is
 * missing.
 */
package com.dorrovel.bestpractice.util;

import android.net.Uri;
import android.os.AsyncTask;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebViewImageDownloadTask {

    public static boolean isWebImageUrl(String src) {
        boolean result = false;
        if (src != null && (src.startsWith("http://") || src.startsWith("https://")) &&
                (src.endsWith("png") ||
                        src.endsWith("jpg") ||
                        src.endsWith("jpeg") ||
                        src.endsWith("gif"))) {
            result = true;
        }
        return result;
    }

    public static boolean isCached(String src) {
        boolean result = false;

        String path = AppStudioCore.getInstance().getAppStudioFilesDirectory(null) +
                File.separator;

        File directory = new File(path + "cache");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // This path must match the ones in getCachedPath and DownloadWebImageTask, or hit checks
        // and downloads would look at different files.
        File pictureFile = new File(directory + File.separator + getValidImageName(src));
        if (pictureFile.exists()) {
            result = true;
        }
        return result;
    }

    public static String getCachedPath(String src) {
        String result = null;

        String path = AppStudioCore.getInstance().getAppStudioFilesDirectory(null) +
                File.separator;

        File directory = new File(path + "cache");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File pictureFile = new File(directory + File.separator + getValidImageName(src));
        // The path is returned whether or not the file exists yet.
        result = pictureFile.getAbsolutePath();

        return result;
    }

    public static String getValidImageName(String src) {
        Uri u = Uri.parse(src);
        File f = new File("" + u);
        return f.getName();
    }

    /**
     * Starts a new task on each call; this method does not use the task's result.
     */
    public void startDownloadImage(String src) {
        DownloadWebImageTask downloadWebImageTask = new DownloadWebImageTask();
        downloadWebImageTask.execute(src);

    }

    /**
     * Downloads a web image and saves it to the local cache
     */
    public class DownloadWebImageTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String result = null;

            // With no URL argument the task returns null and leaves the cache untouched.
            if (strings == null || strings.length == 0) {
                result = null;

            } else {
                try {
                    String path = AppStudioCore.getInstance().getAppStudioFilesDirectory(null) +
                            File.separator;

                    File directory = new File(path + "cache");
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    File pictureFile = new File(directory + File.separator +
                            getValidImageName(strings[0]));

                    // An existing file counts as a hit.
                    if (!pictureFile.exists()) {
                        URL url = new URL(strings[0]);
                        HttpGet httpRequest = new HttpGet(url.toURI());
                        HttpClient httpclient = new DefaultHttpClient();

                        HttpResponse response = httpclient.execute(httpRequest);
                        HttpEntity entity = response.getEntity();
                        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                        InputStream in = bufHttpEntity.getContent();
                        // The file is created only once the whole response has arrived, so a
                        // failed or cut-off request leaves nothing that later calls treat as cached.
                        pictureFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(pictureFile);

                        byte[] buffer = new byte[1024];
                        int size;
                        // Copies the body in chunks of up to 1024 bytes until read signals the end
                        // of the stream.
                        while ((size = in.read(buffer)) > 0) {
                            fos.write(buffer, 0, size);
                        }
                        fos.close();
                        // Both branches return the absolute cache path, so a hit and a fresh
                        // download give callers the same value.
                        result = pictureFile.getAbsolutePath();

                    } else {
                        result = pictureFile.getAbsolutePath();
                    }
                } catch (Exception e) {
                    Log.e("WebViewImageDownloadTask", "" + e);
                }
            }
            return result;
        }
    }
}
