/*
 * Schedules broadcast Intents through AlarmManager as one-shot, daily or weekly alarms, and
 * cancels them. Each method wraps the Intent in a PendingIntent with request code 0 and
 * FLAG_CANCEL_CURRENT. Scheduling the same Intent again therefore replaces the earlier alarm, and
 * cancelAlarm matches alarms by rebuilding an Intent from its action alone.
 */
package dorrarix.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class DorrarixAlarmHelper {

	
	public static void setDailyAlarm(Context context, String hour, Intent intent) {
		int hoursAndMinutes[] = DateTimeUtil.getHoursAndMinutes(hour);
		// Starts from the current moment and changes only hour and minute, so seconds and
		// milliseconds stay as they were. For "07:30" set at 09:00, the start time is already
		// past, and AlarmManager fires a past trigger time right away.
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, hoursAndMinutes[0]);
		start.set(Calendar.MINUTE, hoursAndMinutes[1]);
		
		// FLAG_CANCEL_CURRENT drops any existing PendingIntent that matches this Intent, so only
		// the newest schedule stays active.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// repeat once a day
		alarmManager.setRepeating(AlarmManager.RTC, start.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	public static void setAlarm(Context context, int alarmType, Calendar calendar, Intent intent) {
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		alarmManager.set(alarmType, calendar.getTimeInMillis(), pendingIntent);
	}
	
	/**
	 * @param day the day of the week to set the alarm to
	 * @param hour the time to set
	 */
	public static void setWeeklyAlarm(Context context, String day, String hour, Intent intent) {
		int hoursAndMinutes[] = DateTimeUtil.getHoursAndMinutes(hour);
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, hoursAndMinutes[0]);
		start.set(Calendar.MINUTE, hoursAndMinutes[1]);
		// Setting DAY_OF_WEEK moves to that day within the current week, which may be earlier than
		// today.
		start.set(Calendar.DAY_OF_WEEK, DateTimeUtil.getStandardDayIndex(context, day));
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// repeat once a week
		alarmManager.setRepeating(AlarmManager.RTC, start.getTimeInMillis(),
				7 * AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	public static void cancelAlarm(Context context, String alarmAction) {
		// This Intent carries only the action, so it matches an alarm only if that alarm's Intent
		// has no differing data, type, class or categories.
		Intent intent = new Intent(alarmAction);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
}
