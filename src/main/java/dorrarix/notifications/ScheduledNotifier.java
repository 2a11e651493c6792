/*
 * Schedules a broadcast alarm for the next configured hour of day, rolling over to the next day
 * when today's hours have passed. scheduleNextCheck picks the time, and setAlarm replaces any
 * earlier alarm for the same action. cancelAlarm removes the alarm by building a matching
 * PendingIntent. remindMeLater stores a flag that the next scheduling run consumes to push the
 * alarm back by mDaysUntilReminded days.
 */
package dorrarix.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.HttpClient;

public class ScheduledNotifier extends Notifier implements IUserPreference {
	public static final int TIMEOUT = 12000;
	
	protected String mUrl;
	protected HttpClient mClient;
	protected String mDataStoreName;
	protected String mCheckIntent;
	protected int[] mTimesToCheck;
	/**
	 * Extra days added once to the next alarm after remindMeLater.
	 */
	protected int mDaysUntilReminded = 0;
	protected boolean mDebugMode = false;
	
	public ScheduledNotifier(Context activityCtx, int[] timesToCheck, String dataStoreName, String prefsDataStoreName, String url, String checkIntent, int daysUntilReminded) {
		super(activityCtx, dataStoreName, prefsDataStoreName, url);
		
		mTimesToCheck = timesToCheck;
		mCheckIntent = checkIntent;
		mDaysUntilReminded = daysUntilReminded;
	}
	
	public void scheduleNextCheck(Context activityCtx, boolean forceSchedule) {
		if (!mPrefs.isNotificationsEnabled()) {
			return;
		}
		
		Intent checkIntent = new Intent(mCheckIntent);
		
		if (mDebugMode) {
			Calendar calToSchedule = Calendar.getInstance();
			// Calendar is lenient, so a second value past 59 rolls into the next minute: 12:00:45
			// becomes 12:01:15.
			calToSchedule.set(Calendar.SECOND, calToSchedule.get(Calendar.SECOND) + 30);
			setAlarm(activityCtx, checkIntent, calToSchedule);
			return;
		}
		
		// forceSchedule skips the already-scheduled test so remindMeLater can move an existing
		// alarm.
		if (!Util.isAlarmScheduled(activityCtx, checkIntent) || forceSchedule) {
			L.d("schedule alarm");
			Calendar cal = Calendar.getInstance();
			int currentHour = cal.get(Calendar.HOUR_OF_DAY);
			SharedPrefDataStore prefs = getDataStore(activityCtx);
			
			// mTimesToCheck should be ascending hours 0–23. With {9, 18}, 14:xx yields 18:00 today
			// and 20:xx yields 9:00 tomorrow. An empty array sets no alarm.
			for (int i = 0; i < mTimesToCheck.length; i++) {
				int item = mTimesToCheck[i];
				if (item > currentHour) {
					Calendar calToSchedule = Calendar.getInstance();
					
					if (prefs.getBoolean("remindMeLater", false)) {
						calToSchedule.add(Calendar.DAY_OF_YEAR, mDaysUntilReminded);
						prefs.remove("remindMeLater");
					}
					
					// Only hour and minute are set; seconds and milliseconds keep the current
					// time's values.
					calToSchedule.set(Calendar.HOUR_OF_DAY, item);
					calToSchedule.set(Calendar.MINUTE, 0);
					
					setAlarm(activityCtx, checkIntent, calToSchedule);
					break;
				} else if (i == mTimesToCheck.length - 1) {
					Calendar calToSchedule = Calendar.getInstance();
					
					int firstItem = mTimesToCheck[0];
					
					if (prefs.getBoolean("remindMeLater", false)) {
						calToSchedule.add(Calendar.DAY_OF_YEAR, mDaysUntilReminded+1);
						prefs.remove("remindMeLater");
					} else {
						calToSchedule.add(Calendar.DAY_OF_YEAR, 1);
					}
					
					calToSchedule.set(Calendar.HOUR_OF_DAY, firstItem);
					calToSchedule.set(Calendar.MINUTE, 0);
					
					setAlarm(activityCtx, checkIntent, calToSchedule);
					break;
				}
			}
		} else {
			L.d("already scheduled");
		}
	}
	
	/**
	 * Matches setAlarm's PendingIntent (same action, request code 0), so the alarm it set is the
	 * one cancelled.
	 */
	public void cancelAlarm(Context activityCtx) {
		Intent checkIntent = new Intent(mCheckIntent);
		PendingIntent pIntent = PendingIntent.getBroadcast(activityCtx, 0, checkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) activityCtx.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pIntent);
	}
	
	protected void setAlarm(Context activityCtx, Intent checkIntent, Calendar calToSchedule) {
		PendingIntent pIntent = PendingIntent.getBroadcast(activityCtx, 0, checkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Date d = calToSchedule.getTime();
		AlarmManager alarmManager = (AlarmManager) activityCtx.getSystemService(Context.ALARM_SERVICE);
		
		// Cancel-then-set keeps at most one alarm per action. RTC does not wake the device; the
		// alarm is delivered at the next wake-up after the time.
		alarmManager.cancel(pIntent);
		alarmManager.set(AlarmManager.RTC, d.getTime(), pIntent);
	}
	
	/**
	 * If notifications are disabled, scheduleNextCheck returns early and the flag stays stored
	 * until a later run.
	 */
	public void remindMeLater(Context activityCtx) {
		getDataStore(activityCtx).putBoolean("remindMeLater", true);
		scheduleNextCheck(activityCtx, true);
	}
}
