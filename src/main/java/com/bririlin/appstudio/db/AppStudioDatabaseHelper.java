/*
 * Configures the app's main record database on top of SelveVioDatabaseHelper, fixing its version
 * at 26 and the record classes it manages. onUpgrade runs the superclass upgrade first and then a
 * cascade of independent version checks, so an older database receives every table added after its
 * version. For example, upgrading from 10 creates the marketing tag, user bookmark, note, tag,
 * item tag, product detail, delete job, page properties, global config and issue task tables.
 * close releases the cached static insert and update statements of several record classes before
 * the superclass closes the connection.
 */
package com.bririlin.appstudio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.SelveVioDatabaseHelper;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.billing.ProductDetail;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.download.DownloadJob;

public class AppStudioDatabaseHelper extends SelveVioDatabaseHelper {

    /**
     * Passed to the superclass by each of the three constructors; the upgrade checks below compare
     * old versions against thresholds up to this value.
     */
    public final static int DATABASE_VERSION = 26;

    /**
     * Also the base of the search helper's name, which appends ".search.datas" to it.
     */
    public final static String DATABASE_NAME = Constants.DATABASE_NAME;

    /**
     * Record classes handed to the superclass by the context-only and store-path constructors. The
     * raw Class array is assigned unchecked to the generic type.
     */
    public final static Class<? extends ActiveRecord>[] dbClasses = new Class[] {
            ApplicationConfig.class,
            Content.class,
            Tag.class,
            ContentTags.class,
            Font.class,
            Issue.class,
            Page.class,
            PageContent.class,
            Section.class,
            BookMarks.class,
            ContentsInfo.class,
            DownloadJob.class,
            Subscription.class,
            MarketingTags.class,
            UserBookmark.class,
            UserNote.class,
            UserItemTags.class,
            UserTag.class,
            ProductDetail.class,
            DeleteIssueJob.class,
            PageProperties.class,
            GlobalConfig.class,
            IssueTask.class
    };

    /**
     * Lets a caller choose both the database name and the record classes, keeping only the version
     * fixed.
     */
    public AppStudioDatabaseHelper(Context context, String name,
                                   Class<? extends ActiveRecord>... classes) {
        super(context, name, DATABASE_VERSION, classes);
    }

