package com.bririlin.appstudio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The note manager's right part: the note list and the open note side by side. NotesScrollingView
 * sets their widths as it slides the tag list in (list wide, note off screen) or out (list as wide
 * as the tag list was, note in the rest).
 */
public class NoteManagerNotesView extends LinearLayout {

	public NoteManagerNotesView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public NoteManagerNotesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public NoteManagerNotesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
	}

	/**
	 * @param listWidth new width in pixels of the first child, the note list
	 * @param noteWidth new width in pixels of the second child, the open note
	 */
	public void changeWidth(int listWidth, int noteWidth) {
		setChildWidth(0, listWidth);
		setChildWidth(1, noteWidth);
		requestLayout();
	}

	private void setChildWidth(int index, int width) {
		// A missing child is skipped, so before both children are present only the existing one is
		// sized.
		if (index < getChildCount()) {
			View child = getChildAt(index);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Changes only the width of the existing params, keeping the child's other layout
			// values.
			params.width = width;
			child.setLayoutParams(params);
		}
	}
}
