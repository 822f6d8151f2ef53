/*
 * Shows pages as an expandable list of groups and children and acts as the page scrubber for the
 * page view. The list is the first child inflated from layout, or one built by the list-view
 * factory, and initializeWithPages fills it through the adapter factory. A child click is turned
 * into a flat list position and passed to the registered item click listener. notifyPageChange and
 * setSelection go the other way, marking the child for a page or an index. Each child is a map
 * whose "PAGE_ID" entry holds its Page, and onFinishInflate must run before the methods that read
 * mList.
 */
package com.dorrovel.bestpractice.view;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.dorrovel.bestpractice.BestPractice;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.view.PageViewScrubber;
import com.bririlin.appstudio.view.ScrubberDelegate;

import java.util.HashMap;
import java.util.List;

public class SideNavigatorView extends RelativeLayout implements PageViewScrubber {
    private static final String TAG = SideNavigatorView.class.getSimpleName();
    /**
     * Builds the adapter in initializeWithPages; a subclass can supply another by overriding
     * getAdapterFactory.
     */
    protected final AdapterFactory mAdapterFactory = new SideNavigationAdapterFactory();
    /**
     * Used only when the inflated layout gives no first child to use as the list.
     */
    protected final ListViewFactory mListViewFactory = new ListViewFactory() {
        @Override
        public ExpandableListView getListView(Context context) {
            return new ExpandableListView(context);
        }
    };

    protected ExpandableListView mList;
    /**
     * Receives the flat list position of a clicked child; it is set through
     * setOnItemClickListener.
     */
    protected PageViewScrubber.OnItemClickListener mPageViewScrubberOnItemClickListener;

    public SideNavigatorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Kept so setSelection can map a page index to a group and child; null until
     * initializeWithPages gets an adapter.
     */
    protected SideNavigatorAdapter mAdapter;

    protected final ExpandableListView.OnChildClickListener mListViewOnChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            ExpandableListAdapter adapter = mList.getExpandableListAdapter();
            HashMap<String, Page> item = (HashMap<String, Page>) adapter.getChild(groupPosition, childPosition);
            // find the flat list position of the clicked child
            int itemIndex = 0;
            // Walks flat positions from 0 until the item there equals the clicked child's map, so
            // the index counts group headers and expanded children before it. For example, with
            // group 0 expanded to two children, the second child is found at position 2 (header 0,
            // children 1 and 2).
            for (itemIndex = 0; !item.equals(mList.getItemAtPosition(itemIndex)); itemIndex++) {
            }

           Log.i(TAG, "groupIndex:" + groupPosition + " itemIndex:" + childPosition + " calculated id:" + itemIndex);
            // The id argument is always 0; the listener works from the flat position.
            mPageViewScrubberOnItemClickListener.onItemClick(SideNavigatorView.this, v, itemIndex, 0);
            // Returning false reports the click as not consumed to the ExpandableListView.
            return false;
        }
    };

    @Override
    protected void onFinishInflate() {
        Log.i(TAG, "SideNavigatorView");
        // The layout may supply the list as its first child; with no children getChildAt returns
        // null and a list is created here instead.
        mList = ((ExpandableListView) getChildAt(0));

        if (mList == null) {
            mList = this.getListViewFactory().getListView(this.getContext());
            addView(mList);
        }
        mList.setOnChildClickListener(mListViewOnChildClickListener);

        // The context must be an Activity here. On phones the indicator runs from 150 dp to 20 dp
        // short of the screen's right edge; if convertDipToPixels gives 3 px per dp, a 1080 px
        // wide screen gets bounds 630 to 1020. Otherwise the bounds span 0 to 650 dp.
        if(BestPractice.getInstance().isSmartPhone()) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            setOurIndicatorBounds(displaymetrics.widthPixels - BestPractice.getInstance().convertDipToPixels(150),  displaymetrics.widthPixels - BestPractice.getInstance().convertDipToPixels(20));
        } else {
            setOurIndicatorBounds(BestPractice.getInstance().convertDipToPixels(0),  BestPractice.getInstance().convertDipToPixels(650));
        }

    }

    public void setOurIndicatorBounds( int left, int right) {

        // setIndicatorBoundsRelative exists from API 18 and resolves start and end by layout
        // direction; older devices get the absolute left and right form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mList.setIndicatorBounds(left, right);
        }
        else {
            mList.setIndicatorBoundsRelative(left, right);
        }

    }

    protected AdapterFactory getAdapterFactory() {
        return mAdapterFactory;
    }

    protected ListViewFactory getListViewFactory() {
        return mListViewFactory;
    }

    @Override
    public void initializeWithPages(List<Page> pages, Uri[] thumbnailUris, PageOrientation defaultOrientation) {
        Log.i(TAG, "initializeWithPages()");
        try {
            // If getAdapter throws, mAdapter keeps its old value; if setAdapter throws, mAdapter
            // already holds the new adapter while the list does not.
            this.mAdapter = getAdapterFactory().getAdapter(getContext(), pages, thumbnailUris, defaultOrientation);
            mList.setAdapter(mAdapter);
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void notifyPageChange(Page theChangedPage) {
        ExpandableListAdapter adapter = mList.getExpandableListAdapter();
        // With no adapter (its build failed) there is no child to select.
        if (adapter == null) {
            return;
        }
        // Scans every group and child; each child whose Page equals the changed page is selected
        // in turn, and passing true lets the list expand its group.
        for (int gPosition = 0; gPosition < adapter.getGroupCount(); gPosition++) {
            for (int cPosition = 0; cPosition < adapter.getChildrenCount(gPosition); cPosition++) {
                HashMap<String, Page> item = (HashMap<String, Page>) adapter.getChild(gPosition, cPosition);
                Page p = item.get("PAGE_ID");
                if (theChangedPage.equals(p)) {
                    mList.setSelectedChild(gPosition, cPosition, true);
                }
            }
        }
    }

    @Override
    public void setSelection(int position) {
        if (mAdapter != null) {
            // The new index is stored first, so the group and child selected are the new page's.
            mAdapter.setSelectedPageIndex(position);
            int gPosition = mAdapter.getSelectedPageGroup();
            mList.expandGroup(gPosition);
            int cPosition = mAdapter.getSelectedPageInGroupIndex();
            mList.setSelectedChild(gPosition, cPosition, true);
        }
    }

    @Override
    public Object getItemAtPosition(int position) {
        // Flat positions include group headers; the item there is cast to a page map and its
        // "PAGE_ID" Page returned.
        HashMap<String, Page> item = (HashMap<String, Page>) mList.getItemAtPosition(position);
        return item.get("PAGE_ID");
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mPageViewScrubberOnItemClickListener = onItemClickListener;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener itemListener) {
        // Selection events come straight from the inner list, so their positions are flat list
        // positions.
        mList.setOnItemSelectedListener(itemListener);
    }

    @Override
    public ScrubberDelegate createCustomScrubberDelegate() {
        return new ScrubberDelegate();
    }

    /**
     * getDatabase is not called in this class; getAdapter builds the list's adapter from the
     * pages, thumbnail URIs and default orientation.
     */
    public static abstract interface AdapterFactory {
        public abstract SQLiteDatabase getDatabase();

        public abstract SideNavigatorAdapter getAdapter(Context context, List<Page> pages, Uri[] thumbnailUris, PageOrientation defaultOrientation);
    }

    public static abstract interface ListViewFactory {
        public abstract ExpandableListView getListView(Context context);
    }
}
