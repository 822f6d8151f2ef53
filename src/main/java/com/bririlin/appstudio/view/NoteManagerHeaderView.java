/*
 * Header of the note manager that switches between a spinner for choosing a tag and a plain note
 * title. initialiseSpinner must run before setSpinnerSelection or updateTagList, since both use
 * the adapter it creates. The spinner's items are all user-defined tags with an extra "all notes"
 * entry built in getDisplayTagList placed in front of them.
 */
package com.bririlin.appstudio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserTag;

import java.util.List;

public class NoteManagerHeaderView extends RelativeLayout {
    private Spinner mSpinner;
    private TagSpinnerAdapter mAdapter;
    private TextView mNoteTitle;

    public NoteManagerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoteManagerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteManagerHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSpinner = (Spinner) findViewById(R.id.spinner);
        mNoteTitle = (TextView) findViewById(R.id.note_title);
        // The prompt is set again in initialiseSpinner.
        mSpinner.setPrompt(getContext().getString(R.string.all_notes));
    }

    public void initialiseSpinner() {
        mSpinner.setPrompt(getContext().getString(R.string.all_notes));

        List<UserTag> tagList = getDisplayTagList();
        mAdapter = new TagSpinnerAdapter(getContext(), R.layout.drop_down_tag_row, tagList,
                getContext().getString(R.string.note_title));
        mSpinner.setAdapter(mAdapter);
    }

    public void setSpinnerSelection(UserTag curTag) {
        if (curTag != null) {
            // indexOf relies on UserTag equality; a tag not in the list gives -1 and leaves the
            // current selection unchanged.
            int pos = mAdapter.getTagList().indexOf(curTag);
            if (pos >= 0 && pos < mAdapter.getTagList().size()) {
                mSpinner.setSelection(pos);
            }
        }
    }

    //refresh the drop down list with the current tags
    public void updateTagList() {
        // clear and addAll act on the adapter's own list, refetching the tags so that created or
        // deleted ones show up.
        mAdapter.clear();
        mAdapter.addAll(getDisplayTagList());
        mAdapter.notifyDataSetChanged();
    }

    public List<UserTag> getDisplayTagList() {
        List<UserTag> tagList = UserTag.getAllUserDefinedTags();
        // The placeholder tag has only a name; putting it at index 0 makes the first spinner item
        // show the all-notes label, so real tags start at position 1.
        UserTag tag = new UserTag();
        tag.name = getContext().getString(R.string.all_notes);
        tagList.add(0, tag);
        return tagList;
    }

    public void showNoteTitle(String title) {
        mNoteTitle.setText(title);
        mNoteTitle.setVisibility(VISIBLE);

        // Showing a title hides the spinner, and showSpinner does the reverse.
        mSpinner.setVisibility(GONE);
    }

    public void showSpinner() {
        mNoteTitle.setVisibility(GONE);
        mSpinner.setVisibility(VISIBLE);
    }
}
