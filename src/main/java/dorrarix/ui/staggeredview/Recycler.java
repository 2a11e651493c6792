/*
 * Pools spare views: addView appends one, and getView removes and returns the oldest, or null when
 * the pool is empty.
 */
package dorrarix.ui.staggeredview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Recycler {

	protected List<View> mViews;

	public Recycler() {
		this.mViews = new ArrayList<View>();
	}

	public void addView(View v) {
		this.mViews.add(v);
	}

	public View getView() {
		if (this.mViews != null && this.mViews.size() > 0) {
			View v = this.mViews.get(0);
			this.mViews.remove(0);
			return v;
		}
		return null;
	}
}
