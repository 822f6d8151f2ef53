/*
 * Spinner adapter for user tags. The closed spinner shows a fixed title above or beside the chosen
 * tag's name, and the open list shows each tag name alone in a different, larger-text layout.
 */
package com.bririlin.appstudio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserTag;

import java.util.List;

public class TagSpinnerAdapter extends ArrayAdapter<UserTag> implements SpinnerAdapter 
{
	private List<UserTag> mTagList;
	private Context mContext;
	/**
	 * The same text appears on every closed-spinner view, whichever tag is chosen.
	 */
	private String mFakeTitle;
	
	public TagSpinnerAdapter(Context context, int resource, List<UserTag> objects, String fakeTitle) 
	{
		super(context, resource, objects);
		
		mContext = context;
		mTagList = objects;
		mFakeTitle = fakeTitle;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
			// Inflates without a parent, so the layout's root layout attributes are not applied by
			// one.
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.portrait_bookmark_header_tag_list, null);
		}
		
		TextView tagText = (TextView) convertView.findViewById(R.id.tag_title);
		tagText.setText(mTagList.get(position).name);
		// Size 20 is in scaled pixels and is set on every bind, for new and recycled views alike.
		tagText.setTextSize(20);
		
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		if(convertView == null)
		{
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.drop_down_tag_row, null);
		}
		
		TextView tagText = (TextView) convertView.findViewById(R.id.tag_title);
		TextView titleText = (TextView) convertView.findViewById(R.id.fake_title);
		
		tagText.setText(mTagList.get(position).name);
		titleText.setText(mFakeTitle);
		
		return convertView;
	}
	
	/**
	 * Returns the list the adapter was built with, not a copy.
	 */
	public List<UserTag> getTagList()
	{
		return mTagList;
	}

}
