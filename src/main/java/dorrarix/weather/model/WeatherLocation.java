/*
 * Holds one place's name, coordinates and UTC offset, and turns it to and from a single
 * comma-separated string for storage. serialize writes sixteen fields in a fixed order, and
 * getInstance reads them back by position, so the two must change together. Coordinates are stored
 * as strings and parsed on demand, with INVALID_LAT_LON marking a missing or unparseable value,
 * which isValidLocation checks. Equality and hashing use only name, country and state, so two
 * entries that differ only in coordinates count as the same place.
 */
package dorrarix.weather.model;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.TimeZone;

public class WeatherLocation
{
	/**
	 * Sentinel that getLatitude and getLongitude return when the string is null, empty or not a
	 * number. It lies outside every real latitude and longitude range.
	 */
	public static double INVALID_LAT_LON = -1000.0d;

	public String name;
	public String state;
	public String country;
	public String latitude;
	public String longitude;
	public String oldLatitude, oldLongitude;
	public String l;
	public String location;
	/**
	 * Not written by serialize, so it is false again after a getInstance round trip.
	 */
	public boolean isDefault = false;
	public boolean isVerified = false;
	/**
	 * Whole minutes. When non-null, it takes precedence over offset in getOffsetInMillis.
	 */
	public Integer offsetInMinutes;
	/**
	 * Hours from UTC, where a fraction of .5 stands for 30 minutes, e.g. 5.5 for five and a half
	 * hours, as read by getGMTOffset and getOffsetInMillis.
	 */
	public double offset;

	public boolean isDaylightSaving;
	/**
	 * When present, OpenWeatherMap.getWeatherData sends it as the id= query instead of
	 * coordinates.
	 */
	public String cityId;

	public String countryCode;

	public String zipCode;

	public WeatherLocation()
	{

	}

	public WeatherLocation(String name, String state, String country)
	{
		this.name = name;
		this.state = state;
		this.country = country;
	}

	@Override
	public String toString()
	{
		// State is left out when null: name Paris, country France and code FR give "Paris, France,
		// FR".
		String displayName = state != null ? name + ", " + state + ", " + country
				+ ", " + countryCode : name + ", " + country + ", " + countryCode;

		return displayName;
	}

	public double getLatitude()
	{
		try
		{
			// An empty string is treated like null and never reaches parseDouble; any other bad
			// text throws and falls to the catch, which returns the sentinel.
			return latitude != null && !"".equals(latitude) ? Double.parseDouble(latitude) : INVALID_LAT_LON;
		}
		catch (Exception e)
		{
			ExceptionLogger.log("lattitude", latitude);
			ExceptionLogger.log(e);
			return INVALID_LAT_LON;
		}
	}

	public double getLongitude()
	{
		try
		{
			return longitude != null && !"".equals(longitude) ? Double.parseDouble(longitude) : INVALID_LAT_LON;
		}
		catch (Exception e)
		{
			ExceptionLogger.log("longitude", longitude);
			ExceptionLogger.log(e);
			return INVALID_LAT_LON;
		}
	}

	public int getOffsetInMillis()
	{
		if (offsetInMinutes != null)
		{
			// Example: 330 minutes gives 330*1000*60 = 19,800,000 ms, the same as offset 5.5
			// through the hour-based fallback below.
			return offsetInMinutes * 1000 * 60;
		}
		return (int) (offset * 60 * 60 * 1000);
	}

	public TimeZone getTimeZone()
	{
		String offset = getGMTOffset();
		L.d("offset:%s", offset);
		return TimeZone.getTimeZone(offset);
	}

	public String getGMTOffset()
	{
		// Builds an ID by splitting the decimal text of |offset| at the dot. 5.5 gives hours 5 and
		// fraction digit 5; 5*30/50 = 3 is then padded to "30", giving GMT+0530. 5.75 gives
		// 75*30/50 = 45 and GMT+0545. 0.0 gives GMT+0000.
		String gmt = offset >= 0 ? "GMT" + "+" : "GMT" + "-";

		String offsetString = String.valueOf(Math.abs(offset));
		int hrs = Integer.parseInt(offsetString.substring(0, offsetString.indexOf(".")));
		int minsint = Integer.parseInt(offsetString.substring(offsetString.indexOf(".") + 1, offsetString.length()));

		if (hrs <= 9)
		{
			gmt += "0" + hrs;
		}
		else
		{
			gmt += hrs;
		}

		if (minsint > 0)
		{
			minsint = minsint * 30 / 50;
		}

		if (minsint <= 9)
			gmt += minsint + "0";
		else
			gmt += minsint;

		return gmt;
	}

