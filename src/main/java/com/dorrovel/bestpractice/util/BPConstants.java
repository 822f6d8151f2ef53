/*
 * Holds shared preference keys, issue types and subscription ids used by the util classes.
 */
package com.dorrovel.bestpractice.util;

import com.dorrovel.bestpractice.BestPracticeApplication;
import com.dorrovel.bestpractice.BestPracticeVariableConstants;

public class BPConstants{
	//Constant for config BPApp tutorial 
	public static final String CONFIG_APP_TUTORIAL = "CONFIG_APP_TUTORIAL";
	/**
	 * Keys inside the CONFIG_APP_TUTORIAL preferences file read and written by AppTutorialHelper.
	 */
	public static final String SHOW_TOPIC_LIST_TUTORIAL = "SHOW_TOPIC_LIST_TUTORIAL";
	public static final String SHOW_ARTICLE_PAGE_TUTORIAL = "SHOW_ARTICLE_PAGE_TUTORIAL";

    public static final String ISSUE_TYPE_DISEASE = "disease";
    public static final String ISSUE_TYPE_SYMPTOM = "symptom";

    public static final String ICS_CONSTANT_ORDER_ID = "ICS_CONSTANT_ORDER_ID";

    /**
     * The static initializer reads BestPracticeApplication.sInstance. The application instance
     * must therefore exist before this class is first touched, or class initialization fails.
     */
    private static final BestPracticeVariableConstants variableConstants = (BestPracticeVariableConstants) BestPracticeApplication.sInstance.getVariableConstants();

    public static final String INCLUDED_TOPICS_SUBSCRIPTION_ID = "com.dorrovel.bestpractice.includedtopics";

    /**
     * This is not a compile-time constant. It is read from the application's variable constants
     * when the class initializes.
     */
    public static final String ALL_TOPICS_SUBSCRIPTION_ID = variableConstants.allTopicsSubscriptionId();
    public static final boolean IS_RELEASE_MODE = "release".equals("release");

    public static final String INCLUDED_TOPIC_CATEGORY = "Included Topics";
}
