/*
 * Renders the current-conditions part of a widget: the weather icon, current temperature, high/low
 * temperature, description text and an optional alert icon. It also makes the icon, the layout and
 * the alert icon open weather details for the widget's location. setParams reads theme flags from
 * a map, getRelevantIntents picks the broadcasts that should cause a redraw, and update looks up
 * the location and weather and writes the views through the inherited setters. All text goes
 * through getString, so the allCaps flag affects all of it, and the two-line flags decide both the
 * high/low layout and whether orientation changes matter.
 */
package dorrarix.hdwidgets.components;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherIconPack;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.Map;

public class CurrentWeather extends WidgetComponent {
	protected boolean mUseHighResIcon = false;
	/**
	 * These are per-orientation choices of a one-line or two-line high/low string. When the two
	 * differ, the component also listens for orientation changes.
	 */
	protected boolean mIsHiLowTwoLineLandscape = true;
	protected boolean mIsHiLowTwoLinePortrait = true;
	/**
	 * When set, getString upper-cases every string passed through it.
	 */
	protected boolean mAllCaps = false;
	/**
	 * When false, update never touches the alert_icon visibility, so it keeps whatever the layout
	 * defines.
	 */
	protected boolean mUseAlert = true;

	public CurrentWeather(String packageName, String themeId,
			String id) {
		super(packageName, themeId, id);
	}

	@Override
	public void setParams(Map params) {
		// A null map keeps all defaults. Each key is optional, and a missing key leaves its field
		// unchanged. Values are cast to Boolean, so an entry of another type throws
		// ClassCastException.
		if (params == null) {
			return;
		}
		if (params.containsKey("useHighResIcon")) {
			mUseHighResIcon = (Boolean) params.get("useHighResIcon");
		}
		if (params.containsKey("isHiLowTwoLineLandscape")) {
			mIsHiLowTwoLineLandscape = (Boolean) params
					.get("isHiLowTwoLineLandscape");
		}
		if (params.containsKey("isHiLowTwoLinePortrait")) {
			mIsHiLowTwoLinePortrait = (Boolean) params
					.get("isHiLowTwoLinePortrait");
		}
		if (params.containsKey("allCaps")) {
			mAllCaps = (Boolean) params.get("allCaps");
		}
		if (params.containsKey("useAlert")) {
			mUseAlert = (Boolean) params.get("useAlert");
		}
	}

	@Override
	public void setOptions(ArrayList<WidgetOption> theOptions) {
	}

	@Override
	public String[] getRelevantIntents(Context context, WidgetModel widget) {
		// The layout only depends on orientation when the two flags differ. For example, landscape
		// true and portrait false gives three intents, while both true gives two.
		if (mIsHiLowTwoLineLandscape != mIsHiLowTwoLinePortrait) {
			return setRelevantIntents(new String[] {
					"dorrarix.hdwidgets.WEATHER_UPDATED",
					"dorrarix.hdwidgets.ORIENTATION_CHANGED",
					"dorrarix.UPDATE_TIME" });
		} else {
			return setRelevantIntents(new String[] {
					"dorrarix.hdwidgets.WEATHER_UPDATED", "dorrarix.UPDATE_TIME" });
		}
	}

