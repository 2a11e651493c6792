/*
 * Binds one device switch, chosen by the widget's "type" option, to a widget layout, and draws its
 * icon, indicator, value text and title. setOptions gives the option list icons, titles and
 * selection behaviour, and setParams stores the defaults that getDefaultValue hands back. update
 * reads the color and label options, gets a SwitchModel from SwitchesFactory, applies the colours,
 * and then draws through setButtonState. setButtonState fills a value text for a few special ids
 * and otherwise falls back to setTitle. getIntents gathers the state actions of every Switch in a
 * widget style, and toggleLabel flips the label option in the preview and announces a widget
 * change.
 */
package dorrarix.hdwidgets.components;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.HDWidgetsAppImpl;
import dorrarix.hdwidgets.dialogs.SwitchSelectionDialog;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.services.BatteryMonitor;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.switches.SwitchManager;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.model.AutoBrightness;
import dorrarix.switches.model.ScreenTimeout;
import dorrarix.switches.model.SwitchModel;
import dorrarix.switches.model.Timeout;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;

import java.util.ArrayList;
import java.util.Map;

/**
 * Works on two targets: a RemoteViews for the placed widget, or a View it applies changes to
 * directly; which of the two is set decides the path through update.
 */
public class Switch extends WidgetComponent {
    public static final String SWITCH_CHANGED = "dorrarix.hdwidgets.widgets.components.SWITCH_CHANGED";

    /**
     * Stored as the label option's selectionMethod; the string matches the name of toggleLabel
     * below.
     */
    public static final String TOGGLE_LABEL_METHOD = "toggleLabel";
    /**
     * These four names are looked up as view ids through Util.getIdResource against
     * getResourcePackageName(), so a theme layout must declare them under these exact names.
     */
    public static final String LABEL_RES_ID = "switchTitle";
    public static final String ICON_RES_ID = "switch_icon";
    public static final String INDICATOR_RES_ID = "switch_indicator";
    public static final String VALUE_RES_ID = "switchValue";
    public static final String LABEL_ON = "on";
    public static final String LABEL_OFF = "off";
    /**
     * Passed unchanged to SwitchModel.setWidgetButtonState on every redraw.
     */
    public String iconTheme = "jb";

    /**
     * Both defaults stay null until setParams receives the matching key, and getDefaultValue
     * returns them for "type" and "color".
     */
    protected String mDefaultSwitchId = null;
    protected String mDefaultActiveColor = null;

    public Switch(String packageName, String themeId, String id) {
        super(packageName, themeId, id);
    }

    /**
     * Keeps the given list and adjusts only the options with ids "type", "color" and "label";
     * other options pass through unchanged.
     */
    @Override
    public void setOptions(ArrayList<WidgetOption> options) {
        mOptions = options;
        for(WidgetOption option : mOptions) {
            if ("type".equals(option.id)) {
                setIconResource(option, R.drawable.ic_menu_preview_switch);
                // Only fills a title when none was set, so a title that is already set survives; a
                // subclass whose class name contains "Indicator" gets the indicator title instead.
                if (option.titleResource == 0) {
                    if (getClass().getName().contains("Indicator")) {
                        setTitleResource(option, R.string.option_indicator);    
                    } else {
                        setTitleResource(option, R.string.option_switch);
                    }
                }

                // Show all switches when no values or only "all" are given.
                if (option.values == null || (option.values.length == 1 && "all".equalsIgnoreCase(option.values[0]))) {
                    // With no values or a single "all", the list becomes every switch id the
                    // SwitchManager knows, and "brightness" becomes the default.
                    option.defaultValue = "brightness";
                    option.values = SwitchManager.getSwitchOptionIds(HDWidgetsAppImpl.getAppContext());
                }

                // The type is picked through SwitchSelectionDialog rather than directly from the
                // value list.
                option.selectable = false;

                option.selectionClass = SwitchSelectionDialog.class;
            } 
            else if ("color".equals(option.id)) {
                setColorOption(option);
            } 
            else if ("label".equals(option.id)) {
                setLabelOption(option);
            } 
            
        }
    }

    /**
     * Sets the colour-wheel preview icon, and the "on" colour title only if the option has no
     * title yet.
     */
    protected void setColorOption(WidgetOption option) {
        setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
        if (option.titleResource == 0) {
            setTitleResource(option, R.string.switch_color_on);
        }
    }

    protected void setLabelOption(WidgetOption option) {
        setIconResource(option, R.drawable.ic_menu_preview_font);
        if (option.titleResource == 0) {
            setTitleResource(option, R.string.switch_label);
        }
        // Always replaces any configured values, so the label option can only be "on" or "off",
        // starting at "on".
        option.values = new String[] {LABEL_ON, LABEL_OFF};
        option.defaultValue = LABEL_ON;
        option.selectable = false;
        option.selectionMethod = TOGGLE_LABEL_METHOD;
    }

