package dorrarix.hdwidgets.components.clocks;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.Location;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.TimeManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/**
 * Base clock component: gives each clock option its icon, title and resource prefixes, keeps the
 * time being drawn in mCalendar and handles the tap-to-open-clock hotspot on "clockDigits".
 * Subclasses draw the face in update after calling super.update.
 */
public abstract class Clock extends WidgetComponent {

	/**
	 * The time this update draws. update sets it to now, in the time zone of the widget's location
	 * (as the Date component), or the device's zone for the default location.
	 */
	protected Calendar mCalendar = Calendar.getInstance();

	/**
	 * The component id from the theme, for example "clock_flipclock".
	 */
	protected String mId;

	public Clock(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
		mId = id;
	}

	@Override
	public void setOptions(ArrayList<WidgetOption> options) {
		mOptions = options;
		if (mOptions == null) {
			return;
		}
		for (WidgetOption option : mOptions) {
			if (option.id.equals("bg")) {
				setIconResource(option, R.drawable.ic_menu_preview_clock_background);
				setTitleIfUnset(option, R.string.clock_background);
				// With theme "t" and id "c" this gives "t_c_bg_", with preview prefix
				// "preview_t_c_bg_".
				option.resourcePrefix = mThemeId + "_" + id + "_" + "bg" + "_";
				option.previewResourcePrefix = "preview_" + option.resourcePrefix;
			} else if (option.id.equals("color")) {
				setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
				setTitleIfUnset(option, R.string.clock_color);
			} else if (option.id.equals("color2")) {
				setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
				setTitleIfUnset(option, R.string.clock_color2);
			} else if (option.id.equals("color_hour")) {
				setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
				setTitleIfUnset(option, R.string.color_hour);
			} else if (option.id.equals("color_min")) {
				setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
				setTitleIfUnset(option, R.string.color_min);
			} else if (option.id.equals("color_dots")) {
				setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
				setTitleIfUnset(option, R.string.color_dots);
			} else if (option.id.equals("color_meridian")) {
				setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
				setTitleIfUnset(option, R.string.color_meridian);
			} else if (option.id.equals("font")) {
				setIconResource(option, R.drawable.ic_menu_preview_font);
				setTitleIfUnset(option, R.string.font);
				// Font resources take no prefix; only their previews are scoped to the theme.
				option.resourcePrefix = "";
				option.previewResourcePrefix = "preview_" + mThemeId + "_font_";
			}
		}
	}

	/**
	 * A title the theme already set (titleResource != 0) is kept.
	 */
	protected void setTitleIfUnset(WidgetOption option, int titleResource) {
		if (option.titleResource == 0) {
			setTitleResource(option, titleResource);
		}
	}

	@Override
	public void setParams(Map params) {
	}

	@Override
	public String[] getRelevantIntents(Context ctx, WidgetModel model) {
		// The clock refreshes whenever the time-update action is sent.
		return setRelevantIntents(new String[] { TimeManager.UPDATE_TIME });
	}

	@Override
	public boolean update(Context ctx, RemoteViews views, View previewView, int widgetId, Intent intent, WidgetModel model) {
		mCalendar = Calendar.getInstance(getTimeZone(ctx, model));
		linkButtons(ctx, views);
		return true;
	}

	protected TimeZone getTimeZone(Context ctx, WidgetModel model) {
		WeatherLocation globalLocation = (model != null) ? Location.getGlobalLocation(ctx, model) : null;
		if (globalLocation != null && !globalLocation.isDefault) {
			return globalLocation.getTimeZone();
		}
		return TimeZone.getDefault();
	}

	/**
	 * Opens the clock app (see getClockIntent) on a tap on the "clockDigits" view. Previews have
	 * no RemoteViews and get nothing.
	 */
	protected void linkButtons(Context ctx, RemoteViews views) {
		if (views != null) {
			Intent clockIntent = getClockIntent(ctx);

			// With no intent the clock digits get no click handler.
			if (clockIntent != null) {
				int viewId = Util.getIdResource(ctx, getResourcePackageName(), "clockDigits");
				if (viewId != 0) {
					// Every clock uses request code 0 and so shares one PendingIntent;
					// FLAG_UPDATE_CURRENT refreshes it with the latest intent.
					PendingIntent clockPendingIntent = PendingIntent.getActivity(
							ctx, 0 /* no requestCode */, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					WidgetUtil.setOnClickPendingIntent(ctx, views, viewId, clockPendingIntent);
				}
			}
		}
	}

	/**
	 * The intent the clock hotspot opens: the clock app chosen in the hotspot settings, the
	 * device's own clock app by default, or an inert action when the hotspot is off. Null when no
	 * such app is found.
	 */
	public static Intent getClockIntent(Context ctx) {
		Intent clockIntent = null;

		if (!PrefsUtil.getHotspotEnableClock(ctx)) {
			// A disabled hotspot still gets an intent, so a tap resolves to this action and not to
			// an earlier target.
			clockIntent = new Intent("dorrarix.dead");
		} else if (PrefsUtil.isHotspotClockDefaultVal(ctx)) {
			clockIntent = getDefaultClockIntent(ctx);
		} else {
			PackageManager pm = ctx.getPackageManager();
			String clockHotspotPackageName = PrefsUtil.getHotspotClock(ctx);

			// Returns null when no package is set or the package has no launch intent.
			if (clockHotspotPackageName != null) {
				clockIntent = pm.getLaunchIntentForPackage(clockHotspotPackageName);
			}
		}

		return clockIntent;
	}

	private static Intent getDefaultClockIntent(Context ctx) {
		PackageManager packageManager = ctx.getPackageManager();
		Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		String[][] clockImpls = new String[][]{
				{"HTC", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
				{"ICS", "com.google.android.deskclock", "com.android.deskclock.AlarmClock"},
				{"Standard", "com.android.alarmclock", "com.android.alarmclock.AlarmClock"},
				{"Old Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
				{"Froyo", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
				{"Motorola", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
				{"Sony Ericsson", "com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm"}, {
					"Samsung Galaxy S", "com.sec.android.app.clockpackage",
					"com.sec.android.app.clockpackage.ClockPackage"}};

		boolean foundClockImpl = false;
		// The loop does not stop at a match, so the last installed entry in the table wins.
		for (int i = 0; i < clockImpls.length; i++) {
			String packageName = clockImpls[i][1];
			String className = clockImpls[i][2];
			try {
				ComponentName cn = new ComponentName(packageName, className);
				packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
				alarmClockIntent.setComponent(cn);
				foundClockImpl = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		// Null when none of the listed clock activities exist on the device.
		if (!foundClockImpl) {
			alarmClockIntent = null;
		}

		return alarmClockIntent;
	}
}
