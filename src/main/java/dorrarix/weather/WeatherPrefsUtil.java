/*
 * Reads and writes weather settings through static helpers around Android SharedPreferences, and
 * each getter supplies its own default. The typed getters check the current file for the key
 * before falling back; the typed setters commit synchronously. Some defaults are worked out on
 * every call: the wind speed unit from the device locale, the icon pack from the package name, the
 * notification priority from a string resource, and the source code from a fixed default, which
 * also replaces a stored WUnderground choice.
 */
package dorrarix.weather;

import android.content.Context;
import android.content.SharedPreferences;

import dorrarix.DorrarixAppImpl;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.constant.WeatherSource;

import java.util.Locale;

/**
 * Static accessors for the "hdweather" preferences. Reads fall back to "dorrarix-weather" when a
 * key is absent from the new file; writes go only to the new file, which then shadows the old one.
 */
public class WeatherPrefsUtil {
	public static final String PREFS_NAME = "hdweather";	
	public static final String PREFS_NAME_OLD = "dorrarix-weather";	
	
	public static final String DEFAULT_WEATHER_ICON_ID = "climacon_color";
	public static final Boolean WEATHER_ALERT_DEFAULT = true;
	
	/**
	 * Empties only the current file, so afterwards every getter falls back to whatever values
	 * remain in the old file. commit blocks until the write is done.
	 */
	public static void clear(){
		SharedPreferences.Editor editor = DorrarixAppImpl.getAppContext().getSharedPreferences(WeatherPrefsUtil.PREFS_NAME,
				Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
	}

	public static void saveWeatherEnableGPS(boolean weatherEnableGPSPrefValue) {
		putBoolean("weatherEnableGPSPref",weatherEnableGPSPrefValue);
	}

	public static boolean getWeatherEnableGPS() {
		// Defaults to true when neither file holds the key.
		return getBoolean("weatherEnableGPSPref",true);
	}
	
	public static void saveWeatherLocation(String location) {
		putString("weatherLocationPref", location);
	}

	public static String getWeatherLocation() {
		return getString("weatherLocationPref",null);
	}
	
	public static void saveWeatherIconPack(String weatherIconPackUniqueId) {
		putString("WeatherIconPack",weatherIconPackUniqueId);
	}

	public static String getWeatherIconPack() {

		// Unless a pack was saved, returns "<package name>:climacon_color".
		return getString("WeatherIconPack",getDefaultWeatherIconPackUniqueId());
	}

	public static String getDefaultWeatherIconPackUniqueId(){
		return DorrarixAppImpl.getAppContext().getPackageName()+":"+DEFAULT_WEATHER_ICON_ID;
	}
	
	public static void saveWindspeedUnit(String windspeedUnitPref) {
		putString("windspeedUnitPref", windspeedUnitPref);
	}

	/**
	 * The default is "mph" when the locale country is US, in any case, and "ms" otherwise; a
	 * stored value always wins. If the locale lookup fails, the error is logged and "ms" is kept.
	 */
	public static String getWindspeedUnit() {
		String windspeedUnitDefault="ms";
		try{
			String country = Locale.getDefault().getCountry();
			if(country.equalsIgnoreCase("us")){
				windspeedUnitDefault="mph";
			}
		}catch(Exception e){
			ExceptionLogger.log(e);
		}
		return getString("windspeedUnitPref",windspeedUnitDefault);
	}

	public static void saveWeatherSource(String weatherSourcePref) {
		putString("weatherSourcePref", weatherSourcePref);
	}
	
	public static boolean useFahrenheit(){
		// True only when the shared temperature unit is exactly "f"; any other value gives false.
		return "f".equals(PrefsUtil.getTempUnit(DorrarixAppImpl.getAppContext()));
	}
	// 1 for metric, 0 for imperial
	public static int getIntForTempUnit(){
		return !useFahrenheit()?1:0;
	}
	
	public static void saveWeatherRefreshInterval(int weatherRefreshIntervalPref) {
		putInt("weatherRefreshIntervalPref", weatherRefreshIntervalPref);
	}

	public static int getWeatherRefreshInterval() {
		// Defaults to 60 when neither file holds the key.
		return getInt("weatherRefreshIntervalPref",60);
	}
	
	public static boolean shouldStartLocationLibrary(){
		// Requires both the GPS preference, which defaults to true, and PrefsUtil.isNoGPS
		// returning false.
		return getWeatherEnableGPS() && !PrefsUtil.isNoGPS(DorrarixAppImpl.getAppContext());
	}
	
	public static void saveWeatherAlert(boolean weatherAlertPref) {
		putBoolean("weatherAlertPref",weatherAlertPref);
	}
	
	public static boolean getWeatherAlert() {
		return getBoolean("weatherAlertPref",WEATHER_ALERT_DEFAULT);
	}
	
	/**
	 * Also stamps the check time with the current epoch milliseconds, so saving a version code
	 * records when it was checked. A null argument throws NullPointerException when putInt unboxes
	 * it.
	 */
	public static void saveWeatherValveVersionCode(Integer weatherValveVersionCode) {
		putInt("weatherValveVersionCode",weatherValveVersionCode);
		saveWeatherValveCheckTimeStamp(System.currentTimeMillis());
	}
	
	public static Integer getWeatherValveVersionCode() {
		return getInt("weatherValveVersionCode",0);
	}
	
	public static void saveWeatherValveCheckTimeStamp(Long weatherValveTimeStamp) {
		// The time is stored as a decimal string, not as a long.
		putString("weatherValveLastCheckedTime",weatherValveTimeStamp.toString());
	}
	
	/**
	 * An unset key reads as 0. Otherwise the stored string is parsed with Long.valueOf.
	 */
	public static Long getWeatherValveLastCheckedTimeStamp() {
		String lastCheckedTimeStr = getString("weatherValveLastCheckedTime","");
		return lastCheckedTimeStr!=""?Long.valueOf(lastCheckedTimeStr).longValue():0L;
	}
	
	public static void saveWeatherNotificationEnabled(boolean weatherNotificationEnabled) {
		putBoolean("weatherNotificationEnabled",weatherNotificationEnabled);
	}
	
	public static boolean isWeatherNotificationEnabled(){
		return getBoolean("weatherNotificationEnabled",false);
	}
	
	public static void saveWeatherNoficationPriority(String weatherNotificationPriority) {
		putString("weatherNotificationPriority",weatherNotificationPriority);
	}
	
	public static String getWeatherNotificationPriority(){
		// Defaults to the priority_low string resource.
		return getString("weatherNotificationPriority",DorrarixAppImpl.getAppContext().getResources().getString(R.string.priority_low));
	}

    public static void savePlayLocationProviderEnabled(boolean enable) {
        putBoolean("playLocationProviderEnabled",enable);
    }

    public static boolean isPlayLocationProviderEnabled(){
        return getBoolean("playLocationProviderEnabled",true);
    }

	/**
	 * The default code is AccuWeather's. A stored choice is returned as is unless it equals
	 * WUnderground's code; that case returns the default and leaves the stored value unchanged.
	 */
	public static String getWeatherSourceCode(){
		String weatherSource=WeatherSource.AccuWeather.getCode();
		
		try{

			String country = Locale.getDefault().getCountry();
			if(!country.equalsIgnoreCase("us") || Util.isTablet(DorrarixAppImpl.getAppContext())){
				weatherSource=WeatherSource.AccuWeather.getCode();
			}
		}catch(Exception e){
			ExceptionLogger.log(e);
		}

		String selectedSource = getString("weatherSourcePref", weatherSource);

		// WUnderground is no longer offered, fall back to the default source
		if(selectedSource.equals(WeatherSource.WUnderground.getCode())){
			return weatherSource;
		}
		
		return selectedSource;
	}

	public static WeatherSource getSelectedWeatherSource(){
		// Maps the effective code back to the enum, so a stored WUnderground choice also resolves
		// to the default source.
		return WeatherSource.getWeatherSourceFromCode(getWeatherSourceCode());
	}
	
	/**
	 * The current file is used whenever it contains the key, even if the value there equals the
	 * default. Otherwise the old file is read, and defaultValue is returned when neither file has
	 * the key. A key stored with another type makes SharedPreferences throw ClassCastException.
	 */
	public static String getString(String key,String defaultValue){		
        String value;	
        Context context = DorrarixAppImpl.getAppContext();
	    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    if (settings.contains(key)) {
	    	value = settings.getString(key, defaultValue);
	    } else {
			SharedPreferences settingsOld = context.getSharedPreferences(PREFS_NAME_OLD, Context.MODE_PRIVATE);
			value = settingsOld.getString(key,defaultValue);
	    }	    
	    return value;
	}

	public static long getLong(String key,long defaultValue){
		long value; 
		Context context = DorrarixAppImpl.getAppContext();		
	    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    if (settings.contains(key)) {
	    	value = settings.getLong(key, defaultValue);
	    } else {
			SharedPreferences settingsOld = context.getSharedPreferences(PREFS_NAME_OLD, Context.MODE_PRIVATE);
			value = settingsOld.getLong(key, defaultValue);
	    }	    
	    return value;
	}
	
	/**
	 * The result is boxed but never null, because the fallback is a primitive.
	 */
	public static Boolean getBoolean(String key,boolean defaultValue){
		Boolean value; 
		Context context = DorrarixAppImpl.getAppContext();		
	    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    if (settings.contains(key)) {
	    	value = settings.getBoolean(key, defaultValue);
	    } else {
	    	SharedPreferences settingsOld = context.getSharedPreferences(PREFS_NAME_OLD, Context.MODE_PRIVATE);
			value = settingsOld.getBoolean(key, defaultValue);
	    }	    
	    return value;
	}

	public static int getInt(String key,int defaultValue){		
		int value; 
	    Context context = DorrarixAppImpl.getAppContext();		
	    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    if (settings.contains(key)) {
	    	value = settings.getInt(key, defaultValue);
	    } else {
	    	SharedPreferences settingsOld = context.getSharedPreferences(PREFS_NAME_OLD, Context.MODE_PRIVATE);
			value = settingsOld.getInt(key, defaultValue);
	    }	    
	    return value;
	}

	/**
	 * Logs the key and value at debug level, then commits synchronously on the calling thread.
	 */
	public static void putString(String key, String value) {
		Context context = DorrarixAppImpl.getAppContext();
		L.d("Saving pref - preference: %s, value: %s", key, value);
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void putLong(String key, long value) {
		Context context = DorrarixAppImpl.getAppContext();
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * The value is unboxed, so a null Boolean throws NullPointerException.
	 */
	public static void putBoolean(String key, Boolean value) {
		Context context = DorrarixAppImpl.getAppContext();
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(key, value);
		editor.commit();
	}
	public static void putInt(String key, int value) {
		Context context = DorrarixAppImpl.getAppContext();
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(key, value);
		editor.commit();
	}
}