    @Override
    public void setParams(Map params) {
        // A null map leaves both defaults as they are.
        if(params == null) {
            return;
        }
        
        if (params.containsKey("default")) {
            mDefaultSwitchId = (String) params.get("default");
        }

        if (params.containsKey("defaultActiveColor")) {
            mDefaultActiveColor = (String) params.get("defaultActiveColor");
        }

    }

    @Override
    public String getDefaultValue(String optionId) {
        // Calls equals on optionId, so a null id throws a NullPointerException.
        if (optionId.equals("type")) {
            return mDefaultSwitchId;
        } else if (optionId.equals("color")) {
            return mDefaultActiveColor;
        } else {
            return null;
        }
    }

    /**
     * Lists each Switch component's state-intent action in style order; two switches of the same
     * type add the same action twice.
     */
    public static ArrayList<String> getIntents(Context context, WidgetModel model) {
        ArrayList<String> intents = new ArrayList<String>();

        for(WidgetComponent component : model.getStyle().getComponents()) {
            if (component instanceof Switch) {
                SwitchModel switchModel = SwitchesFactory.getSwitch(((Switch) component).getId(context, model));
                intents.add(switchModel.getStateIntent());
            } 
        }
        // Added last in every case, even when the style holds no Switch, so the list is never
        // empty.
        intents.add("dorrarix.hdwidgets.WIDGET_CHANGED");
       return intents;
    }

    /**
     * Needs setOptions to have run first, since it walks mOptions. It returns the value of the
     * first "type" option, or null if there is none.
     */
    public String getId(Context context, WidgetModel model) {
        for (WidgetOption option : mOptions) {
            String optionValue = getOptionValue(context, model, option);

            if ("type".equals(option.id)) {
                return optionValue;
            } 
        }

        return null;
    }

    @Override
    public boolean update(Context context, RemoteViews remoteViews, View applyView, int widgetId, Intent intent, WidgetModel model) {
        String switchModelId = getId(context, model);
        // Without a color option the active colour stays 0, and without a label option the label
        // stays shown.
        int activeColor = 0;
        boolean showLabel = true;

        for(WidgetOption option : mOptions) {
            String optionValue = getOptionValue(context, model, option);
            if ("color".equals(option.id)) {
                activeColor = ColorManager.getColor(context, getResourcePackageName(), optionValue);
            } else if ("label".equals(option.id)) {
                // Only the exact value "off" hides the label; null or any other value shows it.
                showLabel = !LABEL_OFF.equals(optionValue);
            }
        }
        
        SwitchModel switchModel = SwitchesFactory.getSwitch(switchModelId);
        
        int textColor = TextColor.getGlobalTextColor(context, model);
        int iconColor = IconColor.getGlobalIconColor(context, model);
        // Colours are set on the model before any drawing, so the state calls below use them.
        switchModel.setActiveColor(activeColor);
        switchModel.setIconColor(iconColor);

        // True only when there is a RemoteViews and no View to apply to, which is the only case
        // where a click handler is attached.
        boolean shouldUpdateAll = remoteViews != null && applyView == null;

        if (shouldUpdateAll) {
            // A null intent or action, the widget-changed action, this switch's own state action
            // or the standard widget update counts as relevant and passes appState true to
            // getState. For example, a wifi switch receiving a different switch's state action
            // takes the else branch and redraws with appState false.
            if (intent == null || intent.getAction() == null || intent.getAction().equals("dorrarix.hdwidgets.WIDGET_CHANGED") || 
                intent.getAction().equals(switchModel.getStateIntent()) ||
                intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                setButtonState(context, iconTheme, remoteViews, applyView, switchModel, textColor, true);
            } else {
                L.d("switchModel.getId(): %s - skipping refresh because intent is not relevant - intent.getAction():%s", switchModel.getId(), intent.getAction());
                setButtonState(context, iconTheme, remoteViews, applyView, switchModel, textColor, false);
            }
           
            // Binds the toggle intent to the view named "switch1"; the direct-View path below
            // never attaches a click handler.
            WidgetUtil.setOnClickPendingIntent(context, remoteViews, getResourcePackageName(), "switch1", switchModel.getToggleIntent());
        } else {
            setButtonState(context, iconTheme, remoteViews, applyView, switchModel, textColor, false); 
        }

        // Runs after the title is written, so the title text is updated even when it is then
        // hidden.
        setLabelVisiblity(context, remoteViews, applyView, LABEL_RES_ID, showLabel);


        return true;
    }

