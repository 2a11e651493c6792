/*
 * Persists the saved weather locations and the weather last fetched for them in the "weather"
 * store, with two static in-memory caches in front of it. Locations are one string of serialized
 * entries joined by "#"; each read parses it fresh and each change rewrites it whole. Weather is
 * saved as JSON under "weather-default" for the current position or "weather-<location hashCode>"
 * for a saved location, each with a "-<source code>" suffix, and the caches are keyed the same way
 * by source. Every use of the two static maps here runs under the class lock; reads fill them
 * lazily and the dirty-bit threads reset them.
 */
package dorrarix.weather;

import android.content.Context;

import dorrarix.DorrarixAppImpl;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;
import dorrarix.weather.constant.WeatherConstant;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;
import dorrarix.weather.openweathermap.OpenWeatherMap;
import dorrarix.weather.openweathermap.OpenWeatherMapLocationModelManager;
import dorrarix.weather.wunderground.WUnderGround;
import dorrarix.weather.wunderground.WUnderGroundLocationModelManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WeatherModelManager implements WeatherConstant{
	
	private SharedPrefDataStore mDataStore;
    private static Context mAppCtx;
    /**
     * Current-position weather per source code, shared by all instances. A null result is stored
     * too, so a source with nothing saved is not read from storage again until the map is
     * replaced.
     */
    private static HashMap<String, Weather> mCurrentWeather;
    /**
     * Writes use the weather's abbreviated service name as the inner key, reads use the selected
     * source code. Only non-null weather is added. setManualLocationDirtyBit sets this to null,
     * and the next read or save rebuilds it.
     */
    private static HashMap<Integer, HashMap<String, Weather>> mWeatherMap; // location hashcode, weather per source
	public static int INVALID_WEATHER_SOURCE=-9999;

	/**
	 * Each new instance overwrites the shared static context, which the dirty-bit threads and
	 * deleteWeatherLocation read. Each instance opens its own handle on the "weather" store.
	 */
	public WeatherModelManager(){
		mAppCtx = DorrarixAppImpl.getAppContext();
		mDataStore = new SharedPrefDataStore(mAppCtx, "weather");
	}

    /**
     * Appends without checking for duplicates. The "#" separator is added only when the list is
     * non-empty, so the stored string goes from "" to "A" to "A#B".
     */
    public void addWeatherLocation(WeatherLocation newLocation){
        WeatherLocation location= newLocation;
        L.d("newLocation :%s",location.serialize());

        String weatherLocationsInPrefs = mDataStore.getString("locations", "");
        if(weatherLocationsInPrefs.length()>0){
            weatherLocationsInPrefs=weatherLocationsInPrefs+"#";
        }
        weatherLocationsInPrefs= weatherLocationsInPrefs+location.serialize();
        mDataStore.putString("locations", weatherLocationsInPrefs);
    }

    /**
     * Works on a fresh copy of the list, removes the first element equal to location, rewrites the
     * whole list, then drops its weather: the entries stored under "weather-<hashCode>" and
     * "weather-<hashCode>-<source>", and the one in memory.
     */
    public void deleteWeatherLocation(WeatherLocation location){
        List<WeatherLocation> listLoc = getAllLocation();
        listLoc.remove(location);
        update(listLoc);
        mDataStore.remove("weather-"+location.hashCode());
        // The per-source keys come from the resource list of source codes, with the same
        // "-<source>" suffix that saveWeather appends.
        for(String weatherSource : mAppCtx.getResources().getStringArray(R.array.weather_source_values)){
            mDataStore.remove(getWeatherKeyWithSource("weather-"+location.hashCode(), weatherSource));
        }
        synchronized (WeatherModelManager.class) {
            if(mWeatherMap!=null){
                // Removing by hashCode drops the cached weather of every source for this location
                // at once.
                mWeatherMap.remove(location.hashCode());
            }
        }
    }
	/**
	 * Every stored entry matching location replaces its slot with location, marked verified, so list order is
	 * preserved. The name match ignores case; country and coordinates must match exactly.
	 */
	public void updateLocationIsVerified(WeatherLocation location,boolean isNotUpdatedByUser){
        List<WeatherLocation> listLoc = getAllLocation();

		List<WeatherLocation> updatedListLoc = new ArrayList<WeatherLocation>();
		for(WeatherLocation cLoc : listLoc){
			if(cLoc.name.equalsIgnoreCase(location.name) &&
                    cLoc.country.equals(location.country) &&
					cLoc.latitude.equals(location.latitude) &&
					cLoc.longitude.equals(location.longitude)){
				// The caller's own object is flagged and stored. Every matching slot therefore
				// holds that instance, and any other fields it carries replace the stored ones.
				location.isVerified=true;
				updatedListLoc.add(location);
			}else{
				updatedListLoc.add(cLoc);	
			}
		}
		update(updatedListLoc);
	}
	
	/**
	 * Passes true for the flag.
	 */
	public void updateLocationIsVerified(WeatherLocation location){
		updateLocationIsVerified(location,true);
	}
	
	
	/**
	 * Builds a new list on every call, so callers can change it without touching storage. The
	 * length check matters because "".split("#") yields one empty element, which would otherwise
	 * be parsed as a location.
	 */
	public List<WeatherLocation> getAllLocation() {
		List<WeatherLocation> weatherLocationInPrefs = new ArrayList<WeatherLocation>();
		String weatherLocationsInPrefs = mDataStore.getString("locations", "");
		if(weatherLocationsInPrefs.length()>0){
			String[] locations = weatherLocationsInPrefs.split("#");
			for(String location : locations){
				weatherLocationInPrefs.add(WeatherLocation.getInstance(location));
			}
		}
		
		L.d("Current Locations - weatherLocationsInPrefs: %s, list.size(): %s",weatherLocationsInPrefs,weatherLocationInPrefs.size());
		
		return weatherLocationInPrefs;
	}

	/**
	 * Matches with WeatherLocation.equals, while getWeatherLocation compares only the coordinate
	 * strings.
	 */
	public boolean hasLocation(WeatherLocation weatherLocation){
	    if(weatherLocation==null){
	        return false;
        }
		List<WeatherLocation> cLocList = getAllLocation();
		for(WeatherLocation cLoc : cLocList){
			if(cLoc.equals(weatherLocation)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Coordinates are compared as exact strings, so "12.5" and "12.50" differ. Returns the first
	 * match, or null.
	 */
	public WeatherLocation getWeatherLocation(String latitude, String longitude) {
        List<WeatherLocation> cLocList = getAllLocation();
        for(WeatherLocation cLoc : cLocList){
            if(cLoc.latitude.equals(latitude) &&
                    cLoc.longitude.equals(longitude)){
                return cLoc;
            }
        }

        return null;
    }
	
	/**
	 * Puts "#" only between entries, so [A,B,C] is stored as "A#B#C". A null or empty list stores
	 * "", which getAllLocation reads back as an empty list.
	 */
	public void update(List<WeatherLocation> weatherLocationList) {
		StringBuilder serialized = new StringBuilder();
        if(weatherLocationList!=null && weatherLocationList.size()>0){
			for (int i = 0; i < weatherLocationList.size(); i++) {
				serialized.append(weatherLocationList.get(i).serialize());
				if (i < weatherLocationList.size() - 1) {
					serialized.append("#");
				}
			}
		}

		mDataStore
				.putString("locations", serialized.toString());
	}
	
	/**
	 * The current-position entry always comes first, so the result is never empty. It is taken
	 * from the cached current weather when there is one; otherwise it is a placeholder named by
	 * the default_location string, flagged isDefault and without coordinates. Saved locations
	 * follow in stored order.
	 */
	public List<WeatherLocation> getAllLocationsWithDefault(){
		List<WeatherLocation> locationList = new ArrayList<WeatherLocation>();
		Weather currentWeather = getCurrentWeather();
		List<WeatherLocation> weatherLocationInPrefs = getAllLocation();
		
		if(currentWeather!=null){

			locationList.add(0,currentWeather.getDefaultLocation());			
		}else{
			WeatherLocation loc = new WeatherLocation();
			loc.name = mAppCtx.getString(R.string.default_location);
			loc.isDefault=true;
			locationList.add(0,loc);
		}
		
		if(weatherLocationInPrefs!=null)
			locationList.addAll(weatherLocationInPrefs);
		
		return locationList;
	}
	
	/**
	 * Returns null when no current weather is cached, whereas getAllLocationsWithDefault builds a
	 * placeholder in that case.
	 */
	public WeatherLocation getDefaultLocation(){
		Weather currentWeather = getCurrentWeather();
		WeatherLocation defaultLoc = null;
		if(currentWeather!=null){
			defaultLoc = currentWeather.getDefaultLocation();
		}
		
		return defaultLoc;
	}

    public Weather getCurrentWeather(){
        String weatherSource = WeatherPrefsUtil.getWeatherSourceCode();
        return getCurrentWeather(weatherSource);
    }

	/**
	 * Returns the map entry whenever the key exists, even if its value is null. Otherwise it reads
	 * "weather-default-<source>", falling back to bare "weather-default", and caches the result,
	 * null included.
	 */
	public Weather getCurrentWeather(String weatherSource) {
		synchronized (WeatherModelManager.class) {
		if(mCurrentWeather==null){
			mCurrentWeather = new HashMap<String, Weather>();
		}
		
		if(mCurrentWeather.containsKey(weatherSource)){
			return mCurrentWeather.get(weatherSource);
		}
		Weather weather = getCachedWeather("weather-default", weatherSource);
		mCurrentWeather.put(weatherSource, weather);
		return weather;
		}
	}
	
	/**
	 * If location provided is null, get weather for current location
	 */
	public Weather getCurrentWeather(WeatherLocation location){
		
		// A default location takes the current-weather path. Other locations check the in-memory
		// map by hashCode and selected source before reading storage.
		if(location!=null){
			if(location.isDefault)
				return getCurrentWeather();
			
			synchronized (WeatherModelManager.class) {
			if(mWeatherMap!=null){
				if(mWeatherMap.containsKey(location.hashCode())){
					String weatherSource = WeatherPrefsUtil.getWeatherSourceCode();
	
					HashMap<String, Weather> weatherTypeMap = mWeatherMap.get(location.hashCode());
	
					if(weatherTypeMap.containsKey(weatherSource)){
						return weatherTypeMap.get(weatherSource);
					}
				}
			}else{
				// The map is created here so that putLocationInWeatherMap below can add to it.
				mWeatherMap = new HashMap<Integer, HashMap<String,Weather>>();
			}
			L.d("Getting weather from cache");
			
			// Reads "weather-<hashCode>-<selected source>", falling back to the unsuffixed key.
			// Only a non-null result is cached, so a miss goes to storage again on the next call.
			Weather w = getCachedWeather("weather-"+location.hashCode());
			if(w!=null && location!=null){
				
				putLocationInWeatherMap(location, w);
			}
			return w;
			}
		}
		
		return getCurrentWeather();
	}

	/**
	 * Stamps the save time. If this weather has no alert and names the same city as the cached
	 * current weather, it copies that alert. It then caches the weather by location hashCode and
	 * service name and writes it under "weather-<hashCode>-<service name>". A null w changes
	 * nothing.
	 */
	public void saveCurrentWeather(WeatherLocation location,Weather w){

		if(w!=null){
			w.lastUpdated= new Date();
			if(w.alert==null && getCurrentWeather()!=null){

				if(w.city.equals(getCurrentWeather().city))
					w.alert=getCurrentWeather().alert;
			}
			synchronized (WeatherModelManager.class) {
				if(mWeatherMap==null){
					mWeatherMap = new HashMap<Integer, HashMap<String,Weather>>();
				}
				putLocationInWeatherMap(location, w);
			}
			saveWeather(mAppCtx, "weather-"+location.hashCode(), w);			
		}
	}

	/**
	 * The caller must hold the class lock and must already have created mWeatherMap. Only this
	 * service's entry is replaced; weather from other sources for the same location is kept.
	 */
	protected void putLocationInWeatherMap(WeatherLocation location, Weather w) {
		HashMap<String, Weather> weatherTypeMap;
		if(mWeatherMap.containsKey(location.hashCode())){
			weatherTypeMap = mWeatherMap.get(location.hashCode());
		}else{
			weatherTypeMap = new HashMap<String, Weather>();
		}
		
		weatherTypeMap.put(w.getAbbreviatedServiceName(), w);
		mWeatherMap.put(location.hashCode(),weatherTypeMap);
	}


	/**
	 * Updates both the in-memory map and "weather-default-<service name>", so the next
	 * getCurrentWeather for that source returns this object. A null weather is ignored.
	 */
	public void saveCurrentWeather(Weather weather) {
        if(weather==null){
            return;
        }
        weather.lastUpdated= new Date();
		String weatherSource = weather.getAbbreviatedServiceName();
		synchronized (WeatherModelManager.class) {
			mCurrentWeather.put(weatherSource, weather);
		}
		saveWeather(mAppCtx, "weather-default", weather);
	}

    /**
     * Two nulls count as equal, a single null as different, and lists of different size as
     * different. Each entry of the first list must then find a coordinate match in the second, and
     * a final pass compares positions, so [A,B] against [B,A] passes the first check but differs
     * at index 0 and returns true. An entry with a null latitude never matches in the first pass;
     * the order pass skips any pair with a null latitude.
     */
    public static boolean areLocationsDifferent(List<WeatherLocation> locationList1,
                                                List<WeatherLocation> locationList2){
        if((locationList1==null && locationList2!=null) ||
                (locationList1!=null && locationList2==null)){
            return true;
        }else if(locationList1==null && locationList2==null){
            return false;
        }

        if(locationList1.size()!=locationList2.size()){
            return true;
        }

        for(WeatherLocation location1 : locationList1){
            boolean hasLocation = false;
            for(WeatherLocation location2 : locationList2){
                if(location1.latitude!=null && location2.latitude!=null &&
                        location1.latitude.equals(location2.latitude) &&
                        location1.longitude.equals(location2.longitude)){
                    hasLocation = true;
                    break;
                }
            }
            if(!hasLocation){
                return true;
            }
        }

        // same locations, check whether the order differs
        for(int i=0; i<locationList1.size(); i++){
            WeatherLocation location1 = locationList1.get(i);
            WeatherLocation location2 = locationList2.get(i);
            if(location1.latitude!=null && location2.latitude!=null
                    && !(location1.latitude.equals(location2.latitude)
                    && location1.longitude.equals(location2.longitude))){
                return true;
            }
        }

        return false;
    }

	/**
	 * The key always gets the weather's own service name as suffix, so "weather-default" becomes
	 * "weather-default-<name>". If toJSON returns null, nothing is written and a warning is
	 * logged.
	 */
	protected void saveWeather(Context context, String key,
			Weather weather) {
        JSONObject serialized = weather.toJSON();
		if(serialized!=null){
			String weatherJSON = serialized.toString();
			key = getWeatherKeyWithSource(key, weather.getAbbreviatedServiceName());
			mDataStore.putString(key, weatherJSON);
		}else{
			L.w("Could not save last weather");
		}
	}

	/**
	 * ("weather-42", "X") gives "weather-42-X".
	 */
	protected String getWeatherKeyWithSource(String key, String source) {
		return key+"-"+source;
	}

	/**
	 * Uses the source currently selected in WeatherPrefsUtil.
	 */
	protected Weather getCachedWeather(String prefKey){
        String weatherSource = WeatherPrefsUtil.getWeatherSourceCode();
		return getCachedWeather(prefKey, weatherSource);
	}

	/**
	 * A missing or unparseable entry yields null. A parse failure is logged together with the raw
	 * string instead of being thrown.
	 */
	protected Weather getCachedWeather(String prefKey, String weatherSource) {
		Weather lastWeatherObject = null;
		String key = getWeatherKeyWithSource(prefKey, weatherSource);
		String lastWeatherStr = mDataStore.getString(key,	null);
		
		// fall back to the entry saved without a source suffix
		if(lastWeatherStr==null){
			lastWeatherStr = mDataStore.getString(prefKey,	null);
		}

		if (lastWeatherStr != null) {
			try {
				lastWeatherObject = new Weather(lastWeatherStr);
			} catch (Exception e) {
				ExceptionLogger.log("lastWeatherStr",lastWeatherStr);
				ExceptionLogger.log(e);
			}
		}
		return lastWeatherObject;
	}
	
	/**
	 * Assembles a location from the separate "location-default-*" keys. The returned object is
	 * never null, but any field that was never saved is null.
	 */
	public WeatherLocation getLastCurrentLocation(){
		WeatherLocation loc = new WeatherLocation();
		
		loc.latitude = mDataStore.getString("location-default-latitude", null);
		loc.longitude = mDataStore.getString("location-default-longitude", null);
		loc.name = mDataStore.getString("location-default-city-manual", null);
		loc.country = mDataStore.getString("location-default-city-manual-country", null);
		loc.state = mDataStore.getString("location-default-state-manual", null);
		
		return loc;
	}

	/**
	 * Missing values become 0, so an unsaved position reads as {0, 0}. A stored string that is not
	 * a number makes Double.parseDouble throw NumberFormatException.
	 */
	public double[] getLastLocation(){
		String lastLatitude = mDataStore.getString("location-default-latitude", null);
		String lastLongitude = mDataStore.getString("location-default-longitude", null);
		
		double[] region = new double[2];
		
		region[0] = lastLatitude!=null?Double.parseDouble(lastLatitude):0;
		region[1] = lastLongitude!=null?Double.parseDouble(lastLongitude):0;
		
		return region;
	}
	
	public String getLastManualCity(){
		return mDataStore.getString("location-default-city-manual", null);
	}
	
	public String getLastManualCountry(){
		return mDataStore.getString("location-default-city-manual-country", null);
	}

	public String getLastManualCountryCode(){
		return mDataStore.getString("location-default-country-code", null);
	}
	
	public String getLastManualState(){
		return mDataStore.getString("location-default-state-manual", null);
	}

	public String getLastManualAcLocation(){
		return mDataStore.getString("location-default-ac-location-manual", null);
	}
	
	
	/**
	 * Stores the coordinates as strings through concatenation, so 51.5 becomes "51.5", which
	 * getLastLocation parses back. This writes the same keys as the String overload, so whichever
	 * runs last wins.
	 */
	public void saveLastLocation(double latitude,double longitude){
		mDataStore.putString("location-default-latitude", ""+latitude);
		mDataStore.putString("location-default-longitude", ""+longitude);
	}
	public void saveLastLocation(String city,String latitude,String longitude){
		mDataStore.putString("location-default-city", city);
		mDataStore.putString("location-default-latitude", latitude);
		mDataStore.putString("location-default-longitude", longitude);
	}
	
	/**
	 * City and country go under the manual keys. The call to saveLastLocation then writes the city
	 * and coordinates under the shared keys as well.
	 */
	public void saveLastManualLocation(String city,String country,String latitude,String longitude){
		mDataStore.putString("location-default-city-manual", city);
		mDataStore.putString("location-default-city-manual-country", country);
				
		saveLastLocation(city, latitude, longitude);
	}

	/**
	 * Writes the three extra fields first, then chains to the four-argument overload. The
	 * getLastManual* getters above read each of these keys back.
	 */
	public void saveLastManualLocation(String city, String state, String acLocation, String country, String countryCode, String latitude, String longitude){
		mDataStore.putString("location-default-state-manual", state);
		mDataStore.putString("location-default-ac-location-manual", acLocation);
		mDataStore.putString("location-default-country-code", countryCode);

		saveLastManualLocation(city, country, latitude, longitude);
	}

	/**
	 * True when getCurrentWeather finds weather for the selected source, either in memory or in
	 * storage.
	 */
	public boolean hasWeatherInCache(Context context){
		
		Weather cachedWeather = getCurrentWeather(); 
		
		return cachedWeather!=null;
	}

	/**
	 * Stores epoch milliseconds. getLastLocationRequestTime returns 0 if nothing was ever saved.
	 */
	public void saveLastLocationRequestTime(){
		Date time = new Date();
		saveLastLocationRequestTime(time.getTime());	
	}
	public void saveLastLocationRequestTime(long time){
		mDataStore.putLong("last-location-request-time", time);	
	}
	
	public long getLastLocationRequestTime(){
		
		return mDataStore.getLong("last-location-request-time", 0);
	}
	
	/**
	 * Parses each stored coordinate string to Double and compares it exactly with the arguments;
	 * the first match wins. Returns 0 when no saved location matches.
	 */
	public Integer getOffsetFromLocation(double latitude,double longitude){
		
		Integer offset=0;
		for(WeatherLocation cLoc : getAllLocation()){
			if(Double.valueOf(cLoc.latitude).equals(latitude) &&
					(Double.valueOf(cLoc.longitude).equals(longitude))){
				offset=cLoc.offsetInMinutes;
				break;
			}
		}
		return offset;
	}
	

	/**
	 * Asks both location services to resolve wLocation with one shared listener, so onComplete can
	 * run once per service. On each completion, a non-null resolved location is added through the
	 * manager for the reporting source. After that, wLocation is marked verified in the saved list
	 * and location and weather updates are broadcast. A failure leaves everything unchanged.
	 */
	public void verifiyAndSaveWeatherLocationData(final WeatherLocation wLocation) {
		L.d("City: %s", wLocation.name);

		WeatherLocationModelManager.WLocationListener listener = new WeatherLocationModelManager.WLocationListener() {
			@Override
			public void onFailure() {

			}

			@Override
			public void onComplete(WeatherLocation location, WeatherSource source) {
				if (location != null) {
					if (WeatherSource.WUnderground.equals(source)) {
						new WUnderGroundLocationModelManager(mAppCtx)
								.addWeatherLocation(mAppCtx, location);
					} else if (WeatherSource.OpenWeather.equals(source)) {
						new OpenWeatherMapLocationModelManager(mAppCtx)
								.addWeatherLocation(mAppCtx, location);
					}
				}
				// This runs even when the resolved location is null, so wLocation is marked
				// verified either way.
				updateLocationIsVerified(wLocation);
				Util.announceIntent(mAppCtx, "dorrarix.hdwidgets.ACTION_LOCATIONS_UPDATE");
				WeatherUtil.announceWeatherUpdate(mAppCtx,wLocation);
			}
		};

        new WUnderGround().getWeatherLocation(mAppCtx, wLocation, listener);

		new OpenWeatherMap().getWeatherLocation(mAppCtx,wLocation,listener);
	}

	/**
	 * Starts two background threads and returns before either of them finishes.
	 */
	public void setWeatherDirtyBit(boolean isDirty){
	    setCurrentLocationWeatherDirtyBit(isDirty);
	    setManualLocationDirtyBit(isDirty);
    }

    public void setCurrentLocationWeatherDirtyBit(final boolean isDirty){
        Thread updateCurrentWeatherDirtyBit = new Thread(new Runnable() {
            @Override
            public void run() {
                String[] weatherOptions = mAppCtx.getResources().getStringArray(R.array.weather_source_values);
                synchronized (WeatherModelManager.class) {
                    // A fresh map forces getCurrentWeather below to read storage instead of
                    // returning an older cached object. saveCurrentWeather then re-caches each
                    // flagged weather and rewrites "weather-default-<service name>".
                    mCurrentWeather = new HashMap<String, Weather>();
                }
                for(String weatherSource : weatherOptions){
                    Weather cWeather = getCurrentWeather(weatherSource);
                    if(cWeather!=null) {
                        cWeather.isDirty = isDirty;
                        saveCurrentWeather(cWeather);
                    }
                }
            }
        });

        updateCurrentWeatherDirtyBit.start();
    }

    public void setManualLocationDirtyBit(final boolean isDirty){
        Thread updateManualLocationDirtyBit = new Thread(new Runnable() {
            @Override
            public void run() {
                String[] weatherOptions = mAppCtx.getResources().getStringArray(R.array.weather_source_values);
                synchronized (WeatherModelManager.class) {
                    // The whole per-location map is dropped. Each saved location's stored weather
                    // is then rewritten for each source with the flag, and the map fills again on
                    // later reads.
                    mWeatherMap=null;
                }
                for(WeatherLocation cLoc : getAllLocation()){
                    for(String weatherSource : weatherOptions){
                        Weather cWeather = getCachedWeather("weather-"+cLoc.hashCode(), weatherSource);
                        if(cWeather!=null) {
                            cWeather.isDirty = isDirty;
                            saveWeather(mAppCtx, "weather-"+cLoc.hashCode(), cWeather);
                        }
                    }
                }
            }
        });

        updateManualLocationDirtyBit.start();
    }

	/**
	 * Compares with the list that has the default entry first, so newLocations must also lead with
	 * it; with one saved location both sizes must be 2. Pairs are compared by position using
	 * equals, and a null on either side at a position counts as equal.
	 */
	public boolean areLocationDifferent(List<WeatherLocation> newLocations){
        List<WeatherLocation> existingLocations = getAllLocationsWithDefault();
        if(existingLocations==null || newLocations==null || existingLocations.size()!= newLocations.size()){
            return true;
        }else{
            for(int i=0; i<existingLocations.size();i++){
                WeatherLocation existingLoc = existingLocations.get(i);
                WeatherLocation newLoc = newLocations.get(i);
                if(existingLoc!=null && newLoc!=null && !existingLoc.equals(newLoc)){
                    return true;
                }
            }
        }
        return false;
    }

	
	/**
	 * Having no cached weather for the selected source counts as dirty, so callers treat it as
	 * needing a refresh.
	 */
	public boolean isCurrentWeatherDirty(){
		Weather cWeather = getCurrentWeather(WeatherPrefsUtil.getWeatherSourceCode());
		if(cWeather!=null){
			return cWeather.isDirty;
		}
		return true;
	}

}
