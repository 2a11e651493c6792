/*
 * Applies a colour and an opacity to the widget's single bg_color view. setOptions gives the
 * colour and alpha options their icons and titles and clears their prefixes so values are used
 * directly. setParams stores the default colour that getDefaultValue returns for "color". update
 * reads both option values and either hides bg_color when the colour is "bg_none" or shows it
 * tinted and faded.
 */
package dorrarix.hdwidgets.components.kairo;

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

import java.util.ArrayList;
import java.util.Map;

public class KairoBackground extends WidgetComponent {

	public static final int DEFAULT_ALPHA = -1;

	/**
	 * Stays null unless setParams receives "defaultColor".
	 */
	protected String mDefaultColor = null;

	public KairoBackground(String resourcePackageName, String theme, String id) {

		super(resourcePackageName, theme, id);
	}

	/**
	 * sets the options in the configure activity: color and alpha.
	 */
	@Override
	public void setOptions(ArrayList<WidgetOption> options) {
		mOptions = options;
		for (WidgetOption curr : mOptions) {
			if (curr.id.equals("color")) {
				setIconResource(curr, R.drawable.ic_menu_preview_colorwheel);
				// disable prefix
				curr.resourcePrefix = "";
				// disable prefix
				curr.previewResourcePrefix = "";
				if (curr.titleResource == 0) {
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
		}
	}

	/**
	 * Set the parameters for this layout: defaultColor.
	 */
	@Override
	public void setParams(Map p) {
		// A null map leaves the default colour unchanged.
		if (p == null) {
			return;
		}

		if (p.containsKey("defaultColor")) {
			mDefaultColor = (String) p.get("defaultColor");
		}
	}

	/**
	 * Return the default value for a given option.
	 */
	@Override
	public String getDefaultValue(String optionId) {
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
		boolean isBackgroundNone = false;
		int color = 0;
		// Alpha starts fully opaque at 255 and keeps that value if the alpha option cannot be
		// parsed.
		int alpha = 255;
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
					if (value.contains("alpha_")) {
						// "alpha_128" and "128" both give 128.
						alpha = Integer.parseInt(value.replaceAll("alpha_", ""));
					} else {
						alpha = Integer.parseInt(value);
					}
				} catch (Exception nfe) {
					ExceptionLogger.log(nfe);
				}
			}
		}

		L.d("setting background to color: %s", color);
		
		// Background color
		if (isBackgroundNone) {
			// INVISIBLE keeps the view's space in the layout while hiding the colour.
			setViewVisibility(c, rViews, widg, "bg_color", View.INVISIBLE);
		} else {
			setViewVisibility(c, rViews, widg, "bg_color", View.VISIBLE);
			setImageViewColorFilter(c, rViews, widg, "bg_color", color);
			setViewAlpha(c, rViews, widg, "bg_color", alpha);
		}

		// Returns true on every path.
		return true;
	}
}
