/*
 * Builds a picker with left and right arrows around a PreviewItemSwiper that holds one page per
 * image resource, in the order given. onCreate inflates the picker layout, sizes the pages, adds
 * an image view for each resource and wires the listeners. A page change updates the arrows and is
 * then passed to the caller's listener. Only the four-argument constructor runs onCreate.
 */
package dorrarix.hdwidgets.preview.unused;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.R;

import uk.co.jasonfry.android.tools.ui.SwipeView;

public class OldPreviewOption extends LinearLayout {

    protected LinearLayout view;
    protected ImageButton leftArrow;
    protected ImageButton rightArrow;
    protected PreviewItemSwiper swipeItems;

    public OldPreviewOption(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OldPreviewOption(Context context) {
        super(context);
    }

    public OldPreviewOption(final Context ctx, String title, int[] imageResources, final SwipeView.OnPageChangedListener pageChangeListener) {
        super(ctx);
        onCreate(ctx, title, imageResources, pageChangeListener);
    }

    public void onCreate(final Context ctx, String title, int[] imageResources, final SwipeView.OnPageChangedListener pageChangeListener) {
        view = (LinearLayout) inflate(getContext(), R.layout.preview_option_picker, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        swipeItems = (PreviewItemSwiper) view.findViewById(R.id.swiper);
        leftArrow = (ImageButton) view.findViewById(R.id.leftArrow);
        rightArrow = (ImageButton) view.findViewById(R.id.rightArrow);
        // setTitle is an empty protected hook, so the title is ignored unless a subclass overrides
        // it.
        setTitle(title);
        setPageWidth();
        // Pages are added in array order, so page n shows imageResources[n] and scrollToOption
        // takes an image index directly.
        for (int img : imageResources) {
            ImageView iv = new ImageView(ctx);
            iv.setPadding(10, 0, 10, 0);
            iv.setImageResource(img);
            swipeItems.addView(iv);
        }
        swipeItems.setOnPageChangedListener(new SwipeView.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPage, int newPage) {
                setArrowState(newPage);
                pageChangeListener.onPageChanged(oldPage, newPage);
            }
        });


        // Sets the arrows for the starting page, before any page change event has fired.
        setArrowState(swipeItems.getCurrentPage());

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currPage = swipeItems.getCurrentPage();
                // Going back from page 0 wraps to the last page; the right arrow's handler
                // likewise wraps from the last page to 0.
                int newPage = currPage == 0 ? swipeItems.getPageCount() - 1 : currPage - 1;
                swipeItems.smoothScrollToPage(newPage);
            }
        });
        rightArrow.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currPage = swipeItems.getCurrentPage();
                int newPage = (currPage + 1 == swipeItems.getPageCount()) ? 0 : currPage + 1;
                swipeItems.smoothScrollToPage(newPage);
            }
        }));

        addView(view);
    }

    protected void setTitle(String title) {
    }

    public void setPageWidth() {
        // Every page is a fixed 300 units wide; subclasses can override this public method to
        // change it.
        swipeItems.setPageWidth(300);
    }

    private void setArrowState(int page) {
        // The right arrow is hidden on the last page and the left arrow on page 0; a single page
        // hides both.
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
        swipeItems.scrollToPage(index);
    }
}
