/*
 * Drives two create-tag views on one Robolectric activity, one set to the note kind and one to the
 * bookmark kind. It types into their add_tag fields and clicks create_tag, then reads the latest
 * toast and the stored UserTag lists. A blank name and a name differing only in case from an
 * existing tag of the same kind are both refused. The same name is accepted under the other kind.
 */
package com.bririlin.appstudio.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The create-tag view that the note and bookmark screens share: which names make a tag of its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class TabletCreateTagViewTest {

    @Test
    public void aTagNeedsANameThatNoTagOfItsKindHas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TabletCreateTagView noteTags = new TabletCreateTagView(activity);
        noteTags.setTagProperty("note");
        TabletCreateTagView bookmarkTags = new TabletCreateTagView(activity);
        bookmarkTags.setTagProperty("bookmark");

        create(noteTags, "   ");
        assertEquals("Please enter a tag name", ShadowToast.getTextOfLatestToast());
        // The stored name below is "Asthma", so surrounding spaces are dropped before saving, and
        // the next lower-case name is then refused as a duplicate.
        create(noteTags, " Asthma ");
        create(noteTags, "asthma");
        assertEquals("This tag already exists", ShadowToast.getTextOfLatestToast());
        // The same name under the bookmark kind is not a duplicate; the total of 2 shows each kind
        // keeps its own row.
        create(bookmarkTags, "Asthma");

        assertEquals(List.of("Asthma"), names(UserTag.getAllNoteTags()));
        assertEquals(List.of("Asthma"), names(UserTag.getAllBookmarkTags()));
        assertEquals(2, UserTag.getAllUserDefinedTags().size());
    }

    /**
     * Acts only through the view's widgets, as a user would, so the outcome is seen only through
     * toasts and stored tags.
     */
    private static void create(TabletCreateTagView view, String name) {
        ((EditText) view.findViewById(R.id.add_tag)).setText(name);
        view.findViewById(R.id.create_tag).performClick();
    }

    private static List<String> names(List<UserTag> tags) {
        List<String> names = new ArrayList<>();
        for (UserTag tag : tags) {
            names.add(tag.name);
        }
        return names;
    }
}
