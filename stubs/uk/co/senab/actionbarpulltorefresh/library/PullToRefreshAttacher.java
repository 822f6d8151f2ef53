/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshAttacher (library uk.co.senab.
 * actionbarpulltorefresh, old 0.7/0.8 API): a small working replacement. One attacher per
 * activity (get). A PullToRefreshLayout hands it a pull: it shows the layout's "Refreshing..."
 * header and calls the layout's OnRefreshListener; setRefreshComplete hides the header again.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import java.util.WeakHashMap;

public class PullToRefreshAttacher {

    /**
     * Told when the user has pulled far enough to ask for a refresh.
     */
    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    private static final WeakHashMap<Activity, PullToRefreshAttacher> sAttachers =
            new WeakHashMap<Activity, PullToRefreshAttacher>();

    private PullToRefreshLayout mLayout;
    private boolean mRefreshing;

    public static PullToRefreshAttacher get(Activity activity) {
        PullToRefreshAttacher attacher = sAttachers.get(activity);
        if (attacher == null) {
            attacher = new PullToRefreshAttacher();
            sAttachers.put(activity, attacher);
        }
        return attacher;
    }

    void setLayout(PullToRefreshLayout layout) {
        mLayout = layout;
    }

    boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Starts a refresh from a pull on the given view, unless one is already running.
     */
    void startRefresh(View view, OnRefreshListener listener) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        if (mLayout != null) {
            mLayout.showRefreshing(true);
        }
        if (listener != null) {
            listener.onRefreshStarted(view);
        }
    }

    /**
     * Ends the refresh indicator.
     */
    public void setRefreshComplete() {
        mRefreshing = false;
        if (mLayout != null) {
            mLayout.showRefreshing(false);
        }
    }
}
