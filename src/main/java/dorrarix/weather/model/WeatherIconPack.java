/*
 * Describes a weather icon pack that lives in another installed package, identified by the pair
 * packageName:id. It resolves the pack's drawable and string resources by building resource names
 * from that id. Instances come from a JSON catalog entry, from a stored unique id through
 * createInstance, or from the direct constructor. Equality and hashing use only the unique id.
 */
package dorrarix.weather.model;

import android.net.Uri;

import dorrarix.DorrarixAppImpl;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherUtil;

import org.json.JSONObject;

public class WeatherIconPack {
    /**
     * Resource name prefixes with the pack id appended; for example, id "flat" gives
     * "preview_ic_weather_flat" and "weather_icon_flat".
     */
    public static String PREVIEW_RESORUCE_PREFIX = "preview_ic_weather_";
    public static String TITLE_RESORUCE_PREFIX = "weather_icon_";

    public String packageName;
    public String id;
    public boolean colorable;
    public String title;
    public boolean free;
    public boolean isNew;
    public boolean available;
    public int minVersion;


    public WeatherIconPack(String packageName, String id, boolean colorable) {
        this.packageName = packageName;
        this.id = id;
        this.colorable = colorable;
    }

    /**
     * Builds a pack from a catalog entry. colorable is not read and stays false, and missing keys
     * give an empty string, 0 or false.
     */
    public WeatherIconPack(JSONObject jsonObject) {
        id = jsonObject.optString("id");
        packageName = jsonObject.optString("packageName");
        minVersion = jsonObject.optInt("minVersion");
        title = jsonObject.optString("title");
        free = jsonObject.optBoolean("free");
        isNew = jsonObject.optBoolean("new");
        available = jsonObject.optBoolean("available");
    }

    /**
     * Reverses getUniqueId: "pkg:flat" gives packageName "pkg" and id "flat". Any text after a
     * second colon is dropped, and null or a string with no colon returns null.
     */
    public static WeatherIconPack createInstance(String id){
        if(id!=null && id.contains(":")) {
            String[] parts = id.split(":");
            return new WeatherIconPack(parts[0], parts[1], false);
        }
        return null;
    }

    public String getUniqueId(){
        return packageName + ":" + id;
    }

    public Uri getForecastIconUri(int code, WeatherDay wd) throws Exception {
        // WeatherUtil.getAccuCodeString maps the code and day to a suffix, giving a resource named
        // ic_forecast_<id>_<suffix> that is looked up in the pack's own package.
        String codeForUri = WeatherUtil.getAccuCodeString(code, wd);
        return Util.getDrawableUri(DorrarixAppImpl.getAppContext(), packageName, "ic_forecast_" + id + "_" + codeForUri);
    }

    public Uri getWeatherIconUri(int code, WeatherDay wd) throws Exception {
        String codeForUri = WeatherUtil.getAccuCodeString(code, wd);
        return Util.getDrawableUri(DorrarixAppImpl.getAppContext(), packageName, "ic_" + id + "_" + codeForUri);
    }

    protected Uri getNovaTestUri(String path){
        Uri novaUri = Uri.parse(Util.getDrawableUri(DorrarixAppImpl.getAppContext(), packageName, path).toString() + "?novaIsGif=true");
        L.d("novaUri: %s", novaUri);
        return novaUri;
    }

    public Uri getPreviewIconUri(){
        return Util.getDrawableUri(DorrarixAppImpl.getAppContext(), packageName, PREVIEW_RESORUCE_PREFIX + id);

    }

    public String getTitle(){
        return Util.getStringResourceString(DorrarixAppImpl.getAppContext(), packageName, TITLE_RESORUCE_PREFIX + id);
    }

    public int getTitleRes(){
        return Util.getStringResource(DorrarixAppImpl.getAppContext(), packageName, TITLE_RESORUCE_PREFIX + id);
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof WeatherIconPack)){
            return false;
        }
        return getUniqueId().equals(((WeatherIconPack)o).getUniqueId());
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }

    public String getLink() {
        return Util.getGooglePlayLink(packageName);
    }

    public boolean isAvailable() {
        return available;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public String getPackageName() {
        return packageName;
    }
}
