/*
 * Shows the time of the next alarm in the "alarmText" view and refreshes only on
 * NEXT_ALARM_STATE_CHANGED. getAlarmText reads the system's formatted next-alarm string and drops
 * a leading weekday that matches today. getNextAlarm then may split it over two lines for the
 * current orientation, and getAlarmIndicator does the same split with a placeholder for indicator
 * use. update also tints the alarm icon when icon color is available and links a click to the
 * clock app when the clock hotspot preference is on. NextAlarmObserver announces the next_alarm
 * switch's state intent whenever the watched content changes.
 */
package dorrarix.hdwidgets.components;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.clocks.Clock;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.switches.SwitchesFactory;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

public class NextAlarm extends WidgetComponent
{
    /**
     * The only broadcast that triggers a redraw of this component.
     */
    public static final String NEXT_ALARM_STATE_CHANGED	= "dorrarix.hdwidgets.NEXT_ALARM_STATE_CHANGED"; 

    protected boolean mIsTwoLineLandscape   = true;
    protected boolean mIsTwoLinePortrait    = true;
    protected boolean mAllCaps              = false;
     
    public NextAlarm(String packageName, String themeId, String id)
    {
        super(packageName, themeId, id);
    }

    @Override
    public void setOptions(ArrayList<WidgetOption> options)
    {
    }

    @Override
    public void setParams(Map params)
    {
        // Each key is optional; a wrong type throws ClassCastException and a null value throws on
        // unboxing.
        if(params == null)
            return;
        
        if (params.containsKey("isTwoLineLandscape"))
            mIsTwoLineLandscape = (Boolean)params.get("isTwoLineLandscape");
        if (params.containsKey("isTwoLinePortrait"))
            mIsTwoLinePortrait= (Boolean)params.get("isTwoLinePortrait");
        if (params.containsKey("allCaps"))
            mAllCaps = (Boolean)params.get("allCaps");
    }

    @Override
    public String[] getRelevantIntents(Context ctx, WidgetModel model)
    {
    return setRelevantIntents(new String[] { NEXT_ALARM_STATE_CHANGED });        
    }

    @Override
    public boolean update(Context ctx, RemoteViews views, View parentView, int appWidgetId, Intent intent, WidgetModel model)
    {
        L.d();
        int textColor   = TextColor.getGlobalTextColor(ctx, model);
        String sAlarm   = getNextAlarm(ctx);
        // A missing or empty alarm shows the "none" string, with the all-caps rule applied.
        if (sAlarm != null && sAlarm.length() > 0)
        {
            setTextViewText(ctx, views, parentView, "alarmText", getString(sAlarm), textColor);
        }
        else
        {
            setTextViewText(ctx, views, parentView, "alarmText", getString(ctx.getString(R.string.none)), textColor);
        }
        
        // The icon is tinted only when the model reports icon color is available; otherwise its
        // filter is left as it is.
        if(model.isIconColorAvailable(ctx))
        {
            int iconColor   = IconColor.getGlobalIconColor(ctx, model);
            int alarmIcon   = Util.getIdResource(ctx,getResourcePackageName(),"alarmIcon");
            WidgetComponentUtil.setImageViewColorFilter(views, parentView, alarmIcon,iconColor);
        }
        linkButtons(ctx,views);
        return true;
    }

    protected String getNextAlarm(Context ctx)
    {
        String str = getAlarm(ctx);
        boolean bIsLandscape = Util.isLandscape(ctx);
        // Landscape with mIsTwoLineLandscape true, or portrait with mIsTwoLinePortrait true,
        // selects the two-line form.
        boolean bIsTwoLine = (mIsTwoLineLandscape && bIsLandscape) || (mIsTwoLinePortrait && !bIsLandscape);
        
        if(bIsTwoLine && str != null && str.length() != 0)
        {
            String[] arr = str.split(" ");
            // A string of over 10 characters with at least 3 space-separated parts, such as "Wed
            // 7:30 AM", becomes "Wed\n7:30 AM"; a part after the third is dropped. "7:30 AM" stays
            // on one line.
            if (arr.length > 2 && str.length() > 10)
                str = arr[0] + "\n" + arr[1] + " " +arr[2];
        }
        return str;
    }
    
    public static String getAlarm(Context ctx)
    {
        String strAlarm = getAlarmText(ctx);
        return strAlarm;        
    }
    
    /**
     * Always applies the two-line split regardless of orientation, and returns "-- : --" when
     * there is no alarm.
     */
    public static String getAlarmIndicator(Context ctx)
    {
        String strAlarm = getAlarmText(ctx);
        try
        {
            if(strAlarm != null && strAlarm.length() != 0)
            {
                String[] arr = strAlarm.split(" ");
                if (arr.length > 2 && strAlarm.length() > 10)
                    strAlarm = arr[0] + "\n" + arr[1] + " " +arr[2];

            }
        }
        catch(Exception e)
        {
            ExceptionLogger.log(e);
        }
        
        if (strAlarm == null || strAlarm.length() <= 0)
            strAlarm = "-- : --";
                
        return strAlarm;        
    }
    
     
    protected static String getAlarmText(Context ctx)
    {
        String nextAlarm = null;
        try
        {
            // The system setting holds the next alarm as already formatted text, or null when none
            // is set.
            nextAlarm = Settings.System.getString(ctx.getContentResolver(), "next_alarm_formatted");
            if (nextAlarm != null && nextAlarm.length() > 0)
            {
                // the next_alarm_formatted string may start with the day of week and we might need
                // to remove it.
                String[] arr = nextAlarm.split(" ");
                // A leading space makes arr[0] empty, and that case is skipped.
                if (arr[0] != null && arr[0].length() > 0)
                {
                    // compare with current day of week
                    SimpleDateFormat formatter = new SimpleDateFormat("EEE");
                    java.util.Date date = new java.util.Date();
                    String dayOfWeekStr = formatter.format(date);

                    if (dayOfWeekStr.equalsIgnoreCase(arr[0]))
                    {
                        // days of week are the same remove it
                        int index = nextAlarm.indexOf(" ");
                        nextAlarm = nextAlarm.substring(index + 1);
                    }
                }
            }
        }
        catch (Exception e)
        {
            ExceptionLogger.log(e);
        }
        
        return nextAlarm;        
    }
  
    
    protected String getString(String str)
    {
        return mAllCaps && str != null ? str.toUpperCase() : str;
    }
    
    protected void linkButtons(Context ctx, RemoteViews views)
    {
        if(views == null)
            return;
        
        // Clicking the alarm opens the clock only when the clock hotspot preference is on.
        if (!PrefsUtil.getHotspotEnableClock(ctx))
            return;

        Intent alarmIntent	= Clock.getClockIntent(ctx);
        if(alarmIntent != null)
        {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces
            // its extras with this intent's.
            PendingIntent intent	= PendingIntent.getActivity(ctx, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            WidgetUtil.setOnClickPendingIntent(ctx,views,getResourcePackageName(),"alarm",intent);
        }
    }
    
    /**
     * Holds the context passed in so that each change can be turned into a broadcast.
     */
    public static class NextAlarmObserver extends ContentObserver
    {
        Context ctx	= null;
        
        public NextAlarmObserver(Handler handler, Context context)
        {
            super(handler);
            ctx	= context;
        }
        
        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);            
            // A null context makes the change a no-op.
            if(ctx != null)
                Util.announceIntent(ctx, SwitchesFactory.getSwitch("next_alarm").getStateIntent());
        }
        
    }
    
}