	public String serialize()
	{
		// Appends fields in the fixed order that getInstance reads by index. A null string field
		// becomes an empty slot between commas, so later positions stay aligned.
		StringBuilder builder = new StringBuilder();
		if (this.name != null)
		{
			builder.append(this.name);
		}
		builder.append(",");

		if (this.state != null)
		{
			builder.append(this.state);
		}
		builder.append(",");

		if (this.country != null)
		{
			builder.append(this.country);
		}
		builder.append(",");

		if (this.latitude != null)
		{
			builder.append(this.latitude);
		}
		builder.append(",");

		if (this.longitude != null)
		{
			builder.append(this.longitude);
		}
		builder.append(",");

		if (this.oldLatitude != null)
		{
			builder.append(this.oldLatitude);
		}
		builder.append(",");

		if (this.oldLongitude != null)
		{
			builder.append(this.oldLongitude);
		}
		builder.append(",");

		if (this.l != null)
		{
			builder.append(this.l);
		}
		builder.append(",");

		if (this.location != null)
		{
			builder.append(this.location);
		}
		builder.append(",");

		builder.append(this.isVerified);
		builder.append(",");

		if (this.offsetInMinutes != null)
		{
			builder.append(this.offsetInMinutes);
		}
		builder.append(",");

		builder.append(this.offset);
		builder.append(",");

		builder.append(this.isDaylightSaving);
		builder.append(",");

		if (this.cityId != null)
		{
			builder.append(this.cityId);
		}
		builder.append(",");

		if (this.countryCode != null)
		{
			builder.append(this.countryCode);
		}
		builder.append(",");

		builder.append(this.zipCode);

		return builder.toString();
	}

	public static WeatherLocation getInstance(String serializeString)
	{
		L.d("serializeString :%s", serializeString);
		WeatherLocation wloc = null;
		if (serializeString != null && serializeString.length() > 0)
		{
			// split drops trailing empty strings, so a string ending in empty fields yields a
			// shorter array, and the length checks leave those fields at their defaults. Empty
			// fields in the middle come back as "" rather than null.
			String[] values = serializeString.split(",");
			wloc = new WeatherLocation();
			wloc.name = values[0].trim();
			if (values.length >= 2)
			{
				wloc.state = values[1].trim();
			}
			if (values.length >= 3)
			{
				wloc.country = values[2].trim();
			}
			if (values.length >= 4)
			{
				wloc.latitude = values[3].trim();
			}
			if (values.length >= 5)
			{
				wloc.longitude = values[4].trim();
			}
			if (values.length >= 6)
			{
				wloc.oldLatitude = values[5].trim();
			}
			if (values.length >= 7)
			{
				wloc.oldLongitude = values[6].trim();
			}
			if (values.length >= 8)
			{
				wloc.l = values[7].trim();
			}
			if (values.length >= 9)
			{
				wloc.location = values[8].trim();
			}
			if (values.length >= 10)
			{
				wloc.isVerified = Boolean.parseBoolean(values[9].trim());
			}
			// A blank offset field is skipped, which leaves offsetInMinutes null so that
			// getOffsetInMillis falls back to offset.
			if (values.length >= 11 && values[10] != null && values[10].length() > 0)
			{
				wloc.offsetInMinutes = Util.parseIntegerSafe(values[10].trim(), 0);
			}
			if (values.length >= 12 && values[11] != null && values[11].length() > 0)
			{
				wloc.offset = Util.parseDoubleSafe(values[11].trim(), 0.0);
			}

			if (values.length >= 13 && values[12] != null && values[12].length() > 0)
			{
				wloc.isDaylightSaving = Boolean.parseBoolean(values[12].trim());
			}

			if (values.length >= 14)
			{
				wloc.cityId = values[13].trim();
			}

			if (values.length >= 15)
			{
				wloc.countryCode = values[14].trim();
			}

			if (values.length >= 16)
			{
				wloc.zipCode = values[15].trim();
			}
		}
		return wloc;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((country == null) ? 0 : country.hashCode());
		// State enters the hash only when non-null, which stays consistent with equals, where a
		// null state matches only another null state.
		if (state != null)
			result = prime * result + ((state == null) ? 0 : state.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WeatherLocation other = (WeatherLocation) obj;
		if (name == null)
		{
			if (other.name != null)
				return false;
		}
		else if (!name.equals(other.name))
			return false;
		if (country == null)
		{
			if (other.country != null)
				return false;
		}
		else if (!country.equals(other.country))
			return false;
		if (state == null)
		{
			if (other.state != null)
				return false;
		}
		else if (!state.equals(other.state))
			return false;
		return true;
	}

	public boolean isValidLocation()
	{
		// Comparing with == works because the getters return this exact constant rather than a
		// computed value.
		if (getLatitude() == INVALID_LAT_LON)
		{
			return false;
		}
		if (getLongitude() == INVALID_LAT_LON)
		{
			return false;
		}

		return true;
	}

}
