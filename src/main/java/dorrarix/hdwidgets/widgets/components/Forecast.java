/*
 * Fills up to five forecast day slots (name, temperature, icon) from the stored Weather, then
 * binds the forecast area to a click intent chosen from the forecast hotspot preferences. update
 * decides from days which slots to fill, and set5Day fills one slot from one forecast entry,
 * catching errors so one bad day leaves the others intact. The slot view ids are fixed entries in
 * R, so at most five slots exist. getAssociatedIntents ties the component to the weather-updated
 * broadcast.
 */
package dorrarix.hdwidgets.widgets.components;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.weather.MultiWeatherActivity;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;

public class Forecast extends WidgetComponent {

    /**
     * Matches the five fixed day slots that update can fill.
     */
    public static final int DEFAULT_NUM_DAYS = 5; 
    
    /**
     * Slots to fill: values below 1 fill none, and values above 5 behave like 5.
     */
    private int days;
    
    /**
     * Creates a new Forecast component with the specified packageName and id.
     * @param packageName the packageName of the addon this Forecast component is for
     * @param id the id to use for this Forecast component
     */
    public Forecast(String packageName, String themeId, String id) {
        this(packageName, themeId, id, DEFAULT_NUM_DAYS);
    }
    
    /**
     * Creates a new Forecast component with the specified packageName and id and for the number of
     * days specified
     * @param packageName the packageName of the addon this Forecast component is for
     * @param id the id to use for this Forecast component
     * @param days the number of days to display
     */
    public Forecast(String packageName, String themeId, String id, int days) {
        super(packageName, themeId, id);
        this.days = days;
    }

    @Override
    public String[] getAssociatedIntents(Context ctx, WidgetModel widgetModel) {
        return setAssociatedIntents(new String[]{"dorrarix.hdwidgets.WEATHER_UPDATED"});
    }

    @Override
    public boolean update(Context ctx, RemoteViews views, View v, int appWidgetId, Intent intent,
            WidgetModel widgetModel, String prefix) {
        WeatherModelManager wmm = new WeatherModelManager(ctx.getApplicationContext());
        Weather w = wmm.getCurrentWeather();
        if(w != null){
            // A missing or empty forecast leaves every slot untouched.
            if(w.forecast != null && w.forecast.size()> 0) {
                // Slots one to four check only days, and set5Day catches an index past the list;
                // slot five also checks the list size. Example: days=5 with a 3-entry forecast
                // fills slots 1-3, slot 4 throws inside set5Day and is logged, and slot 5 is
                // skipped.
                if(days >= 1) {
                    set5Day(ctx, views, v, w, 0, R.id.day1Name, R.id.day1Temp, R.id.day1Icon);
                }
                if(days >= 2) {
                    set5Day(ctx, views, v, w, 1, R.id.day2Name, R.id.day2Temp, R.id.day2Icon);
                }
                if(days >= 3) {
                    set5Day(ctx, views, v, w, 2, R.id.day3Name, R.id.day3Temp, R.id.day3Icon);
                }
                if(days >= 4) {
                    set5Day(ctx, views, v, w, 3, R.id.day4Name, R.id.day4Temp, R.id.day4Icon);
                }
                if(w.forecast.size() >= 5 && days >= 5) {
                    set5Day(ctx, views, v, w, 4, R.id.day5Name, R.id.day5Temp, R.id.day5Icon);
                }
            }
        }
        // Linked even when no weather is stored.
        linkButtons(ctx, views);
        return true;
    }
    
    public WidgetOption getOption() {
        return null;
    }
    
    /**
     * whichDay is a 0-based index into w.forecast; the three ids are numeric view ids passed
     * straight through, not names.
     */
    public void set5Day(Context ctx, RemoteViews views, View v, Weather w, int whichDay, int dayNameRid, int dayTempRid, int dayIconRid) {
        try {
            WeatherDay wd = w.forecast.get(whichDay);
            String dayOfWeekAbbrev = WeatherUtil.getDayOfWeekAbbrev(ctx, w,  wd);
            // A null abbreviation shows as a dash; otherwise it is upper-cased, so "Mon" becomes
            // "MON".
            setTextViewText(views, v, dayNameRid, dayOfWeekAbbrev != null ? dayOfWeekAbbrev.toUpperCase() : "-" );
            setTextViewText(views, v, dayTempRid, WeatherUtil.get5DayTempString(ctx, wd));
            setImageViewUri(views, v, dayIconRid, WeatherUtil.getIconUriForWeather(ctx, w.source, wd));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same precedence as CurrentWeather.getWeatherIntent but read from the forecast hotspot
     * preferences, and bound to the view named forecast.
     */
    protected void linkButtons(Context ctx, RemoteViews views) {
        if(views != null) {
            Intent weatherIntent = null;
            if(PrefsUtil.getHotspotEnableForecast(ctx) != true) {
                weatherIntent = new Intent("dorrarix.dead");
            } else if(PrefsUtil.isHotspotForecastDefaultVal(ctx)) {
                weatherIntent = new Intent(MultiWeatherActivity.SHOW_WEATHER_ACTIVITY);
            } else {
                PackageManager pm = ctx.getPackageManager();
                String hotspotPackageName = PrefsUtil.getHotspotForecast(ctx);
                if(hotspotPackageName != null) {
                    weatherIntent = pm.getLaunchIntentForPackage(hotspotPackageName);
                }
            }
            if(weatherIntent != null) {
                // One PendingIntent with request code 0 and FLAG_UPDATE_CURRENT, so a matching
                // intent is refreshed instead of duplicated.
                PendingIntent  pendingIntent = PendingIntent.getActivity(ctx, 0, weatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                L.i("setting pending intents for weather");
                setPendingIntent(ctx, views, packageName, "forecast", pendingIntent);
            } else {
                L.e("Could not set pending intents for weather. This should never happen.");
            }
        }
    }
}
