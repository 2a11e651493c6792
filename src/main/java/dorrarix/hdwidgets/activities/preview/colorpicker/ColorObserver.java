/*
 * Keeps a list of palette holders. When notifyObservers is called, it rebuilds each holder's color
 * array with the theme's saved colors moved to the end and a "colorPicker" entry last, then passes
 * that array to the holder's listener. The holder's own colors array is never changed, so every
 * notification starts from the same base colors.
 */
package dorrarix.hdwidgets.activities.preview.colorpicker;

import android.content.Context;

import dorrarix.hdwidgets.fragments.preview.OnColorsUpdatedListener;
import dorrarix.hdwidgets.widgets.components.ColorManager;

import java.util.ArrayList;

public class ColorObserver {
	protected ArrayList<ColorsHolder> mHolderList;

	public static class ColorsHolder {
		public String[] colors;
		public OnColorsUpdatedListener listener;
		public String themeId;

		public ColorsHolder() {

		}

		public ColorsHolder(String[] colors, OnColorsUpdatedListener listener,
				String themeId) {
			super();
			this.colors = colors;
			this.listener = listener;
			this.themeId = themeId;
		}

	}

	/**
	 * The list is created on first registration. contains relies on ColorsHolder's equals, which
	 * is not overridden here, so only the very same instance is skipped as a duplicate.
	 */
	public void registerObservers(ColorsHolder colorHolder) {
		if (mHolderList == null) {
			mHolderList = new ArrayList<ColorsHolder>();
		}

		if (!mHolderList.contains(colorHolder)) {
			mHolderList.add(colorHolder);
		}
	}

	public void deleteObservers() {

	}

	public void notifyObservers(Context ctx) {
		for (ColorsHolder colorsHolder : mHolderList) {
			// Holders that lack a listener or colors are passed over.
			if (colorsHolder.listener != null && colorsHolder.colors != null) {
				String[] colors = appendSavedColor(ctx, colorsHolder.colors,
						colorsHolder.themeId);
				colors = addColorPicker(colors);
				colorsHolder.listener.onUpdate(colors);
			}
		}
	}

	// add ColorPicker on last position
	public String[] addColorPicker(String[] colors) {

		// Appends only when the last entry is not already the picker, so repeated calls add a
		// single picker; for example, [red, blue] becomes [red, blue, colorPicker].
		if (!colors[colors.length - 1].equals("colorPicker")) {
			String[] colorsWithPickrer = new String[colors.length + 1];

			int i;
			for (i = 0; i < colors.length; i++) {
				colorsWithPickrer[i] = new String(colors[i]);
			}
			colorsWithPickrer[i] = new String("colorPicker");

			colors = colorsWithPickrer;

		}
		return colors;

	}

	/**
	 * Drops picker entries and removes one occurrence of each saved color. It then appends the
	 * saved colors in saved order, skipping empty strings and any color still present. For
	 * example, colors [red, blue, colorPicker] with saved [blue, green] first becomes [red] and
	 * then [red, blue, green].
	 */
	public String[] appendSavedColor(Context ctx, String[] colors,
			String themeId) {
		ArrayList<String> colorsList = new ArrayList<String>();
		for (String color : colors) {
			if (!color.equals("colorPicker")) {
				colorsList.add(color);
			}
		}

		ColorManager cm = new ColorManager(ctx);
		String[] savedColor = cm.getColors(themeId);

		for (String color : savedColor) {
			colorsList.remove(color);
		}

		for (int j = 0; j < savedColor.length; j++) {
			if (colorsList.contains(savedColor[j]) == false
					&& savedColor[j].length() > 0) {
				colorsList.add(savedColor[j]);
			}
		}

		String[] temp = new String[colorsList.size()];
		return colorsList.toArray(temp);
	}

	/**
	 * Applies the same filtering as appendSavedColor but does not append the saved colors back,
	 * leaving only the base colors.
	 */
	public String[] removeSavedColor(Context ctx, String[] colors,
			String themeId) {
		ArrayList<String> colorsList = new ArrayList<String>();
		for (String color : colors) {
			if (!color.equals("colorPicker")) {
				colorsList.add(color);
			}
		}

		ColorManager cm = new ColorManager(ctx);
		String[] savedColor = cm.getColors(themeId);

		for (String color : savedColor) {
			colorsList.remove(color);
		}

		String[] temp = new String[colorsList.size()];
		return colorsList.toArray(temp);

	}

}
