/*
 * Static helpers that turn instants, calendars and strings into display text for times, dates and
 * relative ages, and a few strings back into Date values. Several date formatters look up the
 * user's saved display type through PrefsUtil, find its index in the date_display_type_values
 * resource array and use the pattern at that same index in a parallel array; an unknown type falls
 * back to index 0, and most of these save that fallback back to preferences. Zone-aware overloads
 * build a Calendar through getCalendar and usually format it with getFormatedDateTime, while the
 * Date and long overloads render in the device's default zone. Several methods take Unix seconds
 * rather than milliseconds and multiply by 1000. The time-string helpers that catch exceptions
 * pass them to ExceptionLogger and return an empty string.
 */
package dorrarix.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import dorrarix.lib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class provides functions for Date and Time.
 *
 */
public class DateTimeUtil {
    /**
     * Unit lengths as int milliseconds; the largest, DAY_MILLIS, is 86,400,000 and fits easily in
     * int. They set the bands in getRelativeTimeSpanString, the split in getDurationString and the
     * resolution passed to DateUtils.
     */
    private static final int DAY_MILLIS = 1000 * 60 * 60 * 24;
    private static final int HOUR_MILLIS = 1000 * 60 * 60;
    private static final int MINUTE_MILLIS = 1000 * 60;
    private static final int SECOND_MILLIS = 1000;

    /**
     * Formats now as zero-padded hours and minutes. In 12-hour mode a lowercase suffix with no
     * space is appended, chosen from the deprecated Date.getHours in the default zone, so 13:05
     * gives "01:05pm". In 24-hour mode the "kk" pattern is used and no suffix is added.
     */
    public static String getTimeImageString(boolean is12hours){
        String TimeSTRING = null;
        Date date = new Date();
        long ts = date.getTime();
        boolean isPM = (date.getHours() > 11);
        if(is12hours)
        {
            TimeSTRING = DateFormat.format("hh:mm", ts).toString();
            TimeSTRING += isPM?"pm":"am";
        }
        else
        {
            TimeSTRING = DateFormat.format("kk:mm", ts).toString();
        }

        return TimeSTRING;
    }
    public static String getCurrentTimeString(boolean is12hours){
        return getTimeString(new Date(), is12hours);
    }

