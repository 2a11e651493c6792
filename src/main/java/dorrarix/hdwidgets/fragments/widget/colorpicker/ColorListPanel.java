/*
 * Shows a theme's stored colors as a list whose rows can be deleted or dragged to a new position.
 * Each change edits the list backing the adapter and writes the whole list back through
 * ColorManager.update for mThemeId. When a ColorHelper was given, the panel then calls
 * notifyHolder so its listener sees the new contents. When a delete empties the list, the panel
 * calls its listener with 0, and the caller can use that to leave the list.
 */
package dorrarix.hdwidgets.fragments.widget.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.ui.TouchListView;
import dorrarix.ui.colorpicker.ColorPickerView;

import java.util.List;

public class ColorListPanel extends LinearLayout {
	protected TouchListView mColorsList;
	protected List<String> mColors;
	protected ColorAdapter mColorAdapter;
	protected ColorPickerView.OnColorChangedListener mListener;
	
	protected ColorHelper mColorHelper;
	protected String mThemeId;

	public ColorListPanel(Context context, ColorPickerView.OnColorChangedListener listener, ColorHelper colorHelper, String theme) {
		super(context);
		// This list becomes the adapter's backing list, so the adapter's remove and insert change
		// mColors and items alike.
		mColors = new ColorManager(context).getColorsFromPref(theme);
		mColorAdapter = new ColorAdapter(context, R.layout.list_item_color, mColors);
		mColorHelper = colorHelper;
		mListener = listener;
		mThemeId = theme;
		LayoutInflater.from(context).inflate(R.layout.dialog_color_list_panel,
				this, true);
		init();
	}

	private void init() {
		mColorsList = (TouchListView) findViewById(R.id.list);
		mColorsList.setAdapter(mColorAdapter);
		mColorsList.setDropListener(onDrop);
	}
	
	public class ColorAdapter extends ArrayAdapter<String> {
		private List<String> items;
		/**
		 * Starts at -1 and is read back through getSelectedRowIndex.
		 */
		private int selectedRowIndex;
		
		public ColorAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			selectedRowIndex = -1;
			items = objects;
		}
		
		public int getSelectedRowIndex(){
			return selectedRowIndex;
		}
		
		public void delete(String object) {
			remove(object);
			// Checks mColorAdapter.items, the same list this adapter was built with, after the
			// removal. The 0 passed to the listener signals an empty list, not a color.
			if (mColorAdapter.items.size() == 0) {
				if(mListener != null) mListener.onColorChanged(0);
			}
			// The list is persisted even when it became empty, which stores an empty list for the
			// theme.
			new ColorManager(getContext()).update(mThemeId, mColorAdapter.items);
			
			if(mColorHelper != null)
				mColorHelper.notifyHolder(getContext());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The color string is captured on each bind and the click listener is replaced each
			// time, so a recycled row deletes the color it currently shows.
			final String color = items.get(position);
			View v = convertView;
			if (v == null) {
				LayoutInflater vi =
					(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_color, null);
			}
             
            ImageView deleteButton = (ImageView)v.findViewById(R.id.deleteBtn);
            View colorView = v.findViewById(R.id.colorView);
            v.findViewById(R.id.sortBtn).setVisibility(View.VISIBLE);
            // ColorManager.getColor turns the stored string into the int drawn as the row
            // background.
            colorView.setBackgroundColor(ColorManager.getColor(getContext(), getContext().getPackageName(), color));
            
            deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(color);
				}
			});
            
            return v;
		}
	}
	
	// 更新列表中颜色的顺序
	private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
        @Override
        public void drop(int from, int to) {
        	// Reads the item before removing it. Removing straight from items skips the adapter's
        	// change notice, and insert then places the item at to and refreshes the list. For
        	// example, [A, B, C] with drop(0, 2) becomes [B, C], then [B, C, A].
        	String item = mColorAdapter.getItem(from);
        	mColorAdapter.items.remove(from);
        	mColorAdapter.insert(item, to);
        	
        	new ColorManager(getContext()).update(mThemeId, mColorAdapter.items);
			
        	if(mColorHelper != null)
        		mColorHelper.notifyHolder(getContext());
        }
    };
}
