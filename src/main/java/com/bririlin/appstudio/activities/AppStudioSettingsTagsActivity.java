package com.bririlin.appstudio.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.smartphone.view.SettingsTagListAdapter;

/**
 * The settings' tag list: the user's own tags. A tap selects or deselects a tag; a long press
 * renames it; the menu selects all tags or deletes the selected ones after a confirmation.
 */
public class AppStudioSettingsTagsActivity extends AppStudioActivity {

	private SettingsTagListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_tags);
		if (getActionBar() != null) {
			getActionBar().setTitle(R.string.tags);
		}
		ListView listView = (ListView) findViewById(R.id.settings_tag_list);
		listView.setEmptyView(findViewById(R.id.empty_message));
		mAdapter = new SettingsTagListAdapter(this, R.layout.phone_tag_row);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.toggleItem(view.findViewById(R.id.tag_name), position);
				invalidateOptionsMenu();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showRenameDialog(position);
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.downloaded_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.menu_delete).setVisible(mAdapter.getToggleMode() || mAdapter.getSelectedCnt() > 0);
		menu.findItem(R.id.menu_select_all).setVisible(mAdapter.getCount() > 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_select_all) {
			mAdapter.selectAll();
			invalidateOptionsMenu();
			return true;
		} else if (itemId == R.id.menu_delete) {
			showDeleteConfirmDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showDeleteConfirmDialog() {
		if (mAdapter.getSelectedCnt() == 0) {
			Toast.makeText(this, R.string.no_checked_item_warning, Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.delete_tag).setMessage(R.string.delete_tag_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAdapter.deleteSelected();
						invalidateOptionsMenu();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * An empty name is refused.
	 */
	private void showRenameDialog(final int position) {
		final EditText nameText = new EditText(this);
		nameText.setSingleLine(true);
		nameText.setText(mAdapter.getTagTitle(position));
		nameText.setSelection(nameText.getText().length());
		new AlertDialog.Builder(this).setTitle(R.string.tags).setView(nameText)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameText.getText().toString().trim();
						if (name.length() == 0) {
							Toast.makeText(AppStudioSettingsTagsActivity.this, R.string.tag_empty_toast,
									Toast.LENGTH_SHORT).show();
						} else {
							mAdapter.saveTagName(position, name);
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
