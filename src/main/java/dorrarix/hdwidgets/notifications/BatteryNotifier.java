/*
 * Builds and posts one ongoing, non-dismissible status-bar notification about the battery, from
 * readings held in static BatteryMonitor fields and from estimate strings computed by a
 * BatteryMonitor instance. show composes a title, ticker and content line; showOnStatusBar builds
 * the notification through getBuilder and, when the expandable preference is on, attaches the
 * row-by-row table from getBigViewStyle, then posts it under one fixed id. cancel removes the
 * notification under that same id. show and cancel also write the enabled preference that
 * showIfEnabled reads. batteryIcon renders an inflated layout into a bitmap that serves as the
 * large icon in both the collapsed and expanded views.
 */
package dorrarix.hdwidgets.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Locale;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.services.BatteryMonitor;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.WeatherUtil;

public class BatteryNotifier {
	/**
	 * Every notify, cancel and stopForegroundWidgetUpdater call uses this one id, so each new post
	 * replaces the previous battery notification instead of adding another.
	 */
	private final static int BATTERY_NOTIFICATION_ID = 103;
	private static final String SEPERATOR = " / ";
	/**
	 * The builder and, on Android O and later, the created channel must use this same id, or the
	 * notification would be posted to a channel that does not exist.
	 */
	private final static String CHANNEL_ID = "battery-notification";
	private final static String CHANNEL_NAME = "Battery";

	/**
	 * Reposts only when the stored flag is set; show sets that flag and cancel clears it.
	 */
	public static void showIfEnabled(Context ctx) {
		if (PrefsUtil.getBatteryNotificationEnabled(ctx)) {
			show(ctx);
		}
	}

	public static void show(final Context ctx) {

		int smallIcon = R.drawable.status_battery_level;
		BatteryMonitor bm = new BatteryMonitor(ctx);

		Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);

		ctx.getResources().getString(R.string.battery_calculating);

		// Text for the non-charging case, health / voltage / temperature, for example "Good /
		// 4.123V / 30.5° C"; it is replaced below while charging.
		String bigTickerText = getHealthString(ctx, BatteryMonitor.mHealth) + SEPERATOR + getVoltage(BatteryMonitor.mVoltage) + SEPERATOR + getTemp(ctx, BatteryMonitor.mTemperature);
		String chargeMaxText = bm.getActiveDischargeStatus(ctx);
		String chargeMinText = bm.getInactiveDischargeStatus(ctx);
		String chargeText = bm.getChargingStatus(ctx);
		// A null or empty estimate still gets its arrow, followed by the "calculating" text, so
		// both halves of the ticker always have content.
		if (chargeMaxText != null && chargeMaxText.length() > 0) {
			chargeMaxText = ctx.getResources().getString(R.string.low_arrow) + " " + chargeMaxText;
		} else {
			chargeMaxText = ctx.getResources().getString(R.string.low_arrow) + " " + ctx.getResources().getString(R.string.calculating);
		}
		if (chargeMinText != null && chargeMinText.length() > 0) {
			chargeMinText = ctx.getResources().getString(R.string.high_arrow) + " " + chargeMinText;
		} else {
			chargeMinText = ctx.getResources().getString(R.string.high_arrow) + " " + ctx.getResources().getString(R.string.calculating);
		}

