/*
 * Resolves which weather location a widget uses and shows that place's name in the "city" text
 * view. The "location" option stores either a location key or the DEFAULT_LOCATION sentinel.
 * getLocation turns that stored value into a WeatherLocation; a saved location that no longer
 * exists is reset to the sentinel. update reaches this through getGlobalLocation, and getCity then
 * picks the label: the current weather's city for the default location, or the location's own name
 * otherwise. Params set all-caps and per-orientation two-line flags, and the flags decide whether
 * orientation changes trigger a refresh.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.dialogs.SelectLocationDialog;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.Map;

/**
 * <item>dorrarix.hdwidgets.WEATHER_UPDATED</item>
 * 
 */
public class Location extends WidgetComponent
{

    /**
     * Option value meaning "use the default weather location" instead of a stored location key.
     */
    public static final String  DEFAULT_LOCATION	= "default_location";
    
    protected boolean       mIsTwoLineLandscape    = true;
    protected boolean       mIsTwoLinePortrait    = true;
    protected boolean       mAllCaps      = false;

    public Location(String packageName, String themeId, String id)
    {
        super(packageName, themeId, id);
    }

    @Override
    public void setOptions(
        ArrayList<WidgetOption> options)
    {
        mOptions	= options;
        if(mOptions != null)
        {
            for (WidgetOption o : mOptions)
            {
                if("location".equals(o.id))
                {
                    // The value is chosen through SelectLocationDialog rather than from a list,
                    // and it starts out as the default sentinel.
                    setIconResource(o,R.drawable.ic_menu_preview_location);
                    o.selectable    = false;
                    o.selectionClass= SelectLocationDialog.class;
                    o.defaultValue  = DEFAULT_LOCATION;
                }
            }
        }
    }

    @Override
    public WeatherLocation getLocation(Context ctx, WidgetModel model)
    {
        String defaultLoc	= DEFAULT_LOCATION;
        WidgetOption locationOption	= null;
        // The loop does not stop at a match, so the last "location" option wins. With no such
        // option the sentinel stays and the default location is returned.
        for (WidgetOption o : mOptions)
        {
            String value  = getOptionValue(ctx, model,o);
            if(o.id.equals("location"))
            {
                locationOption	= o;
                defaultLoc	= value;
            }
        }

        WeatherModelManager modelManager	= new WeatherModelManager();
        // location not set or default
        if (defaultLoc.equals(DEFAULT_LOCATION))
            return modelManager.getDefaultLocation();

        // check if location exists
        WeatherLocation loc	= WeatherLocation.getInstance(defaultLoc); 
        // A stored location is used only while the weather model manager still knows it.
        if (modelManager.hasLocation(loc))
            return loc;
        
        // location no longer exists: reset the option and return the default location
        model.saveOption(ctx, locationOption, DEFAULT_LOCATION);
        return modelManager.getDefaultLocation();
    }

    public static WeatherLocation getGlobalLocation(Context ctx, WidgetModel model)
    {
        // Returns null when the style has no global Location component.
        Location comp = (Location)model.getStyle().getGlobalComponent(model, Location.class);
        if (comp != null)
            return comp.getLocation(ctx, model);

        return null;
    }

    @Override
    public void setParams(Map params)
    {
        if(params == null)
            return;
        
        if (params.containsKey("allCaps"))
            mAllCaps = (Boolean)params.get("allCaps");
        if (params.containsKey("isTwoLineLandscape"))
            mIsTwoLineLandscape = (Boolean)params.get("isTwoLineLandscape");
        if (params.containsKey("isTwoLinePortrait"))
            mIsTwoLinePortrait= (Boolean)params.get("isTwoLinePortrait");
    }

    @Override
    public String[] getRelevantIntents(Context ctx, WidgetModel model)
    {
        // Orientation changes only matter when the layouts differ
        if(mIsTwoLineLandscape != mIsTwoLinePortrait)
            return setRelevantIntents(new String[] { "dorrarix.hdwidgets.WEATHER_UPDATED", "dorrarix.hdwidgets.ORIENTATION_CHANGED" });
        else
            return setRelevantIntents(new String[] { "dorrarix.hdwidgets.WEATHER_UPDATED" });
    }

    @Override
    public boolean update(Context ctx, RemoteViews views, View parentView, int appWidgetId, Intent intent, WidgetModel model)
    {
        WeatherLocation location = Location.getGlobalLocation(ctx, model);
        int textColor = TextColor.getGlobalTextColor(ctx,model);
        setTextViewText(ctx, views, parentView, "city", getCity(ctx, location), textColor);
        linkButtons(ctx, views, location);
        return true;
    }

    
    protected String getCity(Context ctx, WeatherLocation loc)
    {
        // A null or default location shows the city of the current weather, or "" when there is no
        // weather yet.
        if(loc == null || loc.isDefault)
        {
            Weather model = (new WeatherModelManager()).getCurrentWeather();
            if(model == null)
                return "";

            // Read as city == null || (city empty && source == 0). Only then is the name derived
            // from the station; an empty city from another source yields "".
            return model.city == null || "".equals(model.city) && model.source == 0 ? 
                getString(WeatherUtil.getCity(ctx, model.station, false)) : getString(model.city);
        }
        else
            return loc.name;        
    }
    
    private void linkButtons(Context ctx, RemoteViews views, WeatherLocation location)
    {
        if(views == null)
            return;
        
        if(location == null)
        {
            L.e("Location is null");
            return;
        }
    }
    

    protected String getString(String str)
    {
        return mAllCaps && str != null ? str.toUpperCase() : str;
    }

    public WidgetOption getOption()
    {
		return null;
	}
}
