/*
 * Shows the next alarm, read as text from the system NEXT_ALARM_FORMATTED setting, and opens the
 * clock settings when tapped. Three static readers fetch that text and reshape it for the long,
 * short and indicator displays. Each reader drops the leading day token when it matches today's
 * abbreviated weekday in the default locale. Any parsing failure is logged, and the reader returns
 * whatever text it had fetched.
 */
package dorrarix.switches.model;

import android.content.Context;

import dorrarix.util.ExceptionLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NextAlarm extends SwitchModel {

	public static final String TOGGLE = "dorrarix.switches.TOGGLE_NEXT_ALARM";
	public static final String STATE_CHANGED = "dorrarix.switches.NEXT_ALARM_STATE_CHANGED";
	public static final String ID = "next_alarm";

    @Override
    public int getState(Context c, boolean forceRefresh) {
        // Always -1, since the alarm is shown as text rather than as an on/off state.
        return -1;
    }

	@Override
	public boolean toggle(Context c) {
		Clock.openClockSettingsScreen(c);
		return true;
	}

    @Override
    public String getSwitchLongValue(Context c, int state) {
        String val = getAlarm(c);
        if(val != null && val.length() > 0) {
            return val;
        } else if("blank".equals(ID)) {
            return "";
        } else {
            // With no alarm text, the long value falls back to getTitle.
            return getTitle(c);
        }
    }

    @Override
    public String getSwitchValue(Context c, int state) {
		return getShortAlarmText(c);
	}

	@Override
	public String getIndicatorValue(Context c, int state) {
	    String val = getIndicatorAlarmText(c);
        if(val != null && val.length() > 0) {
            return val;
        } else {
            // Placeholder for when there is no alarm text.
            return "-- : --";
        }
	}
	
	public static String getAlarm(Context c) {
        String alarm = getAlarmText(c);
        return alarm;
    }
	
	public static String getAlarmIndicator(Context c) {
		String alarm = getAlarmText(c);
		
		try {
			if(alarm != null && alarm.length() != 0) {
				String[] split = alarm.split(" ");
				
				// Only text with three or more tokens and over ten characters is split across
				// lines. For example, "Mon 7:30 AM" (11 characters) becomes "Mon", then "7:30 AM"
				// on the next line; shorter text stays on one line.
				if(split.length > 2 &&  alarm.length() > 10 ) {
					alarm = split[0] + "\n" + split[1] + " " + split[2];	
				}					
			}
		}
		catch(Exception e) {
			ExceptionLogger.log(e);
		}

        if(alarm != null && alarm.length() > 0) {
            return alarm;
        } else {
            return "-- : --";
        }
	}
	
	protected static String getAlarmText(Context c) {
		String alarm = null;	
		try {
			alarm = android.provider.Settings.System.getString(c.getContentResolver(), android.provider.Settings.System.NEXT_ALARM_FORMATTED);
            
            if(alarm!= null && alarm.length() > 0) {
            	
            	String[] split = alarm.split(" ");   
            	
            	String day = split[0];
            	if(day != null && day.length() > 0) {
        	        // The weekday check formats today with the default locale and compares
        	        // ignoring case, so it matches only when the setting uses the same
        	        // abbreviations.
        	        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE"); // the day of the week abbreviated
            		if(simpleDateformat.format(new Date()).equalsIgnoreCase(day)) {
            			// Keeps everything after the first space, so "Tue 7:30 AM" read on a
            			// Tuesday becomes "7:30 AM". On other days, the full text is returned.
            			alarm = alarm.substring(alarm.indexOf(" ") + 1);
            		    return alarm;
            		} else {
		        		return alarm;
            		}
            	}
            	
            }
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		
        return alarm;
    }
	
	protected static String getShortAlarmText(Context c) {
		
		String alarm = null;
		try {
			alarm = android.provider.Settings.System.getString(c.getContentResolver(), android.provider.Settings.System.NEXT_ALARM_FORMATTED);
            
            if(alarm!= null && alarm.length() > 0) {
            	
            	String[] split = alarm.split(" ");
            	
            	String day = split[0];
            	if(day != null && day.length() > 0) {
        	        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE"); // the day of the week abbreviated
            		if(simpleDateformat.format(new Date()).equalsIgnoreCase(day)) {
            			alarm = alarm.substring(alarm.indexOf(" ") + 1);
            		    return alarm;
            		} else {
		        		// Not today: the day is cut to its first letter and the period is
		        		// lowercased, so "Wed 7:30 AM" gives "W 7:30 am". Text with fewer than
		        		// three tokens throws here; the catch logs it while alarm still holds the
		        		// raw text.
		        		alarm = split[0].substring(0, 1) + " " + split[1] + " " + split[2].toLowerCase();
		        		return alarm;
            		}
            	}
            } 
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}

		return alarm;
	}
	
	protected static String getIndicatorAlarmText(Context c) {
        String alarm = null;
        try {
            alarm = android.provider.Settings.System.getString(c.getContentResolver(), android.provider.Settings.System.NEXT_ALARM_FORMATTED);
            
            if(alarm!= null && alarm.length() > 0) {
            	
            	String[] split = alarm.split(" ");
            	
            	String day = split[0];
            	if(day != null && day.length() > 0) {
        	        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE"); // the day of the week abbreviated
            		if(simpleDateformat.format(new Date()).equalsIgnoreCase(day)) {
            			alarm = alarm.substring(alarm.indexOf(" ") + 1);
            		    return alarm;
            		} else {
		        		// Keeps only the day initial and the time token, so "Wed 7:30 AM" gives "W
		        		// 7:30". Text with fewer than two tokens throws, and the raw text is
		        		// returned.
		        		alarm = split[0].substring(0, 1) + " " + split[1].toLowerCase();
		        		return alarm;
            		}
            	}
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        
        return alarm;
    }
	
	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getStateIntent() {
		return STATE_CHANGED;
	}

	@Override
	public String getToggleIntent() {
		return TOGGLE;
	}
}
