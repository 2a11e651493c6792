/*
 * Builds a horizontal image picker with left and right arrow buttons around a swipe view that
 * holds a five-page window onto a ring of image resources. onCreate inflates the picker layout,
 * fills the window from resourceArray, which maps each page to an image index, and installs the
 * listeners. The constructors that take only a context leave every field unset until onCreate is
 * called. A swipe shifts the window indices with wraparound, updates arrow visibility and then
 * passes the page change to the caller's listener.
 */
package dorrarix.hdwidgets.preview.unused;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.R;
import dorrarix.util.L;

import uk.co.jasonfry.android.tools.ui.SwipeView;

public class CircularPreviewOption extends LinearLayout {

    private LinearLayout view;
    private ImageButton leftArrow;
    private ImageButton rightArrow;
    private CircularSwipeView swipeItems;
    /**
     * Image resource ids; resourceArray holds five indices into this array, one per page of the
     * window.
     */
    private int[] imageResources;
    private int[] resourceArray;

    public CircularPreviewOption(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularPreviewOption(Context context) {
        super(context);
    }

    public CircularPreviewOption(Activity ctx, String title, int[] imageResources, final SwipeView.OnPageChangedListener pageChangeListener) {
        super(ctx);
        onCreate(ctx, title, imageResources, pageChangeListener);
    }

    public void onCreate(Activity ctx, String title, int[] imageResources, final SwipeView.OnPageChangedListener pageChangeListener) {
        this.imageResources = imageResources;
        view = (LinearLayout) inflate(getContext(), R.layout.preview_option_picker, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        swipeItems = (CircularSwipeView) view.findViewById(R.id.swiper);
        // The window starts centred on image 0 with two neighbours on each side, wrapping
        // backwards: with 4 images it is [2, 3, 0, 1, 2]. This needs at least three images, since
        // both index 2 and length-2 must be valid.
        resourceArray = new int[5];
        resourceArray[0] = this.imageResources.length-2;
        resourceArray[1] = this.imageResources.length-1;
        resourceArray[2] = 0;
        resourceArray[3] = 1;
        resourceArray[4] = 2;
        swipeItems.addView(getImageViewForIndex(ctx, resourceArray[0]));
        swipeItems.addView(getImageViewForIndex(ctx, resourceArray[1]));
        swipeItems.addView(getImageViewForIndex(ctx, resourceArray[2]));
        swipeItems.addView(getImageViewForIndex(ctx, resourceArray[3]));
        swipeItems.addView(getImageViewForIndex(ctx, resourceArray[4]));
        swipeItems.setOnPageChangedListener(new SwipeView.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPage, int newPage) {
                if (newPage > oldPage) {
                    // swiped right/next
                    for (int i=0; i<resourceArray.length; i++) {
                        // Each index moves forward by one, and the last image wraps to 0: with 4
                        // images, [2, 3, 0, 1, 2] becomes [3, 0, 1, 2, 3].
                        resourceArray[i] = resourceArray[i] == imageResources.length-1 ? 0 : resourceArray[i] + 1;
                    }

                    L.i("resourceArray: ["+ resourceArray[0] +", "+ resourceArray[1] +", "+ resourceArray[2] +", "+ resourceArray[3] +", "+ resourceArray[4] +"]");
                    // The leftmost page view is dropped after a forward swipe, and the window's new
                    // last index gets a page at the end.
                    swipeItems.removePageAt(0);
                    swipeItems.addView(getImageViewForIndex(ctx, resourceArray[4]));
                } else {
                    // swiped left/previous
                    for (int i=0; i<resourceArray.length; i++) {
                        // Each index moves back by one, and 0 wraps to the last image; on this
                        // path no page views are removed or added.
                        resourceArray[i] = resourceArray[i] == 0 ? imageResources.length-1 : resourceArray[i] - 1;
                    }
                    L.i("resourceArray: ["+ resourceArray[0] +", "+ resourceArray[1] +", "+ resourceArray[2] +", "+ resourceArray[3] +", "+ resourceArray[4] +"]");
                }
                // The arrows are updated before the caller's listener runs, so the caller sees the
                // new arrow state.
                setArrowState(newPage);
                pageChangeListener.onPageChanged(oldPage, newPage);
            }
        });


        leftArrow = (ImageButton) view.findViewById(R.id.leftArrow);
        rightArrow = (ImageButton) view.findViewById(R.id.rightArrow);
        // Arrow visibility is set here for the starting page, and the page listener above updates
        // it.
        setArrowState(swipeItems.getCurrentPage());

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currPage = swipeItems.getCurrentPage();
                // Stepping back from page 0 wraps to the last page.
                int newPage = currPage == 0 ? swipeItems.getPageCount() - 1 : currPage - 1;
                swipeItems.smoothScrollToPage(newPage);
            }
        });
        rightArrow.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currPage = swipeItems.getCurrentPage();
                // Stepping forward past the last page wraps to page 0.
                int newPage = (currPage + 1 == swipeItems.getPageCount()) ? 0 : currPage + 1;
                swipeItems.smoothScrollToPage(newPage);
            }
        }));

        addView(view);
    }

    private ImageView getImageViewForIndex(Activity ctx, int index) {
        ImageView iv = new ImageView(ctx);
        iv.setPadding(10, 0, 10, 0);
        // The index must lie between 0 and length-1; the wrapping window arithmetic keeps it in
        // that range.
        iv.setImageResource(imageResources[index]);
        return iv;
    }

    /**
     * Hides the right arrow on the last page and the left arrow on page 0, and shows each one
     * otherwise; with a single page both are hidden.
     */
    private void setArrowState(int page) {
        if (page == swipeItems.getPageCount()-1) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }

        if (page == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }
    }

    public void scrollToOption(int index) {
        // The index is a page position in the swipe view, and after swipes it no longer matches
        // the image index held in resourceArray.
        swipeItems.scrollToPage(index);
    }
}
