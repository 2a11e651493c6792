package dorrarix.hdwidgets.preview.unused;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * A SwipeView whose pages can be dropped while it shows them, so a picker can keep a fixed window
 * of pages over a list that wraps at both ends.
 */
public class CircularSwipeView extends SwipeView {

    public CircularSwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircularSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularSwipeView(Context context) {
        super(context);
    }

    /**
     * Removes the page at that position. The page on screen stays on screen: when a page before it
     * is removed, the current page number moves back by one, without calling the page listener.
     */
    public void removePageAt(int page) {
        getChildContainer().removeViewAt(page);
        if (page <= mCurrentPage && mCurrentPage > 0) {
            mCurrentPage--;
        }
        scrollTo(mCurrentPage * getPageWidth(), 0);
    }
}
