/*
 * Shows a selectable category list for tablet screens, loaded from the database and headed by an
 * "all topics" row and a separator. The list is built in onActivityCreated, so
 * setCurrentSelectedCategory, which reads the list and the adapter, works only after that.
 * Selection is the index currentSelected: changing it refreshes the adapter, whose getView
 * highlights that row, and tells the host through OnCategoryListItemSelectedListener. Subclasses
 * supply the layout and react to clicks through handleListItemClick.
 */
package com.dorrovel.bestpractice.tablet.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Category;
import com.dorrovel.bestpractice.tablet.activity.OnCategoryListItemSelectedListener;

import java.util.List;

public abstract class CategoryListFragment extends ListFragment {

	/**
	 * Database categories start at index 2, after the all-topics row and the null separator.
	 */
	protected List<Category> categoryList;
	protected ContentListAdapter adapter;
	protected int currentSelected = 0;
	protected OnCategoryListItemSelectedListener itemSelectedListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host activity must implement the listener, or this cast throws ClassCastException.
		itemSelectedListener = (OnCategoryListItemSelectedListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceData) {
		// Not attached here: the fragment manager attaches the returned view to the container.
		return inflator.inflate(getFragmentLayoutId(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceData) {
		super.onActivityCreated(savedInstanceData);
		showContentList();
	}

	public void setCurrentSelectedCategory(Category category) {

		// An unknown category falls back to row 0, all topics, yet the listener still gets the
		// category passed in; a null argument matches the separator at index 1.
		currentSelected = categoryList.indexOf(category);
		if(currentSelected == -1) {
			currentSelected = 0;
		}
		adapter.notifyDataSetChanged();
		itemSelectedListener.notifyCategoryListItemSelected(category);
		
	}

	public void showContentList() {

		categoryList = Category.getCategoryList(BestPractice.getInstance().getReadableDatabase());
		
		// row 0 is "all topics", row 1 is a separator line
		categoryList.add(0, this.getAllTopicsCategory());
		// The null entry is never read, because getView draws position 1 as a grey line before
		// touching the list.
		categoryList.add(1, null);
		
		adapter = new ContentListAdapter(getActivity(), R.layout.tablet_category_list_item, categoryList);
		this.getListView().setAdapter(adapter);

	}
	
	public Category getAllTopicsCategory() {

		final Category category = new Category();
		category.name = getString(R.string.all_topics);
		return category;

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l,v,position,id);
		
		// Position 1 is the separator, so a tap there neither calls the handler nor sends the
		// tracking event.
		if(position != 1) {
			
			handleListItemClick(position);
			BestPractice.getBestPractice().getBestPracticeGATracker().trackFilterTopicsEvent("Filter by Category");
			
		}

	}
	
	public void handleListItemClick(int position) {
		
	}

	public class ContentListAdapter extends ArrayAdapter<Category> {

		private List<Category> categoryList;

		public ContentListAdapter(Context context, int resourceId,
				List<Category> categoryList) {
			
			super(context, resourceId, categoryList);
			this.categoryList = categoryList;
			
		}

		@Override
		public int getCount() {
			return categoryList.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View viewToUse = convertView;
			LayoutInflater inflator = LayoutInflater.from(getContext());
			
			// The separator is inflated anew each time; getItemViewType keeps its views apart, so
			// a recycled view in the other branch is a category row carrying a ViewHolder tag.
			if(position == 1) {
				
				viewToUse = inflator.inflate(R.layout.grey_line, parent, false);
				
			} else {
				
				ViewHolder holder;
				if(viewToUse == null) {
					
					holder = new ViewHolder();
					viewToUse = inflator.inflate(R.layout.tablet_category_list_item, parent, false);
					
					holder.contentTitle = (TextView) viewToUse.findViewById(R.id.content_title);
					
					viewToUse.setTag(holder);
					
				} else {
					holder = (ViewHolder) viewToUse.getTag();
				}

				
				holder.contentTitle.setText(categoryList.get(position).name);
				
				
				if(currentSelected == position) {
					holder.contentTitle.setBackgroundColor(getResources().getColor(R.color.list_view_item_highlight));
					holder.contentTitle.setTextColor(Color.WHITE);
				} else {
					// When unselected, the all-topics row gets a white background and the others
					// the default list color; e.g. with currentSelected 0, row 0 is highlighted
					// and row 2 uses the default color.
					if(position == 0) {
						holder.contentTitle.setBackgroundColor(Color.WHITE);
					} else {
						holder.contentTitle.setBackgroundColor(getResources().getColor(R.color.list_view_item_default));
					}
					holder.contentTitle.setTextColor(Color.BLACK);
				}
				
			}
			
			return viewToUse;

		}
		
		@Override
		public int getItemViewType(int position) {
			// Type 0 is the separator and 1 a category row; both must stay below getViewTypeCount.
			return position == 1? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		private class ViewHolder {
			
			TextView contentTitle;
			
		}

	}
	
	/**
	 * The layout must contain the list view that ListFragment looks up.
	 */
	public abstract int getFragmentLayoutId();

}
