/*
 * Base clock component that prepares option metadata, wires the tap target and asks for
 * time-update refreshes. The constructor fills in icon, title and resource prefixes for the known
 * clock option ids, and `update` only binds the click. Tapping the clock digits launches whatever
 * `getClockIntent` picks from user preferences. That is a fixed action when the hotspot is off, an
 * installed match from a fixed activity table when the default is chosen, or otherwise the launch
 * Intent of the chosen package.
 */
package dorrarix.hdwidgets.widgets.components.clocks;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.WidgetComponent;
import dorrarix.hdwidgets.widgets.components.WidgetOption;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.PrefsUtil;

import java.util.ArrayList;

public class Clock extends WidgetComponent {
	protected boolean $abbreviated = false;
	
	public Clock(String packageName, String themeId, String id, ArrayList<WidgetOption> options, boolean abbreviated) {
		super(packageName, themeId, id, options);
		
		$abbreviated = abbreviated;
		
		// A null option list is allowed and skips all setup; ids not handled below are left
		// untouched.
		if ($options != null) {
			for (WidgetOption option : $options) {
				if (option.id.equals("bg")) {
					setIconResource(option, R.drawable.ic_menu_preview_clock_background);
					setTitleResource(option, R.string.clock_background);
					// With themeId t1 and id digital this gives t1_digital_bg_ and
					// preview_t1_digital_bg_, so each theme and clock pair has its own background
					// resources.
					option.resourcePrefix = themeId + "_" + id + "_" + "bg" + "_";
					option.previewResourcePrefix = "preview_" + option.resourcePrefix;
				} else if (option.id.equals("color")) {
					setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
					setTitleResource(option, R.string.clock_color);
				} else if (option.id.equals("color2")) {
					setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
					setTitleResource(option, R.string.clock_color2);
				} else if (option.id.equals("color_hour")) {
					setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
					setTitleResource(option, R.string.color_hour);
				} else if (option.id.equals("color_min")) {
					setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
					setTitleResource(option, R.string.color_min);
				} else if (option.id.equals("color_dots")) {
					setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
					setTitleResource(option, R.string.color_dots);
				} else if (option.id.equals("color_meridian")) {
					setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
					setTitleResource(option, R.string.color_meridian);
				} else if (option.id.equals("font")) {
					setIconResource(option, R.drawable.ic_menu_preview_font);
					setTitleResource(option, R.string.font);
					// Font resources carry no prefix, while previews are keyed by theme only, e.g.
					// preview_t1_font_, shared by every clock in that theme.
					option.resourcePrefix = "";
					option.previewResourcePrefix = "preview_" + themeId + "_font_";
				}
			}
		}
	}
	
	public Clock(String packageName, String themeId, String id, ArrayList<WidgetOption> options) {
		this(packageName, themeId, id, options, false);
	}
	
	public WidgetOption getOption(Context ctx) {
		return null;
	}
	
	public String getTitle(Context ctx) {
		return ctx.getString(R.string.clock);
	}
	
	public String[] getAssociatedIntents(Context ctx, WidgetModel model) {
		// Lists the UPDATE_TIME action string as the one this component is associated with, handed
		// through `setAssociatedIntents`.
		return setAssociatedIntents(new String[] { "dorrarix.hdwidgets.UPDATE_TIME" });
	}
	
	public boolean update(Context ctx, RemoteViews views, View view,
			int appWidgetId, Intent intent, WidgetModel model, String val) {

		linkButtons(ctx, views);

		return true;
	}
	
	protected void linkButtons(Context ctx, RemoteViews views) {
		// With null RemoteViews or no clock Intent, nothing is bound to clockDigits.
		if (views != null) {
			Intent clockIntent = getClockIntent(ctx);

			if (clockIntent != null) {
				// Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse the
				// PendingIntent for an equal Intent and replace its extras instead of creating
				// another.
				PendingIntent clockPendingIntent = PendingIntent.getActivity(
						ctx, 0 /* no requestCode */, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.clockDigits, clockPendingIntent);
			}
		}
	}

	public static Intent getClockIntent(Context ctx) {
		Intent clockIntent = null;

		// A disabled hotspot still yields a non-null Intent with the action shown, so
		// `linkButtons` binds it; the other two branches can return null.
		if (!PrefsUtil.getHotspotEnableClock(ctx)) {
			clockIntent = new Intent("dorrarix.dead");
		} else if (PrefsUtil.isHotspotClockDefaultVal(ctx)) {
			clockIntent = getDefaultClockIntent(ctx);
		} else {
			PackageManager pm = ctx.getPackageManager();
			String clockHotspotPackageName = PrefsUtil.getHotspotClock(ctx);

			// A null preference skips the lookup, and `getLaunchIntentForPackage` returns null
			// when the package has no launcher activity or is not installed; either way null is
			// returned.
			if (clockHotspotPackageName != null) {
				clockIntent = pm.getLaunchIntentForPackage(clockHotspotPackageName);
			}
		}

		return clockIntent;
	}

	private static Intent getDefaultClockIntent(Context ctx) {
		PackageManager packageManager = ctx.getPackageManager();
		Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Each row holds a label, a package and an activity class; only the last two are read.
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
		// The loop does not stop at a match, so when several listed activities exist, the last one
		// in table order ends up set on the Intent.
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

		// With no installed entry the result is null, and `linkButtons` then binds nothing.
		if (!foundClockImpl) {
			alarmClockIntent = null;
		}

		return alarmClockIntent;
	}
}
