/*
 * Shows a page's user notes as a list in a tablet pop-up and lets the user select, delete or email
 * them. initializeView loads the page's notes into a NoteListAdapter. Each row's checkbox writes
 * its note's isSelected flag, and notifyCheckedChanged then shows the delete, email and count
 * controls while anything is selected. Adding, opening or finding no notes hands control to the
 * OnNoteSwitchViewListener, which must be set before initializeView runs. refreshListView takes a
 * new or edited note back into the list. Selection state lives on the UserNote objects themselves,
 * in the one list the adapter holds.
 */
package com.bririlin.appstudio.view;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.UserNote;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.smartphone.view.CustomGallery;
import com.bririlin.appstudio.util.OnNoteSwitchViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TabletPopUpNoteListView extends LinearLayout 
{	
	private OnNoteSwitchViewListener onSwitchViewListener;
	private Button addNoteLayout;
	private ListView noteListView;
	private TextView emptyTextView;
	private ImageView deleteImage;
	private TextView selectedText;
	private ImageView emailImage;
	private NoteListAdapter adapter;
	/**
	 * Used for both the row dates and the email body: day, short month name and four-digit year,
	 * in the default locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
	
	/**
	 * When false, rows never look up or fill the tag label and tag gallery.
	 */
	protected boolean mShowRelatedTags = true;
	
	public TabletPopUpNoteListView(Context context) 
	{
		super(context);
	}

	public TabletPopUpNoteListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public TabletPopUpNoteListView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Looks up the child views once inflation ends; only addNoteLayout is checked for null later,
	 * so the layout has to contain the others.
	 */
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		
		addNoteLayout = (Button) findViewById(R.id.add_note_container);
		noteListView = (ListView) findViewById(R.id.note_list_view);
		emptyTextView = (TextView) findViewById(R.id.empty_text);
		deleteImage = (ImageView) findViewById(R.id.delete_notes);
		selectedText = (TextView) findViewById(R.id.item_selected_text);
		emailImage = (ImageView) findViewById(R.id.email_notes);
	}
	
	/**
	 * Must run after onFinishInflate and setOnSwitchViewListener, because it creates the adapter
	 * every later method uses and may call the listener at once.
	 */
	public void initializeView(Page currentPage)
	{
		if(addNoteLayout != null)
		{
			addNoteLayout.setOnClickListener(addNoteClickListener);
		}
		
		List<UserNote> userNoteList = UserNote.getCurrentPageNote(currentPage);
		showEmptyView(userNoteList.size() > 0 ? false : true);
		
		adapter = new NoteListAdapter(getContext(), R.layout.tablet_note_row_in_list_view, userNoteList);
		
		noteListView.setAdapter(adapter);
		
		deleteImage.setOnClickListener(deleteClickListener);
		emailImage.setOnClickListener(emailClickListener);
		
		//If user has not added any notes, shows the add note screen
		if(userNoteList.size() <= 0)
		{
			onSwitchViewListener.notifySwitchView(false, null, false);
		}
	}
	
	/**
	 * Valid only after initializeView, since the adapter is created there.
	 */
	public boolean isNoteListEmpty()
	{
		return adapter.getCount() > 0 ? false : true;
	}
	
	public void showEmptyView(boolean showEmptyView)
	{
		if(showEmptyView)
		{
			emptyTextView.setVisibility(View.VISIBLE);
			noteListView.setVisibility(View.GONE);
		}
		else
		{
			noteListView.setVisibility(View.VISIBLE);
			emptyTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The delete icon, selection count and email icon always appear and disappear together.
	 */
	public void showDeleteView(boolean showDeleteView)
	{
		int visibility = View.GONE;
		if(showDeleteView)
			visibility = View.VISIBLE;
		
		deleteImage.setVisibility(visibility);
		selectedText.setVisibility(visibility);
		emailImage.setVisibility(visibility);
	}
	
	/**
	 * Keeps the same list it passes to ArrayAdapter, so add and remove through the adapter are
	 * seen by updateNote and getSelectedNotes.
	 */
	public class NoteListAdapter extends ArrayAdapter<UserNote>
	{
		private int resourceId;
		private List<UserNote> noteList;
		
		public NoteListAdapter(Context context, int textViewResourceId, List<UserNote> objects) 
		{
			super(context, textViewResourceId, objects);
			
			resourceId = textViewResourceId;
			noteList = objects;
		}
		
		private class ViewHolder
		{
			public TextView noteDate;
			public TextView noteTitle;
			public TextView noteMessage;
			public TextView taggedWith;
			public CheckBox noteCheckBox;
			public LinearLayout noteContainer;
			public CustomGallery tagGallery;
		}
		
		/**
		 * Rows are reused through a ViewHolder stored as the row's tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;
			
			if(convertView == null)
			{
				viewHolder = new ViewHolder();
				
				LayoutInflater layoutInflater = LayoutInflater.from(getContext());
				convertView = layoutInflater.inflate(resourceId, parent, false);
				
				viewHolder.noteDate = (TextView) convertView.findViewById(R.id.tag_date);
				viewHolder.noteTitle = (TextView) convertView.findViewById(R.id.tag_title);
				viewHolder.noteMessage = (TextView) convertView.findViewById(R.id.tag_message);
				viewHolder.noteContainer = (LinearLayout) convertView.findViewById(R.id.note_container);
				viewHolder.noteCheckBox = (CheckBox) convertView.findViewById(R.id.note_item_checkbox);
				
				if(mShowRelatedTags)
				{
					viewHolder.taggedWith = (TextView) convertView.findViewById(R.id.tag_with);
					viewHolder.tagGallery = (CustomGallery) convertView.findViewById(R.id.tag_gallery);
				}
				
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			UserNote userNote = noteList.get(position);
			
			viewHolder.noteDate.setText(dateFormat.format(userNote.updatedDate));
			viewHolder.noteTitle.setText(userNote.name);
			viewHolder.noteMessage.setText(userNote.noteText);
			
			if(mShowRelatedTags)
			{
				// For each bind, the note's tags are read from the database and given a new
				// gallery adapter; an empty tag list hides the "tagged with" label but keeps its
				// space.
				SQLiteDatabase writableDb = AppStudioCore.getInstance().getWritableDatabase();				
				List<UserTag> userTagList = userNote.getUserTags(writableDb);
				
				int tagVisibility = userTagList.size() > 0 ? View.VISIBLE : View.INVISIBLE;
				viewHolder.taggedWith.setVisibility(tagVisibility);
				
				viewHolder.tagGallery.setAdapter(new TagGalleryAdapter(getContext(), R.layout.tablet_more_tag_row, userTagList));
				
				MarginLayoutParams params = (MarginLayoutParams) viewHolder.tagGallery.getLayoutParams();
				viewHolder.tagGallery.clearFocus();
				
				// The left margin becomes the negative of the pixel value for 320 dip minus the
				// pixel value for 160 dip, which shifts the gallery left by that difference.
				int initialMargin = AppStudioCore.getInstance().convertDipToPixels(320) - AppStudioCore.getInstance().convertDipToPixels(160);
				params.setMargins(-initialMargin, params.topMargin, params.rightMargin, params.bottomMargin);
			}
			
			// The note is stored as the view's tag so that the shared click and check listeners
			// know which note fired.
			viewHolder.noteContainer.setTag(userNote);			
			viewHolder.noteContainer.setOnClickListener(noteItemClickListener);
			
			// The tag is set before setChecked: on a recycled row the listener is still attached,
			// so any callback from setChecked writes this row's own value to this row's note, not
			// to the note the row showed before.
			viewHolder.noteCheckBox.setTag(userNote);			
			viewHolder.noteCheckBox.setChecked(userNote.isSelected);
			viewHolder.noteCheckBox.setOnCheckedChangeListener(checkedChangeListener);
			
			return convertView;
		}
		
		/**
		 * Finds the existing UserNote in the list
		 * and updates it with the value.
		 */
		public int updateNote(UserNote userNote)
		{
			// indexOf matches through UserNote.equals; if nothing matches, it returns -1 and
			// leaves the list unchanged.
			int index = noteList.indexOf(userNote);
			if(index >= 0)
			{
				noteList.set(index, userNote);
			}
			
			return index;
		}
		
		public List<UserNote> getSelectedNotes()
		{
			// A new list is built, so callers can remove notes from the adapter while they loop
			// over the result.
			List<UserNote> selectedNote = new ArrayList<UserNote>();
			
			for(UserNote userNote : noteList)
			{
				if(userNote.isSelected)
					selectedNote.add(userNote);
			}
			
			return selectedNote;
		}
		
		/**
		 * Fills a note row's gallery with tag names; getView creates one for each bind.
		 */
		private class TagGalleryAdapter extends ArrayAdapter<UserTag>
		{
			private List<UserTag> tagList;
			private int resourceId;
			
			public TagGalleryAdapter(Context context, int textViewResourceId, List<UserTag> objects) 
			{
				super(context, textViewResourceId, objects);
				
				resourceId = textViewResourceId;
				tagList = objects;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				if(convertView == null)
				{
					LayoutInflater layoutInflater = LayoutInflater.from(getContext());
					convertView = layoutInflater.inflate(resourceId, parent, false);
				}
				
				// Color 0 is fully transparent, which clears any background left on a recycled
				// view.
				convertView.setBackgroundColor(0);
				
				UserTag userTag = tagList.get(position);
				
				TextView tagNameText = (TextView)convertView.findViewById(R.id.tag_name);
				tagNameText.setText(userTag.name);
				
				
				return convertView;
			}
		}
	}
	
	/**
	 * Makes the same listener call that initializeView makes for an empty list, with no note.
	 */
	protected OnClickListener addNoteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			onSwitchViewListener.notifySwitchView(false, null, false);
		}
	};

	/**
	 * Does nothing before initializeView. A new note is appended and the scroll target is the
	 * count after adding. An edited note replaces its match, and the scroll target is the index
	 * returned by updateNote.
	 */
	public void refreshListView(UserNote userNote, boolean isEditMode) 
	{
		if(adapter != null)
		{
			// After an add or edit the list has at least one note, so the empty text is hidden
			// first.
			showEmptyView(false);
			
			int scrollPosition = 0;
			if(!isEditMode)
			{
				adapter.add(userNote);	
				scrollPosition = adapter.getCount();
			}	
			else
			{
				scrollPosition = adapter.updateNote(userNote);
			}
			
			adapter.notifyDataSetChanged();
			noteListView.smoothScrollToPosition(scrollPosition);
		}
	}
	
	private transient OnClickListener deleteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			// Each selected note is removed from the adapter and then deleted from the database.
			// The loop runs over the copy from getSelectedNotes, so the removals do not disturb
			// it.
			SQLiteDatabase writableDb = AppStudioCore.getInstance().getWritableDatabase();
			List<UserNote> selectedNote = adapter.getSelectedNotes();
			
			for(UserNote userNote : selectedNote)
			{
				adapter.remove(userNote);
				userNote.deleteUserNote(writableDb);
			}
			
			adapter.notifyDataSetChanged();
			showDeleteView(false);
			
			// Shows the empty text once the last note is gone.
			showEmptyView(adapter.getCount() > 0 ? false : true);
		}
	};
	
	private transient OnClickListener emailClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			emailSelectedNotes(adapter.getSelectedNotes());
			// The selection ends with the controls, so a later delete takes only newly checked notes.
			for (UserNote userNote : adapter.getSelectedNotes()) {
				userNote.isSelected = false;
			}
			adapter.notifyDataSetChanged();
			showDeleteView(false);
		}
	};
	
	/**
	 * Passes the tapped row's note, taken from its tag, to the switch listener.
	 */
	private transient OnClickListener noteItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			UserNote userNote = (UserNote) v.getTag();
			onSwitchViewListener.notifySwitchView(false, userNote, true);
		}
	};
	
	/**
	 * Keeps the note's isSelected flag in step with its checkbox; getSelectedNotes reads that
	 * flag.
	 */
	private transient CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			UserNote userNote = (UserNote) buttonView.getTag();
			userNote.isSelected = isChecked;
			
			notifyCheckedChanged(userNote);
		}
	};
	
	public void setOnSwitchViewListener(OnNoteSwitchViewListener switchViewListener)
	{
		onSwitchViewListener = switchViewListener;
	}
	
	/**
	 * Writes two line breaks before each note, then its date, title and text on separate lines.
	 * The HTML becomes styled text, and the message/rfc822 type asks the chooser for email apps.
	 */
	public void emailSelectedNotes(List<UserNote> selectedNote)
	{
		StringBuilder emailBuilder = new StringBuilder();
		
		for(UserNote userNoteTag : selectedNote)
		{
			emailBuilder.append("<br/><br/>");
			emailBuilder.append(dateFormat.format(userNoteTag.updatedDate) + "<br/>");
			emailBuilder.append(userNoteTag.name + "<br/>");
			emailBuilder.append(userNoteTag.noteText + "<br/>");
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBuilder.toString()));
		intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.share_tags));
		getContext().startActivity(Intent.createChooser(intent, null));
	}
	
	/**
	 * Shows the controls while at least one note is selected and rewrites the count; two checked
	 * notes give "2 " followed by the selected string.
	 */
	public void notifyCheckedChanged(UserNote userNote)
	{
		adapter.updateNote(userNote);
		
		List<UserNote> selectedNotes = adapter.getSelectedNotes();
		showDeleteView(selectedNotes.size() > 0);
		
		selectedText.setText(selectedNotes.size() + " " + getContext().getString(R.string.selected));
	}
}
