/*
 * Fills a row of forecast day slots in a widget's RemoteViews from the current weather of the
 * widget's location. update takes the location and weather, then for each day up to the configured
 * count calls updateForecastDay, which shows the slot and sets its icon and its day-name and
 * temperature texts. View ids are built from a 1-based index, as in "day1Icon", "day1Name" and
 * "day1Temp". Layout flags set through setParams decide whether high and low temperatures go on
 * one line or two in each orientation, and they also decide which broadcasts trigger a refresh.
 * Finally a click on the "forecast" view is linked to the forecast screen.
 */
package dorrarix.hdwidgets.components;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;
import dorrarix.weather.model.WeatherIconPack;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.Map;

/**
 * <item>dorrarix.hdwidgets.WEATHER_UPDATED</item>
 * <item>dorrarix.hdwidgets.ORIENTATION_CHANGED</item>
 * <item>dorrarix.UPDATE_TIME</item>
 * 
 * requires string indexed format like "day#[Temp|Name|Icon]"
 * 
 */
public class Forecast extends WidgetComponent
{
    /**
     * Starting value of mCount when the params give no "count".
     */
    public static int   DEFAULT_DAY_COUNT = 5;

    /**
     * Most day slots that update fills; it is further capped by the number of forecast days.
     */
    private int         mCount            = DEFAULT_DAY_COUNT;
    /**
     * Two-line high/low layout per orientation; setText and getRelevantIntents both read these
     * flags.
     */
    protected boolean   mIsHiLowTwoLineLandscape      = true;
    protected boolean   mIsHiLowTwoLinePortrait      = true;
    protected boolean   mAllCaps          = false;

    public Forecast(String packageName, String themeId, String id)
    {
        super(packageName, themeId, id);
    }

    public WidgetOption getOption()
    {
        return null;
    }

    @Override
    public void setOptions(ArrayList<WidgetOption> options)
    {}

    @Override
    public void setParams(Map params)
    {
        // Each key is optional. A value of the wrong type throws ClassCastException, and a null
        // value throws on unboxing.
        if (params == null)
            return;

        if (params.containsKey("count"))
            mCount = (Integer)params.get("count");
        if (params.containsKey("isHiLowTwoLineLandscape"))
            mIsHiLowTwoLineLandscape = (Boolean)params.get("isHiLowTwoLineLandscape");
        if (params.containsKey("isHiLowTwoLinePortrait"))
            mIsHiLowTwoLinePortrait= (Boolean)params.get("isHiLowTwoLinePortrait");
        if (params.containsKey("allCaps"))
            mAllCaps = (Boolean)params.get("allCaps");
    }

    @Override
    public String[] getRelevantIntents(Context ctx, WidgetModel model)
    {
        // Orientation changes only matter when the layouts differ
        if(mIsHiLowTwoLineLandscape != mIsHiLowTwoLinePortrait)        
            return setRelevantIntents(new String[] { "dorrarix.hdwidgets.WEATHER_UPDATED", "dorrarix.hdwidgets.ORIENTATION_CHANGED", "dorrarix.UPDATE_TIME"});
        else
            return setRelevantIntents(new String[] { "dorrarix.hdwidgets.WEATHER_UPDATED", "dorrarix.UPDATE_TIME"});
    }

    @Override
    public boolean update(Context ctx, RemoteViews views, View parentView, int appWidgetId, Intent intent, WidgetModel model)
    {
        WeatherLocation loc = getLocation(ctx.getApplicationContext(), model);
        Weather w = getCurrentWeather(ctx, loc);
        if (w != null && w.forecast != null && w.forecast.size() > 0)
        {
            // With mCount 5 and 3 forecast days, max is 3, so slots day1 to day3 are filled and
            // later slots keep whatever they showed before.
            int max = Math.min(mCount, w.forecast.size());
            for (int i = 0; i < max; i++)
            {
                updateForecastDay(ctx, views, parentView, model, w, i);
            }
        }
        // Runs even when there is no forecast, so the click target is always set.
        linkButtons(ctx, views,loc);
        return true;
    }

    public void updateForecastDay(Context ctx, RemoteViews views, View parentView, WidgetModel model, Weather w, int i)
    {
        // Slot names are 1-based: i = 0 maps to "day1".
        String index = String.valueOf((i + 1));
        // Errors are caught per day, so one bad day is logged and the loop in update goes on to
        // the next.
        try
        {
            setViewVisibility(ctx, views, parentView, "day" + index, View.VISIBLE);
            WeatherDay day = w.forecast.get(i);
            String iconId = "day" + index + "Icon";
            IconColor.getGlobalIconColor(ctx, model);
            setWeatherIcon(ctx, views, parentView, model, w, day, iconId);
            setText(ctx, views, parentView, model, index, day);
        }
        catch (Exception e)
        {
            ExceptionLogger.log(e);
        }
    }

