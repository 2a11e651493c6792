/*
 * Adds no behaviour to SwipeView: its three constructors pass straight through, giving layouts a
 * distinct view type for OldPreviewOption to cast its swiper to. The view field is never assigned
 * here.
 */
package dorrarix.hdwidgets.preview.unused;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import uk.co.jasonfry.android.tools.ui.SwipeView;

public class PreviewItemSwiper extends SwipeView {

    protected LinearLayout view;

    public PreviewItemSwiper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreviewItemSwiper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewItemSwiper(Context context) {
        super(context);
    }
}
