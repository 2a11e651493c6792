/*
 * Persists charging and discharging statistics (averages, divisors and last-update times) as long
 * and int entries in one shared-preferences store named BATTERY_DATA, using the put/get helpers of
 * SharedPrefDataStore. Each key is built by a getPrefId overload from a prefix, then an integer
 * index or a sparked flag, then a type suffix added only when the type differs from
 * BatteryMonitor.DEFAULT_CHARGING_TYPE. The public boolean getters read the sparked key first and,
 * when it holds 0, fall back to the integer-indexed key: sparked true maps to index 1 and false to
 * index 2. clear zeroes every combination it covers and then calls BatteryNotifier.
 */
package dorrarix.hdwidgets.services;

import android.content.Context;
import android.os.Build;

import dorrarix.hdwidgets.notifications.BatteryNotifier;
import dorrarix.util.SharedPrefDataStore;

public class BatteryDataStore extends SharedPrefDataStore {

	/**
	 * Store name passed to the superclass; every key below lives inside this one store.
	 */
	private static final String ID_BATTERY_DATA = "BATTERY_DATA";

	/**
	 * Charging prefixes; each is combined with an index or sparked flag and an optional type, so
	 * one prefix yields many keys.
	 */
	private static final String KEY_AVERAGE_CHARGING = "AVERAGE_CHARGING";
	private static final String KEY_DIVISOR_CHARGING = "DIVISOR_CHARGING";
	private static final String KEY_UPDATED_TIME_CHARGING = "UPDATED_TIME_CHARGING";

	/**
	 * Discharging prefixes; the discharging accessors always pass the default type, so their keys
	 * never carry a type suffix.
	 */
	private static final String KEY_AVERAGE_DISCHARGING = "AVERAGE_DISCHARGING";
	private static final String KEY_DIVISOR_DISCHARGING = "DIVISOR_DISCHARGING";
	private static final String KEY_UPDATED_TIME_DISCHARGING = "UPDATED_TIME_DISCHARGING";

	public BatteryDataStore(Context context) {
		super(context, ID_BATTERY_DATA);
	}

	/**
	 * Writes the integer-indexed average that the boolean getChargingAverage reads when its own
	 * key holds 0.
	 */
	public void putChargingAverage(int index, int type, long average) {
		putLong(getPrefId(KEY_AVERAGE_CHARGING, index, type), average);
	}

	/**
	 * Returns 0 when nothing is stored, which is also what callers see after clear.
	 */
	public long getChargingAverage(int index, int type) {
		return getLong(getPrefId(KEY_AVERAGE_CHARGING, index, type), 0);
	}

	private void putChargingCount(int index, int type, int count) {
		putInt(getPrefId(KEY_DIVISOR_CHARGING, index, type), count);
	}

	/**
	 * Fallback source for getChargingDivisor(boolean, int): index 1 backs sparked true and index 2
	 * backs false.
	 */
	public int getChargingDivisor(int index, int type) {
		return getInt(getPrefId(KEY_DIVISOR_CHARGING, index, type), 0);
	}

	private void putChargingUpdatedTime(int index, int type, long time) {
		putLong(getPrefId(KEY_UPDATED_TIME_CHARGING, index, type), time);
	}

	private long getChargingUpdatedTime(int index, int type) {
		return getLong(getPrefId(KEY_UPDATED_TIME_CHARGING, index, type), 0);
	}

	/**
	 * Integer-indexed discharging entries; the public boolean discharging getters use these
	 * readers as their fallback.
	 */
	private void putDischargingCount(int index, int count) {
		putInt(getPrefId(KEY_DIVISOR_DISCHARGING, index, BatteryMonitor.DEFAULT_CHARGING_TYPE), count);
	}

	private void putDischargingAverage(int index, long average) {
		putLong(getPrefId(KEY_AVERAGE_DISCHARGING, index, BatteryMonitor.DEFAULT_CHARGING_TYPE), average);
	}

