/*
 * Produces time and date text for widgets according to the 12/24-hour and date-format preferences
 * read through PrefsUtil, reading them afresh on every call and keeping no state. It also converts
 * time text of the form "h:mm AM" either into 24-hour text or into a Date falling on today. Short
 * date formats are chosen by position: where the saved format sits in one string array selects the
 * entry at the same index in a parallel array.
 */
package dorrarix.hdwidgets.time;

import android.content.Context;
import android.text.format.DateFormat;

import dorrarix.hdwidgets.R;
import dorrarix.util.PrefsUtil;

import java.util.Date;

public class TimeUtil {
	
	/**
	 * Builds a string with no separators from the current time. For 7:45 in the evening, 12-hour
	 * mode gives "0745" followed by the locale's PM marker, while 24-hour mode gives the hour and
	 * minutes as four digits.
	 */
	public static String getTimeImageString( Context ctx) {
		
		Date d = new Date();
		long time = d.getTime();
		
		boolean is12hour = PrefsUtil.isClockType12Hour(ctx);

		String beginningString;
		if ( is12hour ) {
			beginningString = "hhmma";
		} else {
			beginningString = "kkmm";
		}
		
		return DateFormat.format(beginningString, time).toString();
		
	}

	/**
	 * Formats the current moment through getTimeString, so it follows the same 12/24-hour rule and
	 * the same empty-string fallback.
	 */
	public static String getCurrentTimeString( Context ctx ) {
		Date d = new Date();
		return getTimeString(ctx, d);
	}
	
	/**
	 * Twelve-hour output has no space before the marker, for example "7:45PM", while 24-hour
	 * output looks like "19:45".
	 */
	public static String getTimeString(Context ctx, Date date) {
		String timeStr = "";
		
		try {
			timeStr = PrefsUtil.isClockType12Hour(ctx) ? 
					DateFormat.format("h:mma", date).toString() : 
						DateFormat.format("k:mm", date).toString();
		} catch ( Exception e ) {
			// formatting failures fall back to an empty string
		}

		return timeStr;
	}
	
	/**
	 * Rewrites the text only when the preference is 24-hour; in 12-hour mode the input is returned
	 * unchanged, including null. Input that does not split into exactly two space-separated parts
	 * is also returned as is.
	 */
	public static String getTimeString(Context ctx, String api12hrClockString) {  
	  	if ( !PrefsUtil.isClockType12Hour(ctx) ) {
	  		
	  		if ( api12hrClockString != null ) {
	  			String[] twoPart = api12hrClockString.split(" ");

	  			if ( twoPart != null && twoPart.length == 2) {
	  				
	  				// The match is case-sensitive: "7:05 PM" becomes 7 % 12 + 12 = "19:05" and
	  				// "12:30 PM" becomes "12:30". Any other marker only drops the suffix, so "9:10
	  				// AM" becomes "9:10". A non-numeric hour throws NumberFormatException, which
	  				// is not caught here.
	  				if ( "PM".equals(twoPart[1]) ) {
	  					String[] hrAndMin = twoPart[0].split(":");
	  					if ( hrAndMin != null && hrAndMin.length == 2) {
	  						api12hrClockString = (Integer.parseInt(hrAndMin[0]) % 12 + 12) + ":" + hrAndMin[1];
	  					}
	  				} else {
	  					api12hrClockString = twoPart[0];
	  				}
	  			}
	  		}
	  	}
	  	
	  	return api12hrClockString;
	}
	
	/**
	 * Returns null for null input, text not made of two space-separated parts, or an hour or
	 * minute that is not an integer (after printing the stack trace). Otherwise it returns today's
	 * date in local time at that hour and minute, with seconds at zero.
	 */
	public static Date getDateFromTimeString(String api12hrClockString)	{
		Date date = null;
		if ( api12hrClockString != null )   {
			String[] twoPart = api12hrClockString.split(" ");

			if ( twoPart != null && twoPart.length == 2)  {
				String[]    hrAndMin  = twoPart[0].split(":");
				if ( hrAndMin != null && hrAndMin.length == 2) {
					int[]       hrAndMinInt = null;
					try	{
						hrAndMinInt = new int[]{Integer.parseInt(hrAndMin[0]), Integer.parseInt(hrAndMin[1])};
					}
					catch( Exception e ) {
						e.printStackTrace();
						return date;
					}
					
					int hour;
					boolean isPm = false;
					// The marker is compared without regard to case, and anything other than "pm"
					// counts as AM: "7:05 pm" gives hour 19, "12:30 AM" gives 0.
					if( twoPart[1] != null && twoPart[1].equalsIgnoreCase("pm"))  {
						isPm = true;
					}

					// 12 AM is hour 0 and 12 PM is hour 12
					if (isPm) {
						hour = hrAndMinInt[0] % 12 + 12;
					} else {
						hour = hrAndMinInt[0] % 12;
					}
					
					int minutes = hrAndMinInt[1];

					Date d = new Date();
					// Minutes are not range-checked, and this legacy Date constructor is lenient,
					// so a value such as 75 rolls over into the next hour.
					date = new Date(d.getYear(), d.getMonth(), d.getDate(), hour, minutes);

				}
			}
		}
		return date;
	}
	
	/**
	 * The saved preference string itself serves as the DateFormat pattern.
	 */
	public static String getDateString(Context ctx) {
		Date d = new Date();
		long time = d.getTime();
		return DateFormat.format(PrefsUtil.getDateDisplayType(ctx), time).toString();
	}
	
	/**
	 * Defaults to the two-row form, with the weekday and date on separate lines.
	 */
	public static String getAbbreviatedDateString(Context ctx) {
		return getAbbreviatedDateString(ctx, true);
	}

	/**
	 * Returns the forecast-format entry paired with the saved date format. The saved preference
	 * must be non-null, since equals is called on it.
	 */
	public static String getDaySlashMonthFormat(Context ctx) {
		String[] arr = ctx.getResources().getStringArray(R.array.date_display_type_values);
		String currDateFormat = PrefsUtil.getDateDisplayType(ctx);

		// If the saved format matches no entry, the first format is used. Both arrays must list
		// formats in the same order.
		int index = 0;
		for( index = 0; index < arr.length; index ++ ) { 
			if( currDateFormat.equals(arr[index]) ){
				break;
			}
		}

		// Reaching this point with index equal to the array length means the loop found no match.
		if( index == arr.length ) index = 0;
		String[] arrShort = ctx.getResources().getStringArray(R.array.date_display_type_forecast);

		return arrShort[index];
	}

	/**
	 * Gives the abbreviated weekday, then a newline when twoRows is true or a space otherwise,
	 * then the date in the short format paired by index with the saved format. A null twoRows
	 * throws on unboxing.
	 */
	public static String getAbbreviatedDateString(Context ctx, Boolean twoRows) {
		Date d = new Date();
		long time = d.getTime();
		
		String[] arr = ctx.getResources().getStringArray(R.array.date_display_type_values);
		String currDateFormat = PrefsUtil.getDateDisplayType(ctx);
		
		int index = 0;
		for( index = 0; index < arr.length; index ++ ) {
			if( currDateFormat.equals(arr[index]) ){
				break;
			}
		}
		
		String[] arrShort = ctx.getResources().getStringArray(R.array.date_display_type_short_values);
		
		String date = DateFormat.format("EEE", time).toString();
		if ( twoRows ) {
			date += "\n";
		} else {
			date += " ";
		}
		date += DateFormat.format(arrShort[index], time).toString();
	
		return date;
	}

}
