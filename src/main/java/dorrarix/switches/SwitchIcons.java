/*
 * Resolves drawable icons for switches by building resource names of the form
 * switch_<theme>_<switch> and looking them up through Util.getDrawableResource. The on and off
 * lookups first try the name with an _on or _off suffix and fall back to the bare name when the
 * lookup gives 0 or less. getIconDrawable maps the two composite switches to a concrete icon name
 * from their current state, then loads the drawable, with any failure logged and turned into null.
 */
package dorrarix.switches;

import android.content.Context;
import android.graphics.drawable.Drawable;

import dorrarix.switches.model.NextSunriseSunset;
import dorrarix.switches.model.RingVibrateSilent;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.Util;

public class SwitchIcons {
	
	public static final String LARGE = "large";
	public static final String JELLY_BEAN = "jb";
	public static final String KITKAT = "kk";
	public static final String GLASS = "glass";

	public static int getOnIconResource(Context context, String packageName, String themeId,
			String switchId) {
		// For theme jb and switch wifi the key is switch_jb_wifi, so the first lookup is
		// switch_jb_wifi_on and the fallback is switch_jb_wifi.
		String fullKey = "switch_" + themeId + "_" + switchId;
		int resourceId;
		resourceId = Util.getDrawableResource(context, packageName, fullKey + "_on");
		if (resourceId > 0) {
			return resourceId;
		} else {
			return Util.getDrawableResource(context, packageName, fullKey);
		}
	}

	public static int getOffIconResource(Context context, String packageName, String themeId,
			String switchId) {
		String fullKey = "switch_" + themeId + "_" + switchId;
		int resourceId;
		resourceId = Util.getDrawableResource(context, packageName, fullKey + "_off");
		if (resourceId > 0) {
			return resourceId;
		} else {
			return Util.getDrawableResource(context, packageName, fullKey);
		}
	}

	public static int getIconResource(Context context, String packageName, String themeId,
			String switchId) {
		String fullKey = "switch_" + themeId + "_" + switchId;
		int resourceId;
		resourceId = Util.getDrawableResource(context, packageName, fullKey);
		
		return resourceId;
	}

	public static Drawable getIconResourceDrawable(Context context,
			String packageName, String themeId, String switchId) {
		try {
			// the icon is always looked up in the calling context's own package
			String pk = context.getPackageName();
			// If getIconResource yields an id the resources cannot resolve, getDrawable throws and
			// the catch logs it and returns null, so callers must handle a null drawable.
			return context.getResources().getDrawable(getIconResource(context, pk, themeId, switchId));
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
			return null;
		}
	}

	public static Drawable getIconDrawable(Context context,
			String packageName, String switchId) {
		// The theme always ends up as the jb id, because getThemeId ignores the package name it is
		// given.
		return getIconDrawable(context, packageName, switchId, getThemeId(packageName));
	}
	
	public static Drawable getIconDrawable(Context context,
			String packageName, String switchId, String theme) {
		
		if ("next_sunrise_sunset".equals(switchId)) {
			if (NextSunriseSunset.shouldShowSunrise(context)) {
				return getIconResourceDrawable(context, packageName, theme, "sunrise");
			} else {
				return getIconResourceDrawable(context, packageName, theme, "sunset");
			}
		} else if ("ring_vibrate_silent".equals(switchId)) {
			// Any state other than ringer or vibrate, including values outside those constants,
			// shows the silent icon.
			int ringVibrateSilentState = RingVibrateSilent.getRingVibrateSilentState(context);
			if (ringVibrateSilentState == RingVibrateSilent.PROFILE_RINGER_STATE) {
				return getIconResourceDrawable(context, packageName, theme, "ringer");
			} else if (ringVibrateSilentState == RingVibrateSilent.PROFILE_VIBRATE_STATE) {
				return getIconResourceDrawable(context, packageName, theme, "vibrate");
			} else {
				return getIconResourceDrawable(context, packageName, theme, "silent");
			}
		} else {
			return getIconResourceDrawable(context, packageName, theme, switchId);
		}
	}
	public static String getThemeId(String packageName) {
		return JELLY_BEAN;
	}

}
