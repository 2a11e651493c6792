/*
 * Fills one forecast slot with an abbreviated weekday name and a temperature string, both in the
 * global text colour. The temperature text uses a two-line form when the option for the current
 * orientation asks for it.
 */
package dorrarix.hdwidgets.components.kairo;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.TextColor;
import dorrarix.hdwidgets.components.colourform.ColourformForecast;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.Util;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.WeatherDay;

public class KairoForecast extends ColourformForecast {

	public KairoForecast(String resourcePackageName, String theme, String id) {
		super(resourcePackageName, theme, id);
	}

	@Override
	protected void setText(Context c, RemoteViews rViews, View widg, WidgetModel model, String day, WeatherDay weatherDay) {

		// --- Templates
		String templateName = "day" + day + "Name";
		String templateTemp = "day" + day + "Temp";
		
		/* Color stuff */
		int color = TextColor.getGlobalTextColor(c, model);
		boolean isLandscape = Util.isLandscape(c);
		// Two lines are used when in landscape with the landscape option set, or in portrait with
		// the portrait option set.
		boolean is2line = mIsHiLowTwoLineLandscape && isLandscape || mIsHiLowTwoLinePortrait && !isLandscape;
		String dayOfWeek = WeatherUtil.getDayOfWeekAbbrev(c, weatherDay);
		// A missing weekday is shown as "-" rather than left blank.
		if(dayOfWeek == null){
			dayOfWeek = "-";
		}
		String temp = get5DayTempString(c, weatherDay, is2line);
		setTextViewText(c, rViews, widg, templateName, dayOfWeek, color);
		setTextViewText(c, rViews, widg, templateTemp, temp, color);
	}
}