	@Override
	public boolean update(Context context, RemoteViews rv, View v,
			int appWidgetId, Intent intent, WidgetModel widget) {
		Context appContext = context.getApplicationContext();
		// The location is resolved with the application context. The weather for it may be null,
		// which takes the placeholder branch below.
		WeatherLocation location = getLocation(appContext, widget);
		Weather weather = getCurrentWeather(context, location);
		int color = TextColor.getGlobalTextColor(context, widget);
		if (weather != null) {
			L.d("mUseHighResIcon: %s", mUseHighResIcon);
			setWeatherIcon(context, rv, v, weather, widget);
			setTextViewText(context, rv, v, "currentTemp",
					getString(WeatherUtil
							.getTempString(context, weather.current.temp)),
					color);
			boolean isLandscape = Util.isLandscape(context);
			// Example: landscape flag true, portrait flag false, device in portrait gives false,
			// so the high/low string is built on one line.
			boolean isTwoLine = (mIsHiLowTwoLineLandscape && isLandscape)
					|| (mIsHiLowTwoLinePortrait && !isLandscape);
			setTemperature(context, rv, v, weather, isTwoLine, color);
			setTextViewText(context, rv, v, "info",
					getString(weather.current.description), color);
			// The alert icon is shown only when the weather carries an active alert and the
			// weather-alert preference is on. Otherwise it is hidden with GONE so it takes no
			// space.
			if(mUseAlert){
				if(weather.alert != null && weather.alert.isAlert() && WeatherPrefsUtil.getWeatherAlert()){
					setViewVisibility(context, rv, v, "alert_icon", View.VISIBLE);
				} else {
					setViewVisibility(context, rv, v, "alert_icon", View.GONE);
				}
			}
		} else {
			// Without weather only the two temperature fields get placeholders. The icon, info
			// text and alert icon keep their previous content.
			setTextViewText(context, rv, v, "currentTemp", "--", color);
			setTextViewText(context, rv, v, "hiLoTemp", "--", color);
		}
		// This runs in both branches, so taps open weather details even before any data is
		// available.
		linkButtons(context, rv, location);
		return true;
	}

	protected void setTemperature(Context context, RemoteViews rv, View v,
			Weather weather, boolean isTwoLine, int color) {
		setTextViewText(
				context,
				rv,
				v,
				"hiLoTemp",
				getString(WeatherUtil.getHighLowTempString(context,
						weather.current, isTwoLine)), color);

	}

	protected void setWeatherIcon(Context context, RemoteViews rv, View v,
			Weather weather, WidgetModel widget) {
		L.d();
		// Any failure here, including a missing icon for the current conditions, is logged and
		// swallowed. The icon view then keeps its previous image.
		try {
			WeatherIconPack iconPack = getIconPack(context, widget);
			L.d("using iconPack.getUniqueId(): %s", iconPack.getUniqueId());
			Uri iconUri = iconPack.getWeatherIconUri(weather.source,
					weather.current);
			L.d("setting weather_icon to - uri: %s", iconUri);
			setImageViewUri(context, rv, v, getResourcePackageName(),
					"weather_icon", iconUri);
			int weatherIcon = Util.getIdResource(context,
					getResourcePackageName(), "weather_icon");
			// A colorable pack is tinted with the global icon color. Otherwise the filter is
			// removed, so a tint left over from a previously used colorable pack does not remain.
			if (iconPack != null && iconPack.colorable) {
				L.d("coloring icon");
				WidgetComponentUtil.setImageViewColorFilter(rv, v, weatherIcon,
						IconColor.getGlobalIconColor(context, widget));
			} else {
				WidgetComponentUtil.removeImageViewColorFilter(rv, v,
						weatherIcon);
			}
		} catch (Exception ex) {
			L.e("Could not set weather icon. Probably invalid code.");
			ExceptionLogger.log(ex);
		}
	}

	private void linkButtons(Context context, RemoteViews rv, WeatherLocation l) {
		// Click handlers can only be attached to RemoteViews, so without them nothing is linked.
		if (rv == null)
			return;
		// One PendingIntent is shared by all three views, so each of them opens the same weather
		// screen for location l.
		PendingIntent intent = WeatherUtil.getWeatherPendingIntent(context, l);
		WidgetUtil.setOnClickPendingIntent(context, rv,
				getResourcePackageName(), "weather_icon", intent);
		WidgetUtil.setOnClickPendingIntent(context, rv,
				getResourcePackageName(), "weatherLayout", intent);
		WidgetUtil.setOnClickPendingIntent(context, rv,
				getResourcePackageName(), "alert_icon", intent);
	}

	protected String getString(String str) {
		// Upper-casing uses the default locale, and a null string is returned as null.
		return (mAllCaps && str != null) ? str.toUpperCase() : str;
	}

}
