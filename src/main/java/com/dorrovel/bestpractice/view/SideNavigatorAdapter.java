package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.dorrovel.bestpractice.R;

import java.util.List;
import java.util.Map;

/**
 * Adapter of the side navigator: sections as groups, their pages as children. It keeps the page
 * shown as a flat page index (the page's position in the issue) and highlights that child.
 */
public class SideNavigatorAdapter extends SimpleExpandableListAdapter {

    /**
     * Until a page is chosen, the first child of the first group is highlighted.
     */
    private int mSelectedPageGroup = 0;
    private int mSelectedPageInGroupIndex = 0;

    public SideNavigatorAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout,
            String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
            int childLayout, String[] childFrom, int[] childTo) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
    }

    public int getSelectedPageGroup() {
        return mSelectedPageGroup;
    }

    public int getSelectedPageInGroupIndex() {
        return mSelectedPageInGroupIndex;
    }

    /**
     * Turns the page index into its group and its index in the group: with groups of 3 and 2
     * pages, page 4 is the second page of the second group. An index past the last page is ignored.
     */
    public void setSelectedPageIndex(int pageIndex) {
        int remaining = pageIndex;
        for (int group = 0; group < getGroupCount(); group++) {
            int count = getChildrenCount(group);
            // Groups are walked in order, taking each one's size off the index until it falls
            // inside a group.
            if (remaining < count) {
                mSelectedPageGroup = group;
                mSelectedPageInGroupIndex = remaining;
                // Visible rows must be rebound to move the highlight.
                notifyDataSetChanged();
                return;
            }
            remaining -= count;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // super may hand back a recycled row, so both the background and the text colour are set
        // for both states. Otherwise a reused row would keep the old highlight.
        View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        boolean selected = groupPosition == mSelectedPageGroup && childPosition == mSelectedPageInGroupIndex;
        view.setBackgroundResource(selected ? R.color.side_nav_background_selected : R.color.side_nav_background);
        TextView title = (TextView) view.findViewById(R.id.navigation_list_member_title);
        // Child layouts without this title only get the background.
        if (title != null) {
            title.setTextColor(view.getResources().getColor(selected ? R.color.side_nav_text_selected : R.color.side_nav_member_text_color));
        }
        return view;
    }
}
