/*
 * Shows a theme's saved colors in a drag-and-drop list whose rows can be reordered or deleted. A
 * drop and a delete both change the adapter's list in place. Each then writes the whole list back
 * through ColorManager for mThemeId and tells the ColorObserver, so other views can rebuild their
 * palettes. The listener passed in is called only when the last color is deleted, and it receives
 * the value 0.
 */
package dorrarix.hdwidgets.activities.preview.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.ui.TouchListView;
import dorrarix.ui.colorpicker.ColorPickerView;

import java.util.List;

public class ColorListPanel extends LinearLayout {
	protected List<String> mColors;
	protected ColorPickerView.OnColorChangedListener mListener;
	protected TouchListView mColorsList;
	protected ColorAdapter mColorAdapter;
	protected ColorObserver mColorObserver;
	protected String mThemeId;

	/**
	 * Moves the item at from to position to. Removing first shortens the list, so to indexes the
	 * shortened list: for example, [a, b, c] with drop(0, 2) becomes [b, c] and then [b, c, a].
	 * The new order is saved before observers are notified, so they read the new order back from
	 * storage.
	 */
	private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			String color = mColorAdapter.getItem(from);

			mColorAdapter.remove(color);
			mColorAdapter.insert(color, to);

			ColorManager cm = new ColorManager(getContext());
			// items is the list handed to ArrayAdapter, so remove and insert have already
			// reordered it by this point.
			cm.update(mThemeId, mColorAdapter.items);

			if (mColorObserver != null) {
				mColorObserver.notifyObservers(getContext());
			}
		}
	};

	public ColorListPanel(Context context, ColorPickerView.OnColorChangedListener listener,
			ColorObserver observer, String themeId) {
		super(context);

		ColorManager colorManager = new ColorManager(context);
		mColors = colorManager.getColorsFromPref(themeId);

		mColorAdapter = new ColorAdapter(context, R.layout.list_item_color,
				mColors);

		mColorObserver = observer;
		mListener = listener;
		mThemeId = themeId;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.dialog_color_list_panel, this, true);
		init();
	}

	private void init() {

		mColorsList = (TouchListView) findViewById(R.id.list);
		mColorsList.setAdapter(mColorAdapter);
		mColorsList.setDropListener(onDrop);

	}

	public class ColorAdapter extends ArrayAdapter<String> {
		private List<String> items;
		private int selectedRowIndex = -1;

		public int getSelectedRowIndex() {
			return selectedRowIndex;
		}

		public ColorAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
		}

		/**
		 * Runs from a row's delete button. If the list is now empty, 0 is reported to the
		 * listener; in ColorPickerDialog that switches to the picker tab and hides the list tab.
		 * The result is then saved and observers are notified, as in the drop handler.
		 */
		public void delete(String color) {
			this.remove(color);
			if (ColorListPanel.this.mColorAdapter.items.size() == 0
					&& ColorListPanel.this.mListener != null) {
				ColorListPanel.this.mListener.onColorChanged(0);
			}
			ColorManager cm = new ColorManager(getContext());
			cm.update(mThemeId, mColorAdapter.items);

			if (mColorObserver != null) {
				mColorObserver.notifyObservers(getContext());
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reads from items, the same list the adapter changes, so positions stay correct after
			// a drop or a delete.
			final String color = items.get(position);
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_color, null);

			}

			ImageView deleteBtn = (ImageView) v.findViewById(R.id.deleteBtn);
			View colorView = v.findViewById(R.id.colorView);
			View sortBtn = v.findViewById(R.id.sortBtn);
			sortBtn.setVisibility(VISIBLE);
			int colorCode = ColorManager.getColor(getContext(), getContext()
					.getPackageName(), color);

			colorView.setBackgroundColor(colorCode);

			// Set again on every bind, so a recycled row deletes the color it now shows rather
			// than the one it was first inflated for.
			deleteBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					delete(color);

				}
			});

			return v;
		}

	}

}
