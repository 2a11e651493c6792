/*
 * Wraps a SwipeView in an inflated layout with left and right arrow buttons that step through
 * pages and wrap around at the ends. onCreate can run again on the same instance: it reuses the
 * inflated view and swiper, clears their pages, adds the new views and scrolls to the requested
 * index. A page change first updates arrow visibility, then goes to the listener held in
 * pageChangedListener, which destroy clears.
 */
package dorrarix.hdwidgets.activities.preview;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.R;

import uk.co.jasonfry.android.tools.ui.SwipeView;

public class ArrowSwipeView extends LinearLayout {
	protected LinearLayout $view;
	protected SwipeView $swiper;
	private ImageButton leftArrow;
	private ImageButton rightArrow;
	private SwipeView.OnPageChangedListener pageChangedListener;
	protected int $currentViewIndex;
	
	public ArrowSwipeView(Context context) {
		super(context);
	}
	
	public ArrowSwipeView(Context cntxt, View[] views, int currentViewIndex, 
			final SwipeView.OnPageChangedListener pageChangeListener, int scrollDelay) {
		super(cntxt);
		
		onCreate(cntxt, views, currentViewIndex, pageChangeListener, scrollDelay);
	}
	
	/**
	 * The layout from getLayout must contain the swiper, leftArrow and rightArrow ids; the
	 * swiper's layout width becomes the page width.
	 */
	protected void onCreate(Context cntxt, View[] views, int currentViewIndex, 
			final SwipeView.OnPageChangedListener pageChangeListener, int scrollDelay) {
		this.$currentViewIndex = currentViewIndex;
		
		if (this.$view == null) {
			this.$view = (LinearLayout) View.inflate(this.getContext(), this.getLayout(), null);
			this.$view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		if (this.$swiper == null) { 
			this.$swiper = (SwipeView) this.$view.findViewById(R.id.swiper);
		} 
		// clear existing pages
		else {
			this.$swiper.getChildContainer().removeAllViews();
		}
		
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) $swiper.getLayoutParams();
		this.setPageWidth(layout.width);

		// listen to internal changes, display arrows then others
		this.pageChangedListener = pageChangeListener;
		// The wrapper reads the field, not the parameter, so after destroy only the arrows update.
		$swiper.setOnPageChangedListener(new SwipeView.OnPageChangedListener() {
			public void onPageChanged(int oldPage, int newPage) {
				setArrowState(newPage);

				if (pageChangedListener != null)
					pageChangedListener.onPageChanged(oldPage, newPage);
			}
		});

		for (View view : views)
			this.$swiper.addView(view);

		this.leftArrow = (ImageButton) this.$view.findViewById(R.id.leftArrow);
		this.rightArrow = (ImageButton) this.$view.findViewById(R.id.rightArrow);
		
		this.setArrowState($swiper.getCurrentPage());
		
		// scroll back & around
		this.leftArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int currPage = $swiper.getCurrentPage();
				// With 3 pages, left from page 0 goes to page 2, and right from page 2 goes to
				// page 0.
				int i = currPage == 0 ? $swiper.getPageCount() - 1 : currPage - 1;
				
				$swiper.smoothScrollToPage(i);
			}
		});
		this.rightArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int currPage = $swiper.getCurrentPage();
				int i = currPage + 1 == $swiper.getPageCount() ? 0 : currPage + 1;
				
				$swiper.smoothScrollToPage(i);
			}
		});
		
		// scroll to default page
		Handler handler = new Handler();
		// Scrolls to the start page now, and again after scrollDelay milliseconds through a
		// Handler on the calling thread.
		handler.postDelayed(new Runnable() { 
			public void run() {
				$swiper.scrollToPage($currentViewIndex);
			}
		}, scrollDelay);
		this.$swiper.scrollToPage(this.$currentViewIndex);
		
		// Adding the view only when it has no parent keeps a repeated onCreate from adding it
		// twice.
		if (this.$view.getParent() == null)
			this.addView(this.$view);
	}
	
	protected void setPageWidth(int width) {
		this.$swiper.setPageWidth(width);
	}
	
	protected int getLayout() {
		return R.layout.arrow_swipe_view;
	}
	
	/**
	 * Hides the right arrow on the last page and the left arrow on the first; a single page hides
	 * both.
	 */
	private void setArrowState(int currentPage) {
		// last view
		if (currentPage == this.$swiper.getPageCount() - 1)
			this.rightArrow.setVisibility(View.INVISIBLE);
		else
			this.rightArrow.setVisibility(View.VISIBLE);

		// first view
		if (currentPage == 0) 
			this.leftArrow.setVisibility(View.INVISIBLE);
		else
			this.leftArrow.setVisibility(View.VISIBLE);
	}
	
	public void scrollToOption(int optionIndex) {
		this.$swiper.scrollToPage(optionIndex);
	}
	
	public void destroy() {
		this.pageChangedListener = null;
	}
}
