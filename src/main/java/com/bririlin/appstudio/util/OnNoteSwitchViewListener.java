package com.bririlin.appstudio.util;

import com.bririlin.appstudio.db.UserNote;

/**
 * Told when a note view switches between the note list and the add/edit view.
 */
public interface OnNoteSwitchViewListener {

	/**
	 * @param saved true when the switch follows a save, false for cancel or a request to add/edit
	 * @param userNote the note saved or to edit; null to add a new note or after a cancel
	 * @param isEdit true when the note is (or was) edited rather than added
	 */
	public void notifySwitchView(boolean saved, UserNote userNote, boolean isEdit);
}
