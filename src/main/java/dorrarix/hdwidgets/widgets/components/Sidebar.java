/*
 * A widget component that fills one slot with either a weather forecast or a row of switches,
 * chosen by its first option. The constructors record the forecast day count and the switch count,
 * falling back to the Forecast and Switches defaults, and set the sidebar's title and icon. update
 * shows or hides the switches container and delegates to mForecast or mSwitches, which must be
 * assigned before update is called. The component subscribes to the weather-updated broadcast.
 */
package dorrarix.hdwidgets.widgets.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.models.WidgetModel;

public class Sidebar extends WidgetComponent {

    public static final String SIDEBAR_FORECAST = "forecast";
    public static final String SIDEBAR_SWITCHES = "switches";

	protected WidgetComponent[] mComponents;
	protected Forecast mForecast;
	protected Switches mSwitches;
	protected int mForecastDays = Forecast.DEFAULT_NUM_DAYS;
	protected int mNumSwitches = Switches.DEFAULT_NUM_SWITCHES;
	

	public Sidebar(String packageName, String themeId, String componentId) {
		this(packageName, themeId, componentId, Forecast.DEFAULT_NUM_DAYS, Switches.DEFAULT_NUM_SWITCHES);
	}	
	
	public Sidebar(String packageName, String themeId, String componentId, final int forecastDays, final int numSwitches) {
		super(packageName, themeId, componentId);
		this.mForecastDays = forecastDays;
		this.mNumSwitches = numSwitches;
		this.titleResource = R.string.sidebar;
		this.iconResource = R.drawable.ic_menu_preview_sidebar;		
	}
	
	@Override
	public String[] getAssociatedIntents(Context ctx, WidgetModel model){
		String[] intents = { "dorrarix.hdwidgets.WEATHER_UPDATED" };
		return super.setAssociatedIntents(intents);
	}
	
	@Override
	public boolean update(Context ctx, RemoteViews views, View preview, int appWidgetId, Intent intent, WidgetModel model, String val){
		
		// The value "forecast" selects weather mode and any other value selects switches; a null
		// option value would throw here.
		boolean isSideBarWeather = getOptionValue(ctx, model, $options.get(0)).equals(SIDEBAR_FORECAST);
		
		if (isSideBarWeather){
			// Only one child component is updated per call, and the switches container is hidden
			// whenever the forecast is shown.
			setViewVisibility(views, preview, R.id.switches, View.GONE);
			mForecast.update(ctx, views, preview, appWidgetId, intent, model, val);
		}
		else {
			setViewVisibility(views, preview, R.id.switches, View.VISIBLE);
			mSwitches.update(ctx, views, preview, appWidgetId, intent, model, val);
		}
		
		// Returns true in both modes, whatever the child update returned.
		return true;
	}


	public WidgetComponent[] getComponents(){
		return mComponents;
	}


}
