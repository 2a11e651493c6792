package dorrarix.ui.staggeredview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter for StaggeredGridView. The grid asks it for one Container per position; a subclass
 * builds each Container with the cell size it knows for its item and a listener that makes and
 * binds the cell's view.
 */
public abstract class StaggeredAdapter<T> extends BaseAdapter {

	protected Context mContext;

	protected List<T> mItems;

	public StaggeredAdapter(Context context, List<T> items) {
		mContext = context;
		mItems = items;
	}

	/**
	 * The cell for the item at this position, or null to leave the position out of the grid.
	 */
	public abstract Container getContainer(int position);

	@Override
	public int getCount() {
		return (mItems == null) ? 0 : mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The grid itself hosts views through Containers; this serves plain adapter users with the
	 * same view the cell's listener makes.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Container container = getContainer(position);
		return (container == null || container.mListener == null) ? convertView
				: container.mListener.getView(position, convertView);
	}

	/**
	 * Makes and binds the view of one cell, and follows its loading and release.
	 */
	public interface IContainerListener {
		/**
		 * With a null view, returns a new one; otherwise binds the given view and returns it.
		 */
		public View getView(int position, View view);

		public void onLoad(int position, View view, boolean invalidate);

		public void onRelease(View view);

		public void onCancleImageRequest(View view);
	}
}
