/*
 * Serves issue data to the page's JavaScript in two steps. The page calls getIssues with a limit,
 * which turns the first items of the inherited featured item list into a JSON array string, stores
 * it and fires "issuesCallback". The page then fetches that string with getIssuesJson, which hands
 * it out once and clears it. If the list is not set yet, only the limit is stored, and
 * setFeaturedItemList runs the request again once a list arrives.
 */
package com.bririlin.appstudio.view.sponsorship;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.view.FeaturedItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssuesRequestHandler extends BaseIssuesRequestHandler {

    protected static final String HANDLER_NAME = "issuesHandler";
    private static final String TAG = IssuesRequestHandler.class.getSimpleName();
    /**
     * One shared formatter for all items, in UTC as its 'Z' says; SimpleDateFormat is not
     * thread-safe, so each use holds its lock.
     */
    protected static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-'T'-HH:mm:ss'Z'");
    static {
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Holds the JSON from the last getIssues call until getIssuesJson takes it. Null means nothing
     * is waiting.
     */
    protected String mGetIssuesJsonData = null;
    /**
     * The last limit asked for. It is never cleared, so every later setFeaturedItemList call
     * repeats the request with this limit.
     */
    protected Integer mGetIssueLimit = null;

    public IssuesRequestHandler(WebView webView) {
        super(webView, HANDLER_NAME);
    }

    @JavascriptInterface
    public void getIssues(int limit) {
        Log.d(TAG, "Get Issues Request: Limit:" + limit);
        // Stored before the null check, so a request made before the list exists can be replayed
        // later.
        mGetIssueLimit = limit;

        if (mFeaturedItemList != null) {
            // A limit of 0 means all items; for example, 5 items and limit 0 gives limit 5. A
            // limit above the size is capped by the loop condition, and a negative limit yields
            // "[]".
            if (limit == 0) {
                limit = mFeaturedItemList.size();
            }

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mFeaturedItemList.size() && i < limit; i++) {
                FeaturedItem item = mFeaturedItemList.get(i);
                JSONObject json = buildIssueJson(item);

                // Items whose JSON could not be built are skipped, so the array can be shorter
                // than the limit.
                if (json != null) {
                    jsonArray.put(json);
                }
            }

            mGetIssuesJsonData = jsonArray.toString();

            // The callback carries no data; the page has to call getIssuesJson to read the result.
            invokeJsCallback("issuesCallback");
        }
    }

    @JavascriptInterface
    public String getIssuesJson() {
        String result = mGetIssuesJsonData;
        // Cleared so that a second read returns null until the next getIssues call.
        mGetIssuesJsonData = null;

        Log.d(TAG, "Issues Json Request: " + result);

        return result;
    }

    /**
     * Any Throwable from the item getters, the date formatting or the puts makes this return null,
     * and the caller then drops the item.
     */
    private JSONObject buildIssueJson(FeaturedItem item) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("title", item.getTitle());
            object.put("description", item.getDescription());
            object.put("issueIdentifier", item.getItemIdentifier());
            object.put("price", item.getPrice());

            Date publishedDate = item.getPublishedDate();
            synchronized (sDateFormat) {
                object.put("publishedDate", sDateFormat.format(publishedDate));
            }

            Object state = getIssueState(item);
            object.put("state", state);
        } catch (Throwable t) {
            Log.w(TAG, "Failed to make json object for Featured Item", t);
            object = null;
        }
        return object;
    }

    /**
     * Maps the numeric issue states 2, 0 and 3 to the base class's state constants. Any other
     * value gives JSONObject.NULL, so the "state" key is still written as JSON null; a plain Java
     * null would make put drop the key.
     */
    protected Object getIssueState(FeaturedItem item) {
        Object o = null;

        switch(item.getIssueState()) {
            case 2:
                o = STATE_VIEW;
                break;
            case 0:
                o = STATE_DOWNLOAD;
                break;
            case 3:
                o = STATE_PURCHASE;
                break;
            default:
                o = JSONObject.NULL;
                break;
        }

        return o;
    }

    @Override
    public void setFeaturedItemList(List<FeaturedItem> featuredItemList) {
        // The list is stored first so that the replayed getIssues can see it.
        super.setFeaturedItemList(featuredItemList);

        // repeat a request that arrived before the list was available
        if (mGetIssueLimit != null) {
            getIssues(mGetIssueLimit);
        }
    }
}
