package dorrarix.weather;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Computes sunrise and sunset for a place and a day with the standard solar-position approximation
 * (zenith 90 degrees 50 minutes, i.e. the upper limb at the horizon with refraction), good to about
 * a minute between the polar circles. A day without that event (polar day or night) gives null.
 */
public class SunriseSunset {

	/**
	 * Official zenith: 90 degrees 50 minutes.
	 */
	public static final double ZENITH_OFFICIAL = 90.0 + 50.0 / 60.0;

	private final double mZenith;

	public SunriseSunset() {
		this(ZENITH_OFFICIAL);
	}

	public SunriseSunset(double zenith) {
		mZenith = zenith;
	}

	/**
	 * Today's sunrise in the device time zone, or null.
	 */
	public Calendar getSunrise(double latitude, double longitude) {
		return getSunrise(latitude, longitude, new Date(), TimeZone.getDefault());
	}

	/**
	 * Today's sunset in the device time zone, or null.
	 */
	public Date getSunset(double latitude, double longitude) {
		return getSunset(latitude, longitude, new Date(), TimeZone.getDefault());
	}

	/**
	 * Sunrise on the day that date falls on in timeZone, as a Calendar in timeZone, or null when
	 * the sun does not rise that day.
	 */
	public Calendar getSunrise(double latitude, double longitude, Date date, TimeZone timeZone) {
		return getEvent(latitude, longitude, date, timeZone, true);
	}

	/**
	 * Sunset on the day that date falls on in timeZone, or null when the sun does not set that day.
	 */
	public Date getSunset(double latitude, double longitude, Date date, TimeZone timeZone) {
		Calendar sunset = getEvent(latitude, longitude, date, timeZone, false);
		return sunset != null ? sunset.getTime() : null;
	}

	protected Calendar getEvent(double latitude, double longitude, Date date, TimeZone timeZone, boolean sunrise) {
		if (timeZone == null) {
			timeZone = TimeZone.getDefault();
		}
		Calendar day = Calendar.getInstance(timeZone);
		day.setTime(date != null ? date : new Date());
		int year = day.get(Calendar.YEAR);
		int month = day.get(Calendar.MONTH);
		int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);

		// The UT time is placed on the same calendar date; if that lands on the neighbouring local
		// day (a time zone far from the longitude), the calculation is repeated for the day beside.
		for (int shift = 0; shift <= 1; shift++) {
			for (int sign = -1; sign <= 1; sign += 2) {
				if (shift == 0 && sign == 1) {
					continue;
				}
				Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				utc.clear();
				utc.set(year, month, dayOfMonth, 0, 0, 0);
				utc.add(Calendar.DAY_OF_MONTH, shift * sign);
				Double ut = getUTHours(latitude, longitude, utc.get(Calendar.DAY_OF_YEAR), sunrise);
				if (ut == null) {
					continue;
				}
				utc.add(Calendar.MILLISECOND, (int) Math.round(ut * 60 * 60 * 1000));
				Calendar local = Calendar.getInstance(timeZone);
				local.setTimeInMillis(utc.getTimeInMillis());
				if (local.get(Calendar.YEAR) == year && local.get(Calendar.MONTH) == month
						&& local.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
					return local;
				}
			}
		}
		return null;
	}

	/**
	 * UT hour [0, 24) of the event on dayOfYear, or null when it does not happen.
	 */
	protected Double getUTHours(double latitude, double longitude, int dayOfYear, boolean sunrise) {
		double lngHour = longitude / 15.0;
		double t = dayOfYear + ((sunrise ? 6.0 : 18.0) - lngHour) / 24.0;

		// mean anomaly
		double m = 0.9856 * t - 3.289;
		// true longitude
		double l = normalize(m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634, 360.0);
		// right ascension, in the same quadrant as l, in hours
		double ra = normalize(Math.toDegrees(Math.atan(0.91764 * tan(l))), 360.0);
		ra = ra + (Math.floor(l / 90.0) * 90.0 - Math.floor(ra / 90.0) * 90.0);
		ra = ra / 15.0;
		// declination
		double sinDec = 0.39782 * sin(l);
		double cosDec = Math.cos(Math.asin(sinDec));
		// local hour angle
		double cosH = (cos(mZenith) - sinDec * sin(latitude)) / (cosDec * cos(latitude));
		if (cosH > 1 || cosH < -1) {
			// > 1: the sun never rises; < -1: it never sets
			return null;
		}
		double h = sunrise ? 360.0 - Math.toDegrees(Math.acos(cosH)) : Math.toDegrees(Math.acos(cosH));
		h = h / 15.0;
		double localMeanTime = h + ra - 0.06571 * t - 6.622;
		return normalize(localMeanTime - lngHour, 24.0);
	}

	private static double normalize(double value, double range) {
		double v = value % range;
		return v < 0 ? v + range : v;
	}

	private static double sin(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	private static double cos(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}

	private static double tan(double degrees) {
		return Math.tan(Math.toRadians(degrees));
	}
}