    /**
     * Uses the same two patterns as the Date overload but reads the calendar's own fields, so the
     * calendar's zone shows. In 12-hour mode 15:07 gives "3:07 PM", with no leading zero and the
     * locale's AM/PM marker. Any exception is logged and the empty string is returned.
     */
    public static String getTimeString(Calendar cal, boolean is12hours) {
        String timeStr = "";
        try {
            if(is12hours) {
                timeStr = DateFormat.format("h:mm a", cal).toString();
            } else {
                timeStr = DateFormat.format("kk:mm", cal).toString();
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        return timeStr;
    }

    /**
     * Renders the Date in the device's default zone. On any formatting exception it logs through
     * ExceptionLogger and returns the empty string set above.
     */
    public static String getTimeString(Date date, boolean is12hours) {
        String timeStr = "";
        try {
            if(is12hours) {
                timeStr = DateFormat.format("h:mm a", date).toString();
            } else {
                timeStr = DateFormat.format("kk:mm", date).toString();
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        return timeStr;
    }

    /**
     * Puts hour into today's Date in the default zone before formatting. Date.setHours is lenient,
     * so 25 rolls into the next day and prints as "1 AM". Minutes are kept from now but not shown.
     */
    public static String getHourString(int hour, boolean is12hours) {
        String timeStr = "";
        try {
            Date date = new Date();
            date.setHours(hour);
            if(is12hours) {
                timeStr = DateFormat.format("h a", date).toString();
            } else {
                timeStr = DateFormat.format("kk", date).toString();
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        return timeStr;
    }

    /*
     * Gets hour without minutes. ie. "4pm" or "12am" for a.m. or p.m. or "17" for 24 hour locales. 
     */
    public static String getNarrowHourString(int hour, boolean is12hours) {
        String timeStr = "";
        try {
            Date date = new Date();
            // Same lenient setHours as getHourString; the "ha" pattern leaves no space between
            // hour and marker.
            date.setHours(hour);
            if(is12hours) {
                timeStr = DateFormat.format("ha", date).toString();
            } else {
                timeStr = DateFormat.format("kk", date).toString();
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        return timeStr;
    }

    /**
     * Appends the device zone's abbreviation to the time of date. The abbreviation follows the
     * daylight state of the current instant, not of date, so a date on the other side of a
     * daylight change still gets today's name.
     */
    public static String getTimeWithZoneString(Date date, boolean is12hours) {
        String timeStr = "";

        // get timezone
        String tz = "";
        Date now = new Date();
        TimeZone tzObj = Calendar.getInstance().getTimeZone();
        tz = tzObj.getDisplayName(tzObj.inDaylightTime(now), TimeZone.SHORT);
        
		// when the short name is only a GMT offset, abbreviate the long name from its capitals
		if(tz.startsWith("GMT")){
		    // Uppercase letters of the long name form the label, so "Pacific Standard Time" gives
		    // "PST". A long name with no capitals leaves the label empty.
		    String tzAltStr = tzObj.getDisplayName(tzObj.inDaylightTime(now), TimeZone.LONG);
		    StringBuilder fixTzBuffer = new StringBuilder();
		    for(int i = 0 ; i < tzAltStr.length() ; i++){
		        char c = tzAltStr.charAt(i);
		        if( Character.isUpperCase(c) ){
		            fixTzBuffer.append(c);
		        }		        
		    }
		    tz = fixTzBuffer.toString();
		}

        try {
            if(is12hours) {
                timeStr = DateFormat.format("h:mm a", date).toString();
                timeStr = timeStr + " " + tz;
            } else {
                timeStr = DateFormat.format("kk:mm", date).toString();
                timeStr = timeStr + " " + tz;
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        return timeStr;

    }

    /**
     * Copies the zone's current wall-clock hour, minute and second into a default-zone Date, so
     * getTimeString prints that zone's local time. TimeZone.getTimeZone yields GMT for an unknown
     * ID, so a bad ID shows GMT time rather than failing.
     */
    public static String getTimeByTimeZoneId(String timeZoneId, boolean is12hours) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        int h = currentTime.get(Calendar.HOUR_OF_DAY);
        int m = currentTime.get(Calendar.MINUTE);
        int s = currentTime.get(Calendar.SECOND);
        Date d = new Date();
        d.setHours(h);
        d.setMinutes(m);
        d.setSeconds(s);
        return getTimeString(d,is12hours);
    }
    
	/**
	 * Builds a default-zone Date holding the zone's current year, month and day, with the device's
	 * current time of day. Date.setYear takes years since 1900, hence the subtraction.
	 */
	public static Date getDateByTimeZoneId(String timeZoneId){
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		int y = currentTime.get(Calendar.YEAR) - 1900;
		int mo = currentTime.get(Calendar.MONTH);
		int d = currentTime.get(Calendar.DAY_OF_MONTH);
		Date date = new Date();
		// Setting day 1 first keeps the month change from overflowing. On the 31st, switching to a
		// 30-day month would otherwise roll into the following month before setDate fixes the day.
		date.setDate(1);
		date.setYear(y);
		date.setMonth(mo);
		date.setDate(d);
		return date;
	}

    /**
     * Converts "h:mm AM/PM" only when 24-hour output is wanted; 12-hour requests get the input
     * back unchanged. For example, "3:15 PM" gives "15:15", "3:15 AM" gives "3:15", "12:30 PM"
     * gives "12:30" and "12:30 AM" gives "0:30".
     */
    public static String getTimeString(String time, boolean is12hours) {

        if(is12hours) {
            return time;
        }

        if(time != null) {
            String[] timeArray = time.split(" ");
            // Only input that splits into exactly two space-separated parts is converted. Anything
            // else, such as "15:15" or text with an extra space, is returned as given.
            if(timeArray != null && timeArray.length == 2) {
                boolean PM = false;
                if("PM".equalsIgnoreCase(timeArray[1])) {
                    PM = true;
                }
                if(PM) {
                    String h_m = timeArray[0];
                    String[] newHm = h_m.split(":");
                    if(newHm != null && newHm.length == 2) {
                        // Taking % 12 and then adding 12 maps 1..11 PM to 13..23 and 12 PM to 12.
                        // A non-numeric hour throws NumberFormatException, which is not caught
                        // here.
                        int h = Integer.parseInt(newHm[0]) % 12;
                        h += 12;
                        return h + ":" + newHm[1]; 
                    }
                    return time;
                }
                // For AM the hour is kept as written, except that a leading "12:" has its first
                // two characters replaced by "0".
                return timeArray[0].startsWith("12:") ? "0" + timeArray[0].substring(2) : timeArray[0];
            }
            return time;
        }
        return time;
    }

    /**
     * Splits "h:m" on the colon and parses both parts, so "7:45" gives {7, 45}. Nothing is
     * checked: null throws NullPointerException, a missing colon ArrayIndexOutOfBoundsException
     * and non-digits NumberFormatException.
     */
    public static int[] getHoursAndMinutes(String time) {
        String[] newHm = time.split(":");
        int[] hm = new int[2];
        hm[0] = Integer.parseInt(newHm[0]);
        hm[1] = Integer.parseInt(newHm[1]);
        return hm;
    }
    /**
     * Without a context there is no device setting, so the plain "%d:%d" form is used and 9, 5
     * gives "9:5". With one, the device's 12/24-hour setting picks "HH:mm" or "hh:mm a", both
     * zero-padded, giving "09:05" or "09:05 AM" in the default locale.
     */
    public static String getDefaultTimeString(Context context,int h,int m){
        if(context == null){
            return String.format("%d:%d", h,m);
        }
        SimpleDateFormat srcDf;
        if(DateFormat.is24HourFormat(context)) {
            srcDf = new SimpleDateFormat("HH:mm");
        }
        else {
            srcDf = new SimpleDateFormat("hh:mm a");
        }
        // Today's calendar keeps its date, seconds and zone; only the hour and minute are replaced
        // before formatting.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, h);
        cal.set(Calendar.MINUTE, m);
        String result_time_text =  srcDf.format(cal.getTime());
        return result_time_text;

    }
    /**
     * String.split treats separator as a regular expression, so a separator such as "." must be
     * escaped by the caller. Exactly two parts are parsed to ints, which throws
     * NumberFormatException on non-digits; any other part count returns time unchanged.
     */
    public static String getDefaultTimeString(Context context,String time,String separator){
        String[] hms = time.split(separator);
        if(hms != null && hms.length == 2){
            int h = Integer.parseInt(hms[0]);
            int m = Integer.parseInt(hms[1]);
            return getDefaultTimeString(context,h,m);
        }
        return time;
    }
    public static String getDefaultTimeString(Context context,String time){
        return getDefaultTimeString(context,time,":");
    }
    /**
     * Parses "h:mm am|pm" into a Date on today's date in the default zone, with seconds zero. Null
     * input or wrong part counts return null, and so does a non-numeric hour or minute, after the
     * input is logged.
     */
    public static Date getDateFromTimeString(String time){
        if(time == null){
            return null;
        }
        Date date = null;
        String[] tzs= time.split(" ");
        if( tzs == null || tzs.length != 2 ){
            return null;
        }
        String hm[] = tzs[0].split(":");
        if(hm == null || hm.length != 2){
            return null;
        }
        int hm_int[] = null;
        try{
            hm_int = new int[]{Integer.parseInt(hm[0]),Integer.parseInt(hm[1])};
        }catch(Exception ex){
            ExceptionLogger.log("time", time);
            ExceptionLogger.log(ex);
            return null;
        }

        // "am" and "pm" (any case) count 12 as 0, and "pm" then adds 12. Any other suffix leaves
        // the hour as parsed.
        boolean is24Hours = true;
        if(tzs[1] != null && tzs[1].equalsIgnoreCase("pm")){
            is24Hours = false;
        }

        if(!is24Hours){
            // For example, "5:07 pm" gives 17 and "12:30 pm" gives 12, while "12:30 am" reaches
            // the next branch and gives 0.
            hm_int[0] = hm_int[0] % 12 + 12;
        }else if("am".equalsIgnoreCase(tzs[1])){
            hm_int[0] = hm_int[0] % 12;
        }

        Date nowDate = new Date();
        // The deprecated Date constructor takes years since 1900 and a 0-based month, which is
        // what the getters return. Its lenient fields let a minute over 59 roll into the next
        // hour.
        date = new Date(nowDate.getYear(),nowDate.getMonth(),nowDate.getDate(),hm_int[0],hm_int[1]);
        return date;
    }

	/**
	 * Builds a calendar for the current instant in timeZone and defers to the Calendar version.
	 */
	public static String getDateString(Context context, boolean isSmallTextType,
			TimeZone timeZone) {
		return getDateString(context, isSmallTextType,
				getCalendar(timeZone));
	}

    public static String getDateString(Context context, boolean isSmallTextType) {
    	return getDateString(context, isSmallTextType,
    			Calendar.getInstance());
    }
    
	/**
	 * Without the small flag, the saved display type itself is used as the pattern. With it, the
	 * type's index in date_display_type_values selects the pattern at the same index in
	 * date_display_type_values_two_line, so both arrays must keep the same order and length.
	 */
	protected static String getDateString(Context context,
			boolean isSmallTextType, Calendar cal) {

        String dateDisplayType = PrefsUtil.getDateDisplayType(context);
        String date_string = "";

        if(!isSmallTextType){
            date_string = DateFormat.format(dateDisplayType, cal).toString();
        }
        else{
            String[] predate_display_type_values = context.getResources().getStringArray(R.array.date_display_type_values);
            dateDisplayType = PrefsUtil.getDateDisplayType(context);
            for(int i=0; i<predate_display_type_values.length; i++)
            {
                if(dateDisplayType.equals(predate_display_type_values[i]))
                {
                    String date_display_type_two_line_values[] = context.getResources().getStringArray(R.array.date_display_type_values_two_line);
                    date_string = DateFormat.format(date_display_type_two_line_values[i], cal).toString();
                    return date_string;
                }
            }

            //no matched date display type
            PrefsUtil.saveDateDisplayType(context, predate_display_type_values[0]);
            // The unmatched saved type has just been replaced in preferences by the first listed
            // value, so this call and later ones use index 0.
            String date_display_type_two_line_values[] = context.getResources().getStringArray(R.array.date_display_type_values_two_line);
            date_string = DateFormat.format(date_display_type_two_line_values[0], cal).toString();    		
        }
            
        return date_string;
    }

    /**
     * Formats the current instant in the device zone with the caller's pattern.
     */
    public static String getDateString(String strDateTimeFormat) {
    	return DateFormat.format(strDateTimeFormat, (new Date()).getTime()) .toString();
    }
    
    /**
     * A null date throws NullPointerException at getTime.
     */
    public static String getDateString(String strDateTimeFormat, Date date) {
    	return DateFormat.format(strDateTimeFormat, date.getTime()) .toString();
    }

    /**
     * time is in Unix seconds. Zero or less yields the empty string, and a null Long throws
     * NullPointerException on unboxing. The minute resolution passed to DateUtils keeps the span
     * in units no finer than minutes.
     */
    public static String getShortRelativeDateFromLong(Context context, Long time){
    	if(time <= 0 ) return "";
    	long now = System.currentTimeMillis();
    	return (String) DateUtils.getRelativeTimeSpanString(time*1000, now, MINUTE_MILLIS); // express in hours and minutes ONLY
    }
    
    /**
     * time is in Unix seconds. The year is shown when the post is two or more calendar years old,
     * or one calendar year old with the current month number at or past the posted month. Posted
     * in March, now March of the next year gives true; now February of the next year gives false.
     */
    public static boolean shouldShowYear(Long time){
		long then = time * 1000;
		long now = System.currentTimeMillis();
		
		if(now <= then){
			return false;
		}
		
		// show the year if it has been a year or more since the post
		Date d = new Date(time*1000);
		long ts = d.getTime();
		// The formatted year text is parsed back to an int for the comparisons below; both years
		// come from the device zone.
		String postedYear = (String) DateFormat.format("yyy", ts);
		int iPostedYear = Integer.parseInt(postedYear.toString());
		
		Long nowTime = now;
		
		String nowYear = (String) DateFormat.format("yyy", nowTime);
		int iNowYear = Integer.parseInt(nowYear.toString());
		
		
		//only a later year can show the year
		if(iNowYear > iPostedYear){
			//check if difference is 2 or more years 
			// 2009 (posted) 2011(now)
			if(iNowYear - 2 >= iPostedYear){
				return true;
			}
			//if is within last year (2010)
			else{
				String postedMonthString = (String) DateFormat.format("M", ts);
				int iPostedMonth = Integer.parseInt(postedMonthString.toString());

				String nowMonthString = (String) DateFormat.format("M", nowTime);
				int iNowMonth = Integer.parseInt(nowMonthString.toString());

				if(iNowMonth >= iPostedMonth){
					return true;
				}
				else{
					return false;
				}
					
			}
		}
		
		return false;
    }
    
    /**
     * Turns Unix seconds into a short age label. Zero or less gives "", now or the future gives
     * the localized "now" in lowercase, and past times are cut down from the DateUtils relative
     * string.
     */
    public static String getInstaDate(Context context, Long time){
		if(time <= 0 ) return "";
    	long now = System.currentTimeMillis();
    	long then = time*1000;
    	String date = "";
    	if(now <= then){
    		return context.getResources().getString(R.string.now).toLowerCase(); // "now"
    	}
    	else{
    		// The relative text depends on the locale. It is split on single spaces, and the
    		// checks below look only at the first one or two words.
    		String fullDate = (String) DateUtils.getRelativeTimeSpanString(then, now, MINUTE_MILLIS); // express in hours and minutes
			String[] pieces = fullDate.split(" ");
			if(pieces[0].toLowerCase().equals(context.getResources().getString(R.string.yesterday).toLowerCase())){
				// A first word that matches the localized yesterday string becomes "1" plus the
				// lowercased day-abbreviation resource.
				date = 1 + context.getResources().getString(R.string.day_abbrv_single).toLowerCase();
			}
			else{
    			if(pieces.length > 1){
	    			//then hours or minutes like 3h, 4m
	    			try{
	    				// Parsing only proves that the first word is a number: "3 hours ago" gives
	    				// "3h" and "12 minutes ago" gives "12m". A non-numeric first word, as in a
	    				// month-name date, falls through to the catch branch.
	    				Integer.parseInt(pieces[0]);
	    				char c = pieces[1].charAt(0);
	    				date = pieces[0] + String.valueOf(c); // strip the text after the minutes or hours
	    			}
	    			catch(NumberFormatException ex){
	    				ExceptionLogger.log(ex);
	    				//%b %d (Oct 08)
	    				Date d = new Date(time*1000);
	    				long ts = d.getTime();
	    				DateFormat.format("MMMd", ts).toString();

	    				// Posts that shouldShowYear marks as old get the month and an
	    				// apostrophe-prefixed year; others get the month and day.
	    				if(shouldShowYear(time)){
	    					//show 2010 as '10, 2011 as '11, etc
		    				String month = DateFormat.format("MMM", ts).toString(); 
		    				String year = DateFormat.format("y", ts).toString();  //2010
		    				year = "'"+year;
		    				date = month + " " +year;
	    				}
	    				else{
	    					//show date without year. eg: Oct 08
		    				date = DateFormat.format("MMMd", ts).toString();        					
	    				}

	    			}   				
    			}else{
    				// A single-word relative string is returned unchanged.
    				date = pieces[0];
    			}
			}

    	}
    	return date;    	
    }

    /**
     * time is a decimal count of Unix seconds, and a non-numeric value throws
     * NumberFormatException. The result is only the time of day in the device zone.
     */
    public static String getShortDateFromUnix(Context context, String time){

        return DateFormat.format("h:mm a", new Date(Long.parseLong(time)*1000).getTime()).toString();
    }
    /**
     * Returns a pattern, not formatted text: the forecast pattern at the saved type's index, or at
     * index 0 when no type matches. Unlike the other lookups, this one does not save the fallback.
     */
    public static String getDaySlashMonthFormat(Context ctx){
        String[] forecast_date_display_type_values = ctx.getResources().getStringArray(R.array.date_display_type_forecast);
        String[] predate_display_type_values = ctx.getResources().getStringArray(R.array.date_display_type_values);
        String dateDisplayType = PrefsUtil.getDateDisplayType(ctx);
        int index = 0;
        for(index=0; index<predate_display_type_values.length; index++){
            if(dateDisplayType.equals(predate_display_type_values[index])){
                break;
            }
        }

        // The loop leaves index equal to the array length when nothing matched.
        if(index == predate_display_type_values.length) index = 0;
        return forecast_date_display_type_values[index];
    }
    
	public static String getAbbreviatedDateString(Context context,
			Boolean is24Hours, TimeZone timeZone) {
		return getAbbreviatedDateString(context, is24Hours,
				getCalendar(timeZone));
	}

    public static String getAbbreviatedDateString(Context context, Boolean is24Hours) {
    	return getAbbreviatedDateString(context, is24Hours,
    			Calendar.getInstance());
    }
    
	/**
	 * Finds the saved type's index and formats with the short array at that index. A true
	 * is24Hours selects the _two_line short array and false the plain one. An unmatched type is
	 * saved back as the first value, and index 0 is used.
	 */
	public static String getAbbreviatedDateString(Context context,
			Boolean is24Hours, Calendar cal) {
		String[] predate_display_type_values = context.getResources().getStringArray(R.array.date_display_type_values);
        String dateDisplayType = PrefsUtil.getDateDisplayType(context);
        for(int i=0; i<predate_display_type_values.length; i++) {
            if(dateDisplayType.equals(predate_display_type_values[i])) {
            	String date_short_values[];
            	if(is24Hours) {
                    date_short_values = context.getResources().getStringArray(R.array.date_display_type_short_values_two_line);
                } else {
                    date_short_values = context.getResources().getStringArray(R.array.date_display_type_short_values);
                }
            	return getFormatedDateTime(cal, date_short_values[i]);
            }
        }
        //no matched date display type
        PrefsUtil.saveDateDisplayType(context, predate_display_type_values[0]);
    	String date_short_values[];
    	if(is24Hours) {
            date_short_values = context.getResources().getStringArray(R.array.date_display_type_short_values_two_line);
        } else {
            date_short_values = context.getResources().getStringArray(R.array.date_display_type_short_values);
        }
        return getFormatedDateTime(cal, date_short_values[0]);    		
    }

    /**
     * Formats in the calendar's own zone rather than the device zone, using the default locale; a
     * Tokyo calendar with "HH" gives the hour in Tokyo.
     */
    public static String getFormatedDateTime(Calendar cal,
            String formatString) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        sdf.setTimeZone(cal.getTimeZone());
        return sdf.format(cal.getTime()).toString();
    }

    public static String getAbbreviatedMonthString(Context context){
    	return getAbbreviatedMonthString(context, new Date());   
    }
    
    /**
     * The Date has no zone, so the month text follows the device zone. The pattern comes from
     * date_display_type_short_month at the saved type's index, with the usual reset to index 0.
     */
    public static String getAbbreviatedMonthString(Context context, Date date){
    	long ts = date.getTime();
    	
    	String[] predate_display_type_values = context.getResources().getStringArray(R.array.date_display_type_values);
        String dateDisplayType = PrefsUtil.getDateDisplayType(context);
        for(int i=0; i<predate_display_type_values.length; i++) {
            if(dateDisplayType.equals(predate_display_type_values[i])) {
            	String short_month_values[] = context.getResources().getStringArray(R.array.date_display_type_short_month);            	
            	return DateFormat.format(short_month_values[i], ts).toString();
            }
        }
        //no matched date display type
        PrefsUtil.saveDateDisplayType(context, predate_display_type_values[0]);
		String short_month_values[] = context.getResources().getStringArray(R.array.date_display_type_short_month);            	
		return DateFormat.format(short_month_values[0], ts).toString();   
    }

    public static String getSemiDateString(Context context, Boolean isTwoLine, TimeZone timeZone){
    	return getSemiDateString(context, isTwoLine, getCalendar(timeZone));
    }

    /**
     * Uses the same lookup and reset as the other display-type methods, choosing between the semi
     * and semi two-line arrays; output is in the calendar's zone.
     */
    protected static String getSemiDateString(Context context,
			Boolean isTwoLine, Calendar cal) {

        String[] predate_display_type_values = context.getResources().getStringArray(R.array.date_display_type_values);
        String dateDisplayType = PrefsUtil.getDateDisplayType(context);
        for(int i=0; i<predate_display_type_values.length; i++){
            if(dateDisplayType.equals(predate_display_type_values[i])){
                String date_format_values[] = isTwoLine?context.getResources().getStringArray(R.array.date_display_type_semi_values_two_line):context.getResources().getStringArray(R.array.date_display_type_semi_values);
                    return getFormatedDateTime(cal, date_format_values[i]);
            }
        }
        //no matched date display type
        PrefsUtil.saveDateDisplayType(context, predate_display_type_values[0]);
        String date_format_values[];
        if(isTwoLine) {
            date_format_values = context.getResources().getStringArray(R.array.date_display_type_semi_values_two_line);
        } else {
            date_format_values = context.getResources().getStringArray(R.array.date_display_type_semi_values);
        }
        return getFormatedDateTime(cal, date_format_values[0]);
    }
	
    public static String getSemiFormalDateString(Context context, Boolean isTwoLine, TimeZone timeZone){
    	return getSemiFormalDateString(context, isTwoLine, getCalendar(timeZone));
    }
    
	/**
	 * Uses DateFormat.format with the calendar, so the calendar's fields and zone drive the text.
	 * The semi-formal arrays must line up index for index with date_display_type_values.
	 */
	protected static String getSemiFormalDateString(Context context,
			Boolean isTwoLine, Calendar cal) {

		String[] predate_display_type_values = context.getResources().getStringArray(R.array.date_display_type_values);
		String dateDisplayType = PrefsUtil.getDateDisplayType(context);
		for(int i=0; i<predate_display_type_values.length; i++){
		    if(dateDisplayType.equals(predate_display_type_values[i])){
		        String date_format_values[] = isTwoLine?context.getResources().getStringArray(R.array.date_display_type_semi_formal_values_two_line):context.getResources().getStringArray(R.array.date_display_type_semi_formal_values);
		            return DateFormat.format(date_format_values[i], cal).toString();
		    }
		}
		//no matched date display type
		PrefsUtil.saveDateDisplayType(context, predate_display_type_values[0]);
		String date_format_values[] = isTwoLine?context.getResources().getStringArray(R.array.date_display_type_semi_formal_values_two_line):context.getResources().getStringArray(R.array.date_display_type_semi_formal_values);
		return DateFormat.format(date_format_values[0], cal).toString();
	}

    
    /**
     * Shows the day name, then the month and day, on one line or split by a newline, in timeZone.
     */
    public static String getBriefDateString(Boolean isTwoLine, TimeZone timeZone) {
    	if(isTwoLine) {
    		return getFormatedDateTime(getCalendar(timeZone), "EEEE\nMMM d");
    	}
		return getFormatedDateTime(getCalendar(timeZone), "EEEE MMM d");
	}
    
    public static String getDay(TimeZone timeZone) {
        return getFormatedDateTime(getCalendar(timeZone), "EEEE");
    }
    
    public static String getAbrDay(TimeZone timeZone) {
        return getFormatedDateTime(getCalendar(timeZone), "EEE");
    }

    public static String getAbrMonth(TimeZone timeZone) {
    	return getFormatedDateTime(getCalendar(timeZone), "MMM");
    }
    
    public static String getYear(TimeZone timeZone) {
    	return getFormatedDateTime(getCalendar(timeZone), "yyyy");
    }

    /**
     * Gives the device-zone day of month without padding, such as "7".
     */
    public static String getDayOfMonth() {
    	return getDayOfMonth(Calendar.getInstance());
    }
    
    public static String getDayOfMonth(TimeZone timeZone) {
    	return getDayOfMonth(getCalendar(timeZone));
    }
    
	protected static String getDayOfMonth(Calendar cal) {
    	return getFormatedDateTime(cal, "d");
    }

    public static String getMonthDate(TimeZone timeZone) {
        return getFormatedDateTime(getCalendar(timeZone), "MMMM d");
	}

    /*
     * Returns date format: Mar 1
     */
    public static String getShortMonthDate(TimeZone timeZone) {
    	return getShortMonthDate(timeZone, false);
    }
    
    /*
     * Returns date format: Mar\n1
     */
    public static String getShortMonthDate(TimeZone timeZone, boolean isTwoLine) {
    	if(isTwoLine) {
    		return getFormatedDateTime(getCalendar(timeZone), "MMM\nd");
    	}
    	return getFormatedDateTime(getCalendar(timeZone), "MMM d");
    }
    
    /**
     * Moves the wall-clock fields as seen in GMT onto the device zone; see changeTimeZone.
     */
    public static Date toGMT(Date date) {
		return changeTimeZone(date, TimeZone.getTimeZone("GMT"));    	
    }

    /**
     * Convert date from zone time to abs time (GMT)
     */
	public static Date toGmtFromZone(Date date, String zone) {
		TimeZone tz = TimeZone.getTimeZone(zone);
		// Subtracts only the raw standard offset, so daylight saving is not applied: with a raw
		// offset of +2 hours, 14:00 becomes 12:00.
		date = new Date(date.getTime() - tz.getRawOffset()); 
        return date;		
	}
    
    /**
     * Returns a different instant whose device-zone wall clock equals date's wall clock in tz.
     * With date at 12:00 UTC, tz GMT and a device zone of UTC+2, cal0 reads 12:00 and cal1 builds
     * 12:00 local time, which is 10:00 UTC.
     */
    public static Date changeTimeZone(Date date, TimeZone tz) {
        Calendar cal0 = Calendar.getInstance(tz);
        cal0.setTimeInMillis(date.getTime());
        // cal1 starts from now in the device zone, but every field from year to millisecond is
        // then overwritten, so nothing of now remains.
        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.YEAR, cal0.get(Calendar.YEAR));
        cal1.set(Calendar.MONTH, cal0.get(Calendar.MONTH));
        cal1.set(Calendar.DAY_OF_MONTH, cal0.get(Calendar.DAY_OF_MONTH));

        cal1.set(Calendar.HOUR_OF_DAY, cal0.get(Calendar.HOUR_OF_DAY));
        cal1.set(Calendar.MINUTE, cal0.get(Calendar.MINUTE));
        cal1.set(Calendar.SECOND, cal0.get(Calendar.SECOND));
        cal1.set(Calendar.MILLISECOND, cal0.get(Calendar.MILLISECOND));
        return cal1.getTime();
    }

    /**
     * The pattern matches the shape of Date.toString and of getUTCdatetimeAsString. Day and month
     * names are parsed in the default locale, and a mismatch throws ParseException.
     */
    public static Date parseDateString(String s) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
        return sdf.parse(s);
    }
    
    /**
     * Formats now in UTC with the same pattern parseDateString reads, so the two round-trip under
     * one default locale.
     */
    public static String getUTCdatetimeAsString() {
        final SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
        // UTC time
        final TimeZone utcTZ = TimeZone.getTimeZone("UTC");
        sdf.setTimeZone(utcTZ);
        
        final String utcTime = sdf.format(new Date());
        return utcTime;
    }

    /**
     * Locale.US fixes English day and month names whatever the device locale; "ZZZZZ" reads a
     * numeric offset such as +0000.
     */
    public static Date parseDropboxDateDateString(String s) throws ParseException {
        SimpleDateFormat ds = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss ZZZZZ", Locale.US);
        return ds.parse(s);
    }

    /**
     * Reads only the first three letters, case-insensitively, so "Wednesday" and "wed" both give
     * 3. Sunday is 0 through Saturday 6, anything else gives -1, and null throws
     * NullPointerException. getShortDayName maps the same numbers back.
     */
    public static int getStandardDayIndex(Context context, String dayName){
        String day = dayName;
        if(day.length() > 3){
            day = day.substring(0, 3);
        }
        if(day.equalsIgnoreCase("SUN")){
            return 0;
        }
        if(day.equalsIgnoreCase("MON")){
            return 1;
        }
        if(day.equalsIgnoreCase("TUE")){
            return 2;
        }
        if(day.equalsIgnoreCase("WED")){
            return 3;
        }
        if(day.equalsIgnoreCase("THU")){
            return 4;
        }
        if(day.equalsIgnoreCase("FRI")){
            return 5;
        }
        if(day.equalsIgnoreCase("SAT")){
            return 6;
        }

        return -1;		
	}

	/**
	 * Uses the default locale and the device zone.
	 */
	public static String format(String formatString, Date date) {
		SimpleDateFormat df = new SimpleDateFormat(formatString);
		String text = df.format(date);
		return text;
	}
    
    /**
     * Only the calendar's instant is used, so its zone is dropped and the text follows the device
     * zone, unlike getFormatedDateTime.
     */
    public static String format(String formatString, Calendar calendar) {
    	return format(formatString, calendar.getTime());
    }
    
    public static Calendar getCalendar(TimeZone timeZone) {
    	return Calendar.getInstance(timeZone);
    }  
    
  	/**
  	 * Gives the offset in milliseconds at this instant, daylight saving included, such as
  	 * 19,800,000 for +5:30.
  	 */
  	public static int getCurrentGmtOffset() {  
		return Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis());
  	}

  	/**
  	 * True only for an instant before now on an earlier calendar day in the device zone; any time
  	 * today, even an earlier one, gives false.
  	 */
  	public static boolean isDateBefore(Date laterDate){
  		Date currentDate = new Date();
  		if(isMatch(laterDate, currentDate)){
  			return false;
  		} 
  		if(laterDate.before(currentDate)){
  			return true;
  		}
  		return false;
  	}
  	/**
  	 * Compares day, month and year in the device zone; the time of day is ignored.
  	 */
  	public static boolean isMatch(Date date1, Date date2){
  		Calendar calendar = Calendar.getInstance();

  		// set with the date
  		calendar.setTime(date1);
  		int date1Day = calendar.get(Calendar.DAY_OF_MONTH);
  		int date1Month = calendar.get(Calendar.MONTH);
  		int date1Year = calendar.get(Calendar.YEAR);

  		// set with the date
  		calendar.setTime(date2);
  		int date2Day = calendar.get(Calendar.DAY_OF_MONTH);
  		int date2Month = calendar.get(Calendar.MONTH);
  		int date2Year = calendar.get(Calendar.YEAR);
  		if(date1Day == date2Day && date1Month == date2Month && date1Year == date2Year){
  			return true;
  		}
  		return false;
  	}

  	/**
  	 * True for an earlier day, or for today when the hour of day is lower than now's and the
  	 * instant is earlier. At 15:20, 14:50 gives true but 15:05 gives false.
  	 */
  	public static boolean isTimeBefore(Date laterDate) {
  		Date currentDate = new Date();

  		if(isDateBefore(laterDate)){
  			return true;
  		}

  		boolean isEarlierHour = isTimeBefore(laterDate, currentDate);
  		if(isEarlierHour && laterDate.before(currentDate)){
  			return true;
  		}

  		return false;
  	}

  	/**
  	 * Compares only the hour of day, ignoring the date and minutes: 23:59 yesterday against 00:10
  	 * today gives false.
  	 */
  	public static boolean isTimeBefore(Date date1, Date date2){
  		Calendar calendar = Calendar.getInstance();

  		// set with the date
  		calendar.setTime(date1);
  		int date1Hour = calendar.get(Calendar.HOUR_OF_DAY);

  		// set with the date
  		calendar.setTime(date2);
  		int date2Hour = calendar.get(Calendar.HOUR_OF_DAY);
  		int hourDiff = date1Hour - date2Hour;
  		if(hourDiff < 0){
  			return true;
  		}
  		return false;
  	}
  	
	/**
	 * time is in milliseconds, and the hour is read in the device zone.
	 */
	public static int getHour(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		return hour;
	}
	
	/**
	 * ts is in milliseconds. It is formatted in the device zone and default locale, with month and
	 * day zero-padded.
	 */
	public static String getDateTimeString(long ts, boolean is12hours) {
		String pat = is12hours ? "MM/dd hh:mm a" : "MM/dd HH:mm" ;
	    return new SimpleDateFormat(pat).format(new Date(ts));
	}
	
	/**
	 * Returns a string describing 'time' as a time relative to 'now'.
	 * <p>
	 * Time spans in the past are formatted like "42 minutes ago".
	 * Returns null if the time is in the future or not positive.
	 */
	public static String getRelativeTimeSpanString(long time) {
		// The cut-off is 10^12, so 1,000,000,000 becomes 1,000,000,000,000 ms. Zero stays zero and
		// negatives stay negative, so both are rejected by the next check.
		if (time < 1000000000000L) {
			// if timestamp given in seconds, convert to millis
			time *= 1000;
		}

		long now = System.currentTimeMillis();
		if (time > now || time <= 0) {
			return null;
		}

		// The bands are half-open and checked lowest first: 49 minutes gives "49 minutes ago", 75
		// minutes "an hour ago", 3 hours "3 hours ago", 30 hours "yesterday" and 72 hours "3 days
		// ago". Division truncates, so 23 hours 59 minutes gives 23.
		final long diff = now - time;
		if (diff < MINUTE_MILLIS) {
			return "just now";
		} else if (diff < 2 * MINUTE_MILLIS) {
			return "a minute ago";
		} else if (diff < 50 * MINUTE_MILLIS) {
			return diff / MINUTE_MILLIS + " minutes ago";
		} else if (diff < 90 * MINUTE_MILLIS) {
			return "an hour ago";
		} else if (diff < 24 * HOUR_MILLIS) {
			return diff / HOUR_MILLIS + " hours ago";
		} else if (diff < 48 * HOUR_MILLIS) {
			return "yesterday";
		}
		return diff / DAY_MILLIS + " days ago";
	}
	
	/**
	 * Splits milliseconds into h:mm:ss, dropping the hour part when it is zero and wrapping hours
	 * at 24. 3,725,000 gives "1:02:05", 65,000 gives "01:05" and 25 hours gives "1:00:00".
	 */
	public static String getDurationString(Context context, long durationMiliSec){
		
		int seconds = (int) (durationMiliSec / SECOND_MILLIS) % 60 ;
		int minutes = (int) ((durationMiliSec / MINUTE_MILLIS) % 60);
		int hours   = (int) ((durationMiliSec / HOUR_MILLIS) % 24);
		String result = (hours > 0 ? hours + ":" : "") +
				(minutes < 10 ? ("0" + minutes) : minutes) + ":" +
				(seconds < 10 ? ("0" + seconds) : seconds);
	    return result;
	}

	/**
	 * 2 hours 30 minutes gives (2 * 60 + 30) * 60 * 1000 = 9,000,000; the arithmetic is done in
	 * int before widening to long.
	 */
	public static long getMilliSecondsFromDuration(int hours, int minutes){
		return  (((hours * 60) + minutes) * 60) * SECOND_MILLIS;
	}
	
	/**
	 * Inverse of getStandardDayIndex for 0..6; any other value gives the empty string.
	 */
	public static String getShortDayName(Context context, int day){
		String dayName = "";
		switch (day) {
		case 0:
			dayName = "SUN";
			break;
		case 1:
			dayName = "MON";
			break;
		case 2:
			dayName = "TUE";
			break;
		case 3:
			dayName = "WED";
			break;
		case 4:
			dayName = "THU";
			break;
		case 5:
			dayName = "FRI";
			break;
		case 6:
			dayName = "SAT";
			break;
		default:
			break;
		}
		return dayName;
	}
}
