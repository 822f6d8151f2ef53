package com.bririlin.appstudio.install;

/**
 * The step an issue install has reached. It is saved in the IssueTask row so that an install
 * broken off by the end of the process resumes at its last step: an interrupted unzip or parse
 * starts that step again, and any other state starts from the download.
 */
public enum IssueTaskState {
	/** No step has been saved yet: the install starts with the download. */
	DOWNLOADING,
	/**
	 * By the resume rule above, an install saved in this state starts again from the download.
	 */
	DOWNLOAD_COMPLETE,
	UNZIPPING,
	UNZIP_COMPLETE,
	PARSING,
	/** The issue changed on the server after it was downloaded: it is deleted and downloaded again. */
	MODIFIED
}