    protected void setText(Context ctx, RemoteViews views, View parentView, WidgetModel model, String index, WeatherDay day)
    {
        String textDay = "day" + index + "Name";
        String textTemp = "day" + index + "Temp";
        int textColor = TextColor.getGlobalTextColor(ctx,model);
        boolean bIsLandscape = Util.isLandscape(ctx);
        // Landscape with mIsHiLowTwoLineLandscape true gives two lines; portrait uses
        // mIsHiLowTwoLinePortrait instead.
        boolean bIsTwoLine = (mIsHiLowTwoLineLandscape && bIsLandscape) || (mIsHiLowTwoLinePortrait && !bIsLandscape);
        String str = WeatherUtil.getDayOfWeekAbbrev(ctx, day);
        String strTemp = get5DayTempString(ctx, day, bIsTwoLine);
        // The day abbreviation is upper-cased whatever mAllCaps is; a null shows as "-".
        if (str != null) // This sometimes yields a null
            str = str.toUpperCase();
        else
            str = "-";

        setTextViewText(ctx, views, parentView, textTemp, strTemp, textColor);
        setTextViewText(ctx, views, parentView, textDay, str, textColor);
    }

    protected void setWeatherIcon(Context ctx, RemoteViews views, View parentView, WidgetModel model, Weather weather, WeatherDay day, String strIconId)
    {
        try
        {
            WeatherIconPack iconPack = getIconPack(ctx, model);
            L.d("using iconPack.getUniqueId(): %s", iconPack.getUniqueId());
            
            // The forecast icon depends on both the weather source and the day.
            Uri uri = iconPack.getForecastIconUri(weather.source, day);
            setImageViewUri(ctx, views,parentView,getResourcePackageName(), strIconId, uri);

            int iconId = Util.getIdResource(ctx, getResourcePackageName(), strIconId);
            // Colorable packs are tinted with the global icon color; otherwise the filter is
            // removed so a tint set earlier does not linger on this view.
            if (iconPack != null && iconPack.colorable)
            {
                L.d("coloring icon");
                WidgetComponentUtil.setImageViewColorFilter(views,parentView,iconId,IconColor.getGlobalIconColor(ctx, model));
            }
            else
                WidgetComponentUtil.removeImageViewColorFilter(views,parentView,iconId);
        }
        catch (Exception e)
        {
            ExceptionLogger.log(e);
        }

    }

    protected void linkButtons(Context ctx, RemoteViews views, WeatherLocation location)
    {
        // With no RemoteViews there is nothing to attach a click to.
        if(views == null)
        	return;

        PendingIntent intent	= WeatherUtil.getForecastPendingIntent(ctx,location);
        WidgetUtil.setOnClickPendingIntent(ctx,views,getResourcePackageName(),"forecast",intent);        
    }

    protected String getString(String str)
    {
        return mAllCaps && str != null ? str.toUpperCase() : str;
    }

    public String get5DayTempString(Context ctx, WeatherDay day)
    {
        // Defaults to the single-line form, with two non-breaking spaces between high and low.
        return get5DayTempString(ctx, day, false);
    }

    /**
     * Plain text built from the html template "<b>HIGH&deg;</b><br/>LOW&deg;";
     * unknown temperatures (1000) are shown as "--".
     * 
     * @param day
     * @param isTwoLine high and low on separate lines
     * @return
     */
    public String get5DayTempString(Context ctx, WeatherDay day, boolean isTwoLine)
    {
        // 1000 marks an unknown value. If getTemp yields "21" and "12", two-line mode builds
        // "<b>21°</b><br/>12°".
        String tempHigh = ((day != null && day.tempHigh != 1000.0F) ? "<b>" + WeatherUtil.getTemp(ctx, day.tempHigh) + "\u00b0</b>" : "--");
        String tempHighLow = tempHigh + (isTwoLine ? "<br/>" : "&nbsp;&nbsp;");
        tempHighLow += ((day != null && day.tempLow != 1000.0F) ? WeatherUtil.getTemp(ctx, day.tempLow) + "\u00b0" : "--");
        // toString keeps the text and line break but drops the bold span; "&nbsp;" becomes a
        // non-breaking space character.
        return Html.fromHtml(tempHighLow).toString();
    }

}
