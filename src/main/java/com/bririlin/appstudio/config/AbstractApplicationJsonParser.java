package com.bririlin.appstudio.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.MarketingTags;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Abstract JSON configuration parser for application data. Subclasses need to provide the tokener for reading JSON source.
 */
public abstract class AbstractApplicationJsonParser extends BaseAbstractConfigJsonParser  {

    /**
     * format is a SimpleDateFormat, which is not thread-safe, so one parser instance must not be
     * used by several threads at once.
     */
    private static final String TAG = "AbstractApplicationJsonParser";
    private ApplicationConfig mConfig;
    /**
     * Literal 'Z' means no zone is parsed; the timestamp is read in the device's default time
     * zone.
     */
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    public AbstractApplicationJsonParser(ApplicationConfig config) {
        mConfig = config;
    }

    public AbstractApplicationJsonParser(String configurationBaseUrl) {
        mConfig = new ApplicationConfig();
        mConfig.setUrl(configurationBaseUrl);
    }

    /**
     * Parse the application configuration JSON. 
     * @param db the database.
     * @return the list of the parsed issues.
     * @throws ConfigurationException when there is an exception/error during parsing.
     */
    public List<Issue> parseApplicationConfigurationJson(SQLiteDatabase db) throws ConfigurationException {
        // All writes from one parse commit together, or none do if anything throws.
        db.beginTransaction();
        List<Issue> result;
        try {
            result = doParseApplicationConfigurationJson(db);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            // Any Throwable, including runtime errors, is wrapped and rolls back the transaction.
            throw new ConfigurationException(t);
        } finally {
            db.endTransaction();
        }
        return result;
    }
    
    private List<Issue> doParseApplicationConfigurationJson(SQLiteDatabase db) throws Exception {

        // the list of all issues
        ArrayList<Issue> results = new ArrayList<Issue>(); 
        ConfigTokener tokener = getApplicationConfigurationJsonTokener();

        // The root must be a JSON object; anything else throws ClassCastException, which becomes a
        // ConfigurationException.
        JSONObject configRoot = (JSONObject) tokener.nextValue();
        
        if (configRoot.has("publicationName")) {
            mConfig.publicationCode = configRoot.getString("publicationName");
        }
        // Saved early with only the publication code, so later rows referencing the config can be
        // written; the raw JSON is added further down.
        mConfig.save(db);

        // "issues" is required; a missing key throws and rolls everything back.
        JSONArray issuesArray = configRoot.getJSONArray("issues");

        // first we need to load up any old issues and see if they are updated..
        HashMap<String,Issue> existingIssues = new HashMap<String, Issue>();
        Issue issue = new Issue();
        // Existing issues are keyed by identifier so the incoming JSON updates rows instead of
        // duplicating them.
        List<Issue> matching = issue.selectAll(db);
        for (Issue issueIssue : matching) {
            // Lazy rows are fully loaded first so saving them does not overwrite fields with empty
            // values.
            issueIssue.refreshIfLazy(db);
            existingIssues.put(issueIssue.identifier, issueIssue);
        }

        beforeProcessIssues(db, existingIssues);

        int i;
        for ( i = 0; i < issuesArray.length(); i++) {
            JSONObject issueObject = issuesArray.getJSONObject(i);
            issue = processIssue(db, issueObject, existingIssues);

            postProcessIssue(db, issueObject, issue);

            results.add(issue);
        }

        afterProcessIssues(db, results);

        if (configRoot.has("marketingTags")) {
            JSONArray tagsArray = configRoot.getJSONArray("marketingTags");
            for ( i = 0; i < tagsArray.length(); i++) {
                String tag = tagsArray.getString(i);
                processMarketingTags(db, tag);
            }
        }

        // Now (only when we get this far) we can save config
        mConfig.setConfigJson(tokener.getJsonSource());
        // Last modified is the local parse time, not a value from the server.
        Date now = new Date();
        mConfig.setLastModified(now);
        mConfig.save(db);

        // Subscriptions are processed after the config is saved and are given that saved config.
        if (configRoot.has("subscriptions")) {
            JSONArray subsArray = configRoot.getJSONArray("subscriptions");
            for ( i = 0; i < subsArray.length(); i++) {
                JSONObject subObject = subsArray.getJSONObject(i);
                Subscription sub = processSubscription(db, subObject, mConfig);
                postProcessSubscription(db, subObject, sub);
            }
        }

        postProcessConfigRoot(db, configRoot);

        return results;
    }

