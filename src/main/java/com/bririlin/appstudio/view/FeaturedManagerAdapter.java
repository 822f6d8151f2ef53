package com.bririlin.appstudio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.install.IssueEventKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * The featured issues of the store and library screens, one FeaturedItemView per item. The list
 * given is the one shown and changed: changeFeaturedItemList and removeFeaturedItem work on it.
 * In the library, a long press on an installed issue offers to delete it.
 */
public class FeaturedManagerAdapter extends ArrayAdapter<FeaturedItem> {

	protected boolean mShowPublications;
	protected boolean mIsLibrary;

	public FeaturedManagerAdapter(Context context, List<FeaturedItem> items, boolean showPublications,
			boolean isLibrary) {
		// Resource 0 is unused because getView inflates its own row. ArrayAdapter works on the
		// given list itself, so adding and removing items here changes the caller's list.
		super(context, 0, items);
		mShowPublications = showPublications;
		mIsLibrary = isLibrary;
	}

	/**
	 * The row layout, whose root is a FeaturedItemView.
	 */
	public int getItemView() {
		return AppStudioCore.getInstance().isSmartPhone() ? R.layout.featured_item : R.layout.featured_item_tablet;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeaturedItemView view;
		FeaturedViewHolder holder;
		// Views not made here, and null, are inflated fresh, because only rows inflated below
		// carry a FeaturedViewHolder tag.
		if (convertView instanceof FeaturedItemView) {
			view = (FeaturedItemView) convertView;
			holder = (FeaturedViewHolder) view.getTag();
		} else {
			view = (FeaturedItemView) LayoutInflater.from(getContext()).inflate(getItemView(), parent, false);
			holder = new FeaturedViewHolder();
			holder.mFeaturedContainer = view.findViewById(R.id.featured_container);
			holder.mPublication = (TextView) view.findViewById(R.id.featured_publication);
			holder.mCover = (ImageView) view.findViewById(R.id.featured_cover);
			holder.mTitle = (TextView) view.findViewById(R.id.featured_title);
			holder.mDescription = (TextView) view.findViewById(R.id.featured_description);
			holder.mAction = (TextView) view.findViewById(R.id.featured_action);
			holder.mProgressText = (TextView) view.findViewById(R.id.featured_progress_text);
			holder.mProgressBar = (ProgressBar) view.findViewById(R.id.featured_progress_bar);
			view.setTag(holder);
		}
		FeaturedItem item = getItem(position);
		view.setFeaturedItem(item, holder, mShowPublications);
		setCurrentView(view, item, holder);
		return view;
	}

	/**
	 * Wires the row's container: a tap opens an installed issue; in the library a long press
	 * offers to delete it.
	 */
	public void setCurrentView(FeaturedItemView view, final FeaturedItem item, FeaturedViewHolder viewHolder) {
		// Listeners are set on every bind because a recycled row may now show another item. A
		// listener left from its earlier item would act on the wrong issue.
		viewHolder.mFeaturedContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In any other state the tap does nothing.
				if (item.getIssueState() == 2) {
					item.requestViewIssue();
				}
			}
		});
		if (mIsLibrary) {
			viewHolder.mFeaturedContainer.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDeleteConfirmDialog(item);
					return true;
				}
			});
		} else {
			// A row recycled from library mode would otherwise keep its delete long press.
			viewHolder.mFeaturedContainer.setOnLongClickListener(null);
		}
	}

	private void showDeleteConfirmDialog(final FeaturedItem item) {
		new AlertDialog.Builder(getContext()).setTitle(R.string.issue_manager_confirm_delete_title)
				.setMessage(R.string.issue_manager_confirm_delete_message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle properties = new Bundle();
						// This only sends the request; the row stays listed here.
						properties.putString(IssueEventKeys.ISSUE_ID, item.getItemIdentifier());
						AppStudioCore.getEventCentre().send(IssueEventKeys.ISSUE_DELETE_REQUEST, properties);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Reads each item's issue again (its state may have changed while the screen was away) and
	 * redraws.
	 */
	public void refresh() {
		for (int i = 0; i < getCount(); i++) {
			FeaturedItem item = getItem(i);
			Issue stored = Issue.issueForIdentifier(AppStudioCore.getInstance().getReadableDatabase(),
					item.getItemIdentifier(), true);
			// When no stored issue is found, the item keeps the issue it had.
			if (stored != null) {
				item.mIssue = stored;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Shows the given items instead.
	 *
	 * @return true when the issues shown changed (so a banner showing them needs the new list)
	 */
	public boolean changeFeaturedItemList(List<FeaturedItem> items, boolean isLibrary) {
		// Computed before clear(), because getItem must still read the old list. Only the
		// identifiers and their order count.
		boolean changed = isLibrary != mIsLibrary || items.size() != getCount();
		for (int i = 0; !changed && i < items.size(); i++) {
			changed = !items.get(i).getItemIdentifier().equals(getItem(i).getItemIdentifier());
		}
		mIsLibrary = isLibrary;
		// Stops clear() and addAll() from each redrawing. notifyDataSetChanged() below redraws
		// once and turns notify-on-change back on.
		setNotifyOnChange(false);
		clear();
		// Adds a copy, so later removals here leave the caller's list untouched.
		addAll(new ArrayList<FeaturedItem>(items));
		notifyDataSetChanged();
		return changed;
	}

	/**
	 * Removes the item showing the given issue.
	 */
	public void removeFeaturedItem(Issue issue) {
		for (int i = 0; i < getCount(); i++) {
			FeaturedItem item = getItem(i);
			// Only the first matching item is removed.
			if (item.getItemIdentifier().equals(issue.getIdentifier())) {
				remove(item);
				return;
			}
		}
	}
}
