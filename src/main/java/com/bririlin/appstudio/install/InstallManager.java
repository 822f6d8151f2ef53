package com.bririlin.appstudio.install;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.IssueTask;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.event.EventListener;
import com.bririlin.appstudio.util.issues.DeleteIssueTask;
import com.dorrovel.bestpractice.util.IssueTaskManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one IssueTaskManager per issue identifier while an install runs. The map is a plain
 * HashMap, so all the event handlers are expected on one thread.
 */
public class InstallManager{
	private static final String TAG = InstallManager.class.getSimpleName();
	private Map<String, IssueTaskManager> mInstallTasks = new HashMap<String, IssueTaskManager>();
	private Context mContext;

	public InstallManager(){
		mContext = AppStudioCore.getAppContext();
		//Register for event bus listening
		AppStudioCore.getEventCentre().registerEventListener(installRequestListener, IssueEventKeys.ISSUE_INSTALL_REQUEST);
		AppStudioCore.getEventCentre().registerEventListener(updateRequestListener, IssueEventKeys.ISSUE_UPDATE_REQUEST);
		AppStudioCore.getEventCentre().registerEventListener(installCompleteListener, IssueEventKeys.ISSUE_INSTALL_COMPLETE);
		// Both complete and ended use the same listener, so any finish, successful or not, frees
		// the identifier for a new request.
		AppStudioCore.getEventCentre().registerEventListener(installCompleteListener, IssueEventKeys.ISSUE_INSTALL_ENDED);
	}
	
	private EventListener installRequestListener = new EventListener() {
		@Override
		public void handleEvent(Event e) {
			String issueId = e.getStringProperty("ISSUE_ID");
			if(!mInstallTasks.containsKey(issueId)) {//If this issue is already being downloaded, just ignore this request.
				kickoffIssueDownload(issueId);
			}
		}
	};
	
	private EventListener installCompleteListener = new EventListener() {
		@Override
		public void handleEvent(Event e) {
			String issueId = e.getStringProperty("ISSUE_ID");
			//install complete or failed; either way the install is done so remove it.
			 mInstallTasks.remove(issueId);
		}
	};

	private EventListener updateRequestListener = new EventListener() {
		@Override
		public void handleEvent(Event e) {
			String issueId = e.getStringProperty("ISSUE_ID");
			if(!mInstallTasks.containsKey(issueId)) {//If this issue is already being downloaded, just ignore this request.
				kickoffIssueUpdate(issueId);
			}
		}
	};

	
	/**
	 * Returns null when no install is running for this identifier.
	 */
	public IssueTaskState getIssueTaskState(String issueIdentifier){
		IssueTaskManager theManager = mInstallTasks.get(issueIdentifier);
		IssueTaskState theState = null;
		if(theManager != null) {
			theState = theManager.getIssueTaskState();
		}
		return theState;
	}
	
	private void kickoffIssueDownload(String issueId) {
		//Only start a download for an existing issue that is in the not-installed state (0).
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		Issue issue = Issue.issueForIdentifier(db, issueId, true);
		if (issue!=null){
			// State 0 is taken to mean not installed. Requests for an issue in any other state are
			// dropped silently.
			if(issue.getIssueState() == 0){
				executeIssueDownload(db, issue);
			}
		}
	}
	
	private void kickoffIssueUpdate(final String issueId){
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		final Issue issue = Issue.issueForIdentifier(db, issueId, true);
		// An update first deletes the installed content. Only after a successful delete is the
		// issue reloaded and downloaded again, so a failed delete leaves the issue as it was.
		DeleteIssueTask deleteIssueTask = new DeleteIssueTask(DeleteIssueTask.DeleteType.UPDATE){
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result){
					SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
					Issue tmpIssue = Issue.issueForIdentifier(db, issueId, true);
					// Reloaded because the delete changes the stored issue. This path skips the
					// state-0 check in kickoffIssueDownload.
					executeIssueDownload(db, tmpIssue);
				}
			}
		};
		deleteIssueTask.execute(issue);
	}
	
	private void executeIssueDownload(SQLiteDatabase db, Issue issue) {
		// Loads every IssueTask just to pick this issue's one. It is null when no task exists,
		// which IssueTaskManager receives as-is.
		Map<Long, IssueTask>  issueTasksMap = IssueTask.allIssueTasks(db);
		IssueTask issueTaskDao = issueTasksMap.get(issue._id);
		// Checked again because the update path reaches here without the listener's guard.
		if(!mInstallTasks.containsKey(issue.getIdentifier())){
			IssueTaskManager task = new IssueTaskManager(mContext, issue, issueTaskDao);
			mInstallTasks.put(issue.getIdentifier(), task);
			task.execute();
		}
		
	}
	
	/**
	 * get the corresponding URL based on the device is a retina device or not.
	 * @param issue
	 * @return the retina bundle URL if used and available, otherwise the issue URL
	 */
	public static String getIssueUrl(Issue issue){
		String url = null;
		if (AppStudioCore.getInstance().useRetinaBundle()){
			url = issue.getRetinaBundleUrl();
		}
		// Falls back to the plain URL when retina bundles are off or the issue has no retina URL.
		if (url == null){
			url = issue.getUrl();
		}
		return url;
	}
}
