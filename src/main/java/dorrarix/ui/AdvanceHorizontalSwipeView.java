/*
 * Shows a long list of items as a sliding window of child views, keeping attached only the items
 * within mOffset of the current index and asking SwipeViewPageHandler for each view when it is
 * needed. init stores the count and the handler, builds the window, then installs an internal
 * PageChageListener on the parent view. As the user swipes, that listener adds the next item at
 * one edge and removes the farthest one at the other. It then forwards item indexes, not child
 * positions, to the outside listener. Programmatic scrolls detach the internal listener so they
 * are not counted as swipes.
 */
package dorrarix.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import dorrarix.util.L;

public class AdvanceHorizontalSwipeView extends HorizontalSwipeView {

	public static final int DEFAULT_OFFSET = 2;

	/**
	 * How many items are kept attached on each side of the current one.
	 */
	protected int mOffset = DEFAULT_OFFSET;
	protected int mCurrentItemIndex;
	protected int mTotalItems;

	protected PageChageListener mPageChangeListener;
	protected OnPageChangedListener mSwipePageChangeListener;
	protected SwipeViewPageHandler mPageListener; 

	public AdvanceHorizontalSwipeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdvanceHorizontalSwipeView(Context context) {
		super(context);
	}

	public AdvanceHorizontalSwipeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPagesOffset (int offset) {
		mOffset = offset; 
	}
	
	public void init (int totalItems, int itemIndex, SwipeViewPageHandler pageListener) {
		init(totalItems, itemIndex, pageListener, null);
	}
	
	public void init (int totalItems, int itemIndex, SwipeViewPageHandler pageListener, OnPageChangedListener swipeListener) {
		mPageListener = pageListener;
		mTotalItems = totalItems;
		mSwipePageChangeListener = swipeListener;

		// init passes a 100 ms delay for the first scroll, while the other resetLayouts overloads
		// pass 0.
		resetLayouts(itemIndex, 100);
		mPageChangeListener = new PageChageListener();
		super.setOnPageChangedListener(mPageChangeListener);
	}

	public void resetLayouts () {
		resetLayouts(mCurrentItemIndex, 0);
	}

	public void resetLayouts (int itemIndex) {
		resetLayouts(itemIndex, 0);
	}

