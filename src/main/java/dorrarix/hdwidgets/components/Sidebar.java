/*
 * A widget component that shows either a weather forecast or a set of switches, chosen by the
 * widget's first option. On each update it toggles the visibility of R.id.switches and hands the
 * whole update to the matching child component. It subscribes to the weather-updated broadcast so
 * the forecast can be refreshed when new data arrives.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.models.WidgetModel;

public class Sidebar
  extends WidgetComponent
{
  public static final String SIDEBAR_FORECAST = "forecast";
  public static final String SIDEBAR_SWITCHES = "switches";
  protected Forecast mForecast;
  protected Switches mSwitches;
  /**
   * Day and switch counts start at the Forecast and Switches defaults; the three-argument
   * constructor passes the same defaults explicitly.
   */
  protected int mForecastDayCount = Forecast.DEFAULT_DAY_COUNT;
  protected int mSwitcheCount = Switches.DEFAULT_SWITCH_COUNT;
  protected WidgetComponent[] mComponents;
  
  public Sidebar(String $package, String $theme, String $res, int $forecastDays, int $switcheCount)
  {
    super($package, $theme, $res);
    this.mForecastDayCount = $forecastDays;
    this.mSwitcheCount = $switcheCount;
    this.titleResource = R.string.sidebar;
    this.iconResource = R.drawable.ic_menu_preview_sidebar;
  }
  
  public Sidebar(String $package, String $theme, String $res)
  {
    this($package, $theme, $res, Forecast.DEFAULT_DAY_COUNT, Switches.DEFAULT_SWITCH_COUNT);
  }
  
  public String[] getAssociatedIntents(Context $context, WidgetModel $widgetModel)
  {
    String[] $retVal = { "dorrarix.hdwidgets.WEATHER_UPDATED" };
    // The single weather-updated action is handed to setAssociatedIntents, and its result is what
    // callers receive.
    return setAssociatedIntents($retVal);
  }
  
  public boolean update(Context $context, RemoteViews $views, View $view, int $widgetId, Intent $intent, WidgetModel $widgetModel)
  {
    // Only an option value of exactly "forecast" selects the forecast; any other value, such as
    // "switches", shows the switches.
    boolean $sidebar = this.getOptionValue($context, $widgetModel, ($options.get(0))).equals(SIDEBAR_FORECAST);
    if ($sidebar)
    {
      // The switches view is hidden before the forecast updates, so only one panel is visible at a
      // time.
      setViewVisibility($views, $view, R.id.switches, View.GONE);
      this.mForecast.update($context, $views, $view, $widgetId, $intent, $widgetModel);
    }
    else
    {
      setViewVisibility($views, $view, R.id.switches, View.VISIBLE);
      this.mSwitches.update($context, $views, $view, $widgetId, $intent, $widgetModel);
    }
    // Returns true whichever child ran, without checking the child's own result.
    return true;
  }
  
  public WidgetComponent[] getComponents()
  {
    // The stored array itself is returned, so changes made by the caller affect this sidebar.
    return this.mComponents;
  }
}
