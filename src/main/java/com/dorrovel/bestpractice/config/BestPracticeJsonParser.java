/*
 * Turns the app's JSON configuration into database rows for categories, issue properties, display
 * synonyms, subscription links, in-app product lists and splash settings, by hooking into the base
 * parser's stages. beforeProcessIssues empties the category table, sets up the Included Topics
 * subscription and category, and loads existing properties and synonyms into maps so their rows
 * are reused. Each postProcessIssue call records the issue and queues categories and synonyms in
 * shared lists, which afterProcessIssues saves. postProcessSubscription and postProcessConfigRoot
 * match names and ids against what postProcessIssue collected, so they only find entries from
 * issues already processed.
 */
package com.dorrovel.bestpractice.config;

import android.database.sqlite.SQLiteDatabase;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Category;
import com.dorrovel.bestpractice.db.IssueCategory;
import com.dorrovel.bestpractice.db.IssueProperties;
import com.dorrovel.bestpractice.db.IssueSynonyms;
import com.dorrovel.bestpractice.db.SubscriptionCategory;
import com.dorrovel.bestpractice.db.SubscriptionIcsProducts;
import com.dorrovel.bestpractice.util.SplashHelper;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.config.AbstractApplicationJsonParser;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BestPracticeJsonParser extends AbstractApplicationJsonParser {

    private static final String TAG = BestPracticeJsonParser.class.getSimpleName();

    /**
     * Keys read from the config root and, for categories, also from issue, properties and
     * subscription objects.
     */
    protected static final String CATEGORIES = "categories";
    protected static final String APP_CONFIG = "appconfig";
    protected static final String SPLASH_PAGE = "splashPage";

    // properties node within an issue object
    protected static final String PROPERTIES = "properties";
    /**
     * Keys inside the splashPage object; each is optional.
     */
    protected static final String URL = "url";
    protected static final String DATE = "date";
    protected static final String SHOW_COUNT = "showCount";

    /**
     * Root array of issue identifiers to link to the Included Topics category.
     */
    protected static final String INCLUDED_TOPICS = "includedTopics";

    /**
     * Read from the appconfig object; icsproducts is an optional array inside each subscription
     * entry.
     */
    protected static final String SUBSCRIPTIONS = "subscriptions";
    protected static final String ICS_PRODUCTS = "icsproducts";

    /**
     * Optional long on an issue object, collected per identifier and handed to the app once all
     * issues are processed.
     */
    protected static final String BUNDLE_SIZE = "bundleSize";

    /**
     * Optional keys in the properties node, stored on IssueProperties as the synonyms array's JSON
     * text and as the issue type.
     */
    protected static final String SYNONYMS = "synonyms";

    protected static final String TYPE = "type";

    /**
     * Looked up on the issue object first and on properties second; lang is read from the same
     * object as the displaysynonyms array.
     */
    protected static final String DISPLAY_SYNONYMS = "displaysynonyms";

    protected static final String LANG = "lang";

    /**
     * Set by setupIncludedTopicsSubscription and may stay null if that setup throws early;
     * processIncludedTopics links issues to whatever category is held here.
     */
    protected Category mIncludedTopicsCategory;
    protected Subscription mIncludedTopicsSubscription;

    /**
     * Maps a category name to its Category, shared across all issues so each distinct name gets
     * one object; none of these are saved until afterProcessIssues.
     */
    protected HashMap<String, Category> mParsedCategories = new HashMap<String, Category>();
    /**
     * Pending issue-to-category links, saved after the categories in afterProcessIssues.
     */
    protected List<IssueCategory> mIssueCategoryList = new ArrayList<IssueCategory>();

    /**
     * Pending synonym rows from processDisplaySynonyms, saved in afterProcessIssues.
     */
    protected List<IssueSynonyms> mIssueSynonymsList = new ArrayList<IssueSynonyms>();

    /**
     * Rows loaded in beforeProcessIssues, keyed by issue _id, so postProcessIssue updates an
     * issue's existing properties object instead of building a new one.
     */
    protected HashMap<Long, IssueProperties> mExistingProperties = new HashMap<Long, IssueProperties>();

    /**
     * Example key: issue _id 7 with synonym title Asthma gives "7:Asthma"; processDisplaySynonyms
     * builds the same form of key to reuse rows.
     */
    protected HashMap<String, IssueSynonyms> mExistingSynonyms = new HashMap<String, IssueSynonyms>();
    /**
     * Issues by identifier, filled on every postProcessIssue call and read by
     * processIncludedTopics.
     */
    protected Map<String, Issue> mProcessedIssues = new HashMap<String, Issue>();

    /**
     * Bundle sizes by issue identifier.
     */
    protected Map<String, Long> mBundleSizes = new HashMap<String, Long>();

    protected ApplicationConfig mConfig;

    public BestPracticeJsonParser(ApplicationConfig config) {
        super(config);
        mConfig = config;
    }

    /**
     * Included topics are linked first, the splash is cleared unless a URL was found, and the
     * appconfig node is handled last; each of the three helpers catches its own failures, so one
     * bad node does not stop the others.
     */
    @Override
    protected void postProcessConfigRoot(SQLiteDatabase db, JSONObject root) {
        // Handle included issues (free sample bundle)
        if (root.has(INCLUDED_TOPICS)) {
            processIncludedTopics(db, root);
        }

        boolean hasSplash = false;
        // handle splash config
        if (root.has(SPLASH_PAGE)) {
            hasSplash = processSplashPage(root);
        }

        // hasSplash is false when there is no splashPage node, when it has no url, or when reading
        // it threw before the url was read; in each case stale splash state is cleared.
        if (!hasSplash) {
            SplashHelper splashHelper = BestPractice.getBestPractice().getSplashHelper();
            splashHelper.clear();
        }

        handleAppConfig(db, root);
    }

    /**
     * A missing appconfig node is not an error; any exception from subscription handling is logged
     * and ends processing of the remaining subscription entries.
     */
    protected void handleAppConfig(SQLiteDatabase db, JSONObject root) {
        try {
            if (root.has(APP_CONFIG)) {
                JSONObject appConfig = root.getJSONObject(APP_CONFIG);
                handleConfigSubscriptions(db, appConfig);
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to process the appConfig node",e);
        }
    }

	protected void handleConfigSubscriptions(SQLiteDatabase db,
			JSONObject appConfig) throws Exception {
		// Each entry goes through processSubscription; entries for which it returns null are
		// skipped, so their product records are neither written nor deleted.
		if(appConfig.has(SUBSCRIPTIONS)) {
		    JSONArray subsArray = appConfig.getJSONArray(SUBSCRIPTIONS);
		    for(int i=0; i<subsArray.length(); i++) {
		        JSONObject subsObject = subsArray.getJSONObject(i);
		        Subscription subscription = processSubscription(db, subsObject, mConfig);
		        if(subscription != null) {
		            // The product list is kept only while the entry still carries icsproducts;
		            // dropping the array from the config deletes the stored record.
		            if(subsObject.has(ICS_PRODUCTS)) {
		                JSONArray arr = subsObject.getJSONArray(ICS_PRODUCTS);
		                handleIcsProducts(db, subscription, arr);
		            }else {
		                SubscriptionIcsProducts.deleteForSubscription(db, subscription);
		            }
		        }
		    }
		}
	}

    /**
     * Reuses the subscription's existing record when getRecordForSubscription finds one, so a
     * repeat run writes to that same object; the array is stored as its raw JSON text, e.g.
     * ["a","b"] is saved as exactly that string.
     */
    protected void handleIcsProducts(SQLiteDatabase db,
            Subscription subscription, JSONArray icsProducts) throws Exception {
        SubscriptionIcsProducts products = SubscriptionIcsProducts.getRecordForSubscription(db, subscription);

        if(products == null) {
            products = new SubscriptionIcsProducts();
        }

        products.subscription = subscription;
        products.productJson = icsProducts.toString();
        products.save(db);
    }

    /**
     * Failures are caught as Throwable, so a non-string entry or a save failure ends the loop with
     * a warning while links already saved stay.
     */
    protected void processIncludedTopics(SQLiteDatabase db, JSONObject root) {
        try {
            JSONArray includedTopicsArray = root.getJSONArray(INCLUDED_TOPICS);
            for (int i = 0; i < includedTopicsArray.length(); i++) {
                String topicId = includedTopicsArray.getString(i);
                // Topic ids are resolved against issues seen in postProcessIssue, so this must run
                // after issue processing; an id with no processed issue gets no link.
                Issue issue = mProcessedIssues.get(topicId);
                if (issue == null) {
                    continue;
                }
                // Unlike processCategories, this link is saved at once rather than queued for
                // afterProcessIssues.
                IssueCategory includedTopicCat = new IssueCategory();
                includedTopicCat.category = mIncludedTopicsCategory;
                includedTopicCat.issue = issue;
                includedTopicCat.save(db);
            }
        } catch (Throwable t) {
            Log.w(TAG, "Failed to process included topics", t);
        }
    }

    /**
     * Returns true only when the splashPage object has a url; absent keys are passed to
     * handleSplashConfig as null, so the helper is called even without a url.
     */
    public boolean processSplashPage(JSONObject root) {
        boolean result = false;
        try {
            JSONObject splashObject = root.getJSONObject(SPLASH_PAGE);
            String url = null;
            String date = null;
            String showCount = null;
            if(splashObject.has(URL)) {
                url = splashObject.getString(URL);
                // Set before the helper call, so a later failure still reports the splash as
                // present and postProcessConfigRoot does not clear it.
                result = true;
            }

            if(splashObject.has(DATE)) {
                date = splashObject.getString(DATE);
            }

            if(splashObject.has(SHOW_COUNT)) {
                showCount = splashObject.getString(SHOW_COUNT);
            }
            SplashHelper splashHelper = BestPractice.getBestPractice().getSplashHelper();
            splashHelper.handleSplashConfig(url, date, showCount);
        } catch (Throwable t) {
            // safe to ignore
            Log.w(TAG, "Failed to parse splash page config", t);
        }
        return result;
    }

    /**
     * Because every category row is deleted here, categories are rebuilt from this run's JSON
     * only, and the Included Topics category is recreated right after.
     */
    @Override
    protected void beforeProcessIssues(SQLiteDatabase db,
            HashMap<String, Issue> existingIssues) {
        super.beforeProcessIssues(db, existingIssues);
        // remove all existing categories
        db.delete(new Category().getTableName(), null, null);

        // Setup the included topics bundle (if required)
        setupIncludedTopicsSubscription(db);

        // load all existing issue properties and synonyms first
        try {
            // Properties and synonyms are loaded in one try, so a failure while reading properties
            // also leaves synonyms unloaded, and the affected rows are then built new.
            IssueProperties query = new IssueProperties();
            List<IssueProperties> allProps = query.selectAll(db);
            for(IssueProperties props: allProps) {
                props.refreshIfLazy(db);
                mExistingProperties.put(props.issue._id, props);
            }

            IssueSynonyms synonymsQuery = new IssueSynonyms();
            List<IssueSynonyms> allSynonyms = synonymsQuery.selectAll(db);
            for(IssueSynonyms synonyms: allSynonyms) {
                synonyms.refreshIfLazy(db);
                // Existing synonyms are keyed by issue id and title, so two issues with the same
                // synonym title each keep their own row.
                mExistingSynonyms.put(synonyms.issue._id + ":" + synonyms.synonymsTitle, synonyms);
            }
        }catch(Throwable t) {
            Log.w(TAG, "Failed to enumerate existing issue properties", t);
        }
    }

    /**
     * Reuses the subscription with the fixed identifier if one exists, giving it the localized
     * free-sample title only when it is first created. The category is new on every call, since
     * beforeProcessIssues has just emptied the category table, and it is linked to the
     * subscription each time.
     */
    private void setupIncludedTopicsSubscription(SQLiteDatabase db) {
        try {

            // The subscription is missing when the db is first created, so set up Included Topics.
            Subscription subscription = new Subscription();
            subscription.identifier = "com.dorrovel.bestpractice.includedtopics";
            // selectOne is called on an object that carries only the identifier; when it returns
            // null, that same object gets a title and is saved as the new subscription.
            mIncludedTopicsSubscription  = (Subscription) subscription.selectOne(db);
            if (mIncludedTopicsSubscription == null) {
                subscription.title = BestPractice.getAppContext().getString(R.string.free_sample_content);
                subscription.save(db);
                mIncludedTopicsSubscription = subscription;
            }
            // Add the included topics category to the Included Topics subscription
            mIncludedTopicsCategory = new Category();
            mIncludedTopicsCategory.name = "Included Topics";
            mIncludedTopicsCategory.save(db);
            SubscriptionCategory subscriptionCategory = new SubscriptionCategory();
            subscriptionCategory.category = mIncludedTopicsCategory;
            subscriptionCategory.subscription  = mIncludedTopicsSubscription;
            subscriptionCategory.save(db);

        } catch (Throwable e) {
            Log.w(TAG, "Failed to set up included topics bundle.");
        }
    }

    /**
     * Only delegates to the base implementation; handleConfigSubscriptions calls it for each
     * appconfig entry.
     */
    @Override
    protected Subscription processSubscription(SQLiteDatabase db,
            JSONObject subscriptionObject, ApplicationConfig config)
            throws Exception {
        return super.processSubscription(db, subscriptionObject, config);
    }

    /**
     * Categories and display synonyms are read from the issue object first and from the properties
     * node only when the top level lacked them, so an issue's categories are collected once.
     * Properties are saved only when a properties node exists.
     */
    @Override
    protected void postProcessIssue(SQLiteDatabase db, JSONObject issueObject,
            Issue savedIssue) {
        super.postProcessIssue(db, issueObject, savedIssue);
        // Stored before the try, so the issue stays available to processIncludedTopics even if the
        // rest of this method fails.
        mProcessedIssues.put(savedIssue.identifier, savedIssue);
        try {
            String categoriesJson = handleCategoryJsonParent(issueObject, savedIssue);

            String displaySynonymsJson = handleDisplaySynonymsJsonParent(issueObject, savedIssue);

            if (issueObject.has(BUNDLE_SIZE)) {
                Long bundleSize = issueObject.getLong(BUNDLE_SIZE);
                mBundleSizes.put(savedIssue.identifier, bundleSize);
            }

            if (issueObject.has(PROPERTIES)) {
                JSONObject propertiesObject = issueObject.getJSONObject(PROPERTIES);

                if(categoriesJson == null) {
                    categoriesJson = handleCategoryJsonParent(propertiesObject, savedIssue);
                }

                if(displaySynonymsJson == null) {
                    displaySynonymsJson = handleDisplaySynonymsJsonParent(propertiesObject, savedIssue);
                }

                // Reuses the row loaded in beforeProcessIssues; categoryJson and
                // displaySynonymsJson are always overwritten and become null when absent, while
                // synonymJson and issueType keep their old values unless the node supplies new
                // ones.
                IssueProperties issueProperties = mExistingProperties.get(savedIssue._id);
                if(issueProperties == null) {
                    issueProperties = new IssueProperties();
                }

                issueProperties.issue = savedIssue;
                issueProperties.issueTitle = savedIssue.title;
                issueProperties.categoryJson = categoriesJson;
                issueProperties.displaySynonymsJson = displaySynonymsJson;

                if (propertiesObject.has(SYNONYMS)) {
                    JSONArray synonymsArray = propertiesObject.getJSONArray(SYNONYMS);
                    issueProperties.synonymJson = synonymsArray.toString();
                }
                if(propertiesObject.has(TYPE)) {
                    issueProperties.issueType = propertiesObject.getString(TYPE);
                }
                issueProperties.save(db);
            }
        } catch (Throwable t) {
            // A failure stops the rest of this issue's handling; categories or synonyms already
            // queued stay queued and are still saved later.
            Log.e(TAG, "Failed to parse issue properties", t);
        }
    }

	/**
	 * Returns the array's JSON text, or null when the parent lacks categories, which is the signal
	 * postProcessIssue uses to try the properties node.
	 */
	private String handleCategoryJsonParent(JSONObject parentObject,
			Issue savedIssue) throws Exception {
		String result = null;
		if(parentObject.has(CATEGORIES)) {
			
			JSONArray categoriesArray = parentObject.getJSONArray(CATEGORIES);
			processCategories(categoriesArray, savedIssue);
			result = categoriesArray.toString();
		}
		return result;
	}

    /**
     * Same contract as handleCategoryJsonParent: null means this parent has no displaysynonyms. An
     * absent lang is passed on as null.
     */
    public String handleDisplaySynonymsJsonParent(JSONObject parentObject,
                                            Issue savedIssue) throws Exception {
        String result = null;
        if(parentObject.has(DISPLAY_SYNONYMS)) {

            JSONArray synonymsArray = parentObject.getJSONArray(DISPLAY_SYNONYMS);

            String lang = null;
            if(parentObject.has(LANG)){
                lang = parentObject.getString(LANG);
            }

            processDisplaySynonyms(synonymsArray, savedIssue,lang);
            result = synonymsArray.toString();
        }
        return result;
    }

    /**
     * Queues one row per name plus one for the issue title, all with the same lang, reusing the
     * loaded object under the issue-id-and-title key when there is one. Example: names ["BP"] on
     * issue 7 titled Hypertension queue rows titled BP and Hypertension, looked up as "7:BP" and
     * "7:Hypertension". Nothing is saved here.
     */
    protected void processDisplaySynonyms(JSONArray synonymsArray, Issue savedIssue, String lang) throws Exception {

        int length = synonymsArray.length();
        for(int i=0;i<length; i++){
            String name = synonymsArray.getString(i);

            IssueSynonyms issueSynonyms = mExistingSynonyms.get(savedIssue._id + ":" + name);

            if(issueSynonyms == null) {
                issueSynonyms = new IssueSynonyms();
            }

            issueSynonyms.issue = savedIssue;
            issueSynonyms.synonymsTitle = name;
            issueSynonyms.lang = lang;
            mIssueSynonymsList.add(issueSynonyms);

        }

        // Also add the issue title itself to the synonyms table
        IssueSynonyms issueSynonyms = mExistingSynonyms.get(savedIssue._id + ":" + savedIssue.getTitle());
        if(issueSynonyms == null) {
            issueSynonyms = new IssueSynonyms();
        }

        issueSynonyms.issue = savedIssue;
        issueSynonyms.synonymsTitle = savedIssue.getTitle();
        issueSynonyms.lang = lang;
        mIssueSynonymsList.add(issueSynonyms);
    }

	/**
	 * Bundle sizes go to the app first, then categories are saved before the links that reference
	 * them, then synonyms. One Throwable catch covers all of it, so a failure skips every later
	 * save.
	 */
	@Override
    protected void afterProcessIssues(SQLiteDatabase db,
            List<Issue> issues) {
        super.afterProcessIssues(db, issues);
        try {
        	BestPractice.getBestPractice().saveIssueBundleSizes(mBundleSizes);
            Set<String> keys = mParsedCategories.keySet();
            for(String key : keys) {
                Category category = mParsedCategories.get(key);
                category.save(db);
            }
            
            for(IssueCategory issueCategory : mIssueCategoryList) {
                issueCategory.save(db);
            }

            for(IssueSynonyms issueSynonyms : mIssueSynonymsList) {
                issueSynonyms.save(db);
            }

        } catch (Throwable t) {
            Log.w(TAG, "Failed to save categories.", t);
        }
    }

    /**
     * Category objects are shared by exact name across issues, so names differing in case or
     * spacing make separate categories. Example: issue A with ["Heart","Lung"] and issue B with
     * ["Heart"] give two categories and three links.
     */
    protected void processCategories(JSONArray categoriesArray,
            Issue savedIssue) throws Exception {
        int length = categoriesArray.length();
        for(int i=0;i<length; i++){
            String name = categoriesArray.getString(i);
            // find or add the category
            Category category = mParsedCategories.get(name);
            if(category == null) {
                category = new Category();
                category.name = name;
                mParsedCategories.put(name, category);
            }
            IssueCategory issueCategory = new IssueCategory();
            issueCategory.issue = savedIssue;
            issueCategory.category = category;

            mIssueCategoryList.add(issueCategory);
        }
    }

    /**
     * Subscription categories arrive as one string and are matched by name against
     * mParsedCategories, so only names collected from processed issues get linked; each link is
     * saved at once.
     */
    @Override
    protected void postProcessSubscription(SQLiteDatabase db,
            JSONObject subscriptionObject, Subscription savedSubscription) {
        super.postProcessSubscription(db, subscriptionObject, savedSubscription);
        try {
            if(savedSubscription != null) {
                if(subscriptionObject.has(CATEGORIES)) {
                    // Check for escaped categories
                    String categories=subscriptionObject.getString(CATEGORIES);
                    // Splitting on double quotes lets a quoted name keep its comma. Example:
                    // Heart,"Lung, Chest",Skin gives Heart, then Lung, Chest, then ,Skin; the
                    // first splits to Heart, the middle stays whole because it contains a comma
                    // and space, and the last splits to an empty name and Skin, the empty one
                    // being logged as missing.
                    String[] escapedParts = categories.split("\"");
                    String parts;
                    // Loop through all parts of the categories string
                    for(int part=0;part < escapedParts.length;part++){
                        parts= escapedParts[part];
                        // The test is for a comma followed by a space anywhere, not for quoting,
                        // and names are not trimmed, so an unquoted Heart, Lung is looked up as
                        // one name.
                        if(parts.contains(", ")){
                            // this is a category with a comma within it
                            handleSubscriptionCategory(db, savedSubscription, parts);
                        }else{
                            // this is a normal categoryset and we take "," as a split character
                            String[] names = parts.split(",");
                            for(String name : names) {
                                handleSubscriptionCategory(db,savedSubscription,name);
                            }
                        }
                    }
                }
            }
        }catch(Throwable t) {
            Log.w(TAG, "Failed to parse subscription categories.", t);
        }
    }

    /**
     * Unknown names only log a warning; a save failure propagates to postProcessSubscription,
     * which then stops linking the remaining names.
     */
    private void handleSubscriptionCategory(SQLiteDatabase db,Subscription savedSubscription ,String name)
            throws DatabaseException {
        // find the category
        Category category = mParsedCategories.get(name);
        
        Log.i(TAG, "CATEGORY: " + name + " --> " + (category != null));
        
        if(category != null) {
            SubscriptionCategory subCategory = new SubscriptionCategory();
            subCategory.subscription = savedSubscription;
            subCategory.category = category;
            subCategory.save(db);
        } else {
            Log.w(TAG, "Subscription category not present in Issues : " + name);
        }
    }
}
