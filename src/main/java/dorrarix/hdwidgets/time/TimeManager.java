/*
 * Schedules two repeating minute broadcasts through AlarmManager, UPDATE_TIME aligned to the
 * minute and a timeout action, and cancels them; each start cancels its own pending alarm first,
 * so repeated starts leave one alarm.
 */
package dorrarix.hdwidgets.time;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import dorrarix.util.L;

import java.util.Date;

public class TimeManager {
	
	public static final String UPDATE_TIME = "dorrarix.hdwidgets.UPDATE_TIME";
	
	public static void start (Context ctx) {
        L.d("starting timer");
		Intent intent = new Intent(UPDATE_TIME); 
		PendingIntent pIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
		
		// align the repeating alarm with the next minute change
		Date date = new Date();
		// At 12:00:42.300 getSeconds is 42, so extraMillis is 18000 and the first alarm lands near
		// 12:01:00.300, since milliseconds are not subtracted.
		long extraMillis = 60000 - (date.getSeconds() * 1000);
		
		
		long startTime = System.currentTimeMillis() + extraMillis; 
		
	    AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	    am.cancel(pIntent);
	    // Sends one update at once, because the first alarm may be up to a minute away.
	    ctx.sendBroadcast(intent);
	    am.setRepeating(AlarmManager.RTC, startTime, 60000, pIntent);
	}
	
	public static void stop (Context ctx) {
		Intent intent = new Intent(UPDATE_TIME); 
		// Flag 0 still yields a PendingIntent matching the one from start, since the request code
		// and action are the same, so cancel removes it.
		PendingIntent pIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pIntent); 
	}
	
	
	public static void startTimeoutIntent (Context ctx) {
		Intent intent = new Intent("dorrarix.hdwidgets.TIMEOUT_DECREMENT"); 
		PendingIntent pIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
	    AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	    am.cancel(pIntent);
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000, 60000, pIntent);
	}
	public static void stopTimeoutIntent (Context ctx) {
		Intent intent = new Intent("dorrarix.hdwidgets.TIMEOUT_DECREMENT"); 
		PendingIntent pIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pIntent); 
	}
	
}
