/*
 * Wraps a SwipeView between left and right arrow buttons, inflated from an overridable layout, and
 * keeps the arrows in step with the current page. onCreate can run again on the same instance: it
 * reuses the inflated layout, empties the old pages and adds the new ones. Arrow taps wrap from
 * first to last page and back, while visibility hides the arrow pointing past either end. The
 * starting page is scrolled to at once and again after scrollDelay milliseconds.
 */
package dorrarix.hdwidgets.deprecated;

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

	private SwipeView.OnPageChangedListener $pageChangedListener;

	private ImageButton $leftArrow;
	private ImageButton $rightArrow;
	/**
	 * Page to show after setup; the delayed runnable reads it when it runs.
	 */
	protected int $currentViewIndex;

	public ArrowSwipeView(Context context) {
		super(context);
	}

	public ArrowSwipeView(Context ctx, View[] views, int currentViewIndex,
			SwipeView.OnPageChangedListener pageChangeListener, int scrollDelay) {
		super(ctx);
		onCreate(ctx, views, currentViewIndex, pageChangeListener, scrollDelay);
	}

	protected void onCreate(Context ctx, View[] views, int currentViewIndex,
			SwipeView.OnPageChangedListener pageChangeListener, int scrollDelay) {
		$currentViewIndex = currentViewIndex;
		// Repeat calls reuse the layout, and the parent check at the end adds it to this view only
		// once.
		if ($view == null) {
			$view = (LinearLayout) inflate(getContext(), getLayout(), null);
			$view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		if ($swiper == null) {
			$swiper = (SwipeView) $view.findViewById(R.id.swiper);
		} else {
			$swiper.getChildContainer().removeAllViews();
		}
		LayoutParams layout = (LinearLayout.LayoutParams) $swiper
				.getLayoutParams();

		// The page width comes from the swiper's own layout width; subclasses may override
		// setPageWidth.
		setPageWidth(layout.width);

		$pageChangedListener = pageChangeListener;

		// Updates the arrows first, then forwards to the caller's listener, which destroy clears.
		$swiper.setOnPageChangedListener(new SwipeView.OnPageChangedListener() {

			@Override
			public void onPageChanged(int oldPage, int newPage) {
				setArrowState(newPage);
				if ($pageChangedListener != null) {
					$pageChangedListener.onPageChanged(oldPage, newPage);
				}
			}
		});

		for (View view : views) {
			$swiper.addView(view);
		}

		$leftArrow = (ImageButton) $view.findViewById(R.id.leftArrow);
		$rightArrow = (ImageButton) $view.findViewById(R.id.rightArrow);

		setArrowState($swiper.getCurrentPage());

		$leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currPage = $swiper.getCurrentPage();
				int i;
				// Left from page 0 wraps to the last page; e.g. with 4 pages it goes to page 3.
				if (currPage == 0) {
					i = $swiper.getPageCount() - 1;
				} else {
					i = currPage - 1;
				}
				$swiper.smoothScrollToPage(i);
			}
		});

		$rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currPage = $swiper.getCurrentPage();
				int i;
				// Right from the last page wraps to 0; e.g. page 3 of 4 goes to 0.
				if (currPage + 1 == $swiper.getPageCount()) {
					i = 0;
				} else {
					i = currPage + 1;
				}
				$swiper.smoothScrollToPage(i);
			}
		});

		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				$swiper.scrollToPage($currentViewIndex);
			}
		}, scrollDelay);
		// Scrolls now and again after scrollDelay.
		$swiper.scrollToPage($currentViewIndex);
		if ($view.getParent() == null) addView($view);
	}

	protected void setPageWidth(int value) {
		$swiper.setPageWidth(value);
	}

	protected int getLayout() {
		return R.layout.arrow_swipe_view;
	}

	/**
	 * With a single page both arrows hide, since page 0 is also the last page.
	 */
	private void setArrowState(int page) {
		if (page == $swiper.getPageCount() - 1) {
			$rightArrow.setVisibility(View.INVISIBLE);
		} else {
			$rightArrow.setVisibility(View.VISIBLE);
		}

		if (page == 0) {
			$leftArrow.setVisibility(View.INVISIBLE);
		} else {
			$leftArrow.setVisibility(View.VISIBLE);
		}
	}

	public void scrollToOption(int index) {
		$swiper.scrollToPage(index);
	}

	/**
	 * Drops only the caller's listener; the swiper and arrow handlers stay attached.
	 */
	public void destroy() {
		$pageChangedListener = null;
	}
}
