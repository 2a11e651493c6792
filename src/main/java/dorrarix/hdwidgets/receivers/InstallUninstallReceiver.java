package dorrarix.hdwidgets.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.managers.WeatherIconPacksManager;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

/**
 * This class will deal deal with installs, uninstalls of packages.
 * 
 * When HD Widget themes are un/installed, the themes are reloaded and anyone listening is notified.
 * 
 * Same rules for Weather Icons packs apply. If a user un/installs a Weather Icon pack, the packs are reloaded and anyone listening is notified.
 * 
 */
public class InstallUninstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		L.d("Received un/install: %s", intent.getAction());
		Uri uri = intent.getData();
		L.d("Detected un/install for - uri: %s", uri);
		// Turns "package:dorrarix.hdthemes.x" into "dorrarix.hdthemes.x". It is null when the
		// broadcast has no data.
		String packageName = uri != null ? uri.toString().replace("package:", "") : null;

		// An HD Extra Add-on was un/installed
		if (uri != null && uri.toString() != null && uri.toString().contains("dorrarix.hd")) {
			L.d("Found HD Addon - uri: %s", uri);

			if (context.getPackageName().equals(packageName)) {
				L.d("Ignoring intent because coming from self");
				return;
			}

			// Determine if it's a theme, Weather Icons pack
			if (packageName.startsWith("dorrarix.hdthemes.") || Util.doesPackageNameContainCategory(context, packageName, "dorrarix.hdthemes.THEME")) {

				// Load themes, notify anyone listening
				ThemesManager.loadThemes();
				Util.announceLocalIntent(context, "dorrarix.hdwidgets.THEMES_UPDATED");
			}
			else if (packageName.startsWith("dorrarix.hdextras.weather") || Util.doesPackageNameContainCategory(context, packageName, "dorrarix.hdextras.weather.ICON_PACK")) {
				L.d("Found icons");

				// Load Weather Icon packs, notify anyone listening
				WeatherIconPacksManager.load(context);
				Util.announceLocalIntent(context, "dorrarix.hdwidgets.WEATHER_ICON_PACKS_UPDATED");
			}

		}

		// Runs for any package, add-on or not, comparing without case. It is not reached when the
		// broadcast was for this app itself.
		if (packageName != null && (packageName.equalsIgnoreCase(PrefsUtil.getHotspotWeather(context)) || packageName.equalsIgnoreCase(PrefsUtil.getHotspotForecast(context)) || packageName.equalsIgnoreCase(PrefsUtil.getHotspotClock(context)) || packageName.equalsIgnoreCase(PrefsUtil.getHotspotDate(context)))) {
			// A package used by a hotspot was un/installed
			Util.announceIntent(context.getApplicationContext(), "dorrarix.hdwidgets.WIDGET_CHANGED");
		}
	}

}
