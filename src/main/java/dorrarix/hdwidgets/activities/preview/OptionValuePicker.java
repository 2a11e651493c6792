/*
 * Horizontal strip of the values of one option of one widget component, shown in the preview. The
 * six color option ids get swatch cells; every other option gets preview images, and the selected
 * index is marked. Tapping a value different from the stored one saves it as a preview value on
 * the model and notifies the IOptionListener. setState and setRandomState re-sync the selection to
 * a new model, and setVisibility re-centres it. Helper methods build color lists by appending the
 * "sortColors" and "colorPicker" markers and merging colors saved in ColorManager.
 */
package dorrarix.hdwidgets.activities.preview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.ui.HorizontialListView;
import dorrarix.ui.colorpicker.ColorPickerDialog;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;

public class OptionValuePicker extends HorizontialListView implements IBaseOptionView {

	protected int selectedIndex;
	protected WidgetOption option;
	protected IOptionListener listener;
	protected IOptionUpdate optionUpdateListener;
	protected WidgetComponent component;
	protected WidgetModel model;
	protected ComponentPreviewAdapter adapter;
	protected String themeId;
	protected ColorManager colorManager;
	protected View previewView;
	/**
	 * Shared by all instances; addSavedColor drops every color listed here from its result.
	 */
	private static ArrayList<String> removedColors = new ArrayList<String>();

