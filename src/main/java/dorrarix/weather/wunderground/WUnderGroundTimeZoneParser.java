/*
 * Pulls local_tz_offset from the current_observation object of a Weather Underground JSON response
 * and prefixes it with "GMT".
 */
package dorrarix.weather.wunderground;

import org.json.JSONException;
import org.json.JSONObject;

public class WUnderGroundTimeZoneParser {

    private JSONObject mJson;
    String gmtOffset = null;

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public WUnderGroundTimeZoneParser(String jsonString) throws JSONException {
        mJson = new JSONObject(jsonString);
    }

    public String parse() throws JSONException {
        if (mJson.has("current_observation")) {
            JSONObject jsonTimeZone = mJson.getJSONObject("current_observation");
            // optString gives "" when the key is absent, so parse then returns just "GMT".
            gmtOffset = jsonTimeZone.optString("local_tz_offset");
        }

        // gmtOffset stays null only when current_observation is missing, and null is returned.
        if(gmtOffset != null){
            return "GMT" + gmtOffset;
        }
        return null;
    }
}
