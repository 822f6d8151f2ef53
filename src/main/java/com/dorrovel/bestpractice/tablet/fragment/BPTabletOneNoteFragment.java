/*
 * Adds a go-to-article button to the single-note view. A click refreshes the note's issue from the
 * database and, unless the issue is in the downloaded state, asks the user to download it. For a
 * downloaded issue the note's page is saved as the last viewed page. Then either a page view opens
 * with an issue-view result, or, when the hosting intent carries the
 * "page_view_activity_extra_issue" extra, only a page-view result is set.
 */
package com.dorrovel.bestpractice.tablet.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorrovel.bestpractice.R;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.activities.TabletOneNoteFragment;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.util.NoteHelper;

public class BPTabletOneNoteFragment extends TabletOneNoteFragment {
	
	protected Button mGoToArticleButton;
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceData) {
		
		View mainView = super.onCreateView(inflator, container, savedInstanceData);
		
		// The button must be in the layout inflated by super.onCreateView.
		mGoToArticleButton = (Button) mainView.findViewById(R.id.go_to_article);
		mGoToArticleButton.setOnClickListener(goToArticleListener);
		
		return mainView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.bp_tablet_note_menu, menu);
		
	}
	
	/**
	 * Initialized with the object, so it is already set when onCreateView attaches it.
	 */
	protected View.OnClickListener goToArticleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goToArticle();
		}
	};
	
	
	public void goToArticle() {
		
		Issue issue = currentNote.issue;
		try {
			
			// Runs before the state check so getIssueState and getIdentifier see the refreshed
			// issue; a DatabaseException here skips all navigation and is only logged.
			issue.refreshIfLazy(db);
			
			// state 2 means the issue is downloaded and available
			if(issue.getIssueState() != 2) {
				
				NoteHelper.showDownloadConfirmDialog(getActivity(), issue);
				
			} else {
				
				String lastViewedPageId = getActivity().getIntent().getStringExtra(
					"page_view_activity_extra_issue");
					
				if(lastViewedPageId == null) {
					
					NoteHelper.saveNoteAsLastViewedPageId(issue, currentNote.pageIdentifier);
					
					NoteHelper.openPageViewActivity(getActivity(), issue.getIdentifier());
					NoteHelper.setNoteResultToIssueView(getActivity());
					
				} else {
					
					NoteHelper.saveNoteAsLastViewedPageId(issue, currentNote.pageIdentifier);
					
					NoteHelper.setNoteResultToPageView(getActivity(), currentNote.pageIdentifier, issue.getIdentifier());
					
				}
				
			}
			
		} catch(DatabaseException e) {
			Log.e("TabletOneNoteFragment", "articleClickListener error " + e);
		}
		
	}

}