	public OptionValuePicker(final Activity activity, WidgetModel model, WidgetComponent component, WidgetOption option, IOptionListener listener, IOptionUpdate updateListener) {
		super(activity, null);
		final Context ctx = activity;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		this.component = component;
		this.option = option;
		this.model = model;
		this.listener = listener;
		this.optionUpdateListener = updateListener;
		// The app's package name is the key for ColorManager's saved colors.
		themeId = activity.getPackageName(); 
		colorManager = new ColorManager(activity);
		int layout = R.layout.preview_option_item;
		// The six color option ids use the swatch layout and every other id uses the image layout;
		// the adapter repeats this check to fill the cell.
		if (this.option.id.equals("color")) {
			layout = R.layout.preview_option_color;
		} else if (this.option.id.equals("color2")) {
			layout = R.layout.preview_option_color;
		} else if (this.option.id.equals("color_hour")) {
			layout = R.layout.preview_option_color;
		} else if (this.option.id.equals("color_min")) {
			layout = R.layout.preview_option_color;
		} else if (this.option.id.equals("color_dots")) {
			layout = R.layout.preview_option_color;
		} else if (this.option.id.equals("color_meridian")) {
			layout = R.layout.preview_option_color;
		}
		// The initial selection is the component's stored index for this option on the given
		// model.
		selectedIndex = this.component.getOptionIndex(ctx, model, this.option);
		adapter = new ComponentPreviewAdapter(ctx, layout, component, option);		
		setAdapter(adapter);

		// A zero-delay post runs the scroll after the current main-looper work, i.e. after
		// construction has finished.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				scrollToPositionCentered(selectedIndex);
			}
		}, 0);

		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
				
				// Compares against the stored index, not selectedIndex, so tapping the already
				// saved value does nothing.
				int index = OptionValuePicker.this.component.getOptionIndex(ctx,OptionValuePicker.this. model, option);
				
				if (index != position) {
					selectedIndex = position;
					scrollToPositionCentered(selectedIndex);
					

					// The value is saved on the model before the listener is called, so the
					// listener can read the new value.
					OptionValuePicker.this.model.savePreviewOption(option, selectedIndex);
					if (OptionValuePicker.this.listener != null) {
						OptionValuePicker.this.listener.onOptionChanged( OptionValuePicker.this.component,  OptionValuePicker.this.option);
					}
				}

			}
		});
	}

	/**
	 * A list already ending in "colorPicker" is returned as is; otherwise "colorPicker" is
	 * appended after addSortedColorOption. E.g. {"a","b"} with saved colors becomes
	 * {"a","b","sortColors","colorPicker"}. The list must be non-empty.
	 */
	public String[] addColorPicker(String[] list) {
		String[] colors = list;
		if ( colors[colors.length-1].equals("colorPicker") ) {
			return colors;
		} else {			
			colors = addSortedColorOption(colors);
			String[] addedList = new String[colors.length+1];
			int i = 0;
			for (i = 0; i < colors.length; ++i) {			
					addedList[i] = new String(colors[i]);				
			}
			addedList[i] = new String("colorPicker");					
			return addedList;
		}

	}
	
	/**
	 * Appends "sortColors" only when ColorManager has saved colors for themeId and the marker is
	 * not one of the last two entries. Checking two slots covers a list ending
	 * "sortColors","colorPicker". The list needs at least two entries.
	 */
	public String[] addSortedColorOption(String[] list) {
		String[] colors = list;
		if ( colors[colors.length-2].equals("sortColors")||colors[colors.length-1].equals("sortColors") ) {
			return colors;
		} else {
			ArrayList<String> listColor = colorManager.getColorsFromPref(themeId);	
						
			if ( listColor.size() != 0 ) {
			String[] sortedColors = new String[colors.length+1];
			int position = 0;
			for (int i = 0; i < colors.length; ++i) {			
				sortedColors[i] = new String(colors[i]);						
				position ++;			
			}			
			sortedColors[position] = new String("sortColors");
			
			return sortedColors;
			}else  {
				return colors;
			}
		}

	}
	
	/**
	 * Drops both markers, removes every saved and every removed color from the built-ins, then
	 * appends non-empty saved colors not already present. Saved colors therefore end up last, in
	 * saved order: built-ins {"r","g","b"} with saved {"g","x"} give {"r","b","g","x"}.
	 * ArrayList.remove(Object) removes only the first match.
	 */
	public String[] addSavedColor(String[] list) {
		ArrayList<String> inBuilt = new ArrayList<String>();
		for (String item: list) {
			if ( !item.equals("colorPicker") &&  !item.equals("sortColors")) {
				inBuilt.add(item);
			}
		}
		String[] listColors = colorManager.getColors(themeId);
		for (String color: listColors) {
			inBuilt.remove( color);
		}
		for (String color: removedColors) {
			inBuilt.remove(color);
		}
		for (int j = 0; j < listColors.length; j++) {			
			if (  !inBuilt.contains(listColors[j]) ) {	
				if(listColors[j].length()>0){
					inBuilt.add(listColors[j]);
				}			
			}				
		}
		String[] colors = new String[inBuilt.size()];
		return inBuilt.toArray(colors);
	}

	/**
	 * Exact string membership test; an empty array gives false.
	 */
	public boolean isAvailable(String[] colors, String color) {
		boolean isAvailable = false;
		for (String colour : colors) {
			if (color.equals( colour)) {

				isAvailable = true;
				break;

			}
		}

		return isAvailable;
	}

	/**
	 * The dialog starts at red, and the chosen color goes to the given listener.
	 */
	public void showColorPicker(Context ctx, ColorPickerDialog.OnColorChangedListener listener) {
		ColorPickerDialog d = new ColorPickerDialog(ctx, Color.RED);
		d.setOnColorChangedListener(listener);
		d.show();

	}

	public WidgetComponent getComponent() {
		return this.component;
	}

	/**
	 * Re-fetches the component from the new style by getClass().toString(), which is "class " plus
	 * the full name, and reloads the stored index. Redrawing is left to setVisibility.
	 */
	public void setState(Context ctx, WidgetModel model) {
		this.model = model;
		this.component = model.getStyle().getComponent(this.component.getClass().toString());
		int index = component.getOptionIndex(ctx, model, option);
		this.selectedIndex = index;
	}

	/**
	 * Saves a random index below the adapter's count as the preview value; the listener is not
	 * notified.
	 */
	public void setRandomState(Context ctx, WidgetModel model) {
		this.model = model;
		int index = Util.getRandom(adapter.getCount());
		model.savePreviewOption(option, index);
		this.selectedIndex = index;
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			setSelection(selectedIndex);
			scrollToPositionCentered(selectedIndex);
		}

		super.setVisibility(visibility);
	}

	public WidgetOption getOption() {
		return this.option;
	}

	public void destroy() {
	}

	/**
	 * Cells come from option.valueList; position indexes both this list and the option's preview
	 * resources.
	 */
	protected class ComponentPreviewAdapter extends ArrayAdapter<String> {
		protected WidgetComponent component;
		protected WidgetOption option;
		protected int layout;
		protected Context ctx;
		public String[] valueList;

		public ComponentPreviewAdapter(Context ctx, int layout, WidgetComponent component, WidgetOption option) {
			super(ctx, layout, option.valueList);
			this.component = component;
			this.option = option;
			valueList = option.valueList;
			this.ctx = ctx;
			this.layout = layout;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layout, null);
			}

			// A negative position is logged and the view is returned unfilled.
			if (position < 0) {
				L.e("Position is < 0, wtf:" + component.getUniqueId());
				return v;
			}

			if (option.id.equals("color") || option.id.equals("color2") || option.id.equals("color_hour")
					|| option.id.equals("color_min") || option.id.equals("color_dots") || option.id.equals("color_meridian")) {
				View colorBoxView = v.findViewById(R.id.colorBox);
				ImageView iv = (ImageView) v.findViewById(R.id.image);  
				ImageView selector = (ImageView) v.findViewById(R.id.selector);
				
				// The "colorPicker" and "g" values draw fixed images and return early, so they
				// never show the selection marker.
				if ( valueList[position].equals("colorPicker")  ) {
					colorBoxView.setVisibility(View.GONE);			
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setImageResource( R.drawable.preview_add);
					iv.setVisibility(View.VISIBLE);	
					selector.setVisibility(View.INVISIBLE);
					return v;
				}
				
				else if ( valueList[position].equals("g") ) {
					selector.setVisibility(View.INVISIBLE);
					colorBoxView.setVisibility(View.GONE);			
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setImageResource( R.drawable.bg_none);
					iv.setVisibility(View.VISIBLE);	
					return v;
				}
			}

			String previewResourceName = option.getPreviewResource(position);
			String packageName;
			// "bg_none" is looked up in the app's own package; every other preview name is looked
			// up in the component's package.
			if ( "bg_none".equals(previewResourceName) ) {
				packageName = ctx.getPackageName();
			} else {
				packageName = component.packageName;
			}

			if (option.id.equals("color") || option.id.equals("color2") || option.id.equals("color_hour") || option.id.equals("color_min")
					|| option.id.equals("color_dots") || option.id.equals("color_meridian") ) {
				View colorBoxView = v.findViewById(R.id.colorBox);
				ImageView iv = (ImageView) v.findViewById(R.id.image);  

				// For color options, "bg_none" shows that image; any other name is read as a color
				// resource and painted into the swatch box.
				if ( "bg_none".equals(previewResourceName)) {
					iv.setVisibility(View.VISIBLE);
					Uri uri2 = Util.getDrawableUri(ctx, packageName, "bg_none");
					iv.setImageURI(uri2);
					colorBoxView.setVisibility(View.GONE);					
				}
				else {
					colorBoxView.setVisibility(View.VISIBLE);
					int color = Util.getColor(ctx, packageName, previewResourceName);					
					colorBoxView.setBackgroundColor(color);
					iv.setVisibility(View.GONE);
				}
			}
			else {
			ImageView iv = (ImageView) v.findViewById(R.id.image);				
			
			Uri uri = Util.getDrawableUri(ctx, packageName, previewResourceName);
			iv.setImageURI(uri);
			}
			ImageView selector = (ImageView) v.findViewById(R.id.selector);
			// The marker follows selectedIndex only when the adapter redraws this cell.
			if (position == selectedIndex) {
				selector.setVisibility(View.VISIBLE);
			}
			else {
				selector.setVisibility(View.INVISIBLE);
			}
		
			return v;
		}
	}
}
