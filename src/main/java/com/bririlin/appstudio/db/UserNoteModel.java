/*
 * Groups notes into one model for each consecutive run of notes with the same page identifier;
 * each model takes its issue and page from the run's first note.
 */
package com.bririlin.appstudio.db;

import java.util.ArrayList;
import java.util.List;

public class UserNoteModel extends UserItemModel{
	
	private List<UserNote> userNoteList = new ArrayList<UserNote>();
	
	public static List<UserNoteModel> getNoteModels(List<UserNote> userNoteList){
		List<UserNoteModel> userNoteModelList = new ArrayList<UserNoteModel>();
		UserNote preNote = null;
		for (UserNote note : userNoteList){
			// Only neighbours are merged: pages p1, p1, p2, p1 give three models holding 2, 1 and
			// 1 notes.
			if (preNote == null || !note.pageIdentifier.equals(preNote.pageIdentifier)){
				UserNoteModel userNoteModel = new UserNoteModel();
				userNoteModel.issue = note.issue;
				userNoteModel.pageIdentifier = note.pageIdentifier;					
				userNoteModel.getUserNoteList().add(note);
				userNoteModelList.add(userNoteModel);
			}else if(note.pageIdentifier.equals(preNote.pageIdentifier)){
				userNoteModelList.get(userNoteModelList.size() - 1).getUserNoteList().add(note);
			}	
			preNote = note;
		}
		return userNoteModelList;
	}

	public List<UserNote> getUserNoteList() {
		return userNoteList;
	}

}
