/*
 * Adapts the inherited pop-up note list: once inflated it turns off related tags and looks up the
 * add-note container in the layout.
 */
package com.dorrovel.bestpractice.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dorrovel.bestpractice.R;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.view.TabletPopUpNoteListView;

public class BPTabletPopUpNoteListView extends TabletPopUpNoteListView
{
	private RelativeLayout addNoteContainer;

	public BPTabletPopUpNoteListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BPTabletPopUpNoteListView(Context context)
	{
		super(context);
	}

	public BPTabletPopUpNoteListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

    @Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		mShowRelatedTags = false;
		addNoteContainer = (RelativeLayout) findViewById(R.id.bp_add_note_container);
	}

	@Override
	public void initializeView(Page page) {
		super.initializeView(page);
		// The container is looked up in onFinishInflate, so this needs inflation to have finished
		// first or the call is made on null.
		addNoteContainer.setOnClickListener(addNoteClickListener);
	}
}
