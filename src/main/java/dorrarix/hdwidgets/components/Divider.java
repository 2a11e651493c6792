/*
 * Paints one or more divider views with a single color chosen through the widget's "color" option.
 * setOptions stores the option list and gives color options a color-wheel icon and a default
 * title. setParams reads how many divider views the layout has. update resolves each option's
 * value for the widget and applies the chosen color as the background of every divider.
 * getRelevantIntents lists no broadcasts.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.components.ColorManager;

import java.util.ArrayList;
import java.util.Map;

public class Divider extends WidgetComponent {
	/**
	 * The default is one view. A count of zero or less paints nothing.
	 */
	protected int mCount = 1;

	public Divider(String packageName, String themeId,
			String id) {
		super(packageName, themeId, id);
	}

	@Override
	public void setOptions(ArrayList<WidgetOption> theOptions) {
		// The list is kept because update iterates over it to find the color value.
		mOptions = theOptions;
		if (mOptions != null) {
			for (WidgetOption option : mOptions) {
				if (option.id.equals("color")) {
					setIconResource(option,
							dorrarix.hdwidgets.lib.R.drawable.ic_menu_preview_colorwheel);
					option.resourcePrefix = "";
					option.previewResourcePrefix = "";
					// A title given by the configuration is kept. Only an unset title gets the
					// default.
					if (option.titleResource == 0) {
						setTitleResource(option,
								dorrarix.hdwidgets.lib.R.string.divider_color);
					}
				}
			}
		}

	}

	@Override
	public void setParams(Map params) {
		if (params == null) {
			return;
		}
		if (params.containsKey("count")) {
			mCount = (Integer) params.get("count");
		}
	}

	@Override
	public String[] getRelevantIntents(Context context, WidgetModel widget) {
		return setRelevantIntents(new String[] {});
	}

	@Override
	public boolean update(Context context, RemoteViews rv, View v,
			int appWidgetId, Intent intent, WidgetModel widget) {
		// Zero is fully transparent in ARGB. It stays when the value is bg_none or when there is
		// no color option, and if several color options exist the last one wins.
		int mColor = 0;
		for (WidgetOption option : mOptions) {
			String value = getOptionValue(context, widget, option);
			if (option.id.equals("color") && !"bg_none".equals(value)) {
				mColor = ColorManager.getColor(context,
						getResourcePackageName(), value);
			}
		}
		// views are named "divider", "divider2", "divider3", ...
		for(int i = 1; i < (mCount + 1); i++){
			String id = "divider";
			if(i > 1){
				id += i;
			}
			// Every divider gets the same color. For example, mCount 3 paints divider, divider2
			// and divider3.
			setViewBackgroundColor(context, rv, v,
					 id, mColor);
		}
		return true;
	}

}