    public AppStudioDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION, dbClasses);
    }

    /**
     * Gives each store path its own database name; for example, storePath "s1" yields
     * DATABASE_NAME followed by "_s1".
     */
    public AppStudioDatabaseHelper(Context context, String storePath) {
        super(context, DATABASE_NAME + "_" + storePath, DATABASE_VERSION, dbClasses);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The superclass upgrade runs before any of the table creations below.
        super.onUpgrade(db, oldVersion, newVersion);
        // Each block calls onCreate of a fresh record instance on the open database. The checks
        // are not chained with else, so a version below 4 runs every block.
        if (oldVersion < 4) {
            DownloadJob downloadJob = new DownloadJob();
            downloadJob.onCreate(db);
        }
        if (oldVersion < 7) {
            Subscription subscription = new Subscription();
            subscription.onCreate(db);
        }

        if (oldVersion < 11) {
            MarketingTags marketingTags = new MarketingTags();
            marketingTags.onCreate(db);
        }
        if (oldVersion < 12) {
            UserBookmark userBookmark = new UserBookmark();
            userBookmark.onCreate(db);
            UserNote userNote = new UserNote();
            userNote.onCreate(db);
            UserTag userTag = new UserTag();
            userTag.onCreate(db);
            UserItemTags itemTags = new UserItemTags();
            itemTags.onCreate(db);
        }

        if (oldVersion < 19) {
            ProductDetail productDetail = new ProductDetail();
            productDetail.onCreate(db);
        }

        if (oldVersion < 20) {
            DeleteIssueJob deleteIssueJob = new DeleteIssueJob();
            deleteIssueJob.onCreate(db);
        }

        // A database stored at version 20 skips every block above and starts here.
        if (oldVersion < 21) {
            PageProperties pageProperties = new PageProperties();
            pageProperties.onCreate(db);
        }

        if (oldVersion < 22) {
            GlobalConfig globalConfig = new GlobalConfig();
            globalConfig.onCreate(db);
        }

        // The issue task table came with version 26.
        if (shouldCreateIssueTaskTableOnUpgrade(oldVersion, newVersion)) {
            IssueTask issueTask = new IssueTask();
            issueTask.onCreate(db);
        }

    }

    /**
     * Whether the issue task table has to be created while upgrading the database.
     * @param oldDbVersion old DB version being upgraded
     * @param newDbVersion new DB version after the upgrade
     */
    public boolean shouldCreateIssueTaskTableOnUpgrade(int oldDbVersion, int newDbVersion) {
        // Only the old version matters: 25 to 26 gives true, and 26 to 27 gives false.
        return oldDbVersion < 26;
    }

    /**
     * Each static statement is closed and nulled only when set, so a second close skips the ones
     * already released. All are handled before super.close, so they are released while the
     * database is still open.
     */
    @Override
    public void close() {
        if (Content.insertStatement != null) {
            Content.insertStatement.close();
            Content.insertStatement = null;
        }
        if (Content.updateStatement != null) {
            Content.updateStatement.close();
            Content.updateStatement = null;
        }
        if (Issue.insertStatement != null) {
            Issue.insertStatement.close();
            Issue.insertStatement = null;
        }
        if (Issue.updateStatement != null) {
            Issue.updateStatement.close();
            Issue.updateStatement = null;
        }
        if (Page.insertStatement != null) {
            Page.insertStatement.close();
            Page.insertStatement = null;
        }
        if (Page.updateStatement != null) {
            Page.updateStatement.close();
            Page.updateStatement = null;
        }
        if (PageContent.insertStatement != null) {
            PageContent.insertStatement.close();
            PageContent.insertStatement = null;
        }
        if (PageContent.updateStatement != null) {
            PageContent.updateStatement.close();
            PageContent.updateStatement = null;
        }
        if (Section.insertStatement != null) {
            Section.insertStatement.close();
            Section.insertStatement = null;
        }
        if (Section.updateStatement != null) {
            Section.updateStatement.close();
            Section.updateStatement = null;
        }
        if (ContentsInfo.insertStatement != null) {
            ContentsInfo.insertStatement.close();
            ContentsInfo.insertStatement = null;
        }
        if (ContentsInfo.updateStatement != null) {
            ContentsInfo.updateStatement.close();
            ContentsInfo.updateStatement = null;
        }
        if (Subscription.insertStatement != null) {
            Subscription.insertStatement.close();
            Subscription.insertStatement = null;
        }
        if (Subscription.updateStatement != null) {
            Subscription.updateStatement.close();
            Subscription.updateStatement = null;
        }
        // MarketHistory is not in dbClasses, yet its statements are released here too.
        if (MarketHistory.insertStatement != null) {
            MarketHistory.insertStatement.close();
            MarketHistory.insertStatement = null;
        }
        if (MarketHistory.updateStatement != null) {
            MarketHistory.updateStatement.close();
            MarketHistory.updateStatement = null;
        }
        if (MarketingTags.insertStatement != null) {
            MarketingTags.insertStatement.close();
            MarketingTags.insertStatement = null;
        }
        if (MarketingTags.updateStatement != null) {
            MarketingTags.updateStatement.close();
            MarketingTags.updateStatement = null;
        }
        if (UserBookmark.insertStatement != null) {
            UserBookmark.insertStatement.close();
            UserBookmark.insertStatement = null;
        }
        if (UserBookmark.updateStatement != null) {
            UserBookmark.updateStatement.close();
            UserBookmark.updateStatement = null;
        }
        if (UserTag.insertStatement != null) {
            UserTag.insertStatement.close();
            UserTag.insertStatement = null;
        }
        if (UserTag.updateStatement != null) {
            UserTag.updateStatement.close();
            UserTag.updateStatement = null;
        }
        if (UserNote.insertStatement != null) {
            UserNote.insertStatement.close();
            UserNote.insertStatement = null;
        }
        if (UserNote.updateStatement != null) {
            UserNote.updateStatement.close();
            UserNote.updateStatement = null;
        }
        if (ProductDetail.insertStatement != null) {
            ProductDetail.insertStatement.close();
            ProductDetail.insertStatement = null;
        }
        if (ProductDetail.updateStatement != null) {
            ProductDetail.updateStatement.close();
            ProductDetail.updateStatement = null;
        }
        if (DeleteIssueJob.insertStatement != null) {
            DeleteIssueJob.insertStatement.close();
            DeleteIssueJob.insertStatement = null;
        }
        if (DeleteIssueJob.updateStatement != null) {
            DeleteIssueJob.updateStatement.close();
            DeleteIssueJob.updateStatement = null;
        }
        super.close();
    }

}
