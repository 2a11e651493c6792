/*
 * Static helpers over the private SharedPreferences file "hdwidgets-internal", where each put
 * commits on its own edit. Two selected indexes are stored with a timestamp and read back as 0
 * once they are older than the caller's expiry in minutes or were never saved. A timeout is stored
 * as an hour and a minute, and a 0:00 value reads back with DEFAULT_TIMEOUT_MINUTES as the minute.
 */
package dorrarix.hdwidgets.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class InternalPrefsUtil
{

  public static final String	PREFS_NAME	 = "hdwidgets-internal";

  public static void saveLowMemSelectedIndex(Context ctx, int i)
  {
    // The timestamp and the index are separate commits; the getter needs both.
    putLong(ctx, "lowMemSelectedIndexLastSet", new Date().getTime());
    putInt(ctx, "lowMemSelectedIndex", i);
  }

  public static int getLowMemSelectedIndex(Context ctx, int expirationMins)
  {
    long now = new Date().getTime();
    long lastSet = getLong(ctx, "lowMemSelectedIndexLastSet", 0);
    // Expiry is computed in int before widening, so expirationMins above 35791 wraps. With 30
    // minutes and lastSet at 10:00:00.000, the index is returned until 10:29:59.999, and 0 from
    // 10:30 on. With nothing saved, lastSet is 0, so this returns 0.
    return (lastSet + (60 * 1000 * expirationMins) > now) ? getInt(ctx,
            "lowMemSelectedIndex", 0)
            : 0;
  }

  public static void saveLowMemActiveSelectedIndex(Context ctx, int i)
  {
    putLong(ctx, "lowMemActiveSelectedIndexLastSet", new Date().getTime());
    putInt(ctx, "lowMemActiveSelectedIndex", i);
  }

  public static int getLowMemActiveSelectedIndex(Context ctx, int expirationMins)
  {
    long now = new Date().getTime();
    long lastSet = getLong(ctx, "lowMemActiveSelectedIndexLastSet", 0);
    // Same expiry rule as getLowMemSelectedIndex, with its own keys.
    return (lastSet + (60 * 1000 * expirationMins) > now) ? getInt(ctx,
            "lowMemActiveSelectedIndex", 0)
            : 0;
  }

  /**
   * Read only by getLastTimeoutMinute as the fallback minute.
   */
  private static int	DEFAULT_TIMEOUT_MINUTES	= 30;

  public static void saveTimeout(Context context, int hour, int minute)
  {
    putInt(context, "lastTimeoutHour", hour);
    putInt(context, "lastTimeoutMinute", minute);
  }

  public static int getLastTimeoutHour(Context context)
  {
    return getInt(context, "lastTimeoutHour", 0);
  }

  public static int getLastTimeoutMinute(Context context)
  {
    int lastSavedMinute = getInt(context, "lastTimeoutMinute", 0);

    // Hour 0 with minute 0 counts as unset, so a saved 0:00 reads back as hour 0, minute 30.
    if (lastSavedMinute == 0 && getLastTimeoutHour(context) == 0)
    {
      lastSavedMinute = DEFAULT_TIMEOUT_MINUTES;
    }
    return lastSavedMinute;
  }

  // Convenience functions
  public static void putBoolean(Context ctx, String preference, Boolean value)
  {
    SharedPreferences customSharedPreference = ctx.getSharedPreferences(
            PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = customSharedPreference.edit();
    // The Boolean is unboxed here, so a null value throws NullPointerException.
    editor.putBoolean(preference, value);
    // commit writes to disk synchronously on the caller's thread, and its success result is
    // ignored.
    editor.commit();
  }

  public static Boolean getBoolean(Context ctx, String preference,
          boolean defaultVal)
  {
    SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME,
            Context.MODE_PRIVATE);

    return sp.getBoolean(preference, defaultVal);
  }

  public static void putInt(Context context, String preference, int value)
  {
    SharedPreferences customSharedPreference = context.getSharedPreferences(
            PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = customSharedPreference.edit();
    editor.putInt(preference, value);
    editor.commit();
  }

  public static int getInt(Context ctx, String preference, int defaultValue)
  {
    SharedPreferences pref = ctx
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return pref.getInt(preference, defaultValue);
  }

  public static void putLong(Context context, String preference, long value)
  {
    SharedPreferences customSharedPreference = context.getSharedPreferences(
            PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = customSharedPreference.edit();
    editor.putLong(preference, value);
    editor.commit();
  }

  public static long getLong(Context ctx, String preference, long defaultValue)
  {
    SharedPreferences pref = ctx
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return pref.getLong(preference, defaultValue);
  }
}
