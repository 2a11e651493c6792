/*
 * Renders a widget's solid background layer, the view named "bg_color", from two user options.
 * setOptions fills in the "color" and "alpha" option entries with icons, titles and empty resource
 * prefixes, and setParams can supply a default color. update then reads each option's current
 * value and either hides the layer or shows it tinted and faded. update walks mOptions, so
 * setOptions has to have run first.
 */
package dorrarix.hdwidgets.components.kitkat;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;

import java.util.ArrayList;
import java.util.Map;

public class KitKatBackground extends WidgetComponent {

	public static final int DEFAULT_ALPHA = -1;
	protected String mDefaultColor = null;

	public KitKatBackground(String resourcePackageName, String themeId, String id) {
		super(resourcePackageName, themeId, id);
	}

	@Override
	public void setOptions(ArrayList<WidgetOption> options) {
		this.mOptions = options;

		for (WidgetOption option : mOptions) {
			if (option.id.equals("color")) {
				setIconResource(option, R.drawable.ic_menu_preview_colorwheel);

				option.resourcePrefix = "";
				option.previewResourcePrefix = "";
				// A title the theme already supplied is kept; the stock title is used only when
				// none is set (0).
				if (option.titleResource == 0) {
					setTitleResource(option, R.string.background_color);
				}
			}

			if (option.id.equals("alpha")) {
				setIconResource(option, R.drawable.ic_menu_preview_opacity);

				option.resourcePrefix = "";
				option.previewResourcePrefix = "";
				if (option.titleResource == 0) {
					setTitleResource(option, R.string.background_alpha);
				}
			}
		}
	}

	@Override
	public void setParams(@SuppressWarnings("rawtypes") Map params) {
		if (params == null) {
			return;
		}
		// Only a "defaultColor" entry is read; other keys are ignored, and a missing key leaves
		// the earlier value in place.
		if (params.containsKey("defaultColor")) {
			mDefaultColor = (String)params.get("defaultColor");
		}
	}
	
	@Override
	public String getDefaultValue(String id) {
		// Only the "color" option has a default; any other id gets null.
		if (id.equals("color")) {
			return mDefaultColor;
		}

		return null;
	}

	@Override
	public String[] getRelevantIntents(Context ctx, WidgetModel widgetModel) {
		return setRelevantIntents(new String[0]);
	}

	@Override
	public boolean update(Context ctx, RemoteViews values, View previewViews, int widgetId, Intent intent, WidgetModel model) {

		// The starting values are transparent black and fully opaque. With no color option the
		// tint stays 0, and with no alpha option or an unparsable value the alpha stays 255.
		int color = 0x00000000;
		int alpha = 255;
		
		boolean colorNone = false;
		
		for (WidgetOption option : mOptions) {
			String val;
			
			val = getOptionValue(ctx, model, option);

			if (option.id.equals("color")) {
				// "bg_none" hides the layer instead of naming a color.
				if ("bg_none".equals(val)) {
					colorNone = true;
				} else {
					color = ColorManager.getColor(ctx, getResourcePackageName(), val);
				}
			}
			if (option.id.equals("alpha")) {
				try {
					// Both "alpha_128" and "128" give 128. Anything else throws, is logged, and
					// leaves the previous alpha.
					if (val.contains("alpha_")) {
						alpha = Integer.parseInt(val.replaceAll("alpha_", ""));
					} else {
						alpha = Integer.parseInt(val);
					}
				} catch (Exception e) {
					ExceptionLogger.log(e);
				}
			}
		}

		L.d("setting background to color: %s",color);
		
		// A hidden layer gets no tint or alpha. Otherwise visibility is set back to VISIBLE first,
		// since an earlier update may have hidden it.
		if (colorNone) {
			setViewVisibility(ctx, values, previewViews, "bg_color", View.INVISIBLE);
		} else {
			setViewVisibility(ctx, values, previewViews, "bg_color", View.VISIBLE);
			setImageViewColorFilter(ctx, values, previewViews, "bg_color", color);
			setViewAlpha(ctx, values, previewViews, "bg_color", alpha);
		}
		
		return true;
	}
}
