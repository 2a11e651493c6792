/*
 * Sets a widget's background image and its alpha from two options, "image" and "alpha". setOptions
 * gives each option a preview icon, a default title and a resource prefix built from the theme id;
 * update reads the current option values, resolves the image name, and either hides the
 * "background" view or sets its drawable with the parsed alpha and shows it.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.util.HDWUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.WidgetComponentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class Background extends WidgetComponent {

	public Background(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}

	@Override
	public void setOptions(ArrayList<WidgetOption> options) {
		mOptions = options;
		if (mOptions != null) {
			for (WidgetOption option : mOptions) {
				if (option.id.equals("image")) {
					setIconResource(option, R.drawable.ic_menu_preview_background);
					// Both options share this prefix and the same preview prefix; an already set
					// title resource is kept.
					option.resourcePrefix = mThemeId + "_bg_";
					option.previewResourcePrefix = option.resourcePrefix;
					if (option.titleResource == 0) {
						setTitleResource(option, R.string.background);
					}

				}
				if (option.id.equals("alpha")) {
					setIconResource(option, R.drawable.ic_menu_preview_background);
					option.resourcePrefix = mThemeId + "_bg_";
					option.previewResourcePrefix = option.resourcePrefix;
					if (option.titleResource == 0) {
						setTitleResource(option, R.string.background_alpha);
					}
				}
			}
		}
	}

	@Override
	public String[] getRelevantIntents(Context context, WidgetModel model) {
		return setRelevantIntents(new String[]{});
	}

	@Override
	public boolean update(Context context, RemoteViews views, View widgetView, int widgetId, Intent intent, WidgetModel model) {
		String bg = null;
		// Fully opaque unless an alpha option parses to another value.
		int alpha = 255;
		for (WidgetOption option : mOptions) {
			String value = getOptionValue(context, model, option);

			if (option.id.equals("image")) {
				bg = option.getWidgetResource(value);
				continue;
			}
			if (option.id.equals("alpha")) {
				// Accepts either "alpha_128" or "128", both giving 128; a parse failure is logged
				// and leaves the alpha unchanged.
				try {
					if (value.contains("alpha_")) {
						alpha = Integer.parseInt(value.replaceAll("alpha_", ""));
					} else {
						alpha = Integer.parseInt(value);
					}
				} catch (Exception e) {
					ExceptionLogger.log(e);
				}
			}
		}

		// Without an image option nothing is drawn and false is returned.
		if (bg == null) {
			L.w("Background: stopping update. value was null.");
			return false;
		}
		
		L.d("setting background to - packageName: %s / bg: %s", getResourcePackageName(), bg);
		// "bg_none" hides the view instead of loading a drawable.
		if (bg.equals("bg_none")) {
			setViewVisibility(context, views, widgetView, "background", View.INVISIBLE);
		} else {
			WidgetComponentUtil.setImageViewDrawable(context, getResourcePackageName(), views, widgetView, "background", bg, alpha);
			setViewVisibility(context, views, widgetView, "background", View.VISIBLE);
		}

		return true;
	}

	protected void setBgBitmap(Context context, RemoteViews views, String bg) {
		// The part before the first underscore names the theme folder: "abc_bg_1" is looked up as
		// themes/abc/abc_bg_1.9.png under the assets path.
		String[] nameParts = bg.split("_");
		File file = new File(HDWUtil.getAssetsPath(context) + "themes/" + nameParts[0] + "/" + bg + ".9.png");

		if (file.exists()) {
			addExternalImage(views, file, R.id.background);
		} else {
			L.e("can't find background image: %s", file.toString());
		}
	}

	@Override
	public void setParams(Map params) {
	}
}
