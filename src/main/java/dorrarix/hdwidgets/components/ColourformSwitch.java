/*
 * Draws a theme's toggle buttons: each switch gets an on or off icon, an optional value label such
 * as battery level or brightness, and a title. Each of the three overrides pushes its result
 * through inherited setters that take both the RemoteViews and a View, resolving view ids by name
 * in the theme package where needed.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.icons.switches.SwitchIcons;
import dorrarix.hdwidgets.models.SwitchModel;
import dorrarix.hdwidgets.services.BatteryMonitor;
import dorrarix.hdwidgets.switches.SwitchManager;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;

import java.util.ArrayList;

public class ColourformSwitch extends dorrarix.hdwidgets.components.Switch{

    public ColourformSwitch(Context ctx, String packageName, String themeId, String id, ArrayList<WidgetOption> options){
        super(ctx, packageName, themeId, id, options);
    }

    @Override
    public void setButtonState(Context ctx, String iconTheme, int state, RemoteViews views, View view, String switchId, int indicatorR, int iconR, int color){
        // State -1 draws the off icon at alpha 70 out of the 255 used elsewhere; states -1 and 0
        // pass filter 0, and only state 1 applies the given colour.
        if(state == -1){ //faded off state: off icon drawn translucent
            int iconResource = SwitchIcons.getOffIconResource(ctx, packageName, iconTheme, switchId);
            // A missing icon returns early, which also skips the visibility step at the end.
            if(iconResource == 0){
                L.e("Missing off icon: " + switchId);
                return;
            }
            setImageViewDrawable(ctx, views, view, iconR, iconResource, 70);
            setViewColorFilter(views, view, iconR, 0);
        }else if(state == 0){
            int iconResource = SwitchIcons.getOffIconResource(ctx, packageName, iconTheme, switchId);
            setImageViewDrawable(ctx, views, view, iconR, iconResource, 255);
            setViewColorFilter(views, view, iconR, 0);

        }else if(state == 1){
            int iconResource = SwitchIcons.getOnIconResource(ctx, packageName, iconTheme, switchId);
            if(iconResource == 0){
                L.e("Missing off icon: " + switchId);
                return;
            }
            setImageViewDrawable(ctx, views, view, iconR, iconResource, 255);
            setViewColorFilter(views, view, iconR, color);

        }else{
            // An unknown state changes no icon, but the visibility step below still runs.
            L.w("Problem setting switch button state, invalid state: " + state);
        }

        // A "blank" switch is hidden whatever its state.
        if("blank".equals(switchId)){
            setViewVisibility(views, view, iconR, View.GONE);
        }else{
            setViewVisibility(views, view, iconR, View.VISIBLE);
        }
    }

    @Override
    protected void setSwitchValue(Context ctx, RemoteViews views, View view, String switchId, int switchValueIndex, int textColor){
        // Index -1 selects the single "switchValue" view; otherwise the index is 0-based, so index
        // 0 maps to "switchValue1".
        int switchValueR = -1;
        if(switchValueIndex == -1){
            switchValueR = Util.getIdResource(ctx, packageName, "switchValue");
        }else{
            switchValueR = Util.getIdResource(ctx, packageName, "switchValue" + (switchValueIndex + 1));
        }
        if("battery".equals(switchId)){
            setViewVisibility(views, view, switchValueR, View.VISIBLE);
            // Reads the battery level from a static field on BatteryMonitor, e.g. 87 shows as
            // "87%".
            setTextViewText(views, view, switchValueR, BatteryMonitor.$batteryLevel+"%", textColor);
        }else if("brightness".equals(switchId)){
            setViewVisibility(views, view, switchValueR, View.VISIBLE);
            try {
                // Auto brightness shows "A"; otherwise the 0 to 255 setting is scaled to a
                // percentage, e.g. 128 gives round(50.2) = 50.
                if(SwitchManager.isAutoBrigthnessOn(ctx)){
                    setTextViewText(views, view, switchValueR, "A", textColor);
                }else{
                    int rawBrightness = Settings.System.getInt(ctx.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS);
                    int scaledBrightValue = Math.round(100*(float)rawBrightness/255);
                    setTextViewText(views, view, switchValueR, scaledBrightValue+"",textColor);
                }
            } catch (Settings.SettingNotFoundException e) {
                L.e("Could not get brightness value");
                e.printStackTrace();
            }
        }else if("timeout".equals(switchId)){
            setViewVisibility(views, view, switchValueR, View.VISIBLE);
            setTextViewText(views, view, switchValueR, SwitchManager.getTimeoutDurationLeft(ctx),textColor);
        }else if("screen_timeout".equals(switchId)){
            setViewVisibility(views, view, switchValueR, View.VISIBLE);
            setTextViewText(views, view, switchValueR, SwitchManager.screenOffTimeOutString(ctx),textColor);
        }else if("screen_timeout_max".equals(switchId)){
            setViewVisibility(views, view, switchValueR, View.VISIBLE);
            setTextViewText(views, view, switchValueR, SwitchManager.getStringFromMilliSec(SwitchManager.getMaxScreenTimeoutValue()),textColor);
        }else if("weather".equals(switchId)){
            setViewVisibility(views, view, switchValueR, View.VISIBLE);
            // A new manager is built on each call; when no current weather is stored, the label is
            // shown without new text.
            WeatherModelManager m = new WeatherModelManager(ctx);
            Weather w = m.getCurrentWeather();
            if(w != null && w.current != null){
                setTextViewText(views, view, switchValueR, WeatherUtil.getTempString(ctx, w.current.temp),textColor);
            }
        }else{
            // Switches without a value label hide it.
            setViewVisibility(views, view, switchValueR, View.GONE);
        }
    }

    /**
     * The title text comes from SwitchManager for the model's id.
     */
    @Override
    protected void setTitle(Context ctx, RemoteViews views, View view, SwitchModel switchModel, int textColor){
        //display blank title for blank button:
        setTextViewText(ctx, views, view, "switchTitle", "blank".equals(switchModel.id) ? "" : SwitchManager.getTitle(ctx, switchModel.id), textColor);
    }
}