		// Default collapsed text while discharging: the high-arrow estimate, then the low-arrow
		// estimate.
		String tickerText = chargeMinText + SEPERATOR + chargeMaxText;
		// While charging, the charge status becomes the main line and the two discharge estimates
		// move into the secondary line, replacing the health line.
		if (BatteryMonitor.isCharging(ctx)) {
			// At level 100 the fully-charged text is used even if a charge estimate exists.
			if (BatteryMonitor.mBatteryLevel == 100) {
				chargeText = ctx.getResources().getString(R.string.battery_fully_charged);
			} else if (chargeText != null && chargeText.length() > 0) {
				chargeText += ctx.getResources().getString(R.string.battery_until_full);
			} else {
				// With no estimate yet, the "calculating" text names the charge source; the
				// wireless constant is checked only on API 17 and later, and any other source
				// falls back to the generic text.
				if (BatteryMonitor.mChargeSource == BatteryManager.BATTERY_PLUGGED_USB) {
					chargeText = ctx.getResources().getString(R.string.battery_calculating_charge_usb);
				} else if (BatteryMonitor.mChargeSource == BatteryManager.BATTERY_PLUGGED_AC) {
					chargeText = ctx.getResources().getString(R.string.battery_calculating_charge_ac);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && BatteryMonitor.mChargeSource == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
					chargeText = ctx.getResources().getString(R.string.battery_calculating_charge_wireless);
				} else {
					chargeText = ctx.getResources().getString(R.string.battery_calculating_charge);
				}
			}
			tickerText = chargeText;
			bigTickerText = chargeMinText + SEPERATOR + chargeMaxText;
		}

