/*
 * Lays a tag list and a notes list side by side and slides them together to show or hide the tag
 * list. toggleMenu starts two Scrollers of equal duration and posts TagListRunnable, which reads
 * both scrollers every QUERY_INTERVAL ms and shifts each child by the change since its tracked
 * offset. When either scroller is done, the state settles from SHOWING or HIDING to SHOWN or
 * HIDDEN. onLayout places the children from the same offsets, so a relayout keeps the current
 * slide position.
 */
package com.bririlin.appstudio.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.bririlin.appstudio.core.R;

public class NotesScrollingView extends FrameLayout {
	
	public static enum TagListState {
		HIDING,
		HIDDEN,
		SHOWING,
		SHOWN;
	}
	
	// Scroller
	private Scroller mTagListScroller;
	private Scroller mNoteListScroller;
	private Handler mTagListHandler;
	
	/**
	 * Starts as SHOWN to match the offsets set on attach: tag list at 0 and notes list shifted
	 * right by the tag list width.
	 */
	private TagListState currentTagListState = TagListState.SHOWN;
	
	private View mTagListView;
	private int mTagViewXOffset;
	private NoteManagerNotesView mNotesListView;
	private int mNoteViewXOffset;
	private int mTagListWidth;
	/**
	 * Measured width of this view, not of the device screen; toggleMenu passes it to the notes
	 * view's changeWidth.
	 */
	private int mScreenWidth;
	private Runnable mTagListRunnable;
	private static int QUERY_INTERVAL = 16; // Milliseconds between querying the animation
	private static final int SLIDING_DURATION = 500; // Milliseconds for a triggered animation
	
	public NotesScrollingView(Context context) {
		super(context);
		mTagListScroller = new Scroller(getContext(), new EaseInInterpolator());
		mNoteListScroller = new Scroller(getContext(), new EaseInInterpolator());
		mTagListRunnable = new TagListRunnable();
		mTagListHandler = new Handler();
	}

	public NotesScrollingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTagListScroller = new Scroller(getContext(), new EaseInInterpolator());
		mNoteListScroller = new Scroller(getContext(), new EaseInInterpolator());
		mTagListRunnable = new TagListRunnable();
		mTagListHandler = new Handler();
	}

	public NotesScrollingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTagListScroller = new Scroller(getContext(), new EaseInInterpolator());
		mNoteListScroller = new Scroller(getContext(), new EaseInInterpolator());
		mTagListRunnable = new TagListRunnable();
		mTagListHandler = new Handler();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mScreenWidth = MeasureSpec.getSize(widthMeasureSpec);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mTagListView = findViewById(R.id.tag_list);
		mNotesListView = (NoteManagerNotesView) findViewById(R.id.note_container);
		
		mTagListWidth = (int) getResources().getDimension(R.dimen.left_menu_width);
		mTagViewXOffset = 0;
		mNoteViewXOffset = mTagListWidth;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			// Change the widths of the respective layouts to be appropriate
			FrameLayout.LayoutParams tagViewParams = (FrameLayout.LayoutParams) mTagListView.getLayoutParams();
			tagViewParams.height = this.getHeight();
			tagViewParams.width = mTagListWidth;
			
			FrameLayout.LayoutParams contentViewParams = (FrameLayout.LayoutParams) mNotesListView.getLayoutParams();
			contentViewParams.height = this.getHeight();
			contentViewParams.width = this.getWidth();
		}
		
		// Child positions come from the tracked offsets so each layout pass keeps the current
		// slide position; they are relative to this view, whose own left and top are its parent's.
		mTagListView.layout(mTagViewXOffset, 0, mTagViewXOffset + mTagListWidth, bottom - top);
		mNotesListView.layout(mNoteViewXOffset, 0, right - left + mNoteViewXOffset, bottom - top);
	}
	
	public void toggleMenu() {
		if (currentTagListState!=TagListState.HIDING && currentTagListState!=TagListState.SHOWING) {
			// The notes view is only looked up on attach, so a toggle that arrives before it
			// exists is retried after one slide duration.
			if (mNotesListView == null) {
				this.postDelayed(new Runnable() {
					public void run(){
						toggleMenu();
					}
				}, SLIDING_DURATION);
				return;
			}
			
			switch (currentTagListState) {
			case HIDDEN:
				// Indicate that the menu will be shown
				mNotesListView.changeWidth(mScreenWidth-mTagListWidth, mTagListWidth);
				currentTagListState = TagListState.SHOWING;
				
				// Start the scrollers
				mTagListScroller.startScroll(-mTagListWidth, 0, mTagListWidth, 0, SLIDING_DURATION);
				mNoteListScroller.startScroll(0, 0, mTagListWidth, 0, SLIDING_DURATION);
				break;
			case SHOWN:
				// Indicate that the menu will be hidden
				mNotesListView.changeWidth(mTagListWidth, mScreenWidth-mTagListWidth);
				currentTagListState = TagListState.HIDING;
				
				// Start the scrollers
				mTagListScroller.startScroll(0, 0, -mNoteViewXOffset, 0, SLIDING_DURATION);
				mNoteListScroller.startScroll(mNoteViewXOffset, 0, -mTagListWidth, 0, SLIDING_DURATION);
				break;
			default:
				break;
			}
			
			// Start the periodic updates to the view
			mTagListHandler.postDelayed(mTagListRunnable, QUERY_INTERVAL);
			invalidate();
		}
	}
	
	/**
	 * Moves each child by the difference between its scroller's current X and the stored offset,
	 * e.g. a stored 0 and a reading of -120 shift the tag list 120 px left, then stores the
	 * readings so the next frame moves only by the new delta.
	 */
	private void adjustContentPosition(boolean isScrolling){
		int menuScrollerXOffset = mTagListScroller.getCurrX();
		int contentScrollerXoffset = mNoteListScroller.getCurrX();
		
		mTagListView.offsetLeftAndRight(menuScrollerXOffset-mTagViewXOffset);
		mNotesListView.offsetLeftAndRight(contentScrollerXoffset-mNoteViewXOffset);
		
		mTagViewXOffset = menuScrollerXOffset;
		mNoteViewXOffset = contentScrollerXoffset;
		
		invalidate();
		
		if (isScrolling) {
			mTagListHandler.postDelayed(mTagListRunnable, QUERY_INTERVAL);
		} else {
			onTagListSlidingComplete();
		}
	}
	
	private void onTagListSlidingComplete() {
		switch (currentTagListState) {
		case SHOWING:
			currentTagListState = TagListState.SHOWN;
			invalidate();
			break;
		case HIDING:
			currentTagListState = TagListState.HIDDEN;
			invalidate();
			break;
		default:
			break;
		}
	}
	
	protected class EaseInInterpolator implements Interpolator {
		
		@Override
		public float getInterpolation(float input) {
			// Quintic curve that starts fast and slows down towards the end
			return (float) (Math.pow(input-1, 5) + 1);
		}
	
	}
	
	protected class TagListRunnable implements Runnable {
		
		@Override
		public void run(){
			boolean isMenuScrolling = mTagListScroller.computeScrollOffset();
			boolean isContentScrolling = mNoteListScroller.computeScrollOffset();
			
			// Both scrollers must still be running for another frame to be posted, so the slide
			// ends as soon as either one finishes.
			adjustContentPosition(isMenuScrolling && isContentScrolling);
		}
	
	}
	
}
