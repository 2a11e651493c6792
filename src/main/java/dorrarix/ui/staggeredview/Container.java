/*
 * Represents one item of a staggered layout. It holds a LinearLayout sized to the given width and
 * height, the item's column and in-column index, and a top offset. load has the listener build the
 * child view once and adds it to that holder; later calls hand the same view back for rebinding.
 * loadView, release and cancleImageRequest forward to the listener and adjust the loaded flag.
 * Static helpers sort container lists by column or by vertical position, and identity comes from
 * size plus url.
 */
package dorrarix.ui.staggeredview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Container {

	/**
	 * Column this container sits in; sortByColPosition orders by it.
	 */
	protected int mColIndex;

	protected int mColItemIndex;

	public int mPosition;

	protected Recycler mRecycler;

	public boolean mIsAddedToCol;

	/**
	 * Logical top offset used by getBottom and sortByTop; isVisibleToRect ignores it and reads the
	 * holder's layout edges instead.
	 */
	protected int mTop;

	public View mView;

	public int mViewHeight;

	public int mViewWidth;

	protected String mUrl;

	public StaggeredAdapter.IContainerListener mListener;

    /**
     * Set true only when load finishes without an exception; cleared by release,
     * cancleImageRequest and loadView while no view exists.
     */
    protected boolean mIsLoaded = false;

    protected LinearLayout mParentView;

	public Container(Context context, int position, int viewHeight, int viewWidth, String url,
                     StaggeredAdapter.IContainerListener listener) {
		this.mPosition = position;
		this.mListener = listener;
		this.mViewHeight = viewHeight;
		this.mViewWidth = viewWidth;
        this.mUrl = url;

        // The holder exists from construction, so getParentView never returns null, even before
        // any child view is created.
        this.mParentView = new LinearLayout(context);

        // Fixes the holder at the given pixel size, e.g. 200 wide and 300 high, whatever the child
        // later measures.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewWidth, viewHeight);
        this.mParentView.setLayoutParams(lp);
	}

	public void setColIndex(int colIndex) {
		this.mColIndex = colIndex;
	}

	public int getColIndex() {
		return this.mColIndex;
	}

	public void setColItemIndex(int colItemIndex) {
		this.mColItemIndex = colItemIndex;
	}

	public int getColItemIndex() {
		return this.mColItemIndex;
	}

	public void setRecycler(Recycler recycler) {
		mRecycler = recycler;
	}

	public void setTop(int top) {
		this.mTop = top;
	}

	public int getTop() {
		return this.mTop;
	}

	/**
	 * Top 100 with height 300 gives bottom 400.
	 */
	public int getBottom() {
		return this.mTop+this.mViewHeight;
	}

    public int getHeight()
    {
        return this.mViewHeight;
    }

	public boolean isVisibleToRect(Rect r) {

        // The holder's edges are all 0 until Android lays it out, so the result only reflects real
        // placement after layout.
        if(this.overlapsVertically(r, this.mParentView.getLeft(),
                this.mParentView.getTop(), this.mParentView.getRight(),
                this.mParentView.getBottom()))
        {
            return true;
        }
        return  false;
	}

	protected boolean overlapsVertically(Rect r, int l, int t, int ri, int b) {
        return  overlapsVertically(r, new Rect(this.mParentView.getLeft(), this.mParentView.getTop(), this.mParentView.getRight(), this.mParentView.getBottom()));
    }

    /**
     * True when either vertical edge of r2 falls within r, top inclusive and bottom exclusive, or
     * when r2 spans r vertically; horizontal edges are not compared.
     */
    protected boolean overlapsVertically(Rect r, Rect r2) {

        // With r spanning 0 to 1000: r2 at 900–1200 matches here, −200–50 matches the bottom-edge
        // test, and −100–1100 matches the spanning test. r2 at 1000–1200 matches none, since r's
        // bottom is exclusive.
        if(r.top <= r2.top && r2.top < r.bottom)
        {
            return true;
        }
        else if(r.top <= r2.bottom && r2.bottom < r.bottom)
        {
            return true;
        }
        else if(r2.top < r.top && r.bottom <= r2.bottom)
        {
            return true;
        }

        return false;
	}

	public void load() {
	    if ((this.mListener != null) )
        {
            try
            {
                // First load: the holder is emptied, the listener receives a null view to build
                // from, and the result becomes the holder's only child.
                if (this.mView == null)
                {
                    this.mParentView.removeAllViews();

                    if (this.mView == null)
                    {
                        this.mView = this.mListener.getView(this.mPosition, this.mView);
                    }
                    this.mParentView.addView(this.mView);
                }
                else
                {
                    // Later loads reuse the existing view and ignore the return value, so the
                    // listener must bind into the view it is given.
                    this.mListener.getView(this.mPosition, this.mView);
                }

                this.mIsLoaded = true;
            }
            catch (Exception e)
            {
                // Failures are logged and swallowed, leaving mIsLoaded unchanged.
                ExceptionLogger.log(e);
            }
        }
    }

	public void loadView(boolean invalidate) {
		if ((this.mListener != null))
        {
			if (this.mView == null)
            {
                // Without a view there is nothing to pass to onLoad, so the container is just
                // marked unloaded.
                this.mIsLoaded = false;
            }
            else
            {
                this.mListener.onLoad(this.mPosition, this.mView, invalidate);
            }
        }
	}

	public void release() {
		// The flag is cleared even with no listener, and onRelease may receive a null view if load
		// never ran.
		this.mIsLoaded = false;
        if (this.mListener != null) {
			this.mListener.onRelease(this.mView);
		}
	}

    public void cancleImageRequest() {
        this.mIsLoaded = false;
        if (this.mListener != null) {
            this.mListener.onCancleImageRequest(this.mView);
        }
    }

	public static void sortByColPosition(List<Container> containers) {
		L.d("start - System.currentTimeMillis(): %s, size - containers.size(): %s", System.currentTimeMillis(), containers.size());
		
		// Sorts in place by ascending column; Collections.sort is stable, so items in the same
		// column keep their prior order.
		Collections.sort(containers, new Comparator<Container>() {
			@Override
			public int compare(Container lhs, Container rhs) {
				int c1 = lhs.getColIndex();
				int c2 = rhs.getColIndex();
				if (c2 < c1) {
					return 1;
				} else if (c1 < c2) {
					return -1;
				}
				return 0;
			}
		});
		
		L.d("end - System.currentTimeMillis(): %s, size - containers.size(): %s", System.currentTimeMillis(), containers.size());
	}
	
	public static void sortByTop(List<Container> containers) {
		L.d("start - System.currentTimeMillis(): %s, size - containers.size(): %s", System.currentTimeMillis(), containers.size());
		
		Collections.sort(containers, new Comparator<Container>() {
			@Override
			public int compare(Container lhs, Container rhs) {
				int t1 = lhs.mTop;
				int t2 = rhs.mTop;
				
				int b1 = lhs.mTop + lhs.getHeight();
				int b2 = rhs.mTop + rhs.getHeight();
				
				// Ties on top fall back to bottom: two items at top 100 with heights 200 and 300
				// put the shorter first.
				if (t2 < t1) {
					return 1;
				} else if (t1 < t2) {
					return -1;
				} else {
					if (b2 < b1) {
						return 1;
					} else if (b1 < b2) {
						return -1;
					}
				}
				return 0;
			}
		});
		
		L.d("end - System.currentTimeMillis(): %s, size - containers.size(): %s", System.currentTimeMillis(), containers.size());
	}
	public View getParentView() {
        return this.mParentView;
    }
    public String getId() {
        // Width 200 and height 300 give "200#300#" followed by the url, so position plays no part.
        return this.mViewWidth + "#" + this.mViewHeight + "#" + this.mUrl;
    }
    @Override
    public boolean equals(Object o) {
        // Equality compares only these ids, so o must be a Container; two containers of equal size
        // and url are equal even at different positions.
        Container container = (Container) o;
        if (container.getId().equals(this.getId())) {
            return true;
        } else {
            return false;
        }
    }
}
