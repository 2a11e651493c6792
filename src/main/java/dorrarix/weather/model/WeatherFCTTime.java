/*
 * Holds one forecast time stamp as a set of public fields. The JSON constructor fills them by key,
 * and toJSON writes them back under the same keys, so an instance survives a round trip through
 * JSON. Both directions log failures through ExceptionLogger instead of throwing, so callers
 * always get an object back, though it may be only partly filled.
 */
package dorrarix.weather.model;

import dorrarix.util.ExceptionLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherFCTTime {
    /**
     * hour, 0-23 24 hour time
     */
    public int hour;
    /**
     * hour, 00-23 24 hour time
     */
    public int hour_padded;
    /**
     * Plain integer minute and second; min_unpadded is read from its own key and is never derived
     * from these.
     */
    public int min;
    public int sec;
    /**
     * four digit year, 2009, 2010, etc.
     */
    public int year;
    /**
     * Month number exactly as the source gives it; this class does no range check or conversion on
     * any date field.
     */
    public int mon;
    public int mon_padded;
    public String mon_abbrev;
    /**
     * day of the month 1-31
     */
    public int mday;
    public int mday_padded;
    public int yday;
    /**
     * Boolean Daylight Savings Time flag (0=false, 1=true, -1=Undefined...)
     */
    public int isdst;
    /**
     * Time in seconds since midnight on January 1, 1970 UTC.
     */
    public long epoch;
    public String pretty;
    public String civil;
    public String month_name;
    public String month_name_abbrev;
    public String weekday_name;
    public String weekday_name_night;
	public String weekday_name_abbrev;
	public String weekday_name_unlang;
	public String weekday_name_night_unlang;
	public String ampm;  //AM/PM
	public String tz;
	public String age;
	public int min_unpadded;


    /**
     * Leaves every int at 0 and every string at null, the same state the JSON constructor gives
     * for keys that are absent.
     */
    public WeatherFCTTime(){

    }

    /**
     * Each field is read only when its key is present, so an absent int key keeps 0 and an absent
     * string key gives null. All reads share one try block. A value of the wrong type, such as a
     * non-numeric "hour", ends the assignments there, and every later field keeps its default.
     */
    public WeatherFCTTime(JSONObject json){
    	try {

            hour= json.has("hour") ? json.getInt("hour") : hour;
            hour_padded= json.has("hour_padded") ? json.getInt("hour_padded") : hour_padded;
            min= json.has("min") ? json.getInt("min") : min;
            sec= json.has("sec") ? json.getInt("sec") : sec;
            year= json.has("year") ? json.getInt("year") : year;
            mon= json.has("mon") ? json.getInt("mon") : mon;
            mon_padded= json.has("mon_padded") ? json.getInt("mon_padded") : mon_padded;
            mon_abbrev= json.has("mon_abbrev") ? json.getString("mon_abbrev") : null;
            mday= json.has("mday") ? json.getInt("mday") : mday;
            mday_padded= json.has("mday_padded") ? json.getInt("mday_padded") : mday_padded;
            yday= json.has("yday") ? json.getInt("yday") : yday;
            isdst= json.has("isdst") ? json.getInt("isdst") : isdst;
            epoch= json.has("epoch") ? json.getLong("epoch") : epoch;
            pretty= json.has("pretty") ? json.getString("pretty") : null;
            civil= json.has("civil") ? json.getString("civil") : null;
            month_name= json.has("month_name") ? json.getString("month_name") : null;
            month_name_abbrev= json.has("month_name_abbrev") ? json.getString("month_name_abbrev") : null;
            weekday_name= json.has("weekday_name") ? json.getString("weekday_name") : null;
            weekday_name_night= json.has("weekday_name_night") ? json.getString("weekday_name_night") : null;
            weekday_name_abbrev= json.has("weekday_name_abbrev") ? json.getString("weekday_name_abbrev") : null;
            weekday_name_unlang= json.has("weekday_name_unlang") ? json.getString("weekday_name_unlang") : null;
            weekday_name_night_unlang= json.has("weekday_name_night_unlang") ? json.getString("weekday_name_night_unlang") : null;
            ampm= json.has("ampm") ? json.getString("ampm") : null;
            tz= json.has("tz") ? json.getString("tz") : null;
            age= json.has("age") ? json.getString("age") : null;
            min_unpadded=json.has("min_unpadded") ? json.getInt("min_unpadded") : min_unpadded;
		} catch (Exception e) {
			// The failure is logged and not rethrown, so a caller cannot tell a partial parse from
			// a complete one.
			ExceptionLogger.log("parse-issue", "true");
			ExceptionLogger.log(e);
		}
    }

    /**
     * Writes every field under the same key the constructor reads, so new
     * WeatherFCTTime(t.toJSON()) restores the values. With org.json, put with a null value removes
     * the key, so null strings are left out and come back as null.
     */
    public JSONObject toJSON(){
    	JSONObject json = new JSONObject();
    	try {
    		json.put("hour", hour);
    		json.put("hour_padded",hour_padded);
    		json.put("min",min);
    		json.put("sec",sec);
    		json.put("year",year);
    		json.put("mon",mon);
    		json.put("mon_padded",mon_padded);
    		json.put("mon_abbrev",mon_abbrev);
    		json.put("mday",mday);
    		json.put("mday_padded",mday_padded);
    		json.put("yday",yday);
    		json.put("isdst",isdst);
    		json.put("epoch",epoch);
    		json.put("pretty",pretty);
    		json.put("civil",civil);
    		json.put("month_name",month_name);
    		json.put("month_name_abbrev",month_name_abbrev);
    		json.put("weekday_name",weekday_name);
    		json.put("weekday_name_night",weekday_name_night);
    		json.put("weekday_name_abbrev",weekday_name_abbrev);
    		json.put("weekday_name_unlang",weekday_name_unlang);
    		json.put("weekday_name_night_unlang",weekday_name_night_unlang);
    		json.put("ampm", ampm);
    		json.put("tz", tz);
    		json.put("age",age);
    		json.put("min_unpadded", min_unpadded);
		} catch (JSONException e) {
			ExceptionLogger.log("parse-issue", "true");
			ExceptionLogger.log(e);
		}

    	return json;
    }
}
