/*
 * Applies a user-chosen background to one or more copies of the icon layout. setOptions tags the
 * colour, alpha, border and texture options with icons and titles, and builds resource prefixes
 * for border and texture. setParams reads the default colour and copy count. update reads every
 * option value for the widget, picks a colour, alpha, texture resource and border resource, then
 * sets the views bg_color, texture and border for each copy. The option value "bg_none" turns the
 * matching part off.
 */
package dorrarix.hdwidgets.components.iconic;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.WidgetComponentUtil;

import java.util.ArrayList;
import java.util.Map;

public class IconicBackground extends WidgetComponent {

	public static final int DEFAULT_ALPHA = -1;

	/**
	 * Returned by getDefaultValue for "color"; it stays null unless setParams receives
	 * "defaultColor".
	 */
	protected String mDefaultColor = null;
	/**
	 * Number of background copies that update paints; 1 means view ids carry no numeric suffix.
	 */
	protected int mCount = 1;

	public IconicBackground(String resourcePackageName, String theme, String id) {

		super(resourcePackageName, theme, id);
	}

	/**
	 * sets the options in the configure activity.
	 * 
	 * Border -> {theme}_bg_border_{value}
	 * 
	 * Texture -> {theme}_bg_texture_{value}
	 * 
	 */
	@Override
	public void setOptions(ArrayList<WidgetOption> options) {
		mOptions = options;
		for (WidgetOption curr : mOptions) {
			if (curr.id.equals("color")) {
				// Colour and alpha values are used as they are, so both of their prefixes are
				// cleared.
				setIconResource(curr, R.drawable.ic_menu_preview_colorwheel);
				// disable prefix
				curr.resourcePrefix = "";
				// disable prefix
				curr.previewResourcePrefix = "";
	
				if (curr.titleResource == 0) {
					// A title is only supplied when the option has none (0), so a title set
					// elsewhere is kept.
					setTitleResource(curr, R.string.background_color);
				}
			}
			if (curr.id.equals("alpha")) {
				setIconResource(curr, R.drawable.ic_menu_preview_opacity);
				// disable prefix
				curr.resourcePrefix = "";
				// disable prefix
				curr.previewResourcePrefix = "";
				if (curr.titleResource == 0) {
					setTitleResource(curr, R.string.background_alpha);
				}
			}
			if (curr.id.equals("border")) {
				setIconResource(curr, R.drawable.ic_menu_preview_tile);
				// For theme "dark" this gives "dark_bg_border_", used for both the widget resource
				// and its preview.
				curr.resourcePrefix = mThemeId + "_bg_" + curr.id + "_"; // {theme}_bg_border_
				curr.previewResourcePrefix = curr.resourcePrefix;
				if (curr.titleResource == 0) {
					setTitleResource(curr, R.string.background_border);
				}
			}
			if (curr.id.equals("texture")) {
				setIconResource(curr, R.drawable.ic_menu_preview_texture);
				curr.resourcePrefix = mThemeId + "_bg_" + curr.id + "_"; // {theme}_bg_texture_
				curr.previewResourcePrefix = curr.resourcePrefix;
				if (curr.titleResource == 0) {
					setTitleResource(curr, R.string.background_texture);
				}
			}
		}
	}

	/**
	 * Set the parameters for this layout: defaultColor and count.
	 */
	@Override
	public void setParams(Map p) {
		// A null map leaves both fields unchanged.
		if (p == null) {
			return;
		}

		if (p.containsKey("defaultColor")) {
			mDefaultColor = (String) p.get("defaultColor");
		}
		if (p.containsKey("count")) {
			// "count" must hold an Integer; any other type throws ClassCastException here.
			mCount = ((Integer) p.get("count")).intValue();
		}
	}

	/**
	 * Return the default value for a given option.
	 */
	@Override
	public String getDefaultValue(String optionId) {
		// Only the colour option has a default; every other id gets null.
		if (optionId.equals("color")) {
			return mDefaultColor;
		}
		return null;
	}

	@Override
	public String[] getRelevantIntents(Context c, WidgetModel model) {

		return setRelevantIntents(new String[] {});
	}

