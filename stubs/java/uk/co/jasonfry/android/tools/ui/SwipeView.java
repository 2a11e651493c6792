// Stand-in for uk.co.jasonfry.android.tools.ui.SwipeView (an outside paging view that no
// Maven repository serves). The project's own dorrarix.ui.HorizontalSwipeView is the same kind of
// pager with the same members, so this stand-in reuses it; its page listener needs no pull-down
// callback.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;

import dorrarix.ui.HorizontalSwipeView;

public class SwipeView extends HorizontalSwipeView {

	public SwipeView(Context context) {
		super(context);
	}

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only onPageChanged is to be implemented; the pull-down callback stays empty.
	 */
	public interface OnPageChangedListener extends HorizontalSwipeView.OnPageChangedListener {
	}
}
