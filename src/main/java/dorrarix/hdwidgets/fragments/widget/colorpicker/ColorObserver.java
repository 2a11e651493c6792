/*
 * Keeps registrations that each pair a color palette with a listener and a theme id. On
 * notifyObservers, each palette is rebuilt with the colors ColorManager has saved for that theme,
 * the "colorPicker" marker entry is appended, and the result goes to the listener. The marker is
 * stripped before merging and added back at the end, so it always ends up last.
 */
package dorrarix.hdwidgets.fragments.widget.colorpicker;

import android.content.Context;

import dorrarix.hdwidgets.fragments.widget.options.OnColorsUpdatedListener;
import dorrarix.hdwidgets.widgets.components.ColorManager;

import java.util.ArrayList;

public class ColorObserver {
	protected ArrayList<ColorsHolder> mHolderList;
	public static class ColorsHolder{
		
		public ColorsHolder(){
			
		}
		
		public ColorsHolder(String[] colors, OnColorsUpdatedListener listener, String themeId){
			this.colors = colors;
			this.listener = listener;
			this.themeId = themeId;
		}
		
		public String[] colors;
		public OnColorsUpdatedListener listener;
		public String themeId;
	}

	/**
	 * The list is created on first registration. contains uses equals, which ColorsHolder does not
	 * override here, so only a repeat of the same instance is skipped.
	 */
	public void registerObservers(ColorsHolder colorHolder){
		if(mHolderList == null){
			mHolderList = new ArrayList<ColorsHolder>();
		}
		
		if(!mHolderList.contains(colorHolder)){
			mHolderList.add(colorHolder);
		}
		
	}
	
	public void deleteObservers(){
		
	}
	
	/**
	 * Holders lacking a listener or a palette are passed over.
	 */
	public void notifyObservers(Context ctx){
		for(ColorsHolder holder : mHolderList){
			if(holder.listener != null && holder.colors != null){
				String[] colors = appendSavedColor(ctx, holder.colors,holder.themeId);
				colors = addColorPicker(colors);
				holder.listener.onUpdate(colors);
			}
		}
	}
	
	public  String[] addColorPicker(String[] colors){
		// Reads the last element, so the array must be non-empty. For example, {"a"} becomes
		// {"a","colorPicker"}, while an array already ending in the marker is returned unchanged.
		if(!colors[colors.length-1].equals("colorPicker")){
			 String[] newColors = new String[colors.length+1];
			 int i;
			 for(i =0;i<colors.length;i++){
				 newColors[i] = new String(colors[i]);
			 }
			 newColors[i] = new String("colorPicker");
			 colors = newColors;
		}
		return colors;
	}
	public  String[] appendSavedColor(Context ctx, String[] colors, String themeId) {
		// remove color picker
		ArrayList<String> colorList = new ArrayList<String>();
		
		for (String c : colors) {
			if (!c.equals("colorPicker")) {
				colorList.add(c);
			}
		}

		ColorManager manager = new ColorManager(ctx);
		String[] savedColor = manager.getColors(themeId);

		// Each saved color is removed once and then re-added after the theme colors, which moves
		// saved colors to the end without duplicates; entries of zero length are not added.
		// Example: colors {"a","b","colorPicker"} with saved {"b","c"} gives {"a","b"}, then
		// {"a"}, then {"a","b","c"}.
		for (String c : savedColor) {
			colorList.remove(c);
		}

		for (int j = 0; j < savedColor.length; j++) {
			if (!colorList.contains(savedColor[j]) && savedColor[j].length() > 0) {
				colorList.add(savedColor[j]);
			}
		}

		String[] colorsArray = new String[colorList.size()];
		return colorList.toArray(colorsArray);
	}

	public  String[] removeSavedColor(Context ctx, String[] colors, String themeId) {
		ArrayList<String> colorList = new ArrayList<String>();
		// remove color picker
		for (String c : colors) {
			if (!c.equals("colorPicker")) {
				colorList.add(c);
			}
		}

		ColorManager manager = new ColorManager(ctx);
		String[] savedColor = manager.getColors(themeId);
		// Returns the theme colors without the marker and without one occurrence of each saved
		// color.
		for (String c : savedColor) {
			colorList.remove(c);
		}

		String[] colorsArray = new String[colorList.size()];
		return colorList.toArray(colorsArray);
	}
}
