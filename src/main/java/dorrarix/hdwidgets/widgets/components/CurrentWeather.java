/*
 * Renders the current-conditions part of a weather widget. update loads the stored Weather through
 * WeatherModelManager, writes the icon, current temperature, high/low line, city, description and
 * alert icon into views looked up by string name within packageName, and then wires click
 * handlers. The click target comes from the static getWeatherIntent, which reads the weather
 * hotspot preferences, and linkButtons attaches it. getAssociatedIntents names the two weather
 * broadcast actions tied to this component. The useHighResIcon flag picks which icon lookup update
 * uses.
 */
package dorrarix.hdwidgets.widgets.components;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.AddonsActivity;
import dorrarix.hdwidgets.activities.weather.MultiWeatherActivity;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;

public class CurrentWeather extends WidgetComponent {
    
    /**
     * Set only by the four-argument constructor; the three-argument one keeps false and so uses
     * the standard icon lookup.
     */
    protected boolean useHighResIcon = false;
    
    public CurrentWeather(String packageName, String themeId, String id) {
        super(packageName, themeId, id);
    }
    
    /**
     * @param packageName the packageName for this component
     * @param themeId the id of the theme that this component is a part of
     * @param id the id to use for this component
     * @param useTabletWeatherIcon true to use the tablet icon, false otherwise
     */
    public CurrentWeather(String packageName, String themeId, String id, boolean useTabletWeatherIcon) {
        super(packageName, themeId, id);
        this.useHighResIcon = useTabletWeatherIcon;
    }

    @Override
    public String[] getAssociatedIntents(Context ctx, WidgetModel widgetModel) {
        return setAssociatedIntents(new String[]{"dorrarix.hdwidgets.WEATHER_UPDATED",
                "dorrarix.hdwidgets.WEATHER_ALERTS_CHANGED"});
    }

    @Override
    public boolean update(Context ctx, RemoteViews views, View v, int appWidgetId, Intent intent,
            WidgetModel widgetModel, String prefix) {
        WeatherModelManager wmm = new WeatherModelManager(ctx.getApplicationContext());
        Weather w = wmm.getCurrentWeather();
        if(w != null) {
            L.d("useHighResIcon = "+this.useHighResIcon);
            // Icon lookup and assignment are isolated so that any exception there is logged while
            // the text fields below are still filled.
            try {
                Uri iconUri = null;
                if(this.useHighResIcon) {
                    // The high-res lookup also receives the current high-res addon setting, so the
                    // resulting URI can vary with that preference.
                    iconUri = WeatherUtil.getHighResIconForWeather(ctx, w.source, w.current, AddonsActivity.isHighResEnabled(ctx));
                } else {
                    iconUri = WeatherUtil.getIconUriForWeather(ctx, w.source, w.current);
                }
                L.i("setting weather_icon to:"+iconUri);
                setImageViewUri(ctx, views, v, packageName, "weather_icon", iconUri);
            } catch (Exception e) {
                L.e("Could not set weather icon. Probably invalid code.");
                e.printStackTrace();
            }
            setTextViewText(ctx, views, v, packageName, "currentTemp", WeatherUtil.getTempString(ctx, w.current.temp));
            setTextViewText(ctx, views, v, packageName, "hiLoTemp", WeatherUtil.getHighLowTempString(ctx, w.current));
            // A null city, or an empty city when source is 0, is replaced by a name derived from
            // the station; an empty city from any other source is written as-is, giving a blank
            // field.
            if(w.city == null || ("".equals(w.city) ==true && w.source==0)) {
                setTextViewText(ctx, views, v, packageName, "city", WeatherUtil.getCity(ctx, w.station, false));
            } else {
                setTextViewText(ctx, views, v, packageName, "city", w.city);
            }
            setTextViewText(ctx, views, v, packageName, "info", w.current.description);
            // The alert icon appears only when an alert object exists, reports isAlert, and the
            // weather-alert preference is on. Otherwise it is INVISIBLE, which keeps its space in
            // the layout, unlike GONE.
            if(w.alert != null && w.alert.isAlert() == true && PrefsUtil.getWeatherAlert(ctx)) {
                setImageViewResource(ctx, views, v, packageName, "alert_icon", R.drawable.ic_weather_alert);
                setViewVisibility(ctx, views, v, packageName, "alert_icon", View.VISIBLE);
            } else {
                setViewVisibility(ctx, views, v, packageName, "alert_icon", View.INVISIBLE);
            }
        } else {
            // With no stored weather only the two temperature fields get the placeholder; icon,
            // city, info and alert views are not touched on this path.
            setTextViewText(ctx, views, v, packageName, "currentTemp", "--");
            setTextViewText(ctx, views, v, packageName, "hiLoTemp", "--");
        }
        // Linked on both branches, so the icon is clickable even before any weather data exists.
        linkButtons(ctx, views, packageName);
        return true;
    }
    
    public WidgetOption getOption() {
        return null;
    }
    
    private void linkButtons(Context ctx, RemoteViews views, String packageName) {
        // Click handlers can only be set on RemoteViews, so nothing happens when views is null.
        if(views != null) {
            Intent weatherIntent = getWeatherIntent(ctx);
            if(weatherIntent != null) {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for a matching
                // intent and refreshes its extras; the same PendingIntent serves both the weather
                // icon and the alert icon.
                PendingIntent  pendingIntent = PendingIntent.getActivity(ctx, 0, weatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                L.i("setting pending intents for weather");
                setPendingIntent(ctx, views, packageName, "weather_icon", pendingIntent);
                setPendingIntent(ctx, views, packageName, "alert_icon", pendingIntent); 
            } else {
                L.e("Could not set pending intents for weather. This should never happen.");
            }
        }
    }

    /**
     * Precedence: hotspot disabled gives a non-null "dorrarix.dead" intent. The default setting
     * opens the in-app weather screen. Otherwise the chosen package's launch intent is used, which
     * is null when no package is stored or it has no launcher activity.
     */
    public static Intent getWeatherIntent(Context ctx) {
        Intent weatherIntent = null;
        if(PrefsUtil.getHotspotEnableWeather(ctx) != true) {
            weatherIntent = new Intent("dorrarix.dead");
        } else if(PrefsUtil.isHotspotWeatherDefaultVal(ctx)) {
            weatherIntent = new Intent(MultiWeatherActivity.SHOW_WEATHER_ACTIVITY);
        } else {
            PackageManager pm = ctx.getPackageManager();
            String hotspotPackageName = PrefsUtil.getHotspotWeather(ctx);
            if(hotspotPackageName != null) {
                weatherIntent = pm.getLaunchIntentForPackage(hotspotPackageName);
            }
        }
        return weatherIntent;
    }
}
