package dorrarix.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Pages side by side in a horizontal LinearLayout (the child container), one page at a time. A
 * swipe ends on the next or previous page; a pull down with the finger calls onPullDown.
 * Views added to this view go into the child container. Each page is as wide as the page width,
 * which is the view's own width unless setPageWidth was called; narrower pages are centred, with
 * their neighbours showing at the sides.
 */
public class HorizontalSwipeView extends HorizontalScrollView {

	/** A swipe longer than this part of a page moves to the next page. */
	protected static final int SWIPE_PAGE_FRACTION = 4;
	/** A swipe faster than this (ms) moves a page once it passes the touch slop. */
	protected static final int QUICK_SWIPE_TIME = 250;
	/** A downward pull must be this many times as long as its sideways part. */
	protected static final int PULL_DOWN_RATIO = 2;

	protected LinearLayout mLinearLayout;
	protected int mCurrentPage = 0;
	protected int mPageWidth = 0;
	protected OnPageChangedListener mOnPageChangedListener;

	private int mPendingPage = -1;
	private int mTouchSlop;
	private int mPullDownDistance;
	private float mDownX;
	private float mDownY;
	private int mDownScrollX;
	private long mDownTime;

	public HorizontalSwipeView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalSwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalSwipeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDownDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		mLinearLayout = new LinearLayout(context);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(mLinearLayout, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public LinearLayout getChildContainer() {
		return mLinearLayout;
	}

	@Override
	public void addView(View child) {
		mLinearLayout.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		mLinearLayout.addView(child, index);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		mLinearLayout.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child == mLinearLayout) {
			super.addView(child, index, params);
		} else {
			mLinearLayout.addView(child, index, params);
		}
	}

	public View getViewAt(int index) {
		return mLinearLayout.getChildAt(index);
	}

	public int getPageCount() {
		return mLinearLayout.getChildCount();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * A width of 0 goes back to pages as wide as the view.
	 */
	public void setPageWidth(int pageWidth) {
		mPageWidth = pageWidth;
		requestLayout();
	}

	public int getPageWidth() {
		return (mPageWidth > 0) ? mPageWidth : getWidth();
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		mOnPageChangedListener = listener;
	}

	public OnPageChangedListener getOnPageChangedListener() {
		return mOnPageChangedListener;
	}

	/**
	 * Jumps to the page. Before the first layout the jump is kept and made once the pages have
	 * their width.
	 */
	public void scrollToPage(int page) {
		page = clampPage(page);
		if (getWidth() == 0 || isLayoutRequested()) {
			mPendingPage = page;
		} else {
			scrollTo(page * getPageWidth(), 0);
		}
		setCurrentPage(page);
	}

	public void smoothScrollToPage(int page) {
		page = clampPage(page);
		if (getWidth() == 0 || isLayoutRequested()) {
			mPendingPage = page;
		} else {
			smoothScrollTo(page * getPageWidth(), 0);
		}
		setCurrentPage(page);
	}

	/**
	 * Scrolls smoothly to the page after delay ms.
	 */
	public void smoothScrollToPage(final int page, int delay) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				smoothScrollToPage(page);
			}
		}, delay);
	}

	protected int clampPage(int page) {
		int last = getPageCount() - 1;
		if (page > last) {
			page = last;
		}
		return (page < 0) ? 0 : page;
	}

	/**
	 * The listener hears of a change only, never of a move to the page already shown.
	 */
	protected void setCurrentPage(int page) {
		int old = mCurrentPage;
		mCurrentPage = page;
		if (old != page && mOnPageChangedListener != null) {
			mOnPageChangedListener.onPageChanged(old, page);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int pageWidth = (mPageWidth > 0) ? mPageWidth : width;
		// Narrower pages get side padding so the first and the last page can be centred too.
		int side = (width > pageWidth) ? (width - pageWidth) / 2 : 0;
		mLinearLayout.setPadding(side, 0, side, 0);
		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
			ViewGroup.LayoutParams lp = mLinearLayout.getChildAt(i).getLayoutParams();
			if (lp != null) {
				lp.width = pageWidth;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mPendingPage >= 0) {
			scrollTo(mPendingPage * getPageWidth(), 0);
			mPendingPage = -1;
		} else if (changed) {
			scrollTo(mCurrentPage * getPageWidth(), 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDownScrollX = getScrollX();
				mDownTime = SystemClock.uptimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				if (dy > mPullDownDistance && dy > PULL_DOWN_RATIO * Math.abs(dx)
						&& mOnPageChangedListener != null) {
					mOnPageChangedListener.onPullDown();
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			return super.onTouchEvent(ev);
		}
		// The scroll view's own fling is replaced by a move to a whole page: it is ended as a
		// cancel, then the page is chosen from how far and how fast the finger went.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();

		int pageWidth = getPageWidth();
		if (pageWidth <= 0) {
			return true;
		}
		int moved = getScrollX() - mDownScrollX;
		long time = SystemClock.uptimeMillis() - mDownTime;
		int page = mCurrentPage;
		if (action == MotionEvent.ACTION_UP && (Math.abs(moved) > pageWidth / SWIPE_PAGE_FRACTION
				|| (Math.abs(moved) > mTouchSlop && time < QUICK_SWIPE_TIME))) {
			page += (moved > 0) ? 1 : -1;
		}
		smoothScrollToPage(page);
		return true;
	}

	public interface OnPageChangedListener {
		public void onPageChanged(int oldPage, int newPage);

		/**
		 * The finger was pulled down over the view. Listeners that have no use for it may leave
		 * it out.
		 */
		public default void onPullDown() {
		}
	}
}
