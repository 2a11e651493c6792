/*
 * Fills the widget's date text with either the full date, formatted by the stored date display
 * type, or an abbreviated date, and makes it open a calendar on click. update resolves the view id
 * once by name and both branches share setCalendarButton. The click target comes from
 * getCalendarIntent, which follows the date hotspot preferences and may fall back to
 * getSystemCalendarIntent, a probe of known calendar activities. getAssociatedIntents returns an
 * empty array.
 */
package dorrarix.hdwidgets.widgets.components;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

public class Date extends WidgetComponent {

    /**
     * Fixed at construction; the three-argument constructor passes false.
     */
    protected boolean abbreviated = false;
    
    public Date(String packageName, String themeId, String id, boolean abbrev) {
        super(packageName, themeId, id);
        abbreviated = abbrev;
    }

    /**
     * Creates a new Date component that is part of the specified package and theme with the 
     * specified id.
     * @param packageName the packageName of the addon this Date component is for
     * @param themeId the themeId of the theme this Date component is for
     * @param id the id to use for this Date component
     */
    public Date(String packageName, String themeId, String id) {
        this(packageName, themeId, id, false);
    }
    
    @Override
    public String[] getAssociatedIntents(Context ctx, WidgetModel widgetModel) {
        return setAssociatedIntents(new String[0]);
    }

    @Override
    public boolean update(Context ctx, RemoteViews views, View v, int appWidgetId, Intent intent,
            WidgetModel widgetModel, String prefix) {
        // The id is looked up by name in packageName's resources rather than taken from this app's
        // R class.
        int dateId = Util.getIdResource(ctx, packageName, "date");
        if(abbreviated == false){
            setTextViewText(views, v, dateId, DateTimeUtil.getDateString(PrefsUtil.getDateDisplayType(ctx)));
            setCalendarButton(ctx, views, dateId);
        } else {
            setTextViewText(views, v, dateId, DateTimeUtil.getAbbreviatedDateString(ctx));
            setCalendarButton(ctx, views, dateId);
        }
        return true;
    }

    /**
     * Binds by numeric id, so the caller resolves the view first; a null views or a null intent
     * leaves the view without a new click handler.
     */
    protected void setCalendarButton(Context ctx, RemoteViews views, int resourceId) {
        if(views != null) {
            Intent dateIntent = getCalendarIntent(ctx);
            if(dateIntent != null) {
                PendingIntent  datePendingIntent = PendingIntent.getActivity(ctx, 0, dateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(resourceId, datePendingIntent);
            }
        }
    }
    
    /**
     * Hotspot disabled gives an intent for the placeholder action dorrarix.dead. The default
     * setting uses the probed system calendar, which can be null. Otherwise the result is the
     * stored package's launch intent, null if none is stored or it has no launcher activity.
     */
    public static Intent getCalendarIntent(Context ctx) {
        Intent dateIntent = null;
        if(PrefsUtil.getHotspotEnableDate(ctx) != true) {
            dateIntent = new Intent("dorrarix.dead");
        } else if(PrefsUtil.isHotspotDateDefaultVal(ctx)) {
            dateIntent = getSystemCalendarIntent(ctx);
        } else {
            PackageManager pm = ctx.getPackageManager();
            String dateHotspotPackageName = PrefsUtil.getHotspotDate(ctx);
            if(dateHotspotPackageName != null) {
                dateIntent = pm.getLaunchIntentForPackage(dateHotspotPackageName);
                }
        }
        return dateIntent;
    }
    
    public static final Intent getSystemCalendarIntent(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        
        // The ACTION_VIEW intent is returned only if a component from the list is found and set on
        // it.
        Intent calIntent = new Intent(Intent.ACTION_VIEW);
        
        // known calendar apps; the last one found installed is used
        String[][] cals = {
                {"New Android Calendar", "com.android.calendar", "com.android.calendar.LaunchActivity"},
                {"Old Android Calendar", "com.google.android.calendar", "com.android.calendar.LaunchActivity"},
                {"HTC Calendar", "com.htc.calendar", "com.htc.calendar.LaunchActivity"},
                {"Motorola Calendar", "com.motorola.calendar", "com.android.calendar.AllInOneActivity"},
                {"Sony Calendar", "com.sony.nfx.app.calendar", "com.android.calendar.AllInOneActivity"},
                {"New HTC Calendar", "com.htc.calendar", "com.htc.calendar.CalendarActivityMain"}
        };
        boolean found = false;
        // There is no break, so every entry is probed and each hit overwrites the component; the
        // last installed match wins. Example: if entries one and six both resolve, entry six is
        // used. Two entries share a package but name different activities.
        for(int i=0;i<cals.length; i++)
        {
            String packageName = cals[i][1];
            String className = cals[i][2];
            try
            {
                ComponentName cn = new ComponentName(packageName, className);
                // Used only as an existence check: a missing package or activity throws
                // NameNotFoundException, which skips setComponent for that entry.
                packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
                calIntent.setComponent(cn);
                found = true;
            }
            catch(PackageManager.NameNotFoundException e){ }
        }
        
        // Returning null rather than a bare ACTION_VIEW intent makes setCalendarButton skip the
        // click handler.
        if(found == false)
            calIntent = null;
        
        return calIntent;
    }
}
