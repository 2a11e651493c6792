package dorrarix.hdwidgets.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import dorrarix.util.L;

import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * Extended SwipeView that includes controls for certian view IDs that should not intercept the
 * user's touch input. Widget pickers containing listviews or specific buttons should set these IDs
 * using the setChildId(int... childId) method and the onInterceptTouchEvent override in this class
 * will determine if any of them occupy the users touch and prevent the swipe from occuring so those
 * elements can receive focus instead.
 */
public class HDWSwipeView extends SwipeView {

    private int[] mChildIds = null;

    public HDWSwipeView(Context context) {
        super(context);
    }

    public HDWSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HDWSwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This replaces any earlier IDs. If it is never called, or called with no IDs, every touch
     * goes to the normal swipe handling.
     */
    public void setChildId(int... childId) {
        mChildIds = childId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't intercept the touch event if one of the designated views has
        // been pressed. This is only really a problem with scrolling views like
        // ListViews or ScrollViews overlapping the swipe regions.

        if (mChildIds != null && mChildIds.length > 0) {
            // Only the current page is checked. With no view there, the swipe logic decides.
            if (getViewAt(mCurrentPage) != null) {
                int scrollY = 0;
                // Hit rects are in content coordinates. The scroll offset of the page, or of its
                // first child when that is a ScrollView, is added to the touch Y.
                if (getViewAt(mCurrentPage) instanceof ScrollView) {
                    scrollY = ((ScrollView)getViewAt(mCurrentPage)).getScrollY();
                } else if (getViewAt(mCurrentPage) instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup)getViewAt(mCurrentPage);
                    if (vg.getChildAt(0) instanceof ScrollView) {
                        scrollY = ((ScrollView)vg.getChildAt(0)).getScrollY();
                    }
                }
                for (int i = 0; i < mChildIds.length; i++) {
                    View v = getViewAt(mCurrentPage).findViewById(mChildIds[i]);
                    if (v != null) {
                        Rect r = new Rect();
                        v.getHitRect(r);
                        // Returning false leaves the gesture with the child, such as a list,
                        // instead of turning it into a page swipe.
                        if (r.contains((int)ev.getX(), (int)ev.getY() + scrollY)) {
                            L.d("onTouchIntercept  mChildIds[%s] return false", String.valueOf(i));
                            return false;
                        }
                    }
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
