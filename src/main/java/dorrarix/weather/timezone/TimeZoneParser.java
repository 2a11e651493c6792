/*
 * Pulls the local offset out of a conditions JSON document and prefixes it with "GMT".
 */
package dorrarix.weather.timezone;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneParser {
    private JSONObject mJson;
    String gmtOffset = null;
    
    public TimeZoneParser(String json) throws JSONException {
        mJson = new JSONObject(json);
    }
    
    public String parse() throws JSONException {
        
        if(mJson.has("current_observation"))
        {   
           gmtOffset= mJson.getJSONObject("current_observation").optString("local_tz_offset"); 
        }
        
        // A stored offset of "+0100" yields "GMT+0100"; without current_observation, gmtOffset
        // stays null and the result is "GMTnull".
        return "GMT"+gmtOffset;
    }
}
