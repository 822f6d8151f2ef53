/*
 * Checks the ORM layer against the app's own SQLite database, taken from BestPractice. It covers
 * several things: each helper creates a table for every record class it lists, even after an
 * upgrade from version 24; query-by-example matches only the fields set on the example; booleans
 * and dates read back as they were stored; foreign keys read back lazy; and deletes cascade or
 * clear links. Records are built with the issue helper and then read back three ways: through
 * selectAll/selectOne, through the program's static queries, and through raw SQL in longOf.
 */
package com.dorrovel.bestpractice.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.db.AppStudioDatabaseHelper;
import com.bririlin.appstudio.db.Content;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.IssueTask;
import com.bririlin.appstudio.db.Journal;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.PageProperties;
import com.bririlin.appstudio.install.IssueTaskState;
import com.dorrovel.bestpractice.BestPractice;
import com.selvevio.android.db.ActiveRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The ORM's rules, through the records the program stores, on the app's real SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class OrmTest {
    /**
     * The 24L makes the whole product a long, so multiples such as 10 * DAY are also computed as
     * longs. One day is 86,400,000 ms.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private final SQLiteDatabase db = BestPractice.getInstance().getWritableDatabase();

    @Test
    public void bothHelpersCreateEveryTableOfTheirRecords() throws Exception {
        assertHasTables(db, BestPracticeDatabaseHelper.getDbClasses());
        // A second framework helper on its own file, "fw", keeps the upgrade check away from the
        // app's database.
        AppStudioDatabaseHelper framework = new AppStudioDatabaseHelper(RuntimeEnvironment.getApplication(), "fw");
        try {
            assertHasTables(framework.getWritableDatabase(), AppStudioDatabaseHelper.dbClasses);
            // an installed database of version 24, before the issue task table, gets it on its upgrade
            framework.getWritableDatabase().execSQL("DROP TABLE IssueTask");
            framework.getWritableDatabase().setVersion(24);
            framework.close();
            assertHasTables(framework.getWritableDatabase(), AppStudioDatabaseHelper.dbClasses);
        } finally {
            framework.close();
        }
        // The market database has to hold the MarketHistory table as well.
        assertHasTables(BestPractice.getInstance().getReadableMarketDatabase(), new Class[] { MarketHistory.class });
    }

    @Test
    public void queryByExampleMatchesTheSetFieldsAndStoresBooleanAndDateAsTheGivenSqlReadsThem() throws Exception {
        long now = System.currentTimeMillis();
        // "bought" is free and its purchase date is a day ahead. "deleted" is flagged deleted.
        // "lapsed" has a purchase date a day in the past.
        Issue bought = issue("bought", new Date(now - 10 * DAY));
        bought.setFree(true);
        bought.setDownloadedDate(new Date(now));
        bought.setPurchaseDate(new Date(now + DAY));
        bought.save(db);
        Issue deleted = issue("deleted", new Date(now - 5 * DAY));
        deleted.setDeleted(true);
        deleted.save(db);
        Issue lapsed = issue("lapsed", new Date(now - 20 * DAY));
        lapsed.setDownloadedDate(new Date(now));
        lapsed.setPurchaseDate(new Date(now - DAY));
        lapsed.save(db);

        // An example matches on the fields set on it and ignores fields left unset. With only
        // free=true set, the single match is "bought".
        Issue example = new Issue();
        example.free = true;
        assertEquals(List.of("bought"), identifiers(example.selectAll(db)));
        example = new Issue();
        // A date must match to the millisecond: now - 5 days picks out "deleted".
        example.setPublishedDate(new Date(now - 5 * DAY));
        assertEquals(List.of("deleted"), identifiers(example.selectAll(db)));
        // Fields set together must all match. No issue has both that date and the identifier
        // "bought", so the result is empty.
        example.setIdentifier("bought");
        assertTrue(example.selectAll(db).isEmpty());
        example = new Issue();
        example.setIdentifier("lapsed");
        Issue read = (Issue) example.selectOne(db);
        // The date reads back exactly, and a free value that was never set reads back as false.
        assertEquals(new Date(now - DAY), read.getPurchaseDate());
        assertFalse(read.isFree());
        // An example with no fields set matches every row, 3 here.
        assertEquals(3, new Issue().selectAll(db).size());

        // the program's own SQL: isDeleted='0' ordered by date, and purchaseDate compared to now
        assertEquals(List.of("bought", "lapsed"), identifiers(Issue.allIssuesByPublishedDate(db)));
        // Only "bought" has a purchase date after now, which gives a count of 1.
        assertEquals(1, BestPracticeDbHelper.getAvailableTopicCount());
        // a year's list past its first three rows, from 1 January to 31 December of that year
        for (int month = 0; month < 12; month += 3) {
            issue("2020-" + month, new GregorianCalendar(2020, month, 1, 9, 0).getTime()).save(db);
        }
        issue("2019-12-31", new GregorianCalendar(2019, 11, 31, 12, 0).getTime()).save(db);
        issue("2020-12-31", new GregorianCalendar(2020, 11, 31, 12, 0).getTime()).save(db);
        List<String> year = new ArrayList<String>();
        for (Journal journal : Journal.allJournals(2020)) {
            year.add(journal.getItemIdentifier());
        }
        assertEquals(List.of("2020-3", "2020-0"), year);

        // a record without its own save goes through the reflective default
        PageProperties properties = new PageProperties();
        properties.pageIdentifier = "p1";
        properties.accelerated = false;
        properties.save(db);
        // Boolean false is stored as the integer 0.
        assertEquals(0, longOf("SELECT accelerated FROM PageProperties WHERE pageIdentifier='p1'"));
        PageProperties propertiesExample = new PageProperties();
        // Unlike an unset field, false set on an example is matched. Changing it to true then
        // finds no row.
        propertiesExample.accelerated = false;
        assertEquals(Boolean.FALSE, ((PageProperties) propertiesExample.selectOne(db)).accelerated);
        propertiesExample.accelerated = true;
        assertNull(propertiesExample.selectOne(db));
    }

    @Test
    public void foreignKeysReadBackLazyAndDeletesCascadeOrSetNull() throws Exception {
        Issue issue = issue("topic", new Date());
        issue.save(db);
        // The task holds a reference to the issue, and the state is stored and read back as an
        // IssueTaskState.
        IssueTask task = new IssueTask();
        task.issue = issue;
        task.setIssueTaskState(IssueTaskState.PARSING);
        task.save(db);
        Content content = new Content();
        content.setIdentifier("c1");
        content.setIssue(issue);
        content.save(db);
        Page first = new Page();
        first.setIdentifier("p1");
        first.setIssue(issue);
        first.save(db);
        Page second = new Page();
        second.setIdentifier("p2");
        second.setIssue(issue);
        second.setPrevious(first);
        second.save(db);
        // "p1" is saved again once "p2" has its _id, so the next link can be stored, and the two
        // pages then point at each other.
        first.setNext(second);
        first.save(db);

        // allIssueTasks is keyed by the issue's _id.
        IssueTask stored = IssueTask.allIssueTasks(db).get(issue._id);
        assertEquals(IssueTaskState.PARSING, stored.getIssueTaskState());
        // The issue comes back lazy, holding only its id, and its identifier stays null until
        // refreshIfLazy loads the row.
        assertTrue(stored.issue.isLazy());
        assertNull(stored.issue.getIdentifier());
        stored.issue.refreshIfLazy(db);
        assertFalse(stored.issue.isLazy());
        assertEquals("topic", stored.issue.getIdentifier());
        // A lazy reference can still serve as an example and finds the task through its foreign
        // key.
        IssueTask example = new IssueTask();
        example.issue = stored.issue;
        assertEquals(task._id, example.selectOne(db)._id);

        // a page deleted by the program's SQL leaves its neighbour's link NULL
        db.delete("Page", "_id=?", new String[] { second._id.toString() });
        Page neighbour = Page.pageForIdentifier(db, "p1");
        assertNull(neighbour.getNext());

        // Deleting the issue also removes its task and content, counting 0 for each. Page p1
        // stays, counting 1, since p2 was already removed.
        issue.delete(db);
        assertEquals(0, longOf("SELECT COUNT(*) FROM IssueTask"));
        assertEquals(0, longOf("SELECT COUNT(*) FROM Content"));
        assertEquals(1, longOf("SELECT COUNT(*) FROM Page"));
    }

    @Test
    public void categoryAndSynonymQueriesAnswerFromTheirOwnRows() throws Exception {
        // The database starts with no categories, so the query is false until one is saved.
        assertFalse(Category.isCategoryAvailable(db));
        Category category = new Category();
        category.name = "Respiratory";
        category.save(db);
        assertTrue(Category.isCategoryAvailable(db));

        // "first" has no synonym, so the list holds only the synonym of "second" and links to that
        // issue.
        issue("first", new Date()).save(db);
        Issue second = issue("second", new Date());
        second.save(db);
        IssueSynonyms synonym = new IssueSynonyms();
        synonym.issue = second;
        synonym.synonymsTitle = "Wheeze";
        synonym.save(db);
        List<IssueSynonyms> listed = IssueSynonyms.getAllIssueSynonymsList();
        assertEquals(1, listed.size());
        assertEquals(synonym._id, listed.get(0)._id);
        assertEquals(second._id, listed.get(0).issue._id);
    }

    /**
     * The title repeats the identifier, so every issue built here has a title to store.
     */
    private static Issue issue(String identifier, Date published) {
        Issue issue = new Issue();
        issue.setIdentifier(identifier);
        issue.setTitle(identifier);
        issue.setPublishedDate(published);
        return issue;
    }

    private static List<String> identifiers(List<Issue> issues) {
        List<String> identifiers = new ArrayList<String>();
        for (Issue issue : issues) {
            identifiers.add(issue.getIdentifier());
        }
        return identifiers;
    }

    private long longOf(String sql) {
        // A query must return at least one row, or the assertion fails. The cursor is closed in
        // every case.
        Cursor cursor = db.rawQuery(sql, null);
        try {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    private static void assertHasTables(SQLiteDatabase db, Class<? extends ActiveRecord>[] classes) throws Exception {
        Set<String> tables = new HashSet<String>();
        // Table names are read from sqlite_master. Each record class is instantiated through its
        // no-argument constructor to get its table name, and a failure lists the tables that do
        // exist.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        for (Class<? extends ActiveRecord> cls : classes) {
            String table = cls.getDeclaredConstructor().newInstance().getTableName();
            assertTrue(table + " missing from " + tables, tables.contains(table));
        }
    }
}
