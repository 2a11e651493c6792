/*
 * Looks up saved locations, which the base manager stores under the WULocation key, by city,
 * country and optional state.
 */
package dorrarix.weather.wunderground;

import android.content.Context;

import dorrarix.weather.WeatherLocationModelManager;
import dorrarix.weather.model.WeatherLocation;

public class WUnderGroundLocationModelManager extends WeatherLocationModelManager {
    private static String PREF_KEY = "WULocation";

    public WUnderGroundLocationModelManager(Context myContext) {
        super(myContext, PREF_KEY);
    }

    /**
     * City and country compare case-insensitively; state compares exactly, and only when both
     * sides have a non-empty state, so a missing state on either side matches any. Returns the
     * first match, or null.
     */
    public WeatherLocation getLocation(String city, String state, String country) {
        WeatherLocation myLocation = null;
        for(WeatherLocation loc : getAllLocations()) {
            boolean stateMatches = true;
            if(loc.state != null && loc.state.length() > 0 && state != null && state.length() > 0) {
                if(!loc.state.equals(state)) {
                    stateMatches = false;
                }
            }

            if ( loc.name.equalsIgnoreCase(city) && loc.country.equalsIgnoreCase(country) && stateMatches ) {
                myLocation = loc;
                break;
            }
        }
        return myLocation;
    }
}
