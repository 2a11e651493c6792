/*
 * Tracks battery level and charger state from battery-change intents and learns the average
 * milliseconds each percent takes to charge or discharge. It keeps separate averages for each
 * charger source and for active and inactive use, and turns them into remaining-time strings.
 * setBatteryInfo reads an intent, detects a level or plug change and passes a BatteryInfo to
 * addStatus. addStatus hands it to BatteryMonitoringMachine.produce, which returns the previous
 * reading with its elapsed time, and that time is folded into a running mean in BatteryDataStore.
 * Level, charging flag and charge source are static and shared by all instances and the static
 * getters, while the store is assigned by the constructor, so a BatteryMonitor must exist before
 * any method that reads or writes averages.
 */
package dorrarix.hdwidgets.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.notifications.BatteryNotifier;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

import java.util.Date;

public class BatteryMonitor {

	private static final String SEPARATOR = " / ";
	/**
	 * Static, so each new BatteryMonitor replaces the store used by every instance.
	 */
	private static BatteryDataStore mBatteryDataStore;
	/**
	 * Default for a missing EXTRA_PLUGGED; being nonzero, it makes a missing extra read as
	 * charging.
	 */
	public static int DEFAULT_CHARGING_TYPE = -999;
	/**
	 * -1 means no reading yet, which makes getBatteryLevel and isCharging query the battery intent
	 * once.
	 */
	public static int mBatteryLevel = -1;
	public static int mTemperature;
	public static int mVoltage;
	public static int mHealth;
	public static int mChargeSource;
	private static boolean mIsCharging;
	/**
	 * Key for a combined value not split by activity state; it is read as a fallback when a
	 * per-state value is 0.
	 */
	public static final int ACTIVE_INACTIVE = 0;
	public static final int ACTIVE = 1;
	public static final int INACTIVE = 2;

	public BatteryMonitor(Context context) {
		mBatteryDataStore = new BatteryDataStore(context);
	}

	/**
	 * Returns the cached percentage. Only when none is cached does it register a null receiver,
	 * which returns the last sticky ACTION_BATTERY_CHANGED intent without subscribing, and compute
	 * level*100/scale; for example level 45 of scale 50 gives 90. If that intent is null the
	 * result stays -1.
	 */
	public static int getBatteryLevel(Context context) {
		if (mBatteryLevel == -1) {
			Intent intent = context.getApplicationContext().registerReceiver(
					null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (intent != null) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				int plugged = intent.getIntExtra(
						BatteryManager.EXTRA_PLUGGED, DEFAULT_CHARGING_TYPE);
				mIsCharging = plugged != 0;
				mBatteryLevel = level * 100 / scale;
			}
		}
		return mBatteryLevel;
	}

	public static boolean isCharging(Context context) {
		if (mBatteryLevel == -1) {
			getBatteryLevel(context);
		}
		return mIsCharging;
	}

	/**
	 * While charging, a level up to 10 and a level up to 30 pick two low variants, and any other
	 * level picks the plain charging name. While discharging, each 10-point band maps to the name
	 * one step up, e.g. 75 gives battery_80 and 5 gives battery_10. A level of 0 or below when not
	 * charging, including the uncached -1, returns the empty string.
	 */
	public static String getBatteryResName(Context context) {

		String res = "";
		if (isCharging(context)) {
			if (getBatteryLevel(context) <= 10) {
				res = "battery_charging_10";
			} else if (getBatteryLevel(context) <= 30) {
				res = "battery_charging_20";
			} else {
				res = "battery_charging";
			}
		} else {
			if (getBatteryLevel(context) >= 90) {
				res = "battery_100";
			} else if (getBatteryLevel(context) >= 80) {
				res = "battery_90";
			} else if (getBatteryLevel(context) >= 70) {
				res = "battery_80";
			} else if (getBatteryLevel(context) >= 60) {
				res = "battery_70";
			} else if (getBatteryLevel(context) >= 50) {
				res = "battery_60";
			} else if (getBatteryLevel(context) >= 40) {
				res = "battery_50";
			} else if (getBatteryLevel(context) >= 30) {
				res = "battery_40";
			} else if (getBatteryLevel(context) >= 20) {
				res = "battery_30";
			} else if (getBatteryLevel(context) >= 10) {
				res = "battery_20";
			} else if (getBatteryLevel(context) > 0) {
				res = "battery_10";
			} 
		}
		return res;
	}

