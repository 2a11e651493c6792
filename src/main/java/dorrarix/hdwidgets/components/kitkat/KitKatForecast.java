/*
 * Draws one day of the forecast strip in the KitKat layout: a day-name label and a hi/low
 * temperature label, both in the widget's global text colour. Everything else comes from the
 * Colourform forecast.
 */
package dorrarix.hdwidgets.components.kitkat;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.TextColor;
import dorrarix.hdwidgets.components.colourform.ColourformForecast;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.Util;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.WeatherDay;

public class KitKatForecast extends ColourformForecast {

	public KitKatForecast(String resourcePackageName, String themeId, String id) {
		super(resourcePackageName, themeId, id);
	}

	@Override
	protected void setText(Context ctx, RemoteViews values, View previewViews, WidgetModel storedModel, String dayIndex, WeatherDay day) {
		// View ids are built from the day index; for example, index "2" gives "day2Name" and
		// "day2Temp".
		String nameResId = "day"+dayIndex+"Name";
		String tempResId = "day"+dayIndex+"Temp";

		int color = TextColor.getGlobalTextColor(ctx, storedModel);

		boolean isLandscape = Util.isLandscape(ctx);
		// The inherited flags choose a two-line hi/low layout separately for landscape and
		// portrait, and the current orientation picks which flag applies.
		boolean shouldDisplayTwoLines = (mIsHiLowTwoLineLandscape && isLandscape) ||
				(mIsHiLowTwoLinePortrait && !isLandscape);

		String dayOfWeek = WeatherUtil.getDayOfWeekAbbrev(ctx, day);
		// A day with no weekday abbreviation shows "-".
		if (dayOfWeek == null) {
			dayOfWeek = "-";
		}

		String hiLow = get5DayTempString(ctx, day, shouldDisplayTwoLines);

		setTextViewText(ctx, values, previewViews, nameResId, dayOfWeek, color);
		setTextViewText(ctx, values, previewViews, tempResId, hiLow, color);
	}

}