    /**
     * Any current value other than "on", including null, switches to "on"; "on" switches to "off".
     */
    public void toggleLabel(Context context, WidgetModel model, WidgetOption option) {
        L.d();
        String showLabel = getOptionValue(context, model, option);
        String nextShowLabel = LABEL_ON.equals(showLabel) ? LABEL_OFF : LABEL_ON;
        
        model.savePreviewOption(option, nextShowLabel);
        // The widget-changed action is one that update treats as relevant, so a redraw after this
        // uses appState true.
        Util.announceLocalIntent(context, "dorrarix.hdwidgets.WIDGET_CHANGED");
    }

    protected void setLabelVisiblity(Context context, RemoteViews remoteViews, View applyView, String textViewId, boolean showLabel) {
        L.d("showLabel: %s", showLabel);
        // GONE rather than INVISIBLE, so the label takes no layout space when hidden.
        int viewState = showLabel ? View.VISIBLE : View.GONE;
        WidgetComponentUtil.setViewVisibility(remoteViews, applyView, Util.getIdResource(context, getResourcePackageName(), textViewId), viewState);
    }

    /**
     * Reads the state once and uses it for both the icon and the text, so they always agree. It
     * returns that state to the caller.
     */
    protected int setButtonState(Context context, String iconTheme, RemoteViews remoteViews, View applyView, SwitchModel model, int textColor, boolean appState) {

        int indicatorResId = Util.getIdResource(context, getResourcePackageName(), INDICATOR_RES_ID);
        int switchResId = Util.getIdResource(context, getResourcePackageName(), ICON_RES_ID);
        int state = model.getState(context, appState);

        setButtonState(context, iconTheme, state, remoteViews, applyView, model, indicatorResId, switchResId);
        
        // Style -1 selects the plain "switchValue" view; setTitle runs only when no special value
        // was written.
        boolean titleSet = setSwitchValueAndTitle(context, state, remoteViews, applyView, model, -1, textColor, LABEL_RES_ID);
        if (!titleSet) {
            setTitle(context, remoteViews, applyView, textColor, model, LABEL_RES_ID, state);
        }

        return state;
    }

    protected void setButtonState(Context context, String iconTheme, int state, RemoteViews remoteViews, View applyView, SwitchModel model, int indicatorResId, int switchResId) {
        // Passes the running app's package name, while the two view ids were resolved against
        // getResourcePackageName().
        model.setWidgetButtonState(context, context.getPackageName(), iconTheme, state, remoteViews, applyView, -1, switchResId, indicatorResId);
    }

