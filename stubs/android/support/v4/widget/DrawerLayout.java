/*
 * Stand-in for android.support.v4.widget.DrawerLayout, which support-v4 r7 lacks: a small working
 * replacement. The first child is the content; every child with a horizontal layout_gravity
 * (start, left, end, right) is a drawer, hidden until openDrawer shows it over the content. A tap
 * outside an open drawer closes it. Swiping is not offered, as if the lock mode were always
 * LOCK_MODE_LOCKED_CLOSED. A DrawerListener (such as ActionBarDrawerToggle) is told when a drawer
 * opens or closes; the scrim colour is drawn over the content while a drawer is open.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Extends FrameLayout in this stub, where the support library's DrawerLayout extends ViewGroup;
 * drawers here appear and vanish at once instead of sliding.
 */
public class DrawerLayout extends FrameLayout {

    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    /**
     * Told when a drawer opens or closes.
     */
    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener mListener;
    private int mScrimColor = 0x99000000;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawerView(getChildAt(i))) {
                getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    public void setDrawerLockMode(int lockMode) {
        // Only LOCK_MODE_LOCKED_CLOSED acts in this stub; the library's DrawerLayout also stores
        // the mode to block swipes and opens drawers for LOCK_MODE_LOCKED_OPEN.
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        }
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    public void setScrimColor(int color) {
        mScrimColor = color;
        invalidate();
    }

    /**
     * Any view is accepted here; the library throws IllegalArgumentException for a view that is
     * not a drawer.
     */
    public void openDrawer(View drawerView) {
        boolean wasOpen = drawerView.getVisibility() == View.VISIBLE;
        drawerView.setVisibility(View.VISIBLE);
        drawerView.bringToFront();
        invalidate();
        if (!wasOpen && mListener != null) {
            // The listener never gets onDrawerStateChanged in this stub, unlike the library.
            mListener.onDrawerSlide(drawerView, 1f);
            mListener.onDrawerOpened(drawerView);
        }
    }

    /**
     * Opens the drawer on the given side (Gravity.LEFT, START, RIGHT or END).
     */
    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        // A side with no drawer is ignored here, while the library throws
        // IllegalArgumentException.
        if (drawer != null) {
            openDrawer(drawer);
        }
    }

    public void closeDrawer(View drawerView) {
        if (drawerView.getVisibility() == View.VISIBLE) {
            drawerView.setVisibility(View.GONE);
            invalidate();
            if (mListener != null) {
                mListener.onDrawerSlide(drawerView, 0f);
                mListener.onDrawerClosed(drawerView);
            }
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null) {
            closeDrawer(drawer);
        }
    }

    public boolean isDrawerOpen(View drawerView) {
        return drawerView.getVisibility() == View.VISIBLE;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && isDrawerOpen(drawer);
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) {
                closeDrawer(child);
            }
        }
    }

    @Override
    protected boolean drawChild(android.graphics.Canvas canvas, View child, long drawingTime) {
        View open = findOpenDrawer();
        if (open != null && child == open && (mScrimColor >>> 24) != 0) {
            canvas.drawColor(mScrimColor);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) {
                int childGravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
                int childSide = Gravity.getAbsoluteGravity(childGravity, getLayoutDirection())
                        & Gravity.HORIZONTAL_GRAVITY_MASK;
                if (childSide == side) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View open = findOpenDrawer();
        if (open != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isInside(open, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View open = findOpenDrawer();
        if (open != null && !isInside(open, ev)) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                closeDrawers();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private View findOpenDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }

    private static boolean isInside(View view, MotionEvent ev) {
        return ev.getX() >= view.getLeft() && ev.getX() < view.getRight()
                && ev.getY() >= view.getTop() && ev.getY() < view.getBottom();
    }

    private boolean isDrawerView(View child) {
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == -1) {
            return false;
        }
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        return (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT
                || (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
    }
}