	private long getDischargingAverage(int index) {
		return getLong(getPrefId(KEY_AVERAGE_DISCHARGING, index, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);
	}

	private int getDischargingCount(int index) {
		return getInt(getPrefId(KEY_DIVISOR_DISCHARGING, index, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);
	}

	private void putDischargingUpdatedTime(int index, long time) {
		putLong(getPrefId(KEY_UPDATED_TIME_DISCHARGING, index, BatteryMonitor.DEFAULT_CHARGING_TYPE), time);
	}

	private long getDischargingUpdatedTime(int index) {
		return getLong(getPrefId(KEY_UPDATED_TIME_DISCHARGING, index, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);

	}

	/**
	 * Writes zero rather than removing keys, so the getters and their fallbacks all return 0
	 * afterwards. Indexes 0 to 2 and both sparked flags are covered for the default type and for
	 * types 1 and 2.
	 */
	public void clear(Context context) {
		//Clear global information, as well as sparked and unsparked
		//blocks of data
		for (int i = 0; i < 3; i++) {
			putLong(getPrefId(KEY_AVERAGE_CHARGING, i, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);
			putInt(getPrefId(KEY_DIVISOR_CHARGING, i, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);
			putLong(getPrefId(KEY_AVERAGE_DISCHARGING, i, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);
			putInt(getPrefId(KEY_DIVISOR_DISCHARGING, i, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);
			putLong(getPrefId(KEY_UPDATED_TIME_DISCHARGING, i, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);
			putLong(getPrefId(KEY_UPDATED_TIME_CHARGING, i, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);

			putLong(getPrefId(KEY_AVERAGE_CHARGING, i, 1), 0);
			putInt(getPrefId(KEY_DIVISOR_CHARGING, i, 1), 0);
			putLong(getPrefId(KEY_AVERAGE_DISCHARGING, i, 1), 0);
			putInt(getPrefId(KEY_DIVISOR_DISCHARGING, i, 1), 0);
			putLong(getPrefId(KEY_UPDATED_TIME_DISCHARGING, i, 1), 0);
			putLong(getPrefId(KEY_UPDATED_TIME_CHARGING, i, 1), 0);

			putLong(getPrefId(KEY_AVERAGE_CHARGING, i, 2), 0);
			putInt(getPrefId(KEY_DIVISOR_CHARGING, i, 2), 0);
			putLong(getPrefId(KEY_AVERAGE_DISCHARGING, i, 2), 0);
			putInt(getPrefId(KEY_DIVISOR_DISCHARGING, i, 2), 0);
			putLong(getPrefId(KEY_UPDATED_TIME_DISCHARGING, i, 2), 0);
			putLong(getPrefId(KEY_UPDATED_TIME_CHARGING, i, 2), 0);

		}

		// i of 0 maps to sparked true and i of 1 to false, which covers both boolean key forms.
		for (int i = 0; i < 2; i++) {
			boolean sparked = (i == 0 ? true : false);
			putLong(getPrefId(KEY_AVERAGE_CHARGING, sparked, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);
			putInt(getPrefId(KEY_DIVISOR_CHARGING, sparked, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);
			putLong(getPrefId(KEY_AVERAGE_DISCHARGING, sparked, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);
			putInt(getPrefId(KEY_DIVISOR_DISCHARGING, sparked, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);
			putLong(getPrefId(KEY_UPDATED_TIME_DISCHARGING, sparked, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);
			putLong(getPrefId(KEY_UPDATED_TIME_CHARGING, sparked, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);

			putLong(getPrefId(KEY_AVERAGE_CHARGING, sparked, 1), 0);
			putInt(getPrefId(KEY_DIVISOR_CHARGING, sparked, 1), 0);
			putLong(getPrefId(KEY_AVERAGE_DISCHARGING, sparked, 1), 0);
			putInt(getPrefId(KEY_DIVISOR_DISCHARGING, sparked, 1), 0);
			putLong(getPrefId(KEY_UPDATED_TIME_DISCHARGING, sparked, 1), 0);
			putLong(getPrefId(KEY_UPDATED_TIME_CHARGING, sparked, 1), 0);

			putLong(getPrefId(KEY_AVERAGE_CHARGING, sparked, 2), 0);
			putInt(getPrefId(KEY_DIVISOR_CHARGING, sparked, 2), 0);
			putLong(getPrefId(KEY_AVERAGE_DISCHARGING, sparked, 2), 0);
			putInt(getPrefId(KEY_DIVISOR_DISCHARGING, sparked, 2), 0);
			putLong(getPrefId(KEY_UPDATED_TIME_DISCHARGING, sparked, 2), 0);
			putLong(getPrefId(KEY_UPDATED_TIME_CHARGING, sparked, 2), 0);
		}

		// Type 4 keys are zeroed only on API level 17 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			for (int i = 0; i < 3; i++) {

				putLong(getPrefId(KEY_AVERAGE_CHARGING, i, 4), 0);
				putInt(getPrefId(KEY_DIVISOR_CHARGING, i, 4), 0);
				putLong(getPrefId(KEY_AVERAGE_DISCHARGING, i, 4), 0);
				putInt(getPrefId(KEY_DIVISOR_DISCHARGING, i, 4), 0);
				putLong(getPrefId(KEY_UPDATED_TIME_DISCHARGING, i, 4), 0);
				putLong(getPrefId(KEY_UPDATED_TIME_CHARGING, i, 4), 0);
			}
			for (int i = 0; i < 2; i++) {
				boolean sparked = (i == 0 ? true : false);
				putLong(getPrefId(KEY_AVERAGE_CHARGING, sparked, 4), 0);
				putInt(getPrefId(KEY_DIVISOR_CHARGING, sparked, 4), 0);
				putLong(getPrefId(KEY_AVERAGE_DISCHARGING, sparked, 4), 0);
				putInt(getPrefId(KEY_DIVISOR_DISCHARGING, sparked, 4), 0);
				putLong(getPrefId(KEY_UPDATED_TIME_DISCHARGING, sparked, 4), 0);
				putLong(getPrefId(KEY_UPDATED_TIME_CHARGING, sparked, 4), 0);
			}
		}

		// Called once every entry has been zeroed; this is the only use of the context argument.
		BatteryNotifier.showIfEnabled(context);

	}

	/**
	 * Example: prefix AVERAGE_CHARGING, index 1 and the default type give AVERAGE_CHARGING_1,
	 * while any other type t gives AVERAGE_CHARGING_1_t.
	 */
	private static String getPrefId(String prefixKey, int index, int type) {
		String prefId = prefixKey + "_" + index;
		if (type != BatteryMonitor.DEFAULT_CHARGING_TYPE)
			prefId += "_" + type;
		return prefId;
	}

	/**
	 * Same scheme using the flag's text: sparked true with the default type gives
	 * AVERAGE_CHARGING_true. Keys from the two overloads cannot collide, because a flag prints as
	 * true or false and never as a digit.
	 */
	private static String getPrefId(String prefixKey, boolean sparked, int type) {
		String prefId = prefixKey + "_" + sparked;
		if (type != BatteryMonitor.DEFAULT_CHARGING_TYPE)
			prefId += "_" + type;
		return prefId;
	}

	public void putChargingAverage(boolean sparked, int type, long average) {
		putLong(getPrefId(KEY_AVERAGE_CHARGING, sparked, type), average);
	}

	/**
	 * A stored 0 cannot be told apart from a missing key, so 0 triggers a read of index 1
	 * (sparked) or index 2 (not sparked). If that key is also unset, the result stays 0.
	 */
	public long getChargingAverage(boolean sparked, int type) {
		long average = getLong(getPrefId(KEY_AVERAGE_CHARGING, sparked, type), 0);

		if (average == 0) {
			average = getChargingAverage((sparked ? 1 : 2), type);
		}
		return average;
	}

	public void putChargingDivisor(boolean sparked, int type, int divisor) {
		putInt(getPrefId(KEY_DIVISOR_CHARGING, sparked, type), divisor);
	}

	/**
	 * Same fallback as getChargingAverage: a divisor of 0 here means the sparked key is empty, so
	 * index 1 or 2 supplies the value.
	 */
	public int getChargingDivisor(boolean sparked, int type) {
		int divisor = getInt(getPrefId(KEY_DIVISOR_CHARGING, sparked, type), 0);

		if (divisor == 0) {
			divisor = getChargingDivisor((sparked ? 1 : 2), type);
		}
		return divisor;
	}

	public void putChargingUpdatedTime(boolean sparked, int type, long time) {
		putLong(getPrefId(KEY_UPDATED_TIME_CHARGING, sparked, type), time);
	}

	/**
	 * A value of 0 means no time is recorded under the sparked key, so the integer-indexed time is
	 * used instead.
	 */
	public long getChargingUpdatedTime(boolean sparked, int type) {
		long time = getLong(getPrefId(KEY_UPDATED_TIME_CHARGING, sparked, type), 0);

		if (time == 0) {
			time = getChargingUpdatedTime((sparked ? 1 : 2), type);
		}
		return time;
	}

	public void putDischargingDivisor(boolean sparked, int divisor) {
		putInt(getPrefId(KEY_DIVISOR_DISCHARGING, sparked, BatteryMonitor.DEFAULT_CHARGING_TYPE), divisor);
	}

	/**
	 * The type is always the default, so the key is DIVISOR_DISCHARGING_true or
	 * DIVISOR_DISCHARGING_false.
	 */
	public int getDischargingDivisor(boolean sparked) {
		int divisor = getInt(getPrefId(KEY_DIVISOR_DISCHARGING, sparked, BatteryMonitor.DEFAULT_CHARGING_TYPE),
				0);

		if (divisor == 0) {
			// getDischargingCount reads the same DIVISOR_DISCHARGING prefix under index 1 or 2.
			divisor = getDischargingCount(sparked ? 1 : 2);
		}
		return divisor;
	}

	public void putDischargingAverage(boolean sparked, long average) {
		putLong(getPrefId(KEY_AVERAGE_DISCHARGING, sparked, BatteryMonitor.DEFAULT_CHARGING_TYPE), average);
	}

	/**
	 * Falls back to the index 1 or 2 average when this key reads 0. For example, an unset
	 * sparked=false average returns the value stored under AVERAGE_DISCHARGING_2.
	 */
	public long getDischargingAverage(boolean sparked) {
		long average = getLong(
				getPrefId(KEY_AVERAGE_DISCHARGING, sparked, BatteryMonitor.DEFAULT_CHARGING_TYPE), 0);

		if (average == 0) {
			average = getDischargingAverage((sparked ? 1 : 2));
		}
		return average;
	}

	public void putDischargingUpdatedTime(boolean sparked, long time) {
		putLong(getPrefId(KEY_UPDATED_TIME_DISCHARGING, sparked, BatteryMonitor.DEFAULT_CHARGING_TYPE), time);
	}

	/**
	 * Follows the same pattern: the sparked key is read first, then the index 1 or 2 time when it
	 * reads 0.
	 */
	public long getDischargingUpdatedTime(boolean sparked) {
		String prefId = getPrefId(KEY_UPDATED_TIME_DISCHARGING, sparked, BatteryMonitor.DEFAULT_CHARGING_TYPE);
		long time = getLong(prefId, 0);

		if (time == 0) {
			time = getDischargingUpdatedTime((sparked ? 1 : 2));
		}
		return time;
	}

}
