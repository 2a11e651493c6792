/*
 * Shows the saved color names for the app's package as a reorderable, deletable list in a dialog.
 * The list from ColorManager backs the adapter. Each drag-drop or delete rewrites the full list
 * through ColorManager.update and then calls IOptionUpdate. A delete also reports the removed
 * color to IColorRemovedListener.
 */
package dorrarix.hdwidgets.activities.preview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.ui.TouchListView;
import dorrarix.util.Util;

import java.util.List;

public class ColorListDialog extends Dialog {
	
	private TouchListView lvColors;
	private List<String> colors;
	private ColorAdapter colorAdapter;
	private IOptionUpdate listener;
	private IColorRemovedListener colorRemovedListener;
	
	private TouchListView.DropListener onDrop = new TouchListView.DropListener() 
	{
		// Moves the item by removing it and then inserting it at the target index; for example,
		// moving from 0 to 2 in [a,b,c] gives [b,c,a].
		public void drop(int from, int to) {
			String color = colorAdapter.getItem(from);
			colorAdapter.remove(color);
			colorAdapter.insert(color, to);
			
			ColorManager manager = new ColorManager(ColorListDialog.this.getContext());
			manager.update(getContext().getPackageName(), colorAdapter.items);
			
			listener.onOptionsUpdate();
		}
	};
	
	
	/**
	 * Colors are loaded once, at construction, and the adapter works on this same list.
	 */
	public ColorListDialog(Context cntxt, IOptionUpdate optionUpdateListener, IColorRemovedListener removedListener) {
		super(cntxt);
		
		ColorManager manager = new ColorManager(cntxt);
		
		colors = manager.getColorsFromPref(cntxt.getPackageName());
		colorAdapter = new ColorAdapter(cntxt, R.layout.list_item_color, colors);
		listener = optionUpdateListener;
		colorRemovedListener = removedListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_colors);
		
		lvColors = (TouchListView) findViewById(R.id. list);
		lvColors.setAdapter(colorAdapter);
		lvColors.setDropListener(onDrop);
	}
	
	public class ColorAdapter extends ArrayAdapter<String> {
		
		private List<String> items;
		private int selectedRowIndex = -1;
		
		public ColorAdapter(Context context, int layoutResourceId, List<String> items) {
			super(context, layoutResourceId, items);
			this.items = items;
		}
		public int getSelectedRowIndex() {
			return selectedRowIndex;
		}
		
		/**
		 * Removes the color and dismisses the dialog once the list is empty, then still saves the
		 * empty list and notifies both listeners.
		 */
		public void delete(String color) {
			remove(color);
			
			// dismiss dialog if no more colors
			if (colorAdapter.items.size() == 0) {
				ColorListDialog.this.dismiss();
			}
			
			// save new collection
			ColorManager manager = new ColorManager(getContext().getApplicationContext());
			manager.update(getContext().getPackageName(), colorAdapter.items);
			colorRemovedListener.onDelete(color);
			
			// update widget after saving changes
			listener.onOptionsUpdate();
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final String color = items.get(position);
            
            // Reuses convertView when given; the delete listener is set again on each bind so it
            // targets this row's color.
            if (v == null) {
            	LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.list_item_color, null);
            }
            
            ImageView deleteBtn = (ImageView) v.findViewById(R.id.deleteBtn);
        	View colorView = v.findViewById(R.id.colorView);
        	View sortImage =  v.findViewById(R.id.sortBtn);
        	sortImage.setVisibility(View.VISIBLE);
        	// Util.getColor turns the stored color name into the swatch's background color.
        	int colorCode = Util.getColor(getContext(),getContext().getPackageName(), color);
        	colorView.setBackgroundColor(colorCode);
        	
        	deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delete(color);
				}
			});
            
            return v;
         }

	}
}
