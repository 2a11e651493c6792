/*
 * Builds the base widget clock for the Colourform theme. update reads the widget options into
 * local colour, layout and font settings, then passes them to createColourformClock. That hook
 * does nothing here and is overridden to draw. Afterwards it makes the clock digits open the clock
 * intent when tapped, and update always reports true.
 */
package dorrarix.hdwidgets.widgets.components.colourform;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.WidgetOption;
import dorrarix.hdwidgets.widgets.components.clocks.BitmapClock;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.Util;

import java.util.ArrayList;

public class ColourformBitmapClock extends BitmapClock {

	public ColourformBitmapClock(String packageName, String themeId, String id, ArrayList<WidgetOption> options) {
		this(packageName, themeId, id, options, false);
	}

	public ColourformBitmapClock(String packageName, String themeId, String id, ArrayList<WidgetOption> options, boolean abbreviated) {
		super(packageName, themeId, id, options, abbreviated);
	}

	@Override
	public boolean update(Context ctx, RemoteViews views, View view, int appWidgetId, Intent intent, WidgetModel model, String val) {
		String layout = null;
		// If the matching option is absent, the hour and minute colours stay fully transparent,
		// while the dots and meridian stay opaque white.
		int colorHour = 0x0;
		int colorMin = 0x0;
		int colorDots = 0xffffffff;
		int colorMeridian = 0xffffffff;
		String font = null;

		// Each option id is matched exactly, and ids that match none of the branches are ignored.
		// If an id appears more than once, the last value wins.
		for (WidgetOption option : $options) {
			String optionVal = getOptionValue(ctx, model, option);
			if (option.id.equals("layout")) {
				layout = optionVal;
			} else if (option.id.equals("color_hour")) {
				colorHour = Util.getColor(ctx, option.packageName, optionVal);
			} else if (option.id.equals("color_min")) {
				colorMin = Util.getColor(ctx, option.packageName, optionVal);
			} else if (option.id.equals("color_dots")) {
				colorDots = Util.getColor(ctx, option.packageName, optionVal);
			} else if (option.id.equals("color_meridian")) {
				colorMeridian = Util.getColor(ctx, option.packageName, optionVal);
			} else if (option.id.equals("font")) {
				font = optionVal;
			}
		}
		createColourformClock(ctx, views, view, layout, font, colorHour, colorMin, colorDots, colorMeridian);
		// The tap target is linked after the clock is drawn.
		linkColourformButtons(ctx, views);
		return true;
	}

	protected void createColourformClock(Context ctx, RemoteViews views, View view, String layout, String font, int colorHour, int colorMin, int colorDots,
			int colorMeridian) {
	}

	protected void linkColourformButtons(Context ctx, RemoteViews views) {
		// When views is null, or getClockIntent returns null, no click handler is set.
		if (views != null) {
			Intent clockIntent = getClockIntent(ctx);
			if (clockIntent != null) {
				// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching existing
				// PendingIntent and replaces its extras with those of clockIntent.
				PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.clockDigits, pendingIntent);
			}
		}
	}

}
