/*
 * Sends usage events to Flurry unless the app runs in development mode, in which case every call
 * here does nothing. The mode is looked up once, through HDEnvironment, by the first startSession
 * or endSessions call and kept in static fields. The logging methods only read that cached flag,
 * so events logged before either session call are sent as if not in development mode.
 */
package dorrarix.hdwidgets.util;

import android.content.Context;

import dorrarix.hdwidgets.global.HDEnvironment;
import dorrarix.hdwidgets.widgets.models.IWidgetModel;
import dorrarix.util.L;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtil {
	
	/**
	 * Starts false, so logging stays on until setMode has run.
	 */
	private static boolean inDevelopmentMode = false;

	private static boolean firstTime = true;

	public static void startSession(Context context) {
		
		setMode(context);
        if (!inDevelopmentMode) {
		    FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
        }
        
	}

	public static void endSessions(Context context) {

        setMode(context);
        if (!inDevelopmentMode) {
		    FlurryAgent.onEndSession(context);
        }
	}
	
	public static void logWidgetAdded(Context context, IWidgetModel model) {

        if (!inDevelopmentMode) {
        
    		// Model, widget type and style must all be present, or an error is logged and nothing
    		// is sent; the style id itself is not checked.
    		if (model != null && model.getWidgetType() != null && model.getStyle() != null) {
    	
    			String widgetType = model.getWidgetType();
    			String styleId = model.getStyle().getId();
    			// For type Widget4x1 and style id s this gives the event name "Widget4x1 : s", one
    			// name per widget and style pair, next to the parameterised "added" event.
    			String event = widgetType + " : " + styleId;
    			Map<String, String> params = new HashMap<String, String>();
    			params.put("widget", widgetType);
    			params.put("style", styleId);
    			FlurryAgent.logEvent("added", params);
    			FlurryAgent.logEvent(event);
    		}
    		else {
    			L.e("Could not log to event, model or style is null");
    		}
        }
	}
	
	public static void logWeatherRequest(Context context, String providerId) {
        if (!inDevelopmentMode) {
    		Map<String, String> params = new HashMap<String, String>();
    		params.put("provider", providerId);
    		FlurryAgent.logEvent("weatherRequest", params);
        }
	}
	
	public static void logMaxRetriesMet(Context context, String providerId) {
        if (!inDevelopmentMode) {
    		Map<String, String> params = new HashMap<String, String>();
    		params.put("provider", providerId);
    		FlurryAgent.logEvent("maxRetriesMet", params);
        }
	}
	
	public static void logEvent(String event) {
        if (!inDevelopmentMode) {
		    FlurryAgent.logEvent(event);
        }
	}
	
	public static void logEvent(String event, Map<String, String> params) {
        if (!inDevelopmentMode) {
		    FlurryAgent.logEvent(event, params);
        }
	}

    /*
     * Private methods
     */
    private static boolean setMode(Context context) {

        // check mode
        if (firstTime) {
            // Read only on the first call and kept until the process ends.
            inDevelopmentMode = HDEnvironment.inDevelopment(context);
            firstTime = false;
        }
        return inDevelopmentMode;
    }
}