    protected void postProcessConfigRoot(SQLiteDatabase db, JSONObject root) {
    }

    /**
     * Implement this method to construct an extension of the tokener that was used to read the configuration JSON 
     * (Subclasses need to override).
     * This is necessary so we can read the raw JSON back in later.
     * @return the tokener to read application configuration JSON.
     * @throws ConfigurationException when there is an error/exception during reading the JSON.
     */
    protected abstract ConfigTokener getApplicationConfigurationJsonTokener() throws ConfigurationException;

    protected void processMarketingTags(SQLiteDatabase db, String tag) throws DatabaseException {
        String query = "SELECT * FROM MarketingTags WHERE tag=?";
        Cursor cursor = db.rawQuery(query, new String[]{tag});
        MarketingTags marketingTags = new MarketingTags();
        // Reuses the existing row for the tag when there is one, so saving updates it rather than
        // inserting a duplicate.
        if (cursor.moveToNext()) {
            marketingTags.populateFromCursor(db, cursor);
        }
        cursor.close();
        marketingTags.setTag(tag);
        marketingTags.save(db);
    }

    protected void postProcessSubscription(SQLiteDatabase db, JSONObject subscriptionObject, Subscription savedSubscription) {
        // Does nothing by default
    }
    
    /**
     * Issues already present are updated in place; unknown ids get a new Issue. "id" is required.
     */
    private Issue processIssue(SQLiteDatabase db, JSONObject issueObject, HashMap<String,Issue> existingIssues) throws Exception {

        // get the identifier for the issue.
        String identifier = issueObject.getString("id");

        // now check to see if this already exists in the list of all issues
        Issue issue = existingIssues.get(identifier);
        if (issue == null) {
            // the issue does not exist...  create it and set the identifier.
            issue = new Issue();
            issue.setIdentifier(identifier);
        }

        // set the configuration details for the issue.
        issue.config = mConfig;

        // Set basic data
        setBasicIssueData(issueObject, issue);
        
        // Set bundle data
        setBundleIssueData(issueObject, issue);

        // save the issue.
        issue.save(db);

        return issue;

    }

    protected void beforeProcessIssues(SQLiteDatabase db, HashMap<String, Issue> existingIssues) {
        // Does nothing by default
    }

    protected void postProcessIssue(SQLiteDatabase db, JSONObject issueObject, Issue savedIssue) {
        // Does nothing by default
    }

    protected void afterProcessIssues(SQLiteDatabase db, List<Issue> issues) {
        // Does nothing by default
    }

    private void setBasicIssueData(JSONObject issueObject, Issue issue) throws JSONException {
        // get the title and set it
        if (issueObject.has("title")) {
            String title = issueObject.getString("title");
            issue.setTitle(title);
        }

        // get the subtitle and set it
        if (issueObject.has("subtitle")) {
            String subTitle = issueObject.getString("subtitle");
            issue.setSubtitle(subTitle);
        }

        // get the description and set it
        if (issueObject.has("description")) {
            String desc = issueObject.getString("description");
            issue.setDescription(desc);
        }

        // get the published date and set it
        if (issueObject.has("publishedDate")) {
            String publishedDate = issueObject.getString("publishedDate");
            try {
                // An unparseable published date falls back to the current time rather than failing
                // the parse.
                Date date = format.parse(publishedDate);
                issue.setPublishedDate(date);
            } catch (Exception e) {
                Log.w(TAG, "Failed to parse the issue publication date: " + publishedDate);
                Date date = new Date();
                issue.setPublishedDate(date);
            }
        }

        // Last published_date
        if (issueObject.has("lastPublishedDate")) {
            String lastPublishedDate = issueObject.getString("lastPublishedDate");
            try {
                Date date = format.parse(lastPublishedDate);
                // Modified is set only when a stored date exists and the new one is strictly
                // later; a first-time issue is never flagged.
                if (issue.getLastModified() != null && (issue.getLastModified().getTime() < date.getTime())) {
                    issue.setModified(true);
                } else {
                    issue.setModified(false);
                }
                issue.setLastModified(date);
            } catch (Exception e) {
                // An unparseable last published date leaves both the modified flag and the stored
                // date untouched.
                Log.w(TAG, "Failed to parse the issue last publication date: " + lastPublishedDate);
            }
        }

        // A missing isFree resets the issue to not free, even if it was free before.
        boolean free = false;
        if (issueObject.has("isFree")) {
            free = issueObject.getBoolean("isFree");
        }
        issue.setFree(free);

        if (issueObject.has("minimumAppVersion")) {
            String minAppVersion = issueObject.getString("minimumAppVersion");
            issue.setMinAppVersion(minAppVersion);
        }

        if (issueObject.has("appleId")) {
            String appleId = issueObject.getString("appleId");
            // The appleId value is stored as the purchase id that issue lookups match against
            // product ids.
            issue.setPurchaseId(appleId);
        }
        
        // Every issue in the JSON is marked not deleted, so issues that reappear are restored.
        issue.setDeleted(false);
    
    }

