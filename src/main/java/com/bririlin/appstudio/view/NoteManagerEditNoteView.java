/*
 * Edits one user note: its message text and the user-defined tags attached to it. onFinishInflate
 * finds the child views, and initializeView must then be called with a note before saveNote or
 * isChanged are used, since both read currentNote. TagsAdapter lists every user-defined tag and
 * marks those found in a selection list; tapping a tag toggles it and sets isChanged. saveNote
 * writes the text with a fresh date, then calls addTag or removeTag for each listed tag according
 * to its selected flag.
 */
package com.bririlin.appstudio.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserNote;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.theme.ThemeManager;
import com.bririlin.appstudio.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoteManagerEditNoteView extends RelativeLayout {
    /**
     * Readable database handle taken when the view is constructed; it is used both to read the
     * note's tags and to pass to addTag and removeTag in saveNote.
     */
    protected SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
    protected UserNote currentNote;
    protected TagsAdapter mAdapter;

    private ListView mTagList;
    private TabletCreateTagView mCreateTagView;
    private TextView tagDate;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    private EditText tagMessage;
    /**
     * Set only when a tag is toggled; text edits are detected separately by comparing the text in
     * isChanged().
     */
    private boolean isChanged = false;
    /**
     * Set when a tag is created from the create-tag view and read by callers through
     * isNewTagAdded().
     */
    private boolean isNewTagAdded = false;

    public NoteManagerEditNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoteManagerEditNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteManagerEditNoteView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tagDate = (TextView) findViewById(R.id.tag_date_edit);
        tagMessage = (EditText) findViewById(R.id.tag_message_edit);
        mTagList = (ListView) findViewById(R.id.tag_list_view);
        mCreateTagView = (TabletCreateTagView) findViewById(R.id.tag_created_view);
    }

    public void initializeView(UserNote note) {
        this.currentNote = note;

        tagDate.setText(dateFormat.format(note.updatedDate));
        tagMessage.setText(note.noteText);
        // Puts the cursor at the end of the existing text.
        tagMessage.setSelection(tagMessage.getText().length());

        // The adapter is built once with the full tag list; later calls only swap the selection
        // list, so the list of all tags is not reloaded.
        if (mAdapter == null) {
            mAdapter =
                    new TagsAdapter(getContext(), R.layout.note_manager_page_tag_row, UserTag.getAllUserDefinedTags(),
                            currentNote.getUserTags(db));
        } else {
            mAdapter.updateData(currentNote.getUserTags(db));
        }
        mTagList.setAdapter(mAdapter);

        mCreateTagView.setTagCreatedListener(new TabletCreateTagView.TagCreatedListener() {
            @Override
            public void notifyTagCreated(UserTag newTag) {
                // The created tag is marked selected and added both to the shown tags and to the
                // selection list, so saveNote attaches it to the note.
                isNewTagAdded = true;
                newTag.isSelected = true;
                mAdapter.addNewTag(newTag);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void saveNote() {
        currentNote.noteText = tagMessage.getText().toString();
        // The date is refreshed on every save, even when the text is unchanged.
        currentNote.updatedDate = new Date();

        try {
            // Save note first
            currentNote.save(AppStudioCore.getInstance().getWritableDatabase());

            //Then update the tags
            List<UserTag> selectedTags = mAdapter.getTags();

            // Every listed tag is visited, not only those that changed: addTag is called for each
            // selected tag and removeTag for each other one.
            for (UserTag userTag : selectedTags) {
                if (userTag.isSelected) {
                    currentNote.addTag(db, userTag);
                } else {
                    currentNote.removeTag(db, userTag);
                }
            }
        } catch (DatabaseException e) {
            // A DatabaseException is only logged; the calls after the failing one are skipped and
            // the caller is not told.
            Log.e("TabletOneNoteFragment", "fail to save note " + e);
        }
    }

    public boolean isChanged() {
        // True when a tag was toggled or the edited text differs from the note's stored text;
        // saveNote copies the text into the note, so after a save only a tag toggle keeps this
        // true.
        return isChanged || !currentNote.noteText.equals(tagMessage.getText().toString());
    }

    public boolean isNewTagAdded() {
        return isNewTagAdded;
    }

    /**
     * Resets the per-note flags and drops the note so the view can be set up again with
     * initializeView.
     */
    public void cleanView() {
        isChanged = false;
        currentNote = null;
        isNewTagAdded = false;
    }

    /**
     * Shows all tags and tracks which are selected in mSelectedTags, which is the list object
     * passed in and is changed in place when tags are toggled or added.
     */
    private class TagsAdapter extends ArrayAdapter<UserTag> {
        private List<UserTag> mTags;
        private List<UserTag> mSelectedTags;
        private int mSelectedColor;

        public TagsAdapter(Context context, int resource, List<UserTag> objects, List<UserTag> selectedTags) {
            super(context, resource, objects);
            mTags = objects;
            mSelectedTags = selectedTags;
            mSelectedColor = ThemeManager.getPrimaryActionColor();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();

                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.note_manager_page_tag_row, parent, false);

                viewHolder.tagTitle = (TextView) convertView.findViewById(R.id.tag_title);
                viewHolder.selectedImageView = (ImageView) convertView.findViewById(R.id.selected_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final UserTag userTag = mTags.get(position);
            // Each bind recomputes the flag from the selection list through contains, so it
            // depends on UserTag equality; saveNote later reads these flags.
            userTag.isSelected = mSelectedTags.contains(userTag);

            updateViews(viewHolder, userTag.isSelected);
            viewHolder.tagTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag and the selection list are changed together, and
                    // notifyDataSetChanged redraws the rows with the new color and check image.
                    userTag.isSelected = !userTag.isSelected;
                    if (userTag.isSelected) {
                        mSelectedTags.add(userTag);
                    } else {
                        mSelectedTags.remove(userTag);
                    }
                    notifyDataSetChanged();
                    isChanged = true;
                }
            });

            viewHolder.tagTitle.setText(userTag.name);
            return convertView;
        }


        public void updateViews(ViewHolder viewHolder, boolean isSelected) {
            if (isSelected) {
                // Selected tags use the theme's primary action color and show the check image; the
                // others are black with the image gone.
                viewHolder.tagTitle.setTextColor(mSelectedColor);
                viewHolder.selectedImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tagTitle.setTextColor(Color.BLACK);
                viewHolder.selectedImageView.setVisibility(View.GONE);
            }
        }

        public void updateData(List<UserTag> selectedTags) {
            // Only the selection is replaced; mTags keeps the list given at construction.
            mSelectedTags = selectedTags;
            notifyDataSetChanged();
        }

        public void addNewTag(UserTag tag) {
            // add appends to the adapter's backing list, which is mTags itself, so getTags also
            // returns the new tag.
            add(tag);
            mSelectedTags.add(tag);
        }

        public List<UserTag> getTags() {
            return mTags;
        }

        private class ViewHolder {
            TextView tagTitle;
            ImageView selectedImageView;
        }
    }
}
