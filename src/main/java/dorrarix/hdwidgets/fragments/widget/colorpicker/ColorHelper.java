/*
 * Builds the list of color strings that a color selector shows, and pushes it to a registered
 * listener. A caller registers a ColorsHolder carrying the base colors, the listener and a theme
 * id. notifyHolder then runs appendSavedColor, then addColorPicker, and hands the result to the
 * listener's onUpdate. removeSavedColor strips the same theme colors and the "colorPicker" marker
 * through the same ColorManager lookup.
 */
package dorrarix.hdwidgets.fragments.widget.colorpicker;

import android.content.Context;

import dorrarix.hdwidgets.fragments.widget.options.OnColorsUpdatedListener;
import dorrarix.hdwidgets.widgets.components.ColorManager;

import java.util.ArrayList;

public class ColorHelper {
	/**
	 * Carries what notifyHolder needs; a null colors array or a null listener makes notifyHolder
	 * do nothing.
	 */
	public static class ColorsHolder {
		public String[] colors;
		public OnColorsUpdatedListener listener;
		public String themeId;
		public ColorsHolder() {}
		public ColorsHolder(String[] colors, OnColorsUpdatedListener listener, String themeId) {
			this.colors = colors;
			this.listener = listener;
			this.themeId = themeId;
		}
	}
	protected ColorsHolder mColorHolder;
	
	public void registerHolder(ColorsHolder holder) {
		mColorHolder = holder;
	}
	
	public void notifyHolder(Context ctx) {
		// All three checks must pass before anything runs, because the color lookup and the
		// listener call both dereference holder fields.
		if (mColorHolder!=null && mColorHolder.listener!=null && mColorHolder.colors!=null) {
			String[] colors = mColorHolder.colors;
			colors = appendSavedColor(ctx, colors, mColorHolder.themeId);
			colors = addColorPicker(colors);
			mColorHolder.listener.onUpdate(colors);
		}
	}
	
	// Appends the "colorPicker" item at the end of the array.
	// If it's already appended then return as is.
	public String[] addColorPicker(String[] colors) {
		String[] ret;
		// An empty input fails the length check and yields a one-element array holding only the
		// marker.
		if(colors.length > 0 && colors[colors.length-1].equals("colorPicker")) ret = colors;
		else {
			ret = new String[colors.length + 1];
			int i = 0;
			for (i=0; i<colors.length; i++) 
				ret[i] = new String(colors[i]);
			ret[i] = new String("colorPicker");
		}
	    return ret;
	}
	
	// 此方法用于向Picker的ColorList中加入已储存的颜色
	public String[] appendSavedColor(Context ctx, String[] colors, String theme) {
		// Starts from the input without any "colorPicker" entry and removes the first occurrence
		// of each theme color. It then appends every non-empty theme color not yet present, so
		// theme colors move to the end in theme order. For example, [A, B, colorPicker] with theme
		// colors [B, C] becomes [A], then [A, B, C].
		ArrayList<String> colorsList = new ArrayList<String>();
		for (String color: colors) {
			if(!color.equals("colorPicker"))
				colorsList.add(color);
		}
		
		String[] defaultColors = new ColorManager(ctx).getColors(theme);
		for (String color: defaultColors)
			colorsList.remove(color);
		
		for (int i=0; i<defaultColors.length; i++) {
			if (!colorsList.contains(defaultColors[i]))
				if (defaultColors[i].length()>0)
					colorsList.add(defaultColors[i]);
		}
        
		return colorsList.toArray(new String[colorsList.size()]);
	}
	
	// 此方法用于将ColorList中存储的颜色移除
	public String[] removeSavedColor(Context ctx, String[] colors, String theme) {
		// The marker is always dropped, but only the first occurrence of each theme color is
		// removed, so a duplicate in the input stays in the result.
		ArrayList<String> colorsList = new ArrayList<String>();
		for (String color: colors) {
			if(!color.equals("colorPicker"))
				colorsList.add(color);	
		}
		
		String[] defaultColors = new ColorManager(ctx).getColors(theme);
		for (String color: defaultColors)
			colorsList.remove(color);
		
		return colorsList.toArray(new String[colorsList.size()]);
	}
}
