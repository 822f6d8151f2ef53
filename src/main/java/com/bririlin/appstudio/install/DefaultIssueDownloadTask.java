/*
 * Adds two optional hooks to the issue download task: one runs before the inherited background
 * issue work, and one receives the result after the inherited post-execute step.
 */
package com.bririlin.appstudio.install;

public class DefaultIssueDownloadTask extends IssueDownloadAsyncTask{
	public interface DoBeforeTask{
		void doBeforeTask();
	}
	
	public interface DoOnPostExecute{
		void doOnPostExecute(String result);
	}
	
	protected DoBeforeTask mBeforeTask;
	protected DoOnPostExecute mOnPostExecute;
	
	public void setBeforeTask(DoBeforeTask task){
		mBeforeTask = task;
	}
	
	public void setOnPostExecuteTask(DoOnPostExecute task){
		mOnPostExecute = task;
	}
	
	@Override
	protected String doIssueTaskInBackground(Void... params) {
		// A null hook is skipped, so either hook may be left unset.
		if(mBeforeTask != null){
			mBeforeTask.doBeforeTask();
		}
		return super.doIssueTaskInBackground(params);
	}
	
	@Override
	protected void onIssuePostExecute(String result) {
		// The superclass step runs first, so the hook sees its effects.
		super.onIssuePostExecute(result);
		if(mOnPostExecute != null){
			mOnPostExecute.doOnPostExecute(result);
		}
	}
}
