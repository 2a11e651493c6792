/*
 * Turns app actions into named analytics events with string properties, and sets user-wide
 * properties, through the inherited logEvent and setGlobalProperty. init hands API_KEY to
 * AnalyticsUtil's own init. Each method checks the inherited mInDevMode flag before it builds any
 * map. Some event names are built from a fixed prefix plus a caller's value, so one method can
 * produce many distinct event names.
 */
package dorrarix.hdwidgets.util;

import android.content.Context;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.AnalyticsUtil;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics events and global user properties, sent through dorrarix.util.AnalyticsUtil.
 * onResume, onPause, logLeftMenuClick and logCheckingInButtonClicked come from AnalyticsUtil as
 * they are. Like there, nothing is sent in development mode.
 */
public class HDWAnalyticsUtil extends AnalyticsUtil {

	protected static final String API_KEY = "YOUR_AMPLITUDE_API_KEY";

	public static void init(Context context) {
		init(context, API_KEY);
	}

	/**
	 * Both values go as text, because the property map holds only strings; a reason of 291 is sent
	 * as "291".
	 */
	public static void logLicensed(boolean licensed, int reason) {
		if (mInDevMode) return;

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("licensed", String.valueOf(licensed));
		properties.put("reason", String.valueOf(reason));
		logEvent("license-checked", properties);
	}

	/**
	 * Sends "widget-added" with the widget size and the theme and style ids. A model without a
	 * style is only logged locally.
	 */
	public static void logWidgetAdded(WidgetModel model) {
		if (mInDevMode) return;

		if (model == null || model.getStyle() == null) {
			L.e("Could not log widget added, model or style is null");
			return;
		}
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("widget", model.getWidgetType());
		properties.put("style", model.getStyle().getId());
		// The theme is optional: a style without one still sends the widget and style keys, with
		// no theme key.
		if (model.getStyle().getTheme() != null) {
			properties.put("theme", model.getStyle().getTheme().getId());
		}
		logEvent("widget-added", properties);
	}

	public static void logWeatherActivityOpen(boolean licensed) {
		if (mInDevMode) return;

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("licensed", String.valueOf(licensed));
		logEvent("weather-open", properties);
	}

	public static void logThemeClicked(String packageName) {
		if (mInDevMode) return;

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("package", packageName);
		logEvent("theme-click", properties);
	}

	public static void logBugAlertShown() {
		if (mInDevMode) return;

		logEvent("bugAlert-shown");
	}

	public static void logWeatherProviderPoweredByClick(String provider) {
		logWeatherProviderClick("poweredBy", provider);
	}

	public static void logWeatherProviderAlertClick(String provider) {
		logWeatherProviderClick("alert", provider);
	}

	public static void logWeatherProviderForecastClick(String provider) {
		logWeatherProviderClick("forecast", provider);
	}

	/**
	 * The three provider-click methods above differ only in this suffix; for example, forecast
	 * gives "weatherProvider-click-forecast", with the provider as its only property.
	 */
	protected static void logWeatherProviderClick(String what, String provider) {
		if (mInDevMode) return;

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("provider", provider);
		logEvent("weatherProvider-click-" + what, properties);
	}

	public static void logCheckingInPopupShown(Context context) {
		logCheckingPopupShown();
	}

	/**
	 * Adds the promoted add-on's package to AnalyticsUtil's promo event.
	 */
	public static void logPromoPopupShown(int id, String packageName) {
		// The base promo event is logged before this method's dev-mode return. A second event then
		// carries the same id together with the package.
		logPromoPopupShown(id);
		if (mInDevMode) return;

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("id", "" + id);
		properties.put("package", packageName);
		logEvent("promoPopup-shown-package", properties);
	}

	public static void logPromoPopupItemClicked(int id, String type, String packageName) {
		if (mInDevMode) return;

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("type", type);
		properties.put("package", packageName);
		// The id goes into the event name rather than into a property, so each popup counts as its
		// own event; for example, id 3 gives "promoPopup-click-3".
		logEvent("promoPopup-click-" + id, properties);
	}

	public static void setGlobalLicensed(boolean licensed) {
		if (mInDevMode) return;

		// setGlobalProperty is called here with a boolean, below with a String or an int, so each
		// user property keeps the type of its parameter.
		setGlobalProperty("licensed", licensed);
	}

	public static void setGlobalPrefWeatherSource(String weatherSource) {
		if (mInDevMode) return;

		setGlobalProperty("pref-weatherSource", weatherSource);
	}

	public static void setGlobalPrefRefreshInterval(int interval) {
		if (mInDevMode) return;

		setGlobalProperty("pref-refreshInterval", interval);
	}

	/**
	 * Records the package of the default home-screen app.
	 */
	public static void setGlobalLauncher() {
		if (mInDevMode) return;

		// The launcher is looked up at each call, so calling this again after the default home app
		// changes records the new package.
		setGlobalProperty("launcher", Util.getDefaultLauncherPackageName(DorrarixAppImpl.getAppContext()));
	}

	public static void setGlobalActiveWidgetsCount(int count) {
		if (mInDevMode) return;

		setGlobalProperty("activeWidgets", count);
	}
}
