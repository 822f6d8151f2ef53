/*
 * Tests notes, bookmarks and tags on the xlarge landscape tablet configuration. The app is driven
 * through NotesSteps, which owns the Device and provides steps to open the asthma topic, tap,
 * type, and read pop-ups and toasts. Most tests check the screen and the stored records (UserNote,
 * UserBookmark, UserTag) together, so each action is matched by its database effect. The geometry
 * test instead inflates the note manager's scrolling layout in a bare Activity and checks where
 * its children are placed.
 */
package com.dorrovel.bestpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bririlin.appstudio.activities.TabletBookmarkActivity;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.UserBookmark;
import com.bririlin.appstudio.db.UserNote;
import com.bririlin.appstudio.db.UserTag;
import com.dorrovel.bestpractice.phone.activity.BPPhoneAddBookmarkActivity;
import com.dorrovel.bestpractice.phone.activity.BPPhoneEditBookmarkActivity;
import com.dorrovel.bestpractice.tablet.activity.BPTabletNoteActivity;
import com.dorrovel.bestpractice.tablet.activity.TabletContentActivity;
import com.dorrovel.bestpractice.tablet.activity.TabletTopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * Notes, bookmarks and tags on a tablet: the reader's action bar and note pop-up, and the note and
 * bookmark managers opened from the reader and from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class TabletNotesTest {
    /**
     * Fields are initialised in the order they are declared, so steps must exist before device
     * reads steps.device. Both then drive the same Device.
     */
    private final NotesSteps steps = new NotesSteps();
    private final Device device = steps.device;

    @Test
    public void addsEditsAndDeletesANoteInThePagePopUp() throws Exception {
        steps.openAsthma();
        // shownPage gives the reader's current Page record, which later checks use to look up its
        // notes.
        Page page = steps.shownPage();
        steps.tap("Add note");
        // a page without notes opens the pop-up on its add view
        steps.tapInPopup("Save");
        assertEquals("The note is empty", NotesSteps.toast());
        NotesSteps.type(NotesSteps.popup(), R.id.note_message, "Peak flow");
        steps.tapInPopup("Save");
        // getCurrentPageNote reads the note back from storage.
        assertEquals("Peak flow", UserNote.getCurrentPageNote(page).get(0).noteText);
        assertTrue(NotesSteps.withText(device.top().getWindow().getDecorView(), "Notes on this page").isShown());

        // Tapping the saved note opens it for editing. Saving again updates that note, so index 0
        // now holds the new text.
        steps.tapInPopup("Peak flow");
        NotesSteps.type(NotesSteps.popup(), R.id.note_message, "Peak flow daily");
        steps.tapInPopup("Save");
        assertEquals("Peak flow daily", UserNote.getCurrentPageNote(page).get(0).noteText);
        assertTrue(NotesSteps.withText(NotesSteps.popup(), "Peak flow daily").isShown());

        // Deleting works on the notes whose checkbox is ticked. Once the only note is gone, the
        // pop-up shows its empty-page message.
        NotesSteps.popup().findViewById(R.id.note_item_checkbox).performClick();
        NotesSteps.popup().findViewById(R.id.delete_notes).performClick();
        assertTrue(UserNote.getCurrentPageNote(page).isEmpty());
        assertTrue(NotesSteps.withText(NotesSteps.popup(), "No notes on this page").isShown());
    }

    /** The note manager's sliding tag list, laid out where a parent places it: its children lie inside it. */
    @Test
    public void theNoteManagersTagListAndNotesLieInsideTheirViewWhereverItsParentPlacesIt() {
        // A plain Activity keeps the app's screens out of the test, so that only the inflated
        // layout is measured.
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        // The 100px left padding offsets the view inside its parent. The checks below show that
        // the children's positions are relative to the view and not to the parent.
        parent.setPadding(100, 50, 0, 0);
        View view = LayoutInflater.from(activity).inflate(com.bririlin.appstudio.core.R.layout.notes_scrolling_view, parent, false);
        parent.addView(view);
        activity.setContentView(parent);
        // The looper is paused, so idling it runs the pending measure and layout passes.
        shadowOf(Looper.getMainLooper()).idle();
        View tags = view.findViewById(com.bririlin.appstudio.core.R.id.tag_list);
        View notes = view.findViewById(com.bririlin.appstudio.core.R.id.note_container);
        assertEquals(100, view.getLeft());
        // The tag list starts at the view's left edge and fills its height. The note container
        // starts where the tag list ends and ends at view width plus tag-list width. The container
        // is therefore as wide as the view and reaches past its right edge by the tag list's
        // width.
        assertEquals(0, tags.getLeft());
        assertEquals(view.getHeight(), tags.getBottom());
        assertEquals(tags.getWidth(), notes.getLeft());
        assertEquals(view.getWidth() + tags.getWidth(), notes.getRight());
    }

    @Test
    public void bookmarksAPageAndRemovesTheBookmarkInTheReaderAndTheManager() throws Exception {
        steps.openAsthma();
        Page page = steps.shownPage();
        // UserBookmark.isBookmarked reads this database handle directly.
        SQLiteDatabase db = BestPractice.getBestPractice().getReadableDatabase();
        steps.tap("Add bookmark");
        // Even on the tablet, the add and edit screens are the phone bookmark activities. Saving
        // returns to the reader.
        device.waitFor(BPPhoneAddBookmarkActivity.class, 5000);
        steps.tap("Save");
        device.waitFor(TabletTopicActivity.class, 5000);
        assertTrue(UserBookmark.isBookmarked(db, page, true));
        steps.tap("Edit bookmark");
        device.waitFor(BPPhoneEditBookmarkActivity.class, 5000);
        // Two taps on "Remove" are needed before the reader comes back.
        steps.tap("Remove");
        steps.tap("Remove");
        device.waitFor(TabletTopicActivity.class, 5000);
        assertFalse(UserBookmark.isBookmarked(db, page, true));
        // Once the bookmark is removed, the reader's menu again offers "Add bookmark".
        assertTrue(device.visibleText().contains("Add bookmark #menu_add_bookmark"));

        // the manager deletes the bookmarks selected by a long tap
        steps.tap("Add bookmark");
        steps.tap("Save");
        device.waitFor(TabletTopicActivity.class, 5000);
        steps.tap("Bookmarks");
        device.waitFor(TabletBookmarkActivity.class, 5000);
        // A long tap starts selection and marks the row, and "1 selected" confirms it. "Delete" is
        // then tapped twice, and the manager shows its empty message.
        steps.longTap("Asthma in adults : Diagnostic approach");
        assertTrue(device.visibleText().contains("1 selected"));
        steps.tap("Delete");
        steps.tap("Delete");
        assertFalse(UserBookmark.isBookmarked(db, page, true));
        assertTrue(device.visibleText().contains("No bookmarks"));
    }

    @Test
    public void tagsNotesAndBookmarksListsThemByTagAndGoesBackToTheirPage() throws Exception {
        // The reader instance is kept so that later checks can tell whether "Go to article" reuses
        // it or opens a new one.
        TabletTopicActivity reader = (TabletTopicActivity) steps.openAsthma();
        String page = steps.shownPage().identifier;
        steps.tap("Add note");
        NotesSteps.type(NotesSteps.popup(), R.id.note_message, "Peak flow");
        // Creating a tag with an empty name is refused with a toast, and no tag is stored.
        steps.tapInPopup("Create tag");
        assertEquals("Please enter a tag name", NotesSteps.toast());
        assertTrue(UserTag.getAllNoteTags().isEmpty());
        // The tag "Flow" is created in the note pop-up, and the note "Peak flow" is saved with it.
        NotesSteps.type(NotesSteps.popup(), R.id.add_tag, "Flow");
        steps.tapInPopup("Create tag");
        steps.tapInPopup("Save");
        // e-mail goes through the chooser, which lists the mail apps or says that there are none
        NotesSteps.popup().findViewById(R.id.note_item_checkbox).performClick();
        NotesSteps.popup().findViewById(R.id.email_notes).performClick();
        // The intent the app starts is captured by Robolectric, so only its action is checked.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Back closes the pop-up before the bookmark screen is used.
        device.back();
        steps.tap("Add bookmark");
        // In the bookmark screen, steps.type fills the screen's own add_tag field, not the
        // pop-up's. The bookmark is saved under the tag "Key".
        steps.type(R.id.add_tag, "Key");
        steps.tap("Create tag");
        steps.tap("Save");
        device.waitFor(TabletTopicActivity.class, 5000);

        // from the reader's menu, the page comes back to it
        steps.turnPage();
        steps.tap("Notes");
        device.waitFor(BPTabletNoteActivity.class, 5000);
        steps.tap("Flow");
        steps.tap("Peak flow");
        assertTrue(device.visibleText().contains("TAGGED WITH\nFlow #tag_with"));
        steps.tap("Go to article");
        // Opened from the reader's menu, the note manager goes back to the same reader instance at
        // the tagged page.
        assertSame(reader, device.waitFor(TabletTopicActivity.class, 5000));
        assertEquals(page, steps.shownPage().identifier);
        steps.turnPage();
        steps.tap("Bookmarks");
        device.waitFor(TabletBookmarkActivity.class, 5000);
        steps.tap("Key");
        steps.tap("Asthma in adults : Diagnostic approach");
        // The bookmark manager also returns to the same reader instance.
        assertSame(reader, device.waitFor(TabletTopicActivity.class, 5000));
        assertEquals(page, steps.shownPage().identifier);

        // from the main screen's menu, a reader opens at the page
        steps.turnPage();
        device.back();
        device.waitFor(TabletContentActivity.class, 5000);
        device.menu("Notes");
        device.waitFor(BPTabletNoteActivity.class, 5000);
        steps.tap("Flow");
        steps.tap("Peak flow");
        steps.tap("Go to article");
        // Opened from the main screen, the manager starts a new reader, so assertNotSame applies.
        // That reader must still open at the tagged page.
        assertNotSame(reader, device.waitFor(TabletTopicActivity.class, 10000));
        assertEquals(page, steps.shownPage().identifier);
        steps.turnPage();
        device.back();
        device.waitFor(TabletContentActivity.class, 5000);
        device.menu("Bookmarks");
        device.waitFor(TabletBookmarkActivity.class, 5000);
        steps.tap("Key");
        steps.tap("Asthma in adults : Diagnostic approach");
        device.waitFor(TabletTopicActivity.class, 10000);
        assertEquals(page, steps.shownPage().identifier);
    }
}
