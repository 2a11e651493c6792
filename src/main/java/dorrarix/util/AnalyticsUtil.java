/*
 * Sends app usage events and user properties to Amplitude, and skips the public logging calls when
 * the app runs in development mode. init must run first, because it sets the shared dev-mode flag
 * that each public method checks. Before init, that flag is false, so calls go through to
 * Amplitude. Each public method builds an event name, and sometimes a property map, then passes
 * them to the protected logEvent overloads, which call Amplitude.
 */
package dorrarix.util;

import android.content.Context;

import com.amplitude.api.Amplitude;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUtil {

	/**
	 * Properties build up across calls, and every setGlobalProperty call sends the whole object
	 * again, not only the new key.
	 */
	protected static JSONObject mGlobalUserProperties = new JSONObject();
	/**
	 * Only init assigns this flag, so every guarded method follows whatever init last found.
	 */
	protected static boolean mInDevMode;

	public static void init(Context context, String apiKey) {
		mInDevMode = Util.isInDevelopmentMode(context);
		if (mInDevMode) return;

		Amplitude.initialize(context, apiKey);
	}
	
	public static void onResume() {
		if (mInDevMode) return;

		Amplitude.startSession();
	}
	
	public static void onPause() {
		if (mInDevMode) return;

		Amplitude.endSession();
	}

	public static void logCheckingPopupShown() {
		if (mInDevMode) return;

		logEvent("checkingInPopup-shown");
	}

	public static void logCheckingInButtonClicked(String button) {
		if (mInDevMode) return;

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("button", button);
		// The same click is logged twice: once as a generic event with the button as a property,
		// and once with the button in the event name, such as "checkingInPopup-click-share".
		logEvent("checkingInPopup-click", properties);
		// also log this event without properties, with the button in the event name
		logEvent("checkingInPopup-click-" + button);
	}

	public static void logPromoPopupShown(int id) {
		if (mInDevMode) return;

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("id", "" + id);
		// this may be too specific..
		// ideally we'd make a standard for all popups, complete with images
		logEvent("promoPopup-shown-" + id);
		// For id 4, both "promoPopup-shown-4" and "promoPopup-shown" with property id "4" are
		// logged.
		logEvent("promoPopup-shown", properties);
	}

	public static void logPromoPopupItemClicked(int id, String type) {
		if (mInDevMode) return;

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("type", type);

		logEvent("promoPopup-click-" + id, properties);
	}

	public static void logLeftMenuClick(String id) {
		if (mInDevMode) return;

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("id", id);
		logEvent("leftmenu-click2", properties);
	}

	protected static void logEvent(String eventName) {
		Amplitude.logEvent(eventName);

	}

	protected static void logEvent(String eventName, final Map<String, ?> properties) {
		logEvent(eventName, properties, 1);
	}

	/**
	 * A frequency in [0,1) samples the event: with 0.25, nextFloat returns a value in [0,1) above
	 * 0.25 about 75% of the time, so about a quarter of events are kept. Negative values, 1 and
	 * larger values always log.
	 */
	protected static void logEvent(String eventName, final Map<String, ?> properties, float frequency) {
		if (frequency < 0 || frequency >= 1) {
			// do nothing: just continue

		} else {
			// randomly log the event, with probability 'frequency'
			if (new Random().nextFloat() > frequency) {
				return;
			}
		}

		JSONObject jsonProps = new JSONObject();
		// A null map still logs the event, with an empty JSON object.
		if (properties != null) {
			for (String key : properties.keySet()) {
				try {
					// A failing key is logged and skipped, so the rest of the properties still go
					// out.
					jsonProps.put(key, properties.get(key));
				} catch (JSONException e) {
					ExceptionLogger.log(e);
				}
			}
		}
		Amplitude.logEvent(eventName, jsonProps);
	}

	protected static void setGlobalProperty(String key, Object obj) {
		try {
			mGlobalUserProperties.put(key, obj);
		} catch (JSONException e) {
		}

		Amplitude.setUserProperties(mGlobalUserProperties);
	}
}