		// The title is the level with a percent sign, for example "57%"; the level is also passed
		// as iconLevel so a level-based small icon can show the matching frame.
		showOnStatusBar(ctx, BATTERY_NOTIFICATION_ID, smallIcon,
				BatteryMonitor.mBatteryLevel + "%", tickerText, bigTickerText,
				intent, BatteryMonitor.mBatteryLevel);
		// Marks the notification as enabled so showIfEnabled reposts it on later calls.
		PrefsUtil.saveBatteryNotificationEnabled(ctx, true);
	}
	
	@SuppressLint("NewApi")
	protected static void showOnStatusBar(Context ctx,
			int notificationId,
			int smallIcon,
			String title,
			String tickerText,
			String contentText,
			Intent contentIntent,
			int iconLevel) {
		
		NotificationManagerCompat nm = NotificationManagerCompat.from(ctx);
		//get notification builder
		NotificationCompat.Builder nBuilder = getBuilder(ctx, notificationId, smallIcon, title, tickerText, contentText, contentIntent);

		// The custom expanded view is built only when the expandable preference is on; otherwise
		// the default expanded layout is used.
		if (PrefsUtil.getBatteryNotificationExpandable(ctx)) {
			nBuilder.setCustomBigContentView(getBigViewStyle(ctx, notificationId, smallIcon, title, tickerText, contentText, contentIntent, iconLevel));
		}
		Notification notification = nBuilder.getNotification();
		// iconLevel is set on the built Notification because it is applied after the builder call.
		notification.iconLevel = iconLevel;
		// Together these flags keep the user from swiping the notification away and mark it as
		// ongoing; only cancel removes it.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		// The channel is created before notify on every post; creating a channel that already
		// exists does not reset settings the user has changed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

			NotificationManager mgr = ctx.getSystemService(NotificationManager.class);
			mgr.createNotificationChannel(channel);
		}
		nm.notify(notificationId, notification);
	}
	
	//returns a notification builder based on the parameters
	protected static NotificationCompat.Builder getBuilder(Context ctx,
			int notificationId,
			int smallIcon,
			String title,
			String tickerText,
			String contentText,
			Intent contentIntent) {
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(ctx, CHANNEL_ID);
		if (title != null) {
			// title is used only to decide whether to add the rendered large icon; the visible
			// title is tickerText and the body is contentText.
			nBuilder.setLargeIcon(batteryIcon(ctx));
		}
		nBuilder.setSmallIcon(smallIcon);

		nBuilder.setContentTitle(tickerText);
		nBuilder.setContentText(contentText);
		// A when of 0 keeps the notification from showing a meaningful timestamp.
		nBuilder.setWhen(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nBuilder.setChannelId(CHANNEL_ID);
		}
		nBuilder.setPriority(getBatteryPriority(ctx));
		if (contentIntent != null) {
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across reposts and
			// refreshes its intent each time.
			PendingIntent pIntent = PendingIntent.getActivity(ctx,
					0,
					contentIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			nBuilder.setContentIntent(pIntent);
		}
		return nBuilder;
	}

	/**
	 * The stored preference is compared case-insensitively with the localized default and high
	 * labels; any other value maps to low priority.
	 */
	public static int getBatteryPriority(Context ctx) {
		String strPriority = PrefsUtil.getBatteryNotificationPriority(ctx);
		if (strPriority.equalsIgnoreCase(ctx.getResources().getString(R.string.priority_default))) {
			return Notification.PRIORITY_DEFAULT;
		} else if (strPriority.equalsIgnoreCase(ctx.getResources().getString(R.string.priority_high))) {
			return Notification.PRIORITY_HIGH;
		} else {
			return Notification.PRIORITY_LOW;
		}
	}
	
	/**
	 * Fills five rows: high-arrow estimate, low-arrow estimate, USB, AC and wireless. Each row has
	 * a remaining, an average and a total cell, and a missing estimate shows "not available",
	 * "--", "--".
	 */
	protected static RemoteViews getBigViewStyle(Context ctx,
			int notificationId,
			int smallIcon,
			String title,
			String tickerText,
			String contentText,
			Intent contentIntent,
			int iconLevel) {

		BatteryMonitor bm = new BatteryMonitor(ctx);

		RemoteViews content = new RemoteViews(ctx.getPackageName(), R.layout.notification_battery_extended);

		content.setTextViewText(R.id.title_text, tickerText);

		content.setTextViewText(R.id.ticker_text, contentText);

		content.setImageViewBitmap(R.id.icon, batteryIcon(ctx));


		// The "Max" row takes the inactive estimate, the one show labels with the high arrow.
		String chargeMax = bm.getInactiveDischargeStatus(ctx);
		if (chargeMax != null && chargeMax.length() > 0) {
			content.setTextViewText(R.id.tvRemainingMax, getStatusString(ctx, chargeMax));
			content.setTextViewText(R.id.tvAvgMax, getString(bm.getInactiveAverageTime(ctx)));
			content.setTextViewText(R.id.tvTotalMax, getInt(bm.getInactivePercentagePoint(ctx)));
		} else {
			content.setTextViewText(R.id.tvRemainingMax, getStatusString(ctx, ""));
			content.setTextViewText(R.id.tvAvgMax, getString(""));
			content.setTextViewText(R.id.tvTotalMax, getInt(0));
		}


		String chargeMin = bm.getActiveDischargeStatus(ctx);
		if (chargeMin != null && chargeMin.length() > 0) {
			content.setTextViewText(R.id.tvRemainingMin, getStatusString(ctx, chargeMin));
			content.setTextViewText(R.id.tvAvgMin, getString(bm.getActiveAverageTime(ctx)));
			content.setTextViewText(R.id.tvTotalMin, getInt(bm.getActivePercentagePoint(ctx)));
		} else {
			content.setTextViewText(R.id.tvRemainingMin, getStatusString(ctx, ""));
			content.setTextViewText(R.id.tvAvgMin, getString(""));
			content.setTextViewText(R.id.tvTotalMin, getInt(0));
		}


		String usbStatus = bm.getUsbStatus(ctx);
		// At level 100 each charging row shows the "full" text, but its average and total cells
		// are still filled from the stored values.
		if (BatteryMonitor.mBatteryLevel == 100 || (usbStatus != null && usbStatus.length() > 0)) {
			if (BatteryMonitor.mBatteryLevel == 100) {
				content.setTextViewText(R.id.tvRemainingUsb, ctx.getResources().getString(R.string.battery_full));
			} else {
				content.setTextViewText(R.id.tvRemainingUsb, getStatusString(ctx, usbStatus));
			}
			content.setTextViewText(R.id.tvAvgUsb, getString(bm.getUsbAverageTime(ctx)));
			content.setTextViewText(R.id.tvTotalUsb, getInt(bm.getUsbPercentagePoint(ctx)));
		} else {
			content.setTextViewText(R.id.tvRemainingUsb, getStatusString(ctx, ""));
			content.setTextViewText(R.id.tvAvgUsb, getString(""));
			content.setTextViewText(R.id.tvTotalUsb, getInt(0));
		}


		String acStatus = bm.getAcStatus(ctx);
		if (BatteryMonitor.mBatteryLevel == 100 || (acStatus != null && acStatus.length() > 0)) {
			if (BatteryMonitor.mBatteryLevel == 100) {
				content.setTextViewText(R.id.tvRemainingAc, ctx.getResources().getString(R.string.battery_full));
			} else {
				content.setTextViewText(R.id.tvRemainingAc, getStatusString(ctx, acStatus));
			}
			content.setTextViewText(R.id.tvAvgAc, getString(bm.getAcAverageTime(ctx)));
			content.setTextViewText(R.id.tvTotalAc, getInt(bm.getAcPercentagePoint(ctx)));
		} else {
			content.setTextViewText(R.id.tvRemainingAc, getStatusString(ctx, ""));
			content.setTextViewText(R.id.tvAvgAc, getString(""));
			content.setTextViewText(R.id.tvTotalAc, getInt(0));
		}


		String wirelessStatus = bm.getWirelessStatus(ctx);
		// The wireless row is hidden below API 17, where the wireless charge source constant does
		// not exist.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			content.setViewVisibility(R.id.wireless, View.GONE);
		} else {
			content.setViewVisibility(R.id.wireless, View.VISIBLE);
			if (BatteryMonitor.mBatteryLevel == 100 || (wirelessStatus != null && wirelessStatus.length() > 0)) {
				if (BatteryMonitor.mBatteryLevel == 100) {
					content.setTextViewText(R.id.tvRemainingWireless, ctx.getResources().getString(R.string.battery_full));
				} else {
					content.setTextViewText(R.id.tvRemainingWireless, getStatusString(ctx, wirelessStatus));
				}
				content.setTextViewText(R.id.tvAvgWireless, getString(bm.getWirelessAverageTime(ctx)));
				content.setTextViewText(R.id.tvTotalWireless, getInt(bm.getWirelessPercentagePoint(ctx)));
			} else {
				content.setTextViewText(R.id.tvRemainingWireless, getStatusString(ctx, ""));
				content.setTextViewText(R.id.tvAvgWireless, getString(""));
				content.setTextViewText(R.id.tvTotalWireless, getInt(0));
			}
		}

		return content;
	}

	/**
	 * A null or empty status becomes the localized "not available" text.
	 */
	protected static String getStatusString(Context ctx, String status) {
		if (status != null && status.length() > 0) {
			return status;
		} else {
			return ctx.getResources().getString(R.string.battery_not_available);
		}
	}

	/**
	 * A null or empty value becomes "--".
	 */
	protected static String getString(String val) {
		if (val != null && val.length() > 0) {
			return val;
		} else {
			return "--";
		}
	}

	/**
	 * Counts from 1000 upward are shown in thousands, truncated by integer division: 2500 gives
	 * "2k" and 999 gives "999"; zero or negative values give "--".
	 */
	protected static String getInt(int val) {
		if (val > 0) {
			if (val >= 1000) {
				return "" + (val / 1000) + "k";
			} else {
				return val + "";
			}
		}
		return "--";
	}

	/**
	 * Removes the notification, stops the foreground updater tied to the same id, and stores the
	 * disabled flag so showIfEnabled will not repost it.
	 */
	public static void cancel(Context ctx) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(BATTERY_NOTIFICATION_ID);


		WidgetUpdaterService.stopForegroundWidgetUpdater(BATTERY_NOTIFICATION_ID);
		PrefsUtil.saveBatteryNotificationEnabled(ctx, false);
	}

	/**
	 * Input is in millivolts; values above 10 become volts with three decimals via %03d, so 4123
	 * gives "4.123V" and 3050 gives "3.050V". Values of 10 or less are returned as plain digits
	 * with no unit.
	 */
	private static String getVoltage(int voltage) {
		String voltageString = voltage + "";
		String newString = "";
		if (voltage > 10) {
			newString += (voltage / 1000) + ".";
			// millivolts are zero-padded to three digits after the decimal point
			newString += String.format(Locale.US, "%03d", voltage % 1000);
			voltageString = newString + "V";
		}
		return voltageString;
	}

	/**
	 * Input is in tenths of a degree Celsius; values above 100 are split so 305 gives "30.5",
	 * while smaller values stay as they are.
	 */
	private static String getTemp(Context ctx, int temperature) {
		String temperatureString = temperature + "";
		String newString = "";
		if (temperature > 100) {
			newString += (temperature / 10) + ".";
			newString += (temperature % 10);
			temperatureString = newString;
		}
		// If parsing fails, the exception is logged and the number is returned with no unit;
		// otherwise the degree entity is appended and resolved to text by Html.fromHtml.
		try {
			float temperatureFloat = Float.parseFloat(temperatureString);
			temperatureString += "&#176 C";
			if (WeatherPrefsUtil.useFahrenheit()) {
				temperatureString = (WeatherUtil.getTempInFahrenheit(temperatureFloat)) + "&#176 F";
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		return Html.fromHtml(temperatureString).toString();
	}

	/**
	 * Health codes that no case handles, including the unknown code, keep the default "unknown"
	 * text.
	 */
	private static String getHealthString(Context ctx, int health) {
		String healthText = ctx.getResources().getString(R.string.battery_unknown);
		switch (health) {
		case BatteryManager.BATTERY_HEALTH_DEAD:
			healthText = ctx.getResources().getString(R.string.battery_dead);
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			healthText = ctx.getResources().getString(R.string.battery_good);
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			healthText = ctx.getResources().getString(R.string.battery_overheat);
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			healthText = ctx.getResources().getString(R.string.battery_over_voltage);
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			healthText = ctx.getResources().getString(R.string.battery_failure);
			break;
		}
		return healthText;
	}

	/**
	 * Renders a 48dp square: inflates the app's notification_battery layout, writes the level
	 * text, swaps in ic_notification_<name> when BatteryMonitor returns a non-empty name, and
	 * copies the drawing cache into a new bitmap.
	 */
	private static Bitmap batteryIcon(Context ctx) {
		int size = Util.dpToPx(ctx, 48);
		RelativeLayout icon = new RelativeLayout(ctx);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size, size);
		icon.setLayoutParams(layoutParams);
		int resId = Util.getLayoutResource(ctx, ctx.getApplicationInfo().packageName, "notification_battery");
		Context addonCtx = Util.getPackageContext(ctx, ctx.getApplicationInfo().packageName);
		LayoutInflater inflater = LayoutInflater.from(addonCtx);
		inflater.inflate(resId, icon, true);
		icon.setLayoutParams(layoutParams);
		TextView tv = (TextView) icon.findViewById(R.id.batteryText);
		ImageView iv = (ImageView) icon.findViewById(R.id.batteryLevel);

		tv.setText(BatteryMonitor.getBatteryLevel(ctx) + "%");

		String resName = BatteryMonitor.getBatteryResName(ctx);
		if (!resName.equals("")) {
			resId = ctx.getResources().getIdentifier("ic_notification_" + resName, "drawable", ctx.getApplicationInfo().packageName);
			iv.setImageDrawable(ctx.getResources().getDrawable(resId));
		}
		icon.setDrawingCacheEnabled(true);

		// Without measure and layout the view will have a dimension of 0,0 and the bitmap will be null
		icon.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
		icon.layout(0, 0, icon.getMeasuredWidth(), icon.getMeasuredHeight());

		icon.buildDrawingCache(true);
		Bitmap b = Bitmap.createBitmap(icon.getDrawingCache());
		icon.setDrawingCacheEnabled(false); // clear drawing cache

		//unbind
		unbindDrawables(icon);
		System.gc();

		return b;
	}

	/**
	 * Works depth-first: it clears each view's background callback, recurses into the children,
	 * and removes the children only after they have all been visited.
	 */
	protected static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