	@Override
	public boolean update(Context c, RemoteViews rViews, View widg, int widgetId, Intent data, WidgetModel model) {
		// Defaults used when an option is missing or unparsable: colour 0, fully opaque alpha 255,
		// and empty texture and border names.
		boolean isBackgroundNone = false;
		boolean isBorderNone = false;
		boolean isTextureNone = false;
		int color = 0;
		int alpha = 255;
		String texture = "";
		String border = "";
		
		for (WidgetOption curr : mOptions) {
			String value = getOptionValue(c, model, curr);
			if (curr.id.equals("color")) {
				if ("bg_none".equals(value)) {
					isBackgroundNone = true;
				} else {
					color = ColorManager.getColor(c, getResourcePackageName(), value);	
				}				
			} else if (curr.id.equals("alpha")) {
				try {
					// "alpha_128" and "128" both give 128; anything unparsable is logged and alpha
					// stays at its previous value.
					if (value.contains("alpha_")) {
						alpha = Integer.parseInt(value.replaceAll("alpha_", ""));
					} else {
						alpha = Integer.parseInt(value);
					}
				} catch (Exception nfe) {
					ExceptionLogger.log(nfe);
				}
			} else if (curr.id.equals("texture")) {

				if ("bg_none".equals(value)) {
					isTextureNone = true;
				} else {
					// The value is resolved through the option into a widget resource name, which
					// is later drawn into the texture views.
					texture = curr.getWidgetResource(value);					
				}
			} else if (curr.id.equals("border")) {
				if ("bg_none".equals(value)) {
					isBorderNone = true;
				} else {
					border = curr.getWidgetResource(value);					
				}
			}
		}

		L.d("setting background to color: %s", color);
		// one set of views per count; ids carry a numeric suffix only when there is more than one
		for (int i = 1; i <= mCount; i++) {
			String suffix = "";
			if (mCount > 1) {
				suffix = String.valueOf(i);
			}
			// Background color
			if (isBackgroundNone) {
				// The texture and border blocks below run afterwards and set their own visibility,
				// so only bg_color's state from this step is kept.
				setViewVisibility(c, rViews, widg, "bg_color" + suffix, View.INVISIBLE);
				setViewVisibility(c, rViews, widg, "border" + suffix, View.INVISIBLE);
				setViewVisibility(c, rViews, widg, "texture" + suffix, View.INVISIBLE);
			} else {
				setViewVisibility(c, rViews, widg, "bg_color" + suffix, View.VISIBLE);
				setViewVisibility(c, rViews, widg, "border" + suffix, View.VISIBLE);
				setViewVisibility(c, rViews, widg, "texture" + suffix, View.VISIBLE);

				// The chosen colour is applied as a filter on the bg_color image, and the same
				// alpha is then applied to all three views.
				setImageViewColorFilter(c, rViews, widg, "bg_color" + suffix, color);
				setViewAlpha(c, rViews, widg, "bg_color" + suffix, alpha);
				setViewAlpha(c, rViews, widg, "border" + suffix, alpha);
				setViewAlpha(c, rViews, widg, "texture" + suffix, alpha);
			}
			
			// texture
			if (isTextureNone) {
				setViewVisibility(c, rViews, widg, "texture" + suffix, View.INVISIBLE);
			} else {
				setViewVisibility(c, rViews, widg, "texture" + suffix, View.VISIBLE);
				// The texture drawable is drawn with the same alpha as the background colour.
				WidgetComponentUtil.setImageViewDrawable(c, getResourcePackageName(), rViews, widg, "texture" + suffix, texture, alpha);
			}

			// border
			if (isBorderNone) {
				setViewVisibility(c, rViews, widg, "border" + suffix, View.INVISIBLE);
			} else {
				setViewVisibility(c, rViews, widg, "border" + suffix, View.VISIBLE);
				WidgetComponentUtil.setImageViewDrawable(c, getResourcePackageName(), rViews, widg, "border" + suffix, border, alpha);
			}			
		}
		// Returns true on every path.
		return true;
	}
}