	public void resetLayouts (int itemIndex, int delay) {
		getChildContainer().removeAllViews();

		int oldItemIndex = mCurrentItemIndex;
		mCurrentItemIndex = itemIndex;

		// Example with offset 2, index 5 and total 10: the children are items 3 to 7, and item 5
		// sits at child position 2, which equals mOffset. When the index is at most mOffset, the
		// window starts at item 0, so the child position equals the index; the branch below picks
		// between these two cases.
		int start = ((mCurrentItemIndex - mOffset) < 0) ? 0 : (mCurrentItemIndex - mOffset);
		int end = mCurrentItemIndex + mOffset;

		for (int i = start; i <= end && i < mTotalItems; i++) {
			View view = mPageListener.getView(i);
			addView(view);
		}

		if (itemIndex > mOffset) {
			L.i("smoothScrollPageTo offset");
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollPageTo(mOffset);
				}
			}, delay);
		} else {
			L.i("smoothScrollPageTo selectedItem");
			scrollPageTo(mCurrentItemIndex);
		}

		if (mSwipePageChangeListener != null) {
			mSwipePageChangeListener.onPageChanged(oldItemIndex, mCurrentItemIndex);
		}
	}

	@Override
	public void addView (View view) {
		if (view != null) {
			super.addView(view);
		}
	}

	@Override
	public void addView (View view, int position) {
		if (view != null) {
			super.addView(view, position);
		}
	}

	/**
	 * Stores the outside listener instead of replacing the internal one on the parent view, so the
	 * window keeps updating after a caller sets its own listener.
	 */
	@Override
	public void setOnPageChangedListener(OnPageChangedListener listener) {
		mSwipePageChangeListener = listener;
	}

	public void increaseIndex () {
		mCurrentItemIndex++;
		// Moving forward past the last item wraps to 0, while decreaseIndex stops at 0.
		if (mCurrentItemIndex >= mTotalItems) {
			mCurrentItemIndex = 0;
		}
	}
	
	public void decreaseIndex () {
		mCurrentItemIndex--;
		if (mCurrentItemIndex < 0) {
			mCurrentItemIndex = 0;
		}
	}

	public class PageChageListener implements OnPageChangedListener {

		@Override
		public void onPageChanged(int old, int cur) {

			if (mPageListener != null) {
				// Forward example with offset 2, moving from index 2 to 3 while the children hold
				// items 0 to 4: item 5 is appended. Since 3-2 > 0, child 0 (item 0) is removed,
				// leaving items 1 to 5 with item 3 at position 2. The selected page is moved back
				// by one because the children shifted left.
				if (cur > old) {
					// Increase index ...
					increaseIndex();
					
					old = mCurrentItemIndex-1;
					cur = mCurrentItemIndex;
					
					int extraIndex = mCurrentItemIndex + mOffset;
					if (extraIndex < mTotalItems ) {
						View view = mPageListener.getView(extraIndex);
						addView(view);
					}
					if (mCurrentItemIndex - mOffset > 0) {
						removePage(0, getCurrentPage() - 1);
					}
				} else {
					// Decrease index
					decreaseIndex ();
					
					// Going backward, item index-offset is prepended when it exists. If more than
					// offset+1 items follow the current one, the last child is dropped and the
					// page is reselected to allow for the prepended child. Nearer the end, only
					// the scroll position is adjusted.
					int extraIndex = mCurrentItemIndex - mOffset;
					if (extraIndex >= 0 ) {
						View view = mPageListener.getView(extraIndex);
						addView(view, 0);
					}
					int viewToGo = getCurrentPage() + 1;
					if ((mTotalItems - mCurrentItemIndex) > (mOffset + 1)) {
						if ((mCurrentItemIndex - mOffset) < 0) {
							viewToGo = getCurrentPage();
						}
						removePage(getChildContainer().getChildCount()-1, viewToGo);
					} else {
						scrollPageTo((extraIndex >= 0) ? viewToGo : getCurrentPage());
					}
					old = mCurrentItemIndex+1;
					cur = mCurrentItemIndex;
				}
			}

			if (mSwipePageChangeListener != null) {
				mSwipePageChangeListener.onPageChanged(old, cur);
			}
		}

		@Override
		public void onPullDown() {
			if (mSwipePageChangeListener != null) {
				mSwipePageChangeListener.onPullDown();
			}
		}
	}

	public View getCurrentView () {
		return getChildContainer().getChildAt(getCurrentPage());
	}

	/**
	 * ViewGroup.getChildAt returns null for a position out of range, so this gives null on the
	 * first page, and getNextView gives null on the last.
	 */
	public View getPreviousView () {
		return getChildContainer().getChildAt(getCurrentPage()-1);
	}

	public View getNextView () {
		return getChildContainer().getChildAt(getCurrentPage()+1);
	}

	public void removePage (int position, int newSelected) {
		// The internal listener is detached so that the removal and the scroll do not re-enter
		// PageChageListener and shift the index a second time.
		super.setOnPageChangedListener(null);
		getChildContainer().removeViewAt(position);
		L.d("(Advance)");
		smoothScrollToPage(newSelected);
		super.setOnPageChangedListener(mPageChangeListener);
	}

	public void scrollPageTo (int position) {
		L.d();
		super.setOnPageChangedListener(null);
		scrollToPage(position);
		super.setOnPageChangedListener(mPageChangeListener);
	}

	public void smoothScrollPageTo (int position) {
		L.d();
		super.setOnPageChangedListener(null);
		super.smoothScrollToPage(position);
		super.setOnPageChangedListener(mPageChangeListener);
	}
	
	public interface SwipeViewPageHandler {
		public View getView (int index);
	}
}
