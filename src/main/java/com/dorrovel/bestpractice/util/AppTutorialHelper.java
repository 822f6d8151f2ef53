/*
 * Stores and reads two flags in one private SharedPreferences file. They decide whether the
 * topic-list and article-page tutorials are shown. Both readers default to true, so each tutorial
 * keeps showing until its config method stores false.
 */
package com.dorrovel.bestpractice.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrovel.bestpractice.BestPractice;

public class AppTutorialHelper {

	/**
	 * Configue tutorial for topics
	 * @param show
	 */
	public static void configTopicsTutorial(boolean show) {
		SharedPreferences prefs = BestPractice.getAppContext().getSharedPreferences(BPConstants.CONFIG_APP_TUTORIAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(BPConstants.SHOW_TOPIC_LIST_TUTORIAL, show);
        // commit writes synchronously on the calling thread; its boolean result is ignored here.
        editor.commit();
	}
	
	/**
	 * Configue tutorial for articles
	 * @param show
	 */
	public static void configArticleTutorial(boolean show) {
		SharedPreferences prefs = BestPractice.getAppContext().getSharedPreferences(BPConstants.CONFIG_APP_TUTORIAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(BPConstants.SHOW_ARTICLE_PAGE_TUTORIAL, show);
        editor.commit();
	}
	
	/**
	 *  show topics tutorial or not 
	 * @return
	 */
	public static boolean showTopicsTutorial() {
		SharedPreferences prefs = BestPractice.getAppContext().getSharedPreferences(BPConstants.CONFIG_APP_TUTORIAL, Context.MODE_PRIVATE);
		// A key that was never written reads as true, so a fresh install shows the tutorial.
		return prefs.getBoolean(BPConstants.SHOW_TOPIC_LIST_TUTORIAL, true);
	}
	
	/**
	 *  show article tutorial or not 
	 * @return
	 */
	public static boolean showArticleTutorial() {
		SharedPreferences prefs = BestPractice.getAppContext().getSharedPreferences(BPConstants.CONFIG_APP_TUTORIAL, Context.MODE_PRIVATE);
		return prefs.getBoolean(BPConstants.SHOW_ARTICLE_PAGE_TUTORIAL, true);
	}
}