    private void setBundleIssueData(JSONObject issueObject, Issue issue) throws JSONException {
        // we need to get the bundle url and set it.
        String bundle = issueObject.getString("bundle");
        // If the bundle is not absolute...  make it so.
        bundle = makeAbsolute(bundle);
        issue.setUrl(bundle);

        if (issueObject.has("retinaBundle")) {
            String retinaBundle = issueObject.getString("retinaBundle");
            issue.setRetinaBundleUrl(makeAbsolute(retinaBundle));
        }

        // If issueObject has "media:thumbnail" then we should set thumbnail in net path
        if (issueObject.has("media:thumbnail")) {
            JSONArray thumbnailsArray = issueObject.getJSONArray("media:thumbnail");
            if ( thumbnailsArray.length() > 0 ) {
                String url = thumbnailsArray.getString(0);
                String absolute = makeAbsolute(url);
                issue.setPortraitThumbnailImageUrl(absolute);
            }
        }

        // When both are present, "thumbnails" wins over "media:thumbnail" because it is applied
        // later.
        if (issueObject.has("thumbnails")) {
            JSONObject thumbnailsObject = issueObject.getJSONObject("thumbnails");
            if (thumbnailsObject.has("portrait")) {
                String url = thumbnailsObject.getString("portrait");
                String absolute = makeAbsolute(url);
                issue.setPortraitThumbnailImageUrl(absolute);
            }
            if (thumbnailsObject.has("landscape")) {
                String url = thumbnailsObject.getString("landscape");
                String absolute = makeAbsolute(url);
                issue.setLandscapeThumbnailImageUrl(absolute);
            }
        }

        if (issueObject.has("media:content")) {
            // Position 0 is portrait and position 1 is landscape; extra entries are ignored.
            JSONArray previewsArray = issueObject.getJSONArray("media:content");
            if ( previewsArray.length() > 0 ) {
                String url = previewsArray.getString(0);
                String absolute = makeAbsolute(url);
                issue.setPortraitPreviewImageUrl(absolute);
            }
            if ( previewsArray.length() > 1 ) {
                String url = previewsArray.getString(1);
                String absolute = makeAbsolute(url);
                issue.setLandscapePreviewImageUrl(absolute);
            }
        }

        // When both are present, "previews" wins over "media:content" because it is applied later.
        if (issueObject.has("previews")) {
            JSONObject thumbnailsObject = issueObject.getJSONObject("previews");
            if (thumbnailsObject.has("portrait")) {
                String url = thumbnailsObject.getString("portrait");
                String absolute = makeAbsolute(url);
                issue.setPortraitPreviewImageUrl(absolute);
            }
            if (thumbnailsObject.has("landscape")) {
                String url = thumbnailsObject.getString("landscape");
                String absolute = makeAbsolute(url);
                issue.setLandscapePreviewImageUrl(absolute);
            }
        }

    }

    private String makeAbsolute(String relativePath) {
        if (relativePath == null || (!relativePath.startsWith("http://") && !relativePath.startsWith("https://"))) {
            String basePath = mConfig.getBaseResourcePath();
            if (!basePath.endsWith("/")) basePath = basePath + "/";
            relativePath = basePath + relativePath;
        }
        return relativePath;
    }
    
    /**
     * Simple tokener that stores the original input to the tokener for later use.
     */
    public static class ConfigTokener extends JSONTokener {
        /**
         * The exact input string is kept so the config can store the raw JSON it was built from.
         */
        String jsonSource;

        public ConfigTokener(String json) {
            super(json);
            jsonSource = json;
        }

        public String getJsonSource() {
            return jsonSource;
        }
    }

}
