/*
 * Shows an ongoing status-bar notification with the current temperature, description, city and
 * high/low, and removes it again. show saves the enabled preference, registers the receiver for
 * the weather-updated broadcast and sends that broadcast once. The receiver therefore builds the
 * first notification at once and rebuilds it on every later update. A static flag records that
 * show ran, so showIfNotShowing can avoid repeating it. cancel undoes the notification,
 * preference, receiver registration and flag.
 */
package dorrarix.hdwidgets.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.iconfont.Climacon;
import dorrarix.weather.model.Weather;

public class WeatherNotifier {
	/**
	 * One ID is used by notify, by cancel and by the widget updater's foreground stop, so each of
	 * them refers to the same notification.
	 */
	private static final int WEATHER_NOTIFICATION_ID = 102;
	private static final String CHANNEL_ID = "weather-notification";
	private static final String CHANNEL_NAME = "Weather";

	/**
	 * Set by show and cleared by cancel; only showIfNotShowing reads it.
	 */
	private static boolean isNotificationShowing;

	/**
	 * Sentinel level: when passed to showOnStatusBar, the notification's iconLevel is left
	 * unchanged.
	 */
	public static final int DEFAULT_ICON_LEVEL = -100;

	protected static BroadcastReceiver mWeatherUpdatedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals("dorrarix.hdwidgets.WEATHER_UPDATED")) {
				return;
			}

			Weather weather = new WeatherModelManager().getCurrentWeather();
			// A 40 dp request becomes a 42 dp square bitmap inside getLargeIcon.
			Bitmap icon = getLargeIcon(context, weather, 40);

			try {
				Intent clickIntent = WeatherUtil.getWeatherIntent(context, null);

				L.d("ClickIntent - clickIntent.getAction(): %s", clickIntent.getAction());
				// Title reads "<temp> <description>", and the text is the city, two spaces, then
				// the high and low temperatures with arrow prefixes. The icon level uses the
				// rounded temperature, so 21.6 becomes level 22.
				showOnStatusBar(context, WEATHER_NOTIFICATION_ID, R.drawable.status_current_weather, icon, WeatherUtil.getTempString(context, weather.current.temp) + " " + weather.current.description, weather.city + "  " + context.getString(R.string.high_arrow) + WeatherUtil.getTempString(context, weather.current.tempHigh) + " " + context.getString(R.string.low_arrow) + WeatherUtil.getTempString(context, weather.current.tempLow), clickIntent, getWeatherIconLevel(Math.round(weather.current.temp)));
			}
			catch (Exception ex) {
				// On any failure while building the text or posting, the previous notification, if
				// any, stays as it was.
				ExceptionLogger.log(ex);
			}
		};
	};

	public static void show(Context context) {
		isNotificationShowing = true;
		// The receiver is registered before the broadcast is sent, so it receives this first
		// broadcast and posts the notification straight away.
		context.registerReceiver(mWeatherUpdatedReceiver, new IntentFilter("dorrarix.hdwidgets.WEATHER_UPDATED"));
		Intent intent = new Intent();
		intent.setAction("dorrarix.hdwidgets.WEATHER_UPDATED");
		// Persisting the flag lets showIfEnabled bring the notification back later.
		WeatherPrefsUtil.saveWeatherNotificationEnabled(true);
		context.sendBroadcast(intent);
	}

	public static void showIfEnabled(Context context) {
		if (WeatherPrefsUtil.isWeatherNotificationEnabled()) {
			show(context);
		}
	}

	public static void showIfNotShowing(Context context) {
		if (WeatherPrefsUtil.isWeatherNotificationEnabled() && !isNotificationShowing) {
			show(context);
		}
	}

	/**
	 * The steps share one outer try block; unregistering has its own, so if nothing was registered
	 * the flag reset and foreground stop still run.
	 */
	public static void cancel(Context context) {
		try {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// cancel removes the notification only through this ID.
			nm.cancel(WEATHER_NOTIFICATION_ID);
			WeatherPrefsUtil.saveWeatherNotificationEnabled(false);
			try {
				context.unregisterReceiver(mWeatherUpdatedReceiver);
			}
			catch (IllegalArgumentException ex) {
				ExceptionLogger.log(ex);
			}
			isNotificationShowing = false;

			// Also asks the widget updater service to stop its foreground state for this
			// notification ID.
			WidgetUpdaterService.stopForegroundWidgetUpdater(WEATHER_NOTIFICATION_ID);

		}
		catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
	}

	protected static Bitmap getLargeIcon(Context context, Weather weather, int size) {
		try {
			int drawableId = WeatherUtil.getIconDrawableResourceForNotification(context, weather);
			// Two dp are added to the requested size before converting to pixels.
			int sizePx = Util.dpToPx(context, size + 2);
			// With filtering off, the scaled bitmap uses nearest-neighbour sampling.
			return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), drawableId), sizePx, sizePx, false);
		}
		catch (Exception ex) {
			L.e(ex.getMessage());
		}
		// Reached only when decoding or scaling throws; the fallback icon is built at the unpadded
		// size.
		return Climacon.getIcon(context, weather, size);
	}

	@SuppressLint("NewApi")
	protected static void showOnStatusBar(Context context, int notificationId, int smallIcon, Bitmap largeIcon, String title, String text, Intent clickIntent, int level) {
		NotificationManagerCompat notManager = NotificationManagerCompat.from(context);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

		builder.setLargeIcon(largeIcon);
		builder.setSmallIcon(smallIcon);
		builder.setContentTitle(title);
		builder.setContentText(text);
		// The priority comes from the stored preference each time the notification is built.
		builder.setPriority(getPriority(context));

		if (clickIntent != null) {
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras with those of the newest click intent.
			PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(clickPendingIntent);
		}

		Notification notification = builder.getNotification();
		if (level != DEFAULT_ICON_LEVEL) {
			notification.iconLevel = level;
		}
		// Together these two flags mark the notification as ongoing and keep the user from
		// clearing it.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// Recreating a channel that already exists does not reset importance settings the user
			// has changed.
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);

		}

		// Notifying with an existing ID replaces that notification in place.
		notManager.notify(notificationId, notification);
	}

	public static int getPriority(Context context) {
		int priority;
		String prefPriority = WeatherPrefsUtil.getWeatherNotificationPriority();

		// The preference is compared case-insensitively against localized strings; any value that
		// matches neither string falls through to low priority.
		if (prefPriority.equalsIgnoreCase(context.getResources().getString(R.string.priority_default))) {
			priority = Notification.PRIORITY_DEFAULT;
		}
		else if (prefPriority.equalsIgnoreCase(context.getResources().getString(R.string.priority_high))) {
			priority = Notification.PRIORITY_HIGH;
		}
		else {
			priority = Notification.PRIORITY_LOW;
		}

		return priority;
	}

	// < Zero = 9xx
	// = Zero = 9999
	// > Zero = temp
	private static int getWeatherIconLevel(int temp) {
		int level;

		// For example, -5 gives 905, 0 gives 9999 and 23 gives 23.
		if (temp < 0) {
			level = 900 + Math.abs(temp);
		}
		else if (temp == 0) {
			level = 9999;
		}
		else {
			level = temp;
		}

		return level;
	}

}
