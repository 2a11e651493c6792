/*
 * Presents the current precipitation amount from WeatherModelManager as a display-only switch.
 * getState is fixed at -1, toggling opens the weather screen, and the state intent is the
 * weather-updated broadcast, so the display can refresh when new weather arrives. Each text helper
 * fetches the current weather afresh and falls back to the not-available string when there is no
 * weather or the amount equals WeatherDay.INVALID_AMOUNT.
 */
package dorrarix.switches.model;

import android.content.Context;

import dorrarix.switches.R;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;

public class Precipitation extends SwitchModel {
  public static final String ID = "precipitation";
  
  public static final String TOGGLE = "dorrarix.switches.TOGGLE_PRECIPITATION";
  
  public static final String STATE_CHANGED = "dorrarix.switches.PRECIPITATION_STATE_CHANGED";
  
  @Override
  public String getId() {
    return ID;
  }

  @Override
  public int getState(Context context, boolean forceCheck) {
    return -1;
  }

  @Override
  public String getToggleIntent() {
    return TOGGLE;
  }

  @Override
  public boolean toggle(Context context) {
    WeatherSwitch.openWeatherIntent(context);
    return false;
  }

  @Override
  public String getStateIntent() {
    return "dorrarix.hdwidgets.WEATHER_UPDATED";
  }
  
  @Override
  public String getSwitchLongValue(Context context, int state) {
    return getPrecipitationTitle(context);
  }

  @Override
  public String getSwitchValue(Context context, int state) {
    return getPrecipitationTitleShort(context);
  }
  
  @Override
  public String getIndicatorValue(Context context, int state) {
    return getPrecipitationTitleShort(context);
  }
  
  /**
   * Returns 1 when current weather exists with a valid precipitation amount and -1 otherwise;
   * getState does not use it.
   */
  public static int getPrecipitationState(Context context){
    Weather weather = new WeatherModelManager().getCurrentWeather();
    if (weather != null) {
      if (weather.current.precipitation != WeatherDay.INVALID_AMOUNT) {
        return 1;
      }
    }

    return -1;
  }
  
  public static String getPrecipitationTitle(Context context) {
    String precipitationTitle;
    Weather weather = new WeatherModelManager().getCurrentWeather();
    if (weather != null && weather.current.precipitation != WeatherDay.INVALID_AMOUNT) {
      // The long form puts the rain label on its own line, then a space and the formatted amount;
      // the missing case keeps the same first line, so both texts have two lines.
      precipitationTitle = context.getResources().getString(R.string.rain) + "\n";
      precipitationTitle += " " + WeatherUtil.getPrecipitationString(context, weather.current.precipitation);
    }else{
      precipitationTitle = context.getResources().getString(R.string.rain) + "\n";
      precipitationTitle += context.getResources().getString(R.string.not_available);
    }
    return precipitationTitle;
  }
  
  public static String getPrecipitationTitleShort(Context context) {
    String precipitationTitleShort;
    Weather weather = new WeatherModelManager().getCurrentWeather();
    if (weather != null && weather.current.precipitation != WeatherDay.INVALID_AMOUNT) {
    	  precipitationTitleShort = WeatherUtil.getPrecipitationString(context, weather.current.precipitation);
    }else{
    	  precipitationTitleShort = context.getResources().getString(R.string.not_available);
    }
    return precipitationTitleShort;
  }

  @Override
  public boolean canShowInSmartStats(Context context) {
    // Reads weather for the WUnderground source through the inherited getCurrentWeather rather
    // than WeatherModelManager. The stat is offered only when that amount is valid and above zero,
    // so a reading of 0 is hidden.
    Weather weather = getCurrentWeather(context, WeatherSource.WUnderground.getCode());
    if (weather == null || weather.current.precipitation == WeatherDay.INVALID_AMOUNT) {
      return false;
    }
    if (weather.current.precipitation <= 0) {
      return false;
    }
    return true;
  }
}
