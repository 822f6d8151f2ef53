/*
 * Parses an issue's downloaded JSON file into a new Issue and saves it to the writable database.
 * Catalogue fields are copied from mIssue onto the parsed issue before saving. The result is
 * PARSE_COMPLETE only when parsing and saving both succeed; an issue that issueIsInstalled reports
 * as installed, and any exception, give PARSE_FAILED. A parser context can be supplied with
 * setParserContext before the task runs; otherwise a default one is created.
 */
package com.dorrovel.bestpractice.util;

import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.dorrovel.bestpractice.BestPractice;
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

public class BPParseAsyncTask extends BundleAsyncTask<Void, Void, String> {
    private static final String TAG = BPParseAsyncTask.class.getSimpleName();

    /**
     * Optional; when it is null at run time, a new default IssueParserContext is created and kept.
     */
    private IssueParserContext mParserContext;

    public BPParseAsyncTask() {
        // Runs at Android's background thread priority.
        super(Process.THREAD_PRIORITY_BACKGROUND, 1);
    }

    public void setParserContext(IssueParserContext context) {
        this.mParserContext = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        if (null == mParserContext) {
            mParserContext = new IssueParserContext();
        }
        // Stays the failure code unless issue.save completes without throwing.
        String resultCode = IssueDownloadKeys.PARSE_FAILED;
        long parseSaveStart = System.currentTimeMillis();
        SQLiteDatabase db = BestPractice.getBestPractice().getWritableDatabase();

        // An already installed issue returns PARSE_FAILED, so callers get the same code as for a
        // failed parse.
        if (issueIsInstalled()) {
            return resultCode;
        }

        try {
            IssueJsonParser parser = new IssueJsonParser(mParserContext);
            String jsonStr = loadIssueJson(mIssue);
            Issue issue = parser.parse(jsonStr);
            // Carry over the catalogue metadata that the issue JSON does not contain.
            issue.setDownloadedDate(new Date());
            issue.setDescription(mIssue.getDescription());
            issue.setPublishedDate(mIssue.getPublishedDate());
            issue.setLandscapePreviewImageUrl(mIssue.getLandscapePreviewImageUrl());
            issue.setPortraitPreviewImageUrl(mIssue.getPortraitPreviewImageUrl());
            issue.setLandscapeThumbnailImageUrl(mIssue.getLandscapeThumbnailImageUrl());
            issue.setPortraitThumbnailImageUrl(mIssue.getPortraitThumbnailImageUrl());
            issue.setUrl(mIssue.getUrl());
            issue.setMinAppVersion(mIssue.getMinAppVersion());
            issue.setModified(false);
            issue.setLastModified(mIssue.getLastModified());
            issue.setPurchaseDate(mIssue.getPurchaseDate());
            issue.setDeleted(mIssue.isDeleted());
            // The config is assigned by reference from the catalogue issue, not through a setter.
            issue.config = mIssue.config;
            issue.save(db);
            resultCode = IssueDownloadKeys.PARSE_COMPLETE;
        } catch (Exception ex) {
            Log.e(TAG, "Parse and save failed", ex);
        }
        long parseSaveEnd = System.currentTimeMillis();
        // Logged at error level under the tag TIMING, whether or not the parse succeeded.
        Log.e("TIMING", "Parse in: " + (parseSaveEnd - parseSaveStart) + "ms");
        return resultCode;
    }


    /**
     * Maps the whole file read-only into memory and decodes it with the platform default charset;
     * an IOException propagates to the catch in doInBackground. The stream is closed in the
     * finally block on every path.
     */
    private String loadIssueJson(Issue issue) throws IOException {
        String filepath = issue.issueJsonPath(BestPractice.getAppContext());
        FileInputStream stream = new FileInputStream(new File(filepath));
        try {
            FileChannel fc = stream.getChannel();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            return Charset.defaultCharset().decode(bb).toString();
        } finally {
            stream.close();
        }
    }

}
