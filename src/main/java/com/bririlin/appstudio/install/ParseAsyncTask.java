/*
 * Reads an issue's JSON descriptor from disk on a background thread, parses it into a new Issue
 * with IssueJsonParser, carries over catalog and purchase fields from the issue already held, and
 * saves the result to the writable database. The task's result is a status string, PARSE_COMPLETE
 * or PARSE_FAILED. A parser context set through setParserContext before execution replaces the
 * default one.
 */
package com.bririlin.appstudio.install;

import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.install.parser.IssueJsonParser;
import com.bririlin.appstudio.install.parser.IssueParserContext;
import com.bririlin.appstudio.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Date;

public class ParseAsyncTask extends IssueAsyncTask<Void, Void, String> {
    private static final String TAG = ParseAsyncTask.class.getSimpleName();

	private IssueParserContext mParserContext;

	public ParseAsyncTask() {
		super(Process.THREAD_PRIORITY_BACKGROUND, 1);
	}

	public void setParserContext(IssueParserContext ctx) {
		this.mParserContext = ctx;
	}

	@Override
	protected String doIssueTaskInBackground(Void... params) {
		// Leaving the context unset is allowed, so the task can run without setParserContext being
		// called.
		if (mParserContext == null) {
			// Build a parser from defaults.
			mParserContext = new IssueParserContext();
		}

		SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
		String action;
		// An issue that is already installed is not parsed again; the task reports PARSE_FAILED
		// and writes nothing.
		if (issueIsInstalled()) {
			action = "PARSE_FAILED";
		} else {
			try {

				IssueJsonParser parser = new IssueJsonParser(mParserContext);
				String issueJsonStr = loadIssueJson(mIssue);
				Issue parsedIssue = parser.parse(issueJsonStr);
				// The download date is the moment of parsing, not a date from the JSON or from the
				// held issue.
				parsedIssue.setDownloadedDate(new Date());

				// copy properties from mIssue that weren't overwritten
				parsedIssue.setDescription(mIssue.getDescription());
				parsedIssue.setPublishedDate(mIssue.getPublishedDate());
				parsedIssue
						.setLandscapePreviewImageUrl(mIssue.getLandscapePreviewImageUrl());
				parsedIssue
						.setPortraitPreviewImageUrl(mIssue.getPortraitPreviewImageUrl());
				parsedIssue
						.setLandscapeThumbnailImageUrl(mIssue.getLandscapeThumbnailImageUrl());
				parsedIssue
						.setPortraitThumbnailImageUrl(mIssue.getPortraitThumbnailImageUrl());
				parsedIssue.setUrl(mIssue.getUrl());
				parsedIssue.setMinAppVersion(mIssue.getMinAppVersion());
				parsedIssue.setModified(false);
				parsedIssue.setLastModified(mIssue.getLastModified());
				parsedIssue.setPurchaseDate(mIssue.getPurchaseDate());
				parsedIssue.setPurchaseMethod(mIssue.getPurchaseMethod());
				parsedIssue.setPurchaseId(mIssue.getPurchaseId());
				parsedIssue.setFree(mIssue.isFree());
				parsedIssue.setDeleted(mIssue.isDeleted());
				parsedIssue.config = mIssue.config;

				parsedIssue.save(db);
				action = "PARSE_COMPLETE";
			} catch (Exception e) {
				action = "PARSE_FAILED";
				Log.e(TAG, "Parse and save failed", e);
			}
		}
		return action;
	}

    private String loadIssueJson(Issue issue) throws IOException {
        String issueJsonFile = issue.issueJsonPath(AppStudioCore.getAppContext());
        FileInputStream stream = new FileInputStream(new File(issueJsonFile));

        try {
            FileChannel fc = stream.getChannel();
            // Maps the whole file, from offset 0 to its current size, read-only and decodes it in
            // one step with the device's default charset.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            return Charset.defaultCharset().decode(bb).toString();
        } finally {
            // Closing in finally releases the file even when mapping or decoding throws; the
            // returned String already holds the decoded text.
            stream.close();
        }
    }

}
