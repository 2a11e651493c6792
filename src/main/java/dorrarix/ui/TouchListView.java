package dorrarix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place. A drag starts when a row is touched in its
 * drag handle: a strip at the row's edge given by the gravity passed to setDropListener (right by
 * default). While dragging, a copy of the row follows the finger and the list scrolls near its
 * top and bottom. Letting go calls DropListener.drop(from, to), where "to" is the row under the
 * finger; a row dragged sideways off the list calls RemoveListener.remove instead, when one is
 * set.
 */
public class TouchListView extends ListView {

	/** Width of the drag handle strip, in dp. */
	protected static final int GRAB_WIDTH_DP = 56;
	/** Rows that move to within this part of the list's height of its edge scroll the list. */
	protected static final int SCROLL_ZONE_FRACTION = 6;

	protected DropListener mDropListener;
	protected RemoveListener mRemoveListener;
	protected int mGrabGravity = Gravity.RIGHT;

	private final int mGrabWidth;
	private final Paint mDragPaint = new Paint();
	private Bitmap mDragBitmap;
	private int mDragFrom = INVALID_POSITION;
	private int mDragOffsetY;
	private int mDragX;
	private int mDragY;
	private int mDragStartX;

	public TouchListView(Context context) {
		this(context, null);
	}

	public TouchListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public TouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGrabWidth = (int) (GRAB_WIDTH_DP * context.getResources().getDisplayMetrics().density);
		mDragPaint.setAlpha(180);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	/**
	 * The gravity's horizontal part names the edge of a row that holds its drag handle.
	 */
	public void setDropListener(DropListener listener, int grabGravity) {
		mDropListener = listener;
		mGrabGravity = grabGravity;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	protected boolean isInGrabZone(int x) {
		int horizontal = mGrabGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (horizontal == Gravity.LEFT) {
			return x < getPaddingLeft() + mGrabWidth;
		}
		return x > getWidth() - getPaddingRight() - mGrabWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& (mDropListener != null || mRemoveListener != null)) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION && isInGrabZone(x) && startDrag(position, x, y)) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startDrag(int position, int x, int y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (row == null || row.getWidth() == 0 || row.getHeight() == 0
				|| position < getHeaderViewsCount() || position - getHeaderViewsCount() >= count) {
			return false;
		}
		mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mDragBitmap));
		mDragFrom = position - getHeaderViewsCount();
		mDragOffsetY = y - row.getTop();
		mDragStartX = x;
		mDragX = x;
		mDragY = y;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mDragX = (int) ev.getX();
				mDragY = (int) ev.getY();
				scrollNearEdges(mDragY);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				mDragX = (int) ev.getX();
				mDragY = (int) ev.getY();
				endDrag(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag(false);
				break;
		}
		return true;
	}

	private void scrollNearEdges(int y) {
		int zone = getHeight() / SCROLL_ZONE_FRACTION;
		if (y < zone) {
			smoothScrollBy(-(zone - y) / 2, 0);
		} else if (y > getHeight() - zone) {
			smoothScrollBy((y - (getHeight() - zone)) / 2, 0);
		}
	}

	private void endDrag(boolean drop) {
		int from = mDragFrom;
		mDragFrom = INVALID_POSITION;
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		invalidate();
		if (!drop) {
			return;
		}
		if (mRemoveListener != null && Math.abs(mDragX - mDragStartX) > getWidth() / 2) {
			mRemoveListener.remove(from);
			return;
		}
		int to = getDropPosition(mDragY);
		if (mDropListener != null && to != INVALID_POSITION && to != from) {
			mDropListener.drop(from, to);
		}
	}

	/**
	 * The row under y; above the first row it is the first, below the last row the last.
	 */
	private int getDropPosition(int y) {
		int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (count <= 0) {
			return INVALID_POSITION;
		}
		int position = pointToPosition(getWidth() / 2, y);
		if (position == INVALID_POSITION) {
			View first = getChildAt(0);
			position = (first != null && y < first.getTop()) ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		position -= getHeaderViewsCount();
		return Math.max(0, Math.min(position, count - 1));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			int left = (mRemoveListener != null) ? mDragX - mDragStartX : 0;
			canvas.drawBitmap(mDragBitmap, left, mDragY - mDragOffsetY, mDragPaint);
		}
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}
}
