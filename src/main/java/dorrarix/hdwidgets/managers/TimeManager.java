/*
 * Drives a once-a-minute UPDATE_TIME broadcast through AlarmManager: start sends one at once and
 * aligns later ones to minute boundaries, and stop cancels them.
 */
package dorrarix.hdwidgets.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import dorrarix.util.L;

import java.util.Date;

public class TimeManager
{
  public final static String UPDATE_TIME = "dorrarix.UPDATE_TIME";
  
  public static void start(final Context context)
  {
    L.d();

    Intent intent = new Intent(UPDATE_TIME);
    
    PendingIntent service = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    
    // To calculate when next minute is happening...
    Date now = new Date();    
    int currentSeconds = now.getSeconds();
    // At 12:00:45 the seconds are 45, so 15000 ms remain and the first alarm fires at the start of
    // the next minute.
    long msLeftInMinute = (60-currentSeconds) * 1000;
    long triggerTime = System.currentTimeMillis() + msLeftInMinute;
    
    AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE);
    // Cancelling first replaces any alarm left by an earlier start.
    alarmManager.cancel(service);
    
    // Sent now so receivers update without waiting up to a minute.
    context.sendBroadcast(intent);
    alarmManager.setRepeating(AlarmManager.RTC, triggerTime, 60000L,  service);
  }

  public static void stop(final Context context)
  {
    // create the servuce intent
    Intent intent = new Intent(UPDATE_TIME);
    
    // Get the pending intent
    PendingIntent service = PendingIntent.getBroadcast(context, 0,
        intent, 0);

    // Cancel the alarm
    AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE);
    // Built from the same action and request code, so it matches and cancels the alarm set by
    // start.
    alarmManager.cancel(service);
  }
  
}
