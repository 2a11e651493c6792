/*
 * Lays out one adapter view per item in a single horizontal row and shifts them all sideways by a
 * pixel offset. Drags, flings and centring requests change that offset. A new adapter or a data
 * change sets mDataChanged, and the next onMeasure or onLayout then rebuilds every child from the
 * adapter before measuring. onLayout works out the largest offset from the children's total width,
 * applies any centring request still waiting, clamps the offset and places the children; scrolling
 * after that only moves the children again. One GestureDetector, fed from both the intercept and
 * touch handlers, turns touches into offset changes, Scroller animations and item clicks.
 */
package dorrarix.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A list whose items sit in one row and scroll sideways, with fling. The lists it shows are short
 * (options, thumbnails, forecast days), so a view is kept for every item; a data change rebinds
 * them, reusing the old views as convert views. A tap on an item goes to the OnItemClickListener.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	/**
	 * Set through setAdapter, which also moves mDataObserver from the old adapter to the new one;
	 * null leaves the row with no children.
	 */
	protected ListAdapter mAdapter;
	/** How far the row is scrolled, in pixels from its left end. */
	protected int mScrollOffset = 0;
	/**
	 * Largest offset at which the row's right end still meets the list's right edge, recomputed in
	 * each onLayout and zero when the items fit. Example: items 500 wide plus 20 of padding in a
	 * 300-wide list give 220.
	 */
	protected int mMaxScrollOffset = 0;
	/**
	 * Animates the offset for flings and for scrollToPositionCentered; computeScroll applies its
	 * current x on each frame.
	 */
	protected Scroller mScroller;

	private GestureDetector mGesture;
	/**
	 * Starts true so the first measure builds the children; rebuildChildren clears it.
	 */
	private boolean mDataChanged = true;
	/**
	 * True once a drag has been taken as sideways; onInterceptTouchEvent returns it so the rest of
	 * the gesture comes to this list instead of the child under the finger.
	 */
	private boolean mIsScrolling = false;
	/**
	 * Only stored and reported, with no scroll or redraw; getSelectedView reads it as a child
	 * index, which equals the adapter position because each item has a child.
	 */
	private int mSelectedPosition = INVALID_POSITION;
	/**
	 * A centring request waiting for a layout in which its position has a child.
	 */
	private int mPendingCenterPosition = INVALID_POSITION;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			// Invalidation also resets the scroll position, while onChanged keeps it and leaves
			// onLayout to clamp it to the new content.
			mScrollOffset = 0;
			requestLayout();
			invalidate();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mGestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Old children are dropped here so rebuildChildren does not offer them to the new adapter
		// as convert views.
		removeAllViewsInLayout();
		// Without this, a running fling would keep writing offsets for the old content through
		// computeScroll.
		mScroller.forceFinished(true);
		mScrollOffset = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// getChildAt gives null for an index past the last child, so a stale selection also yields
		// null.
		return (mSelectedPosition == INVALID_POSITION) ? null : getChildAt(mSelectedPosition);
	}

	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	/**
	 * Scrolls so that the item's centre is at the centre of the list, as far as the ends allow.
	 * Before the items are laid out, the scroll is kept for the next layout.
	 */
	public void scrollToPositionCentered(int position) {
		// Until the children are built, measured and laid out at a real width, their widths can't
		// be summed, so the position is kept for onLayout.
		if (mDataChanged || isLayoutRequested() || getWidth() == 0 || position >= getChildCount()) {
			mPendingCenterPosition = position;
			return;
		}
		if (position < 0) {
			return;
		}
		// The target is computed from the current measured widths and clamped to the scrollable
		// range before the animation starts.
		int target = clampOffset(centredOffset(position));
		mScroller.forceFinished(true);
		// startScroll moves from the current offset by the difference; each frame's value arrives
		// through computeScroll and scrollOffsetTo.
		mScroller.startScroll(mScrollOffset, 0, target - mScrollOffset, 0);
		postInvalidateOnAnimation();
	}

	/**
	 * Offset that puts the item's centre at the list's centre, found by summing the widths of the
	 * items before it. Example: padding 10, items 100 wide, position 3 and list width 300 give
	 * left 310, centre 360 and offset 360 - 150 = 210. The result may fall outside the scroll
	 * range, so callers clamp it; the position must have a child.
	 */
	private int centredOffset(int position) {
		int left = getPaddingLeft();
		for (int i = 0; i < position; i++) {
			left += getChildAt(i).getMeasuredWidth();
		}
		int itemWidth = getChildAt(position).getMeasuredWidth();
		return left + itemWidth / 2 - getWidth() / 2;
	}

	/**
	 * With mMaxScrollOffset at 220, -40 becomes 0 and 300 becomes 220; the bound comes from the
	 * latest onLayout.
	 */
	private int clampOffset(int offset) {
		return Math.max(0, Math.min(offset, mMaxScrollOffset));
	}

	/**
	 * Makes a view for every item, handing the adapter the old view of the same position to
	 * reuse.
	 */
	private void rebuildChildren() {
		// The old views are copied out first because removeAllViewsInLayout empties the child list
		// this loop reads.
		ArrayList<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = (mAdapter == null) ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// The old view at the same index is offered as the convert view; indexes past the old
			// count get null, so the adapter makes a new view.
			View convertView = (i < old.size()) ? old.get(i) : null;
			View child = mAdapter.getView(i, convertView, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A view without layout params takes its own width and the row's full height.
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// Index -1 appends, which keeps child index equal to adapter position; the true flag
			// stops this from asking for another layout during one.
			addViewInLayout(child, -1, params, true);
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children must exist before they can be measured, so pending data is applied here.
		if (mDataChanged) {
			rebuildChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int vertical = getPaddingTop() + getPaddingBottom();
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// An item without a fixed width is measured unconstrained and takes its natural width,
			// so the row can grow wider than the list; that extra width is what scrolls.
			int childWidthSpec = (lp.width >= 0) ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			if (lp.height >= 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else {
				// Inside a bounded height the child gets that height minus the vertical padding:
				// as an exact size only when the list's height is exact and the child asks to
				// match its parent, otherwise as an upper limit.
				childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - vertical),
						(heightMode == MeasureSpec.EXACTLY && lp.height == ViewGroup.LayoutParams.MATCH_PARENT)
								? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			tallest = Math.max(tallest, child.getMeasuredHeight());
		}
		// Example: AT_MOST 200 with a tallest child of 150 and 20 of padding gives 170; EXACTLY
		// 200 gives 200 whatever the children need.
		int height = (heightMode == MeasureSpec.EXACTLY) ? heightSize
				: (heightMode == MeasureSpec.AT_MOST) ? Math.min(heightSize, tallest + vertical) : tallest + vertical;
		// The width comes from the spec alone, never from the children, because the extra content
		// width is meant to be scrolled.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mDataChanged) {
			rebuildChildren();
			// Data may change after the last measure, so the new children are measured at the
			// current size before their widths are summed.
			measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		}
		int total = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		mMaxScrollOffset = Math.max(0, total - (right - left));
		// A waiting centring request jumps straight to its offset without animation, and stays
		// waiting while the list has too few children.
		if (mPendingCenterPosition != INVALID_POSITION && mPendingCenterPosition < getChildCount()) {
			mScroller.forceFinished(true);
			mScrollOffset = clampOffset(centredOffset(mPendingCenterPosition));
			mPendingCenterPosition = INVALID_POSITION;
		}
		// Clamped again so a narrower content or wider list can't leave the row scrolled past its
		// end.
		mScrollOffset = clampOffset(mScrollOffset);
		positionChildren();
	}

	/**
	 * Places the items side by side, shifted left by the scroll offset.
	 */
	private void positionChildren() {
		// The offset moves the children's own frames rather than the list's scroll, so the child
		// bounds read in onSingleTapUp already match touch coordinates.
		int x = getPaddingLeft() - mScrollOffset;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(x, top, x + width, top + child.getMeasuredHeight());
			x += width;
		}
		// Calls from scrolling happen outside a layout pass, so a redraw is asked for here.
		invalidate();
	}

	/**
	 * Clamps first and moves the children only when the offset really changes, so dragging against
	 * an end does no work.
	 */
	private void scrollOffsetTo(int offset) {
		offset = clampOffset(offset);
		if (offset != mScrollOffset) {
			mScrollOffset = offset;
			positionChildren();
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset turns false once the animation ends, which stops this frame loop.
		if (mScroller.computeScrollOffset()) {
			scrollOffsetTo(mScroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mIsScrolling = false;
		}
		// The detector sees every event here as well, because while a child holds the touch this
		// list only sees it through interception.
		mGesture.onTouchEvent(ev);
		return mIsScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached when no child took the down or after interception; returning true keeps the rest
		// of the gesture coming here.
		mGesture.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mIsScrolling = false;
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops any fling; returning true lets the detector go on to report scroll,
			// fling and tap.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Until a drag is claimed, a move that is more vertical than horizontal is left to a
			// parent; once claimed, direction no longer matters.
			if (!mIsScrolling && Math.abs(distanceX) < Math.abs(distanceY)) {
				return false;
			}
			if (!mIsScrolling && getParent() != null) {
				// A sideways drag belongs to this list, not to a scrolling or paging parent.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mIsScrolling = true;
			// distanceX is the previous x minus the current x, so moving the finger left gives a
			// positive value and raises the offset.
			scrollOffsetTo(mScrollOffset + (int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because the offset grows as the content moves left; the fling's
			// range is bounded to 0 through mMaxScrollOffset.
			mScroller.fling(mScrollOffset, 0, (int) -velocityX, 0, 0, mMaxScrollOffset, 0, 0);
			postInvalidateOnAnimation();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Rect hit = new Rect();
			// The tap's coordinates are tested against each child's frame; the first hit's index
			// is its adapter position.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(hit);
				if (hit.contains((int) e.getX(), (int) e.getY())) {
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops any animation so computeScroll does no more work once the view has left the
		// window.
		mScroller.forceFinished(true);
	}
}
