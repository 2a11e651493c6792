/*
 * Page-change callback for a SwipeView that carries a public index; its handler does nothing.
 */
package dorrarix.hdwidgets.activities.preview;

import uk.co.jasonfry.android.tools.ui.SwipeView;

public class OnOptionChangedListener implements SwipeView.OnPageChangedListener {
	public int index;

	public OnOptionChangedListener(int index) {
		this.index = index;
	}

	public void onPageChanged(int oldPage, int newPage) {

	}
}