	/**
	 * Temperature and voltage are compared with their previous values before being overwritten. A
	 * level or plug change is recorded through addStatus, broadcast and notified. Otherwise a
	 * temperature or voltage change refreshes the notification only while the screen is on. A null
	 * intent leaves all state untouched.
	 */
	public void setBatteryInfo(Context context, Intent intent) {
		L.d("Getting battery info");
		if (intent == null) {
			return;
		}
		int oldTemperature = mTemperature;
		int oldVoltage = mVoltage;
		int oldBatteryLevel = mBatteryLevel;
		boolean levelChange = false;
		boolean temperatureChange = (oldTemperature != intent.getIntExtra(
				BatteryManager.EXTRA_TEMPERATURE, -1));
		boolean voltageChange = (oldVoltage != intent.getIntExtra(
				BatteryManager.EXTRA_VOLTAGE, -1));

		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		mTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
		mVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
		mHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
		// Skips dividing by a zero or negative scale, so an intent lacking these extras keeps the
		// old level.
		if (level >= 0 && scale > 0) {
			int new_level = (level * 100) / scale;
			if (new_level != oldBatteryLevel) {
				L.d("Battery level changed - old: %s new: %s",
						oldBatteryLevel, new_level);
				mBatteryLevel = new_level;
				levelChange = true;
			}
		}

		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
				DEFAULT_CHARGING_TYPE);
		boolean isCharging = (plugged != 0);
		// a change of charger status counts as a change even when the level
		// stays the same
		if (!levelChange && (mIsCharging != isCharging)) {
			levelChange = true;
		}
		if (levelChange) {
			// isActive is passed as false; the machine overwrites it when this reading is later
			// produced. mIsCharging is not yet updated here, so addStatus can still see the plug
			// change.
			addStatus(context, new BatteryInfo(mBatteryLevel, mVoltage,
					isCharging, mTemperature, false, mHealth, plugged));
			Util.announceIntent(context,
					"dorrarix.switches.BATTERY_STATE_CHANGED");
			BatteryNotifier.showIfEnabled(context);
		} else { // no change in battery status. only temperature/voltage
					// changed.
			if (Util.isScreenOn(context) && (temperatureChange || voltageChange)) {
				BatteryNotifier.showIfEnabled(context);
			}
		}

	}

	/**
	 * Updates the static charging flag, level and source. On a plug change it resets the machine,
	 * so timing restarts under the new state and this reading is not sampled. Otherwise the
	 * previous reading, now timed, is cached under the charging or discharging averages.
	 */
	public void addStatus(Context context, BatteryInfo info) {
		// case 1 : when charger status is changed - charging to discharging
		if (mIsCharging != info.isCharging) {
			mIsCharging = info.isCharging;
			mChargeSource = info.chargeSource;
			BatteryMonitoringMachine.ready();
			// don't process when battery charger status is changed
			return;
		}
		// set values at first
		mIsCharging = info.isCharging;
		mBatteryLevel = info.batteryLevel;
		mChargeSource = info.chargeSource;

		BatteryInfo processedInfo = BatteryMonitoringMachine.produce(context,
				info);

		// Null on the first reading after a reset, when there is no earlier reading to time yet.
		if (processedInfo == null) {
			return;
		}
		if (mIsCharging) {
			cacheChargingInfo(processedInfo);
		} else {
			cacheDischargingInfo(processedInfo);
		}

	}

	/**
	 * Folds one timed sample, in milliseconds per level step, into the running mean for its
	 * activity state and source. A zero average or divisor falls back to the ACTIVE_INACTIVE
	 * values for that source. A sample whose updatedTime equals the stored one is skipped, so the
	 * same reading is not counted twice. Example: average 60000, divisor 3 and a new time of 90000
	 * give (180000+90000)/4 = 67500 with divisor 4.
	 */
	protected void cacheChargingInfo(BatteryInfo info) {
		long accChargingAverage = mBatteryDataStore.getChargingAverage(
				info.isActive, info.chargeSource);
		if (accChargingAverage == 0) {
			accChargingAverage = mBatteryDataStore.getChargingAverage(
					ACTIVE_INACTIVE, info.chargeSource);
		}
		int accChargingDivisor = mBatteryDataStore.getChargingDivisor(
				info.isActive, info.chargeSource);
		if (accChargingDivisor == 0) {
			accChargingDivisor = mBatteryDataStore.getChargingDivisor(
					ACTIVE_INACTIVE, info.chargeSource);
		}
		long savedUpdatedTime = mBatteryDataStore.getChargingUpdatedTime(
				info.isActive, info.chargeSource);
		if (accChargingAverage == 0 || accChargingDivisor == 0) {
			// case when there is no value stored
			// the first measured time becomes the average
			mBatteryDataStore.putChargingAverage(info.isActive,
					info.chargeSource, info.time);
			mBatteryDataStore.putChargingDivisor(info.isActive,
					info.chargeSource, 1);
			mBatteryDataStore.putChargingUpdatedTime(info.isActive,
					info.chargeSource, info.updatedTime);
		} else if (info.updatedTime != savedUpdatedTime) {
			// case when there was value stored
			// new average = (average * divisor + current time) / (divisor + 1)
			long accTime = (accChargingAverage * accChargingDivisor)
					+ info.time;
			accChargingDivisor++;
			long avgSec = (accTime / accChargingDivisor);
			mBatteryDataStore.putChargingAverage(info.isActive,
					info.chargeSource, avgSec);
			mBatteryDataStore.putChargingDivisor(info.isActive,
					info.chargeSource, accChargingDivisor);
			mBatteryDataStore.putChargingUpdatedTime(info.isActive,
					info.chargeSource, info.updatedTime);
		}
	}

	/**
	 * Same running-mean update as cacheChargingInfo, keyed only by activity state and without the
	 * ACTIVE_INACTIVE fallback; a matching updatedTime again skips the sample.
	 */
	protected void cacheDischargingInfo(BatteryInfo info) {
		long accDAverage = mBatteryDataStore
				.getDischargingAverage(info.isActive);
		int accDDivisor = mBatteryDataStore
				.getDischargingDivisor(info.isActive);
		long savedUpdatedTime = mBatteryDataStore
				.getDischargingUpdatedTime(info.isActive);
		if (accDAverage == 0 || accDDivisor == 0) {
			// case when there is no value stored
			// the first measured time becomes the average
			mBatteryDataStore.putDischargingAverage(info.isActive, info.time);
			mBatteryDataStore.putDischargingDivisor(info.isActive, 1);
			mBatteryDataStore.putDischargingUpdatedTime(info.isActive,
					info.updatedTime);
		} else if (info.updatedTime != savedUpdatedTime) {
			// case when there was value stored
			// new average = (average * divisor + current time) / (divisor + 1)
			long accDTime = (accDAverage * accDDivisor) + info.time;
			accDDivisor++;
			long avgSec = (accDTime / accDDivisor);
			mBatteryDataStore.putDischargingAverage(info.isActive, avgSec);
			mBatteryDataStore.putDischargingDivisor(info.isActive, accDDivisor);
			mBatteryDataStore.putDischargingUpdatedTime(info.isActive,
					info.updatedTime);
		}
	}

	/*********************** getters **********************************/
	public String getChargingStatus(Context context) {
		// Pools the active and inactive means for the current charge source, weighted by their
		// sample counts, then multiplies by the percent still to charge. Example: active 60000
		// over 2 samples and inactive 90000 over 1 give 210000/3 = 70000 ms per percent. At level
		// 80 that is 1,400,000 ms, or 23 minutes. Returns null when no time results.
		long acAvg = getChargingAverage(context, true);
		int acAvgDivisor = getChargingDivisors(context, true);
		long bAvg = getChargingAverage(context, false);
		int bAvgDivisor = getChargingDivisors(context, false);
		long avg = 0;
		long accAcBTime = (acAvg * acAvgDivisor) + (bAvg * bAvgDivisor);
		if (accAcBTime > 0 && (acAvgDivisor + bAvgDivisor) > 0) {
			avg = (accAcBTime / (acAvgDivisor + bAvgDivisor));
		}
		long msec = avg * (100 - mBatteryLevel);
		if (msec > 0) {
			return getTimeString(context, msec, acAvgDivisor + bAvgDivisor);
		}
		return null;
	}

	public String getUsbStatus(Context context) {
		return getChargingAverageStatus(context, BatteryManager.BATTERY_PLUGGED_USB);
	}

	public String getAcStatus(Context context) {
		return getChargingAverageStatus(context, BatteryManager.BATTERY_PLUGGED_AC);
	}

	public String getWirelessStatus(Context context) {
		return getChargingAverageStatus(context,
				BatteryManager.BATTERY_PLUGGED_WIRELESS);
	}

	/**
	 * Gives the remaining-time string for one charger source from the pooled mean. When that mean
	 * is 0, it copies the ACTIVE_INACTIVE average into the active slot so later reads find it
	 * there. The pooled sample count decides the approximate marker, and an empty string means no
	 * estimate.
	 */
	protected String getChargingAverageStatus(Context context, int source) {
		long avg = getActiveInactiveChargingAverage(context, source);
		if (avg == 0) {// case when the active data is not available
			avg = mBatteryDataStore.getChargingAverage(ACTIVE_INACTIVE, source);
			mBatteryDataStore.putChargingAverage(true, source, avg);
		}
		long msec = avg * (100 - mBatteryLevel);
		if (msec > 0) {
			return getTimeString(context, msec,
					getActiveInactiveChargingDivisor(context, source));
		}
		return "";
	}

	/**
	 * Count-weighted mean of the active and inactive means for one source; it is 0 when neither
	 * has data.
	 */
	protected long getActiveInactiveChargingAverage(Context context, int source) {
		long acAvg = mBatteryDataStore.getChargingAverage(true, source);
		int acAvgDivisor = mBatteryDataStore.getChargingDivisor(true, source);
		long bAvg = mBatteryDataStore.getChargingAverage(false, source);
		int bAvgDivisor = mBatteryDataStore.getChargingDivisor(false, source);
		long accAcBTime = (acAvg * acAvgDivisor) + (bAvg * bAvgDivisor);
		long avg = 0;
		if (accAcBTime > 0 && (acAvgDivisor + bAvgDivisor) > 0) {
			avg = (accAcBTime / (acAvgDivisor + bAvgDivisor));
		}
		return avg;
	}

	protected int getActiveInactiveChargingDivisor(Context context, int source) {
		int acAvgDivisor = mBatteryDataStore.getChargingDivisor(true, source);
		int bAvgDivisor = mBatteryDataStore.getChargingDivisor(false,
				source);
		return (acAvgDivisor + bAvgDivisor);
	}

	public String getChargingStatus(Context context, boolean isActive) {
		int divisor = getChargingDivisors(context, isActive);
		long msec = (getChargingAverage(context, isActive) * (100 - mBatteryLevel));
		if (msec > 0) {
			return getTimeString(context, msec, divisor);
		}
		return "";
	}

	/**
	 * Reads the store entry for the static current charge source. Wireless is checked only on API
	 * 17 and later, where its constant exists. Any other source gives 0, which yields no estimate.
	 */
	public long getChargingAverage(Context context, boolean isActive) {
		if (mChargeSource == BatteryManager.BATTERY_PLUGGED_USB) {
			return mBatteryDataStore.getChargingAverage(isActive,
					BatteryManager.BATTERY_PLUGGED_USB);
		} else if (mChargeSource == BatteryManager.BATTERY_PLUGGED_AC) {
			return mBatteryDataStore.getChargingAverage(isActive,
					BatteryManager.BATTERY_PLUGGED_AC);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mChargeSource == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
			return mBatteryDataStore.getChargingAverage(isActive,
					BatteryManager.BATTERY_PLUGGED_WIRELESS);
		}
		return 0;
	}

	public int getChargingDivisors(Context context, boolean isActive) {
		if (mChargeSource == BatteryManager.BATTERY_PLUGGED_USB) {
			return mBatteryDataStore.getChargingDivisor(isActive, BatteryManager.BATTERY_PLUGGED_USB);
		} else if (mChargeSource == BatteryManager.BATTERY_PLUGGED_AC) {
			return mBatteryDataStore.getChargingDivisor(isActive, BatteryManager.BATTERY_PLUGGED_AC);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mChargeSource == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
			return mBatteryDataStore.getChargingDivisor(isActive, BatteryManager.BATTERY_PLUGGED_WIRELESS);
		}

		// -1 tells getTimeString to leave out the approximate marker.
		return -1;
	}

	public String getActiveDischargeStatus(Context context) {
		return getDischargingStatus(context, true);
	}

	public String getInactiveDischargeStatus(Context context) {
		return getDischargingStatus(context, false);
	}

	/**
	 * Remaining discharge time is the mean per percent times the current level, e.g. 120000 ms at
	 * 50% gives 6,000,000 ms, shown as 1 hour 40 minutes.
	 */
	protected String getDischargingStatus(Context context, boolean isActive) {
		long msec = (getDischargeAverage(context, isActive) * mBatteryLevel);
		if (msec > 0) {
			return getTimeString(context, msec,
					mBatteryDataStore.getDischargingDivisor(isActive));
		}
		return "";
	}

	protected long getDischargeAverage(Context context, boolean isActive) {
		return mBatteryDataStore.getDischargingAverage(isActive);
	}

	/**
	 * Splits milliseconds into whole hours and remaining whole minutes and skips zero parts.
	 * Seconds are dropped, so less than a minute yields an empty string. Example: 5,400,000 ms
	 * gives hour 1, min 30.
	 */
	public String getTimeString(Context context, long timeMilli, int divisor) {
		int hour = (int) (timeMilli / 3600000);
		int min = ((int) (timeMilli - (hour * 3600000))) / 60000;
		String timeString = "";
		if (hour > 0) {
			timeString = hour
					+ context.getResources().getString(R.string.battery_hours)
					+ " ";
		}
		if (min > 0) {
			timeString = timeString
					+ min
					+ context.getResources().getString(R.string.battery_mins)
					+ " ";
		}
		// few samples: mark the estimate as approximate
		if (timeString.length() > 0 && divisor != -1 && divisor <= 50) {
			return "~" + timeString;
		}
		return timeString;
	}

	public String getActiveAverageTime(Context context) {
		return getDischargingAverageTime(context, true);
	}

	public String getInactiveAverageTime(Context context) {
		return getDischargingAverageTime(context, false);
	}

	/**
	 * Shows the raw per-percent mean as a duration, without the approximate marker.
	 */
	protected String getDischargingAverageTime(Context context, boolean isActive) {
		return getTimeString(context,
				getDischargeAverage(context, isActive), -1);
	}

	/**
	 * Per-percent USB mean, with the same ACTIVE_INACTIVE fallback copied into the active slot as
	 * in getChargingAverageStatus.
	 */
	public String getUsbAverageTime(Context context) {
		long avg = getActiveInactiveChargingAverage(context,
				BatteryManager.BATTERY_PLUGGED_USB);
		if (avg == 0) {// case when the active data is not available
			avg = mBatteryDataStore.getChargingAverage(ACTIVE_INACTIVE,
					BatteryManager.BATTERY_PLUGGED_USB);
			mBatteryDataStore.putChargingAverage(true, BatteryManager.BATTERY_PLUGGED_USB,
					avg);
		}
		return getTimeString(context, avg, -1);
	}

	/**
	 * Unlike USB and wireless, a nonzero ACTIVE_INACTIVE AC mean takes precedence and is then set
	 * to 0. It is returned once, and later calls use the pooled per-state mean.
	 */
	public String getAcAverageTime(Context context) {
		long avg = mBatteryDataStore.getChargingAverage(ACTIVE_INACTIVE,
				BatteryManager.BATTERY_PLUGGED_AC);
		if (avg != 0) {// migration only once
			mBatteryDataStore.putChargingAverage(ACTIVE_INACTIVE,
					BatteryManager.BATTERY_PLUGGED_AC, 0);
		} else {// combined active and inactive average
			avg = getActiveInactiveChargingAverage(context,
					BatteryManager.BATTERY_PLUGGED_AC);
		}
		return getTimeString(context, avg, -1);
	}

	public String getWirelessAverageTime(Context context) {
		long avg = getActiveInactiveChargingAverage(context,
				BatteryManager.BATTERY_PLUGGED_WIRELESS);
		if (avg == 0) {// case when the active data is not available
			avg = mBatteryDataStore.getChargingAverage(ACTIVE_INACTIVE,
					BatteryManager.BATTERY_PLUGGED_WIRELESS);
			mBatteryDataStore.putChargingAverage(true,
					BatteryManager.BATTERY_PLUGGED_WIRELESS, avg);
		}
		return getTimeString(context, avg, -1);
	}

	/**
	 * Discharge sample counts; the source argument is ignored on the discharging path.
	 */
	public int getActivePercentagePoint(Context context) {
		return getTotalPercentagePoint(context, false, 0, true);
	}

	public int getInactivePercentagePoint(Context context) {
		return getTotalPercentagePoint(context, false, 0, false);
	}

	/**
	 * Pooled USB sample count. When it is 0, the ACTIVE_INACTIVE count is copied into the active
	 * slot, so later calls get it without the fallback.
	 */
	public int getUsbPercentagePoint(Context context) {
		int usbDivisor = getActiveInactiveChargingDivisor(context,
				BatteryManager.BATTERY_PLUGGED_USB);
		if (usbDivisor == 0) {// migration, only once per state for USB
			usbDivisor = mBatteryDataStore.getChargingDivisor(ACTIVE_INACTIVE,
					BatteryManager.BATTERY_PLUGGED_USB);
			mBatteryDataStore.putChargingDivisor(true,
					BatteryManager.BATTERY_PLUGGED_USB, usbDivisor);
		}
		return usbDivisor;
	}

	public int getAcPercentagePoint(Context context) {
		int acDivisor = getActiveInactiveChargingDivisor(context,
				BatteryManager.BATTERY_PLUGGED_AC);
		if (acDivisor == 0) {// migration, only once per state for AC
			acDivisor = mBatteryDataStore.getChargingDivisor(ACTIVE_INACTIVE,
					BatteryManager.BATTERY_PLUGGED_AC);
			mBatteryDataStore.putChargingDivisor(true,
					BatteryManager.BATTERY_PLUGGED_AC, acDivisor);
		}
		return acDivisor;
	}

	public int getWirelessPercentagePoint(Context context) {
		int wiDivisor = getActiveInactiveChargingDivisor(context,
				BatteryManager.BATTERY_PLUGGED_WIRELESS);
		if (wiDivisor == 0) {// migration, only once per state for wireless
			wiDivisor = mBatteryDataStore.getChargingDivisor(ACTIVE_INACTIVE,
					BatteryManager.BATTERY_PLUGGED_WIRELESS);
			mBatteryDataStore.putChargingDivisor(true,
					BatteryManager.BATTERY_PLUGGED_WIRELESS, wiDivisor);
		}
		return wiDivisor;
	}

	/**
	 * Clock time when the active discharge mean was last updated, or null if it never was.
	 */
	protected String getActiveLastUpdatedTime(Context context) {
		return getTimeString(context,
				mBatteryDataStore.getDischargingUpdatedTime(true));

	}

	protected String getInactiveLastUpdatedTime(Context context) {
		return getTimeString(context,
				mBatteryDataStore.getDischargingUpdatedTime(false));

	}

	/**
	 * Renders an epoch-millisecond timestamp as a clock time following the 12/24-hour preference;
	 * 0 or less gives null.
	 */
	protected String getTimeString(Context context, long time) {
		if (time > 0) {
			return DateTimeUtil.getTimeString(new Date(time),
					PrefsUtil.isClockType12Hour(context));
		}
		return null;
	}

	protected int getTotalPercentagePoint(Context context, boolean isCharging,
			int source, boolean isActive) {
		if (isCharging) {
			return mBatteryDataStore.getChargingDivisor(isActive, source);
		} else {// discharging
			return mBatteryDataStore.getDischargingDivisor(isActive);
		}
	}

	/**
	 * One battery reading. The seven-argument constructor leaves time and updatedTime at 0;
	 * BatteryMonitoringMachine fills them in, along with isActive, when it produces the reading.
	 */
	public static class BatteryInfo {
		public int batteryLevel;
		public int voltage;
		public boolean isCharging;
		public int temperature;
		public boolean isActive;
		public int health;
		public long time;
		public int chargeSource;
		public long updatedTime;

		public BatteryInfo(BatteryInfo info) {
			this.batteryLevel = info.batteryLevel;
			this.voltage = info.voltage;
			this.isCharging = info.isCharging;
			this.temperature = info.temperature;
			this.isActive = info.isActive;
			this.health = info.health;
			this.time = info.time;
			this.chargeSource = info.chargeSource;
			this.updatedTime = info.updatedTime;
		}

		public BatteryInfo(int batteryLevel, int voltage, boolean isCharging,
				int temperature, boolean isActive, int health, int source) {
			this.batteryLevel = batteryLevel;
			this.voltage = voltage;
			this.isCharging = isCharging;
			this.temperature = temperature;
			this.isActive = isActive;
			this.health = health;
			this.chargeSource = source;
		}

		@Override
		public String toString() {
			return batteryLevel + SEPARATOR + voltage + "V" + SEPARATOR
					+ "Pluged-" + isCharging + SEPARATOR + isActive + SEPARATOR
					+ time + SEPARATOR + chargeSource + SEPARATOR + "act:"
					+ isActive;
		}

	}
}