    protected boolean setSwitchValueAndTitle(Context context, int state, RemoteViews remoteViews, View applyView, SwitchModel model, int style, int textColor, String textViewId) {
        
        // Style -1 uses "switchValue"; any other style appends style+1, so style 0 looks up
        // "switchValue1".
        int valueResource = -1;
        if (style == -1) {
            valueResource = Util.getIdResource(context, getResourcePackageName(), VALUE_RES_ID);    
        } else {
            valueResource = Util.getIdResource(context, getResourcePackageName(), VALUE_RES_ID + (style+1));
        }

         
        // Writes the model's title for every id first, so a later setTitle call may overwrite this
        // text.
        WidgetComponentUtil.setTextViewText(remoteViews, applyView, Util.getIdResource(context, getResourcePackageName(), textViewId), model.getTitle(context), textColor);

        // Set special switch values.
        if ("battery".equals(model.getId())) {
            WidgetComponentUtil.setViewVisibility(remoteViews, applyView, valueResource, View.VISIBLE);
            WidgetComponentUtil.setTextViewText(remoteViews, applyView, valueResource, String.valueOf(BatteryMonitor.getBatteryLevel(context)) + "%", textColor);
            return true;
        } else if ("brightness".equals(model.getId())) {
            WidgetComponentUtil.setViewVisibility(remoteViews, applyView, valueResource, View.VISIBLE);
            try {
                // Automatic brightness shows "A" in place of a percentage.
                if (AutoBrightness.isAutoBrigthnessOn(context)) {
                    WidgetComponentUtil.setTextViewText(remoteViews, applyView, valueResource, "A", textColor);
                } else {
                    int brightness = Settings.System.getInt(context.getContentResolver(),
                                        Settings.System.SCREEN_BRIGHTNESS);
                    // Scales the 0 to 255 setting to a percentage, for example 128 gives 12800 /
                    // 255f = 50.2, rounded to 50, and 255 gives 100.
                    WidgetComponentUtil.setTextViewText(remoteViews, applyView, valueResource, String.valueOf(Math.round ((brightness * 100 / 255f))) , textColor);
                }
            } catch (Settings.SettingNotFoundException e) {
                L.e("Could not get brightness value");
                ExceptionLogger.log(e);
            }
            return true;
        } else if ("timeout".equals(model.getId())) {
            WidgetComponentUtil.setViewVisibility(remoteViews, applyView, valueResource, View.VISIBLE);
            // Shows the time left as formatted by Timeout.
            WidgetComponentUtil.setTextViewText(remoteViews, applyView, valueResource, Timeout.getTimeoutDurationLeft(context), textColor);
            return true;
        } else if ("screen_timeout".equals(model.getId())) {
            WidgetComponentUtil.setViewVisibility(remoteViews, applyView, valueResource, View.VISIBLE);
            WidgetComponentUtil.setTextViewText(remoteViews, applyView, valueResource, ScreenTimeout.screenOffTimeOutString(context), textColor);
            // Shares the screen_timeout text, so both ids show the same current screen-off
            // timeout.
            return true;
        } else if ("screen_timeout_max".equals(model.getId())) {
            WidgetComponentUtil.setViewVisibility(remoteViews, applyView, valueResource, View.VISIBLE);
            WidgetComponentUtil.setTextViewText(remoteViews, applyView, valueResource, ScreenTimeout.screenOffTimeOutString(context), textColor);
            return true;
        } else if ("weather".equals(model.getId())) {
            WidgetComponentUtil.setViewVisibility(remoteViews, applyView, valueResource, View.VISIBLE);
            // Reads the stored weather on each redraw; with no weather or no current reading, the
            // view stays visible and its text is left unchanged.
            WeatherModelManager weatherModelManager = new WeatherModelManager();
            Weather weather = weatherModelManager.getCurrentWeather();
            
            if (weather != null) {
                if (weather.current != null) {
                    WidgetComponentUtil.setTextViewText(remoteViews, applyView, valueResource, WeatherUtil.getTempString(context, weather.current.temp), textColor);
                }
            }

            return true;
        } else {
            WidgetComponentUtil.setViewVisibility(remoteViews, applyView, valueResource, View.GONE);
        }

        return false;
    }

    /**
     * Picks a localized title for each known switch id and hands it to the model with the state,
     * which does the drawing.
     */
    protected void setTitle(Context context, RemoteViews remoteViews, View applyView, int textColor, SwitchModel model, String textViewId, int state) {
        
        
        int textViewResId = Util.getIdResource(context, getResourcePackageName(), textViewId);

        if ("3g".equals(model.getId())) {
            model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string._3g));
        } else if ("4g".equals(model.getId())) {
            model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string._4g));
        } else if ("autobrightness".equals(model.getId())) {
            model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor,  context.getString(R.string.autobrightness));
        } else if ("autosync".equals(model.getId())) {
            model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.autosync));
        } else if ("autosync".equals(model.getId())) {
            model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.autosync));
        } else if ("battery".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.battery));
        } else if ("bluetooth".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.bluetooth));
        } else if ("brightness".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.brightness));
        } else if ("calendar".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.calendar));
        } else if ("flashlight".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.flashlight));
        } else if ("car_mode".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.car_mode));
        } else if ("clock".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.clock));
        } else if ("desk_mode".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.desk_mode));
        } else if ("mobile_data".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.mobile_data));
        } else if ("airplane_mode".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.airplane_mode));
        } else if ("gps".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.gps));
        } else if ("brightness_night".equals(model.getId())) {
           // Joins two strings with a space, giving "Night" followed by "Brightness" in the
           // current locale.
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.night) + " " + context.getString(R.string.brightness));
        } else if ("night_mode".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.night_mode));
        } else if ("refresh_library".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.refresh_library));
        } else if ("ringer".equals(model.getId())) {
           // Joins ring and vibrate with " / ", since this switch cycles between ringer modes.
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.ring) + " / " + context.getString(R.string.vibrate));
        } else if ("silent".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.silent));
        } else if ("tilt_lock".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.tilt_lock));
        } else if ("usb_tethering".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.usb_tethering));
        } else if ("vibrate".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.vibrate));
        } else if ("wifi_hotspot".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.wifi_hotspot));
        } else if ("wireless_settings".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.wireless_settings));
        } else if ("wifi".equals(model.getId())) {
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, context.getString(R.string.wifi));
        } else {
           // Unknown ids take their text from the model's long value for the current state.
           model.updateSwitchText(context, state, remoteViews, applyView, textViewResId, textColor, model.getSwitchLongValue(context, state));
        }
    }
}
