/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (old 0.7/0.8 API): a small working
 * replacement. A FrameLayout around one scrollable child (e.g. a ListView): dragging down while the
 * child is scrolled to its top shows a header ("Pull to refresh", then "Release to refresh");
 * letting go past the threshold starts a refresh through the PullToRefreshAttacher, whose header
 * reads "Refreshing..." until setRefreshComplete.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Catches a downward drag that begins while its content is scrolled to the top, and shows a text
 * header at the top of this layout while the drag goes on. Letting go 80 dip or more below the
 * press asks the attacher to start a refresh. setPullToRefreshAttacher must be called first, or no
 * pull is caught. The header here is a plain TextView inside the layout, unlike the library, which
 * draws its header over the action bar.
 */
public class PullToRefreshLayout extends FrameLayout {

    private static final float THRESHOLD_DIP = 80f;

    private PullToRefreshAttacher mAttacher;
    private PullToRefreshAttacher.OnRefreshListener mListener;
    private TextView mHeader;
    private float mDownY;
    private boolean mPulling;
    private boolean mPastThreshold;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPullToRefreshAttacher(PullToRefreshAttacher attacher,
            PullToRefreshAttacher.OnRefreshListener listener) {
        mAttacher = attacher;
        mListener = listener;
        attacher.setLayout(this);
        if (mHeader == null) {
            mHeader = new TextView(getContext());
            mHeader.setGravity(Gravity.CENTER);
            mHeader.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
            mHeader.setTextColor(Color.WHITE);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            mHeader.setPadding(padding, padding, padding, padding);
            mHeader.setVisibility(View.GONE);
            addView(mHeader, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP));
        }
    }

    void showRefreshing(boolean refreshing) {
        if (mHeader != null) {
            mHeader.setText("Refreshing...");
            mHeader.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mAttacher == null || mAttacher.isRefreshing()) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - mDownY;
            if (dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && isContentAtTop()) {
                mPulling = true;
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return super.onTouchEvent(ev);
        }
        float threshold = THRESHOLD_DIP * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            mPastThreshold = ev.getY() - mDownY >= threshold;
            mHeader.setText(mPastThreshold ? "Release to refresh" : "Pull to refresh");
            mHeader.setVisibility(View.VISIBLE);
            return true;
        case MotionEvent.ACTION_UP:
            mPulling = false;
            if (ev.getY() - mDownY >= threshold) {
                mAttacher.startRefresh(getContent(), mListener);
            } else {
                mHeader.setVisibility(View.GONE);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            mPulling = false;
            mHeader.setVisibility(View.GONE);
            return true;
        default:
            return true;
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeader) {
                return getChildAt(i);
            }
        }
        return this;
    }

    private boolean isContentAtTop() {
        View content = getContent();
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return !content.canScrollVertically(-1);
    }
}
