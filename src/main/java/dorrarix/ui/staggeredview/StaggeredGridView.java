/*
 * A ScrollView that places adapter-supplied containers into a fixed number of vertical
 * LinearLayout columns, always putting the next container in the currently shortest column, and
 * then loads and releases container views as the scroll window moves. onAttachedToWindow builds
 * the view tree: a vertical root holding a horizontal row of columns and a loader area for a
 * bottom view. setAdapter, normally posted after a delay, keeps the previous containers in an
 * id-keyed backup so they can be reused. It then assigns each container a column and a top, sizes
 * the columns, attaches the views and sorts mContainers by top. onScrollChanged builds a rectangle
 * around the viewport, and recycleContainer binary-searches the sorted list to load the containers
 * in that rectangle, release those outside it under memory pressure, and fire the scroll-end
 * listener.
 */
package dorrarix.ui.staggeredview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class StaggeredGridView extends ScrollView {

	protected int mColumnCount = DEFAULT_COL_COUNT;
	protected int mWidth = DEFAULT_WIDTH;
	/**
	 * Bottom of the last container placed by setAdapter; handleScrollEnd and the listener checks
	 * compare against it as the content height.
	 */
	protected int mColMaxHeight;
	
	/**
	 * Extra pixels kept loaded beyond the viewport; onAttachedToWindow replaces the default 200
	 * with display height divided by the column count for 2 to 5 columns.
	 */
	protected int mScrollFrameOffset = DEFAULT_SCROLL_OFFSET;
	/**
	 * Every placed container, sorted by top after setAdapter; quickSearchIndex and
	 * recycleContainer depend on that order.
	 */
	protected List<Container> mContainers;
	
	/**
	 * Containers on which load() was called and that are not yet released; reaching 199 entries
	 * forces a release pass.
	 */
	protected List<Container> mLoadedContainers;
	
	protected LinearLayout mColContainerView;
	protected LinearLayout mContainerView;
	protected LinearLayout mNextPageLoaderView;
	
	protected AdapterDatasetObserver mObserver;
	/**
	 * Latch so onScrollEnded fires once per arrival at the end, cleared once the window moves back
	 * above the content height.
	 */
	protected boolean isScrollEndedCalled = false;
	
	protected List<LinearLayout> mColumns;
	/**
	 * Running pixel height of each column, including bottom margins, used to choose the shortest
	 * column.
	 */
	protected int[] mColsHeight;
	
	protected StaggeredAdapter<?> mAdapter;
	/**
	 * Next slot index per column, which becomes each container's column item index.
	 */
	protected int[] mColsContainerNextPosition;
	
	protected View mBottomView;
	/**
	 * Last rectangle used for recycling; null until the view is attached.
	 */
	protected Rect mRect = null;
	
	/**
	 * Scroll offset at the last recycle pass, used to skip scroll changes within 50px of it.
	 */
	protected int mTop = 0;
	protected int mItemBottomMargin;
	protected int mItemColumnMargin;
	
	protected int mIndex;

	protected ScrollEndListener mScrollEndListener;
	protected ItemIndexChangedListener mItemIndexChangedListener;
	/**
	 * Previous containers keyed by id, consumed by getContainerFromBackup; entries left over after
	 * placement are detached by clearExtraContainers.
	 */
	protected Map<String, Container> mContainersBackup;
	
	protected static int DEFAULT_SCROLL_OFFSET = 200;
	protected static int DEFAULT_COL_COUNT = 2;
	/**
	 * Milliseconds before a posted setAdapter runs; also used whenever a caller passes a delay of
	 * zero or less.
	 */
	public static int DEFAULT_ADAPTER_DELAY = 100;

	/**
	 * Marker value meaning no width was set, so the display width is used on attach.
	 */
	protected static int DEFAULT_WIDTH = -999;
	
	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Attributes are read with a null namespace, so they are the unprefixed column_count,
	 * item_bottom_margin and item_column_margin; fill-viewport makes the child stretch to the
	 * viewport height.
	 */
	public StaggeredGridView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
        setFillViewport(true);
        if(attrs != null) {
            mColumnCount = attrs.getAttributeIntValue(null, "column_count", DEFAULT_COL_COUNT);
            mItemBottomMargin = getPxValue(attrs.getAttributeValue(null, "item_bottom_margin"));
            mItemColumnMargin = getPxValue(attrs.getAttributeValue(null, "item_column_margin"));
        }
    }

	@Override
	protected void onAttachedToWindow() {
		// The view tree and columns are rebuilt on every attach, because releaseMemory drops them
		// on detach. For example, on a 1920px tall display with 3 columns, the scroll offset
		// becomes 640.
		super.onAttachedToWindow();
		L.d();
		
		addContainerChildView(getContext().getApplicationContext());
		setColoumns(mColumnCount);
		
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		if(mWidth == DEFAULT_WIDTH)
			mWidth = wm.getDefaultDisplay().getWidth();
		mRect = new Rect(0, 0, mWidth, wm.getDefaultDisplay().getHeight());
		
		if(mColumnCount == 5) 
			mScrollFrameOffset = wm.getDefaultDisplay().getHeight()/5;
		else if(mColumnCount == 4) 
			mScrollFrameOffset = wm.getDefaultDisplay().getHeight()/4;
		else if(mColumnCount == 3) 
			mScrollFrameOffset = wm.getDefaultDisplay().getHeight()/3;
		else if(mColumnCount == 2) 
			mScrollFrameOffset = wm.getDefaultDisplay().getHeight()/2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Converts "Ndp" or "Npx" strings to pixels, rounding dp to nearest; with density 2.0, "8dp"
	 * gives 8*2+0.5=16.5, truncated to 16, and "12px" gives 12. A null value throws inside the try
	 * and is logged, and any other suffix falls through, so both yield 0.
	 */
	public int getPxValue(String val) {
		try {
			if(val.endsWith("dp"))
				return (int)(Integer.parseInt(val.replaceAll("dp", "")) * getResources().getDisplayMetrics().density + 0.5f);
			else if(val.endsWith("px"))
				return Integer.parseInt(val.replaceAll("px", ""));
		}
		catch(Exception e) { ExceptionLogger.log(e); }
		return 0;
	}
	
	public int getNoOfColumns() {
		return mColumnCount;
	}
	
	/**
	 * Resets the placement state for a new pass; the lists are replaced, not cleared, and the
	 * column arrays are sized from the current column count.
	 */
	protected void init(Context context) {
		mContainers = new ArrayList<Container>();
		mLoadedContainers = new ArrayList<Container>(200);
		mColsHeight = new int[mColumnCount];
		mColsContainerNextPosition = new int[mColumnCount];
	}
	
	/**
	 * Each column gets width 0 with weight 1, so the columns share the row equally; a spacer of
	 * mItemColumnMargin goes between neighbours, giving 2n-1 children for n columns.
	 */
	protected void setColoumns(int columCount) {
		mColumns = new ArrayList<LinearLayout>();
		mColContainerView.removeAllViews();
		
		//create column layout and add
		for(int i = 0; i < columCount; i++) {
			LinearLayout.LayoutParams veiwParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
			LinearLayout colLayout = new LinearLayout(getContext().getApplicationContext());
			colLayout.setLayoutParams(veiwParams);
			colLayout.setOrientation(LinearLayout.VERTICAL);
			
			mColContainerView.addView(colLayout);
			mColumns.add(colLayout);
			
			if(i < columCount - 1)
				mColContainerView.addView(getView(mItemColumnMargin, LayoutParams.FILL_PARENT));
		}
	}
	
	// add column layout
	protected void addContainerChildView(Context context) {
		L.d();
		LinearLayout.LayoutParams containerViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mContainerView = new LinearLayout(context);
		mContainerView.setLayoutParams(containerViewParams);
		mContainerView.setOrientation(LinearLayout.VERTICAL);
		// Added without requesting a layout, as the first child of the scroll view.
		addViewInLayout(mContainerView, 0, containerViewParams);
		
		mColContainerView = new LinearLayout(getContext().getApplicationContext());
		mColContainerView.setLayoutParams(containerViewParams);
		mColContainerView.setOrientation(LinearLayout.HORIZONTAL);
		
		mContainerView.addView(mColContainerView);
		
		mNextPageLoaderView = new LinearLayout(getContext().getApplicationContext());
		mNextPageLoaderView.setLayoutParams(containerViewParams);
		mContainerView.addView(mNextPageLoaderView);
	}
	
	/**
	 * Releases every container, unregisters the adapter observer and drops the view tree, so a
	 * later attach rebuilds the views but a new adapter must be set.
	 */
	public void releaseMemory() {
		releaseContainers();
		mColContainerView = null;
		mContainersBackup = null;
		removeViewInLayout(mContainerView);
		mContainerView = null;
		mNextPageLoaderView = null;
		mColumns = null;
		mContainers = null;
		mLoadedContainers = null;
		mBottomView = null;
		if(mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = null;
	}
	
	public void releaseContainers() {
		releaseContainers(true);
	}
	
	/**
	 * Processes the loaded list first, then the backup map, where every entry is released and
	 * removed, then the full container list, using the force flag for both lists.
	 */
	public void releaseContainers(boolean force) {
		if(mLoadedContainers != null) {
			L.d("MemoryLeakMonitor - mLoadedContainers.size(): %s", mLoadedContainers.size());
			releaseContainers(mLoadedContainers, force);
		}
		
		if(mContainersBackup != null) {
			L.d("MemoryLeakMonitor - mContainersBackup.size(): %s", mContainersBackup.size());
			Iterator<Map.Entry<String,Container>> iter = mContainersBackup.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<String, Container> entry = iter.next();
				Container container = mContainersBackup.get(entry.getKey());
				if(container != null)
					container.release();
				iter.remove();
			}
		}
		
		if(mContainers != null) {
			L.d("MemoryLeakMonitor - mContainers.size(): %s", mContainers.size());
			releaseContainers(mContainers, force);
		}
	}
	
	/**
	 * With force, or with no rectangle yet, every container is released and removed; otherwise
	 * only those that isVisibleToRect rejects for mRect. Null entries are always removed.
	 */
	protected void releaseContainers(List<Container> containers, boolean force) {
		Iterator<Container> iter = containers.iterator();
		while(iter.hasNext()) {
			Container container = iter.next();
			if(container == null || force || mRect == null) {
				if(container != null)
					container.release();
				iter.remove();
			}
			else {
				if(!container.isVisibleToRect(mRect)) {
					container.release();
					iter.remove();
				}
			}
		}
	}
	
	public void clearColumns() {
		// clear the columns
		if(mColumns != null) {
			for(LinearLayout colView : mColumns) {
				colView.removeAllViews();
			}
		}
	}
	
	/**
	 * Linear search where the last container with a matching position wins. After scrolling to its
	 * top, a forced recycle over a viewport-sized rectangle reloads the containers there even if
	 * they are already marked loaded.
	 */
	public void smoothScrollTo(int position) {
		L.d("position: %s", position);
		if(mColumns == null || mColumns.size() == 0 || mContainers == null)
			return;
		
		Container container = null;
		for(Container con : mContainers) {
			if(con.mPosition == position)
				container = con;
		}
		if(container == null) {
			return;
		}
		
		int y = container.getTop();
		smoothScrollTo(0, y);
		
		// recycle visible container objects
		int width = computeHorizontalScrollExtent();
		int height = computeVerticalScrollExtent();
		
		Rect rect = new Rect(0, y, width, y + height);
		recycleContainer(rect, true);
	}
	
	public void setPostAdapter(StaggeredAdapter<?> adapter, View bottomView, int position, ScrollEndListener scrollEndListener) {
		setPostAdapter(adapter, bottomView, position, scrollEndListener, DEFAULT_ADAPTER_DELAY);
	}
	
	public void setPostAdapter(StaggeredAdapter<?> adapter, View bottomView, int position, ScrollEndListener scrollEndListener, int delay) {
		// A non-positive delay falls back to DEFAULT_ADAPTER_DELAY.
		delay = (delay <= 0) ? DEFAULT_ADAPTER_DELAY : delay;
		
		mBottomView = bottomView;
		mScrollEndListener = scrollEndListener;
		setPostAdapter(adapter, delay, position);
	}
	
	public void setOnScrollEndListener(View bottomView, ScrollEndListener scrollEndListener) {
		Rect rect = getDisplayRect();
		// If the content ends above the display bottom, for example a content bottom of 1500 on a
		// 1920px display, the listener is not stored and the loader area is left as it is.
		if(rect != null && mColMaxHeight < rect.bottom)
			return;
		
		mScrollEndListener = scrollEndListener;
		mBottomView = bottomView;
		if(mNextPageLoaderView != null && mBottomView != null) {
			mNextPageLoaderView.removeAllViews();
			mNextPageLoaderView.addView(mBottomView);
			mNextPageLoaderView.setVisibility(View.VISIBLE);
		}
		else {
			if(mNextPageLoaderView != null)
				mNextPageLoaderView.setVisibility(View.GONE);
		}
	}
	
	public Rect getDisplayRect() {
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		return new Rect(0, 0, wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
	}
	
	public void setItemIndexChangedListener(ItemIndexChangedListener itemIndexChangedListener) {
		mItemIndexChangedListener = itemIndexChangedListener;
	}
	
	protected void setPostAdapter(final StaggeredAdapter<?> adapter, int delayInMils, final int selectedPosition) {
		L.d("delay - delayInMils: %s", delayInMils);
		// The Handler binds to the calling thread's Looper, so this must be called on a thread
		// with one, normally the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setAdapter(adapter, selectedPosition);
			}
		}, delayInMils);
	}
	
	public void clear() {
		// Backs up the current containers before resetting, so the next setAdapter can reuse them
		// by id.
		scrollTo(0, 0);
		takeBackup();
		clearColumns();
		init(getContext());
	}
	
	/**
	 * The old containers are backed up and the state is reset before the column check, so an early
	 * return still leaves the lists empty. The order is: place, detach leftovers, size, attach,
	 * sort, then scroll or recycle.
	 */
	protected void setAdapter(StaggeredAdapter<?> adapter, int position) {
		takeBackup();
		init(getContext().getApplicationContext());
		if(mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		
		if(mColumns == null || mColumns.size() == 0)
			return;
		
		mAdapter = adapter;
		mObserver = new AdapterDatasetObserver();
		mAdapter.registerDataSetObserver(mObserver);
		
		Container container = null;
		for(int i = 0; i < adapter.getCount(); i++) {
			container = adapter.getContainer(i);
			if(container != null) {
				// Swaps in the backed-up instance with the same id, if there is one, so the next
				// steps work on the reused object.
				container = getContainerFromBackup(container);
				setContainerIndex(mColumns, container);
			}
		}
		
		// if extra views exist, it will be cleared
		clearExtraContainers();
		
		// Only the last container the adapter returned sets the content height; if that one is
		// null, the previous value stays.
		if(container != null)
			mColMaxHeight = container.getBottom();
		
		// set the height of views
		for(int i = 0; i < mColsHeight.length; i++) {
			mColumns.get(i).setLayoutParams(new LinearLayout.LayoutParams(getColumnWidth(), mColsHeight[i]));
		}
		
		// set the height of parent issue
		mColContainerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getMax(mColsHeight)));
		
		// Add container view to left/right col
		for(Container con : mContainers) {
			addContainerToColsLayout(mColumns, con);
		}
		

		// sort the containers based on top and left values
		Container.sortByTop(mContainers);
		
		// Position 0 and negative values take the recycle branch and do not scroll; the short
		// delays let the layout settle first.
		if(position > 0) {
			final int selectedPosition = position;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					smoothScrollTo(selectedPosition);
				}
			}, 20);
		}
		else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(mRect != null) {
						L.d("mRect.toString(): %s", mRect.toString());
						recycleContainer(mRect, false);
					}
				}
			}, 50);
		}
		
		if(mNextPageLoaderView != null && mBottomView != null) {
			mNextPageLoaderView.removeAllViews();
			
			// Content shorter than the display drops the listener, so the loader view is hidden
			// and no end event fires.
			Rect rect = getDisplayRect();
			if(rect != null && mColMaxHeight < rect.bottom)
				mScrollEndListener = null;
			
			if(mContainers.size() > 0 && mScrollEndListener != null) {
				mNextPageLoaderView.addView(mBottomView);
				mNextPageLoaderView.setVisibility(View.VISIBLE);
			}
			else
				mNextPageLoaderView.setVisibility(View.GONE);
		}
		
		L.d("end - mContainers.size(): %s, System.currentTimeMillis(): %s", mContainers.size(), System.currentTimeMillis());
	}
	
	/**
	 * Backup entries still present were not returned by the adapter this pass, so their views are
	 * removed from the columns they last occupied.
	 */
	public void clearExtraContainers() {
		if(mContainersBackup != null && mContainersBackup.size() > 0) {
			L.d("mContainersBackup.size(): %s", mContainersBackup.size());
			for(Map.Entry<String, Container> entry : mContainersBackup.entrySet()) {
				Container container = entry.getValue();
				if(mColumns != null)
					mColumns.get(container.getColIndex()).removeView(container.getParentView());
			}
			mContainersBackup = null;
		}
	}
	
	public void takeBackup() {
		if(mContainers != null) {
			mContainersBackup = new HashMap<String, Container>();
			for(Container container : mContainers) {
				// Ids act as keys, so with duplicate ids the later container replaces the earlier
				// one.
				mContainersBackup.put(container.getId(), container);
			}
			L.d("size - mContainersBackup.size(): %s", mContainersBackup.size());
		}
	}
	
	/**
	 * Removing the entry keeps clearExtraContainers from detaching a reused view. A changed
	 * position, for example 3 becoming 5, clears mIsLoaded so recycleContainer loads the container
	 * again.
	 */
	public Container getContainerFromBackup(Container container) {
		if(mContainersBackup != null && mContainersBackup.containsKey(container.getId())) {
			int pos = container.mPosition;
			container = mContainersBackup.get(container.getId());
			mContainersBackup.remove(container.getId());
			
			// check got different position
			if(container.mPosition != pos)
				container.mIsLoaded = false;
			
			container.mPosition = pos;
			container.loadView(false);
		}
		return container;
	}
	
	public int getColumnCount() {
		return mColumnCount;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// The index reported is the position in the top-sorted list of the container at the scroll
		// top, and it is reported only when it changes.
		if(mItemIndexChangedListener != null) {
			int index = quickSearchIndex(t, mContainers);
			if(index != mIndex && mItemIndexChangedListener != null) {
				mIndex = index;
				mItemIndexChangedListener.onItemIndexChanged(index);
			}
		}
		
		if(l <= 0 && oldl <= 0 && t <= 0 && oldt <= 0)
			return;
		
		// ignore 50 diff px change
		if(t > oldt && t <= mTop + 50)
			return;
		if(t < oldt && t >= mTop - 50)
			return;
		
		mTop = t;
		
		mRect = getOptimalRectangle(l, t, oldl, oldt);
		
		recycleContainer(mRect, false);
	}
	
	/**
	 * Extends the window by twice the offset in the direction of travel. With offset 960, extent
	 * 1700 and t=3000 scrolling down, the result is 3000..6620; scrolling up gives 1080..4700.
	 * With no vertical change it is 2040..5660, and a top that would go negative stays at t.
	 */
	public Rect getOptimalRectangle(int l, int t, int oldl, int oldt) {
		int top = (t - mScrollFrameOffset < 0) ? t : t - mScrollFrameOffset;
		int width = computeHorizontalScrollExtent();
		int bottom = t + computeVerticalScrollExtent() + mScrollFrameOffset;
		
		if(t > oldt) {
			top = t;
			bottom = t + computeVerticalScrollExtent() + (mScrollFrameOffset * 2);
		}
		else if(t < oldt) {
			bottom = t + computeVerticalScrollExtent();
			top = t - (mScrollFrameOffset * 2);
			if(top < 0)
				top = 0;
		}
		
		Rect rect = new Rect(0, top, width, bottom);
		return rect;
	}
	
	/**
	 * Only containers between the top and bottom search indexes are checked, so the sorted order
	 * of mContainers must hold.
	 */
	public void recycleContainer(Rect rect, boolean force) {
		if(mContainers == null || mContainers.size() <= 0)
			return;
		
		// search top container first
		int topIndex = quickSearchIndex(rect.top, mContainers);
		Container container = mContainers.get(topIndex);
		
		// The walk back picks up earlier containers with the
		// same top whose bottom is still below rect.top. It undoes one step if that container ends
		// above the rectangle.
		int firstTop = container.getTop();
		while(topIndex > 0 && rect.top < container.getBottom() && firstTop == container.getTop()) {
			topIndex--;
			container = mContainers.get(topIndex);
			
			if(rect.top > container.getBottom() && firstTop == container.getTop()) {
				topIndex++;
				container = mContainers.get(topIndex);
				break;
			}
		}
		
		// Figures are in KB, and the threshold is 60% of the maximum heap; a 256MB heap gives
		// 262144 KB and a threshold of 157286 KB.
		int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
		int freeMemory = (int)(Runtime.getRuntime().freeMemory() / 1024);
		int usedMemory = (int)(Runtime.getRuntime().totalMemory() / 1024) - freeMemory;
		double allocationRatio = 0.6;
		int memoryThreshold = (int)(maxMemory * allocationRatio);

		int bottomIndex = quickSearchIndex(rect.bottom, mContainers);
		for(int i = topIndex; i <= bottomIndex; i++) {
			container = mContainers.get(i);
			
			if(container.isVisibleToRect(rect) && (!container.mIsLoaded || force)) {
				container.load();
				mLoadedContainers.add(container);
				// After a release pass, the memory figures are read again so that later loads
				// compare against the current usage.
				if(usedMemory > memoryThreshold || mLoadedContainers.size() == 199) {
					releaseContainer(rect);
					maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
					freeMemory = (int)(Runtime.getRuntime().freeMemory() / 1024);
					usedMemory = (int)(Runtime.getRuntime().totalMemory() / 1024) - freeMemory;
					memoryThreshold = (int)(maxMemory * allocationRatio);
				}
			}
		}
		
		// release the views if memory is high
		if(usedMemory > memoryThreshold || mLoadedContainers.size() == 199)
			releaseContainer(rect);
		
		// cancel image loading request which are not visible
		cancelImageRequest(rect);
		
		handleScrollEnd(rect);
	}
	
	/**
	 * Compares rect.top plus the visible height with the content height; when scrolling down,
	 * rect.top equals the scroll offset.
	 */
	protected void handleScrollEnd(Rect rect) {
		if(rect.top + computeVerticalScrollExtent() >= mColMaxHeight && mScrollEndListener != null && !isScrollEndedCalled) {
			L.d();
			isScrollEndedCalled = true;
			mScrollEndListener.onScrollEnded();
		}
		if(rect.top + computeVerticalScrollExtent() < mColMaxHeight)
			isScrollEndedCalled = false;
	}

	/**
	 * Only loaded containers outside the rectangle that are still marked loaded get
	 * cancleImageRequest.
	 */
	public void cancelImageRequest(Rect rect) {
		for(Container con : mLoadedContainers) {
			if(!con.isVisibleToRect(rect) && con.mIsLoaded)
				con.cancleImageRequest();
		}
	}
	
	/**
	 * Unlike releaseContainers, this only walks the loaded list and keeps every container that
	 * isVisibleToRect accepts.
	 */
	protected void releaseContainer(Rect rect) {
		Iterator<Container> iter = mLoadedContainers.iterator();
		while(iter.hasNext()) {
			Container container = iter.next();
			if(!container.isVisibleToRect(rect)) {
				container.release();
				iter.remove();
			}
		}
	}

	/**
	 * Binary search over container tops in a top-sorted list. With tops [0,100,200,300] and input
	 * 250, it returns 2, the last container starting above 250. An exact match of 200 walks back
	 * past equal tops and returns 1. Negative input, a null list or fewer than two containers give
	 * 0.
	 */
	public int quickSearchIndex(int input, List<Container> containers) {
		if(input < 0)
			return 0;
		if(containers == null) 
			return 0;
		if(containers.size() <= 1) 
			return 0;

		int low = 0;
		int high = containers.size() - 1;
		int mid = (low + high) / 2;
	
		// Check for key at index mid
		while(low <= high) {
			if(containers.get(mid).getTop() < input) {
				low = mid + 1;
				if(containers.get(low).getTop() > input) {
					return mid;
				}
			}
			else if(containers.get(mid).getTop() > input) {
				high = mid - 1;
			}
			else {
				while(containers.get(mid).getTop() == input && mid != 0) {
					mid = mid - 1;
				}
				return mid;
			}
			
			mid = (low + high) / 2;
			if(high < 0)
				high = 0;
			if(input > containers.get(high).getTop())
				return high;
		}
		return 0;
	}
	
	/**
	 * Subtracts n+1 margins before dividing; a width of 1080, a margin of 16 and 2 columns give
	 * (1080-48)/2=516.
	 */
	public int getColumnWidth() {
		return (mWidth - (mItemColumnMargin * (getNoOfColumns() + 1))) / getNoOfColumns();
	}
	
	/**
	 * Reads the first column's laid-out height, which is 0 before layout.
	 */
	public int getColumnHeight() {
		if(mColumns != null) {
			return mColumns.get(0).getHeight();
		}
		return 0;
	}
	
	/**
	 * With heights [500,420], a container of height 300 and a margin of 16 go to column 1 at top
	 * 420, and that column becomes 736. A view already attached to another column or slot is
	 * detached so addContainerToColsLayout can reinsert it.
	 */
	protected void setContainerIndex(List<LinearLayout> columns, Container container) {
		int min = getMinHeightColIndex(mColsHeight);
		int position = mColsContainerNextPosition[min];
		
		container.setTop(mColsHeight[min]);
		mColsHeight[min] = mColsHeight[min] + container.getHeight();
		mColsHeight[min] = mColsHeight[min] + mItemBottomMargin;
		
		if(container.mIsAddedToCol && (container.getColIndex() != min || container.getColItemIndex() != position) && columns != null) {
			columns.get(container.getColIndex()).removeView(container.getParentView());
			container.mIsAddedToCol = false;
		}
		
		container.setColIndex(min);
		container.setColItemIndex(position);
		mColsContainerNextPosition[min] = ++position;
		mContainers.add(container);
	}
	
	protected void addContainerToColsLayout(List<LinearLayout> columns, Container con) {
		// Containers reused in place keep their attached view and are skipped.
		if(columns == null || con.mIsAddedToCol)
			return;
		
		LinearLayout colView = columns.get(con.getColIndex());
		if(colView != null) {
			// Each earlier slot holds its view and its spacer, so slot n starts at child 2n.
			// Appends when the column has fewer children than that, otherwise inserts there. A
			// bottom-margin spacer always directly follows the added view.
			if(colView.getChildCount() < con.getColItemIndex() * 2) 
				colView.addView(con.getParentView());
			else 
				colView.addView(con.getParentView(), con.getColItemIndex() * 2);
			con.mIsAddedToCol = true;
			colView.addView(getView(LayoutParams.FILL_PARENT, mItemBottomMargin), colView.indexOfChild(con.getParentView()) + 1);
		}
	}
	
	/**
	 * Builds an empty View used as a column or bottom-margin spacer.
	 */
	protected View getView(int width, int height) {
		View margin = new View(getContext().getApplicationContext());
		margin.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		return margin;
	}
	
	/**
	 * Strict comparison sends ties to the lowest index; [300,300] gives 0.
	 */
	protected int getMinHeightColIndex(int[] colsHeight) {
		int min = 0;
		for(int i = 0; i < colsHeight.length; i++) {
			if(colsHeight[i]  < colsHeight[min]) 
				min = i;
		}
		return min;
	}
	
	/**
	 * Starts from 0, so an empty array gives 0.
	 */
	protected int getMax(int[] colsHeight) {
		int max = 0;
		for(int i = 0; i < colsHeight.length; i++) {
			if(colsHeight[i] > max)
				max = colsHeight[i];
		}
		return max;
	}
	
	/**
	 * A data change reruns setAdapter on the current adapter after the default delay; invalidation
	 * does nothing.
	 */
	class AdapterDatasetObserver extends DataSetObserver {
		public void onChanged() {
			handleDatasetChanged();
		}
		
		public void onInvalidated() {
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		L.d();
		releaseMemory();
    }
	
	/**
	 * Position -1 takes the recycle branch of setAdapter; mAdapter is read when the runnable runs,
	 * not when it is posted.
	 */
	protected void handleDatasetChanged() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				L.d();
				setAdapter(mAdapter, -1);
			}
		}, DEFAULT_ADAPTER_DELAY);
	}
	
	/**
	 * Called when the scroller reaches at the bottom of column
	 *
	 */
	public interface ScrollEndListener {
		public void onScrollEnded();
	}
	
	
	/**
	 * Receives the index of the container at the scroll top in the top-sorted list, only when it
	 * differs from the last one reported.
	 */
	public interface ItemIndexChangedListener { 
		public void onItemIndexChanged(int index);
	}

}
