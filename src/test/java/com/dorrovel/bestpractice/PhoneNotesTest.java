/*
 * Each test first reaches the reader of the included topic through NotesSteps.openAsthma, then
 * drives the note, bookmark and tag screens with step helpers and Device waits. Results are
 * checked three ways: on the latest toast, on the shown text, and directly in the database through
 * UserNote, UserBookmark and UserTag. The class-level qualifiers give every test the phone layout.
 */
package com.dorrovel.bestpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.bririlin.appstudio.activities.PageViewActivity;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.UserBookmark;
import com.bririlin.appstudio.db.UserNote;
import com.bririlin.appstudio.db.UserTag;
import com.dorrovel.bestpractice.phone.activity.BPPhoneAddBookmarkActivity;
import com.dorrovel.bestpractice.phone.activity.BPPhoneEditBookmarkActivity;
import com.dorrovel.bestpractice.phone.activity.BPPhoneNoteTagListActivity;
import com.dorrovel.bestpractice.phone.activity.BPPhonePageNotesActivity;
import com.dorrovel.bestpractice.phone.activity.BPPhoneUserBookmarkTagListActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneContentActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneTopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/**
 * Notes, bookmarks and tags on a phone, from the reader of the included topic and from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
public class PhoneNotesTest {
    private final NotesSteps steps = new NotesSteps();
    /**
     * The same Device as the steps use, so direct calls and step helpers act on the same screen
     * and looper.
     */
    private final Device device = steps.device;

    @Test
    public void addsEditsAndDeletesANoteOfThePage() throws Exception {
        steps.openAsthma();
        Page page = steps.shownPage();
        steps.tap("Add note");
        device.waitFor(BPPhonePageNotesActivity.class, 5000);
        // Saving an empty note only shows a toast and stores nothing for the page.
        steps.tap("Save");
        assertEquals("The note is empty", NotesSteps.toast());
        assertTrue(UserNote.getCurrentPageNote(page).isEmpty());

        steps.type(R.id.note_message, "Check peak flow");
        steps.tap("Save");
        assertEquals("Check peak flow", onlyNote(page).noteText);
        // Tapping a saved note reopens it for editing; the second save replaces its text, and
        // onlyNote confirms there is still exactly one note.
        steps.tap("Check peak flow");
        steps.type(R.id.note_message, "Check peak flow twice");
        steps.tap("Save");
        assertEquals("Check peak flow twice", onlyNote(page).noteText);
        // The list row shows the edited text in its tag_message view.
        assertTrue(device.visibleText().contains("Check peak flow twice #tag_message"));

        steps.longTap("Check peak flow twice");
        // Delete follows the long press, with an extra settle before the database and the
        // empty-list text are checked.
        steps.tap("Delete");
        device.settle(300);
        assertTrue(UserNote.getCurrentPageNote(page).isEmpty());
        assertTrue(device.visibleText().contains("No notes on this page"));
    }

    @Test
    public void bookmarksAPageAndRemovesTheBookmark() throws Exception {
        PageViewActivity reader = steps.openAsthma();
        Page page = steps.shownPage();
        SQLiteDatabase db = BestPractice.getBestPractice().getReadableDatabase();
        steps.tap("Add bookmark");
        device.waitFor(BPPhoneAddBookmarkActivity.class, 5000);
        steps.tap("Save");
        // Saving a bookmark returns to the same reader instance, not a new one.
        assertSame(reader, device.waitFor(PhoneTopicActivity.class, 5000));
        assertEquals("Added to bookmarks", NotesSteps.toast());
        assertTrue(UserBookmark.isBookmarked(db, page, false));

        steps.tap("Add bookmark");
        device.waitFor(BPPhoneEditBookmarkActivity.class, 5000);
        // Remove is tapped twice before the reader returns; the bookmark counts as gone only after
        // the second tap.
        steps.tap("Remove");
        steps.tap("Remove");
        device.waitFor(PhoneTopicActivity.class, 5000);
        assertEquals("Removed from bookmarks", NotesSteps.toast());
        assertFalse(UserBookmark.isBookmarked(db, page, false));
    }

    @Test
    public void tagsNotesAndBookmarksListsThemByTagAndGoesBackToTheirPage() throws Exception {
        PageViewActivity reader = steps.openAsthma();
        String page = steps.shownPage().identifier;
        steps.tap("Add note");
        device.waitFor(BPPhonePageNotesActivity.class, 5000);
        steps.type(R.id.note_message, "Check peak flow");
        // An empty tag name gives a toast and creates no note tag.
        steps.tap("Create tag");
        assertEquals("Please enter a tag name", NotesSteps.toast());
        assertTrue(UserTag.getAllNoteTags().isEmpty());
        steps.type(R.id.add_tag, "Asthma");
        steps.tap("Create tag");
        steps.tap("Save");
        // Back leaves the notes screen for the reader.
        device.back();
        device.waitFor(PhoneTopicActivity.class, 5000);
        steps.tap("Add bookmark");
        device.waitFor(BPPhoneAddBookmarkActivity.class, 5000);
        steps.type(R.id.add_tag, "Key");
        steps.tap("Create tag");
        steps.tap("Save");
        device.waitFor(PhoneTopicActivity.class, 5000);

        // from the reader, the page comes back to it
        steps.turnPage();
        assertNotEquals(page, steps.shownPage().identifier);
        steps.tap("Notes");
        device.waitFor(BPPhoneNoteTagListActivity.class, 5000);
        // The tag list shows each tag with its count of tagged notes.
        assertTrue(device.visibleText().contains("Asthma #tag_title\n1 #tag_number"));
        steps.tap("Asthma");
        steps.tap("Check peak flow");
        assertSame(reader, device.waitFor(PhoneTopicActivity.class, 5000));
        assertEquals(page, steps.shownPage().identifier);
        steps.turnPage();
        steps.tap("Bookmarks");
        device.waitFor(BPPhoneUserBookmarkTagListActivity.class, 5000);
        steps.tap("Key");
        // Bookmark rows read as topic name, " : ", then section.
        steps.tap("Asthma in adults : Diagnostic approach");
        assertSame(reader, device.waitFor(PhoneTopicActivity.class, 5000));
        assertEquals(page, steps.shownPage().identifier);

        // from the main screen, a reader opens at the page
        steps.turnPage();
        device.back();
        device.waitFor(PhoneContentActivity.class, 5000);
        steps.tap("Notes");
        device.waitFor(BPPhoneNoteTagListActivity.class, 5000);
        steps.tap("Asthma");
        steps.tap("Check peak flow");
        // From the main screen a new reader opens, unlike the same-instance returns above.
        assertNotSame(reader, device.waitFor(PhoneTopicActivity.class, 10000));
        assertEquals(page, steps.shownPage().identifier);
        steps.turnPage();
        device.back();
        device.waitFor(PhoneContentActivity.class, 5000);
        steps.tap("Bookmarks");
        device.waitFor(BPPhoneUserBookmarkTagListActivity.class, 5000);
        steps.tap("Key");
        steps.tap("Asthma in adults : Diagnostic approach");
        device.waitFor(PhoneTopicActivity.class, 10000);
        assertEquals(page, steps.shownPage().identifier);
    }

    /**
     * Fails unless the page has exactly one note, so an edit that added a second note is caught.
     */
    private static UserNote onlyNote(Page page) {
        List<UserNote> notes = UserNote.getCurrentPageNote(page);
        assertEquals(1, notes.size());
        return notes.get(0);
    }
}
