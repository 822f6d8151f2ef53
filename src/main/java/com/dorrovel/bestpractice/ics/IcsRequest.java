/*
 * Base class for ICS REST calls. It builds a URL from the base address, which the bp.ics.base_url
 * system property can override, then the subclass's method name, then its parameters. It downloads
 * the response as a string and converts it with the subclass's handleResults. The builder is never
 * reset, so each executeRequest call appends to whatever earlier calls built.
 */
package com.dorrovel.bestpractice.ics;

import com.bririlin.appstudio.util.DownloadResults;
import com.bririlin.appstudio.util.HttpClientDownloader;
import com.bririlin.appstudio.util.Log;

import java.net.URLEncoder;

public abstract class IcsRequest<T> {

    public static final String TAG = IcsRequest.class.getSimpleName();

    private static final String BASE_ICS_URL = "https://auth-api.services.publisher.example/restService-v3.0/iPhone/";

    private StringBuilder mUrlBuilder;
    /**
     * Holds "?" until the first parameter is appended, then "&".
     */
    private String mJoin;

    public IcsRequest() {
        mUrlBuilder = new StringBuilder(System.getProperty("bp.ics.base_url", BASE_ICS_URL));
        mJoin = "?";
    }

    public T executeRequest() {
        // The method name goes first so that parameters added by buildUrl follow the path.
        mUrlBuilder.append(getMethodName());
        buildUrl();
        final String url = mUrlBuilder.toString();

        HttpClientDownloader.HttpClientStringResourceDownloader downloader = new HttpClientDownloader.HttpClientStringResourceDownloader(url) {

        };
        DownloadResults<String> results = downloader.download();
        return handleResults(results);
    }

    protected String getUrl() {
        return mUrlBuilder.toString();
    }

    protected void appendToUrl(String text) {
        mUrlBuilder.append(text);
    }

    abstract T handleResults(DownloadResults<String> results);

    abstract void buildUrl();

    abstract String getMethodName();

    protected void appendStringParameter(String name, String value) {
        appendStringParameter(name, value, true);
    }

    protected void appendStringParameter(String name, String value,
            boolean encode) {

        // With encode false the value is appended exactly as given, so the caller must supply a
        // URL-ready value.
        if (encode) {
            value = encode(value);
        }

        mUrlBuilder.append(getJoin());
        mUrlBuilder.append(name);
        mUrlBuilder.append("=");
        mUrlBuilder.append(value);
    }

    /**
     * If encoding fails the input is returned unchanged. A null value makes URLEncoder throw; the
     * error is logged and null is returned, which StringBuilder then appends as the text "null".
     */
    private String encode(String param) {
        String encoded = param;
        try {
            encoded = URLEncoder.encode(param, "UTF-8");
        } catch (Throwable t) {
            Log.w(TAG, "Failed to encode - " + param, t);
        }
        return encoded;
    }

    // first parameter is joined with "?", all later ones with "&"
    private String getJoin() {
        String join = mJoin;
        mJoin = "&";
        return join;
    }
}
