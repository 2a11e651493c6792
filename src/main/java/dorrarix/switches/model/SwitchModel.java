/*
 * Base type for the widget switches. Subclasses supply an id, an int state, short and long labels,
 * and broadcast action names; this class turns these into titles, icons and text for live views
 * and for RemoteViews. A state of 1 is drawn as on, 0 as a dimmed or changing off icon, and -1 as
 * off. The colour and label fields are appearance settings that callers set before rendering.
 * Titles, descriptions and icons are all looked up by the id, and equals compares ids only.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import dorrarix.switches.SwitchIcons;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.Weather;

public abstract class SwitchModel {
    /**
     * Zero means no simple indicator view was passed; setSimpleSwitchState compares against it to
     * choose between the simple and the full widget rendering.
     */
    public static final int DEFAULT_INDICATOR_RES = 0;

    /**
     * The colours start at -1, which as an ARGB int is opaque white, until a setter replaces them.
     */
    protected int mIconColor = -1;
    protected int mActiveColor = -1;
    protected int mTextColor = -1;
    protected boolean mShowLabel = true;

    public void setIconColor(int color) {
        mIconColor = color;
    }

    public void setActiveColor(int color) {
        mActiveColor = color;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setShowLabel(boolean showLabel) {
        mShowLabel = showLabel;
    }

    public abstract String getId();
    
    public int getActiveColor() {
        return mActiveColor;
    }

    public int getIconColor() {
        return mIconColor;
    }
    
    public int getTextColor() {
        return mTextColor;
    }

    public boolean getShowLabel() {
        return mShowLabel;
    }
    
    public abstract boolean toggle(Context context);
    public abstract int getState(Context context, boolean updateState);
    public abstract String getSwitchValue(Context context, int state);
    public abstract String getSwitchLongValue(Context context, int state);
    public abstract String getToggleIntent();
    public abstract String getStateIntent();
    
    public String getTitle(Context context) {
        // The title is looked up through Util by the switch id in this app's own package.
        return Util.getStringResourceString(context, context.getPackageName(), getId());
    }
    
    public String getDescription(Context context) {
        // The description key is the id plus "_switch_summary", for example
        // "tilt_lock_switch_summary" for the tilt lock switch.
        return Util.getStringResourceString(context, context.getPackageName(), 
                getId() + "_switch_summary");
    }

    public void setIcon(Context context, ImageView iconImage, ImageView largeIconImage, 
            String theme, int state, int onAlpha, int offAlpha) {
        // Only state 1 uses the on icon, onAlpha and the active tint; 0, -1 and any other value
        // fall to the off icon, offAlpha and the icon colour.
        int res = 0;
        if (state == 1) {
            res = SwitchIcons.getOnIconResource(context, context.getPackageName(), theme, getId());
            setAlpha(iconImage, onAlpha);
            iconImage.setColorFilter(mActiveColor);
        } else {
            res = SwitchIcons.getOffIconResource(context, context.getPackageName(), theme, getId());
            setAlpha(iconImage, offAlpha);
            iconImage.setColorFilter(mIconColor);
        }

        // A zero resource means no icon exists for this theme, so the old image stays while its
        // alpha and tint still change.
        if (res != 0) {
            iconImage.setImageResource(res);
        }
    }

    public void setText(Context context, TextView textView, int state) {
        textView.setTextColor(mTextColor);
        // Live text views always get the long value, for example a label with an on or off suffix.
        textView.setText(getSwitchLongValue(context, state));
    }

    public boolean canShowInSmartStats(Context context) {
        return true;
    }
    
    /**
     * The default ignores state and shows defaultText; subclasses override this to show live text.
     */
    public void updateSwitchText(Context context, int stateOn, RemoteViews remoteViews,
            View rootView, int textId, int stateTextId, String defaultText) {
        WidgetComponentUtil.setTextViewText(remoteViews, rootView, textId, 
                defaultText, stateTextId);
    }

    public void updateIndicatorText(Context context, int stateOn, RemoteViews remoteViews,
            View rootView, int textId, int stateTextId) {
        WidgetComponentUtil.setTextViewText(remoteViews, rootView, textId, 
                getIndicatorValue(context, stateOn), stateTextId);
    }

    /**
     * The indicator shows the short switch value unless a subclass overrides this.
     */
    public String getIndicatorValue(Context context, int state) {
        return getSwitchValue(context, state);
    }

    public void setWidgetButtonState(Context context, String packageName, String theme, int state, 
            RemoteViews remoteViews, View rootView, int colorId, int imageId, 
            int simpleImageId) {
        // When a simple indicator id is given, the simple path draws everything and the full path
        // below is skipped.
        boolean simple = setSimpleSwitchState(context, packageName, theme, state, 
                remoteViews, rootView, colorId, imageId, simpleImageId);
        if (simple) {
            return;
        }

        // The full layout hides the colour view and shows only the icon image.
        WidgetComponentUtil.setViewVisibility(remoteViews, rootView, colorId, View.INVISIBLE);
        WidgetComponentUtil.setViewVisibility(remoteViews, rootView, imageId, View.VISIBLE);
        
        // States -1 and 1 draw the icon with 255 and stop with an error log if it is missing.
        // State 0 draws the off icon with 70 and has no missing check. Any other state only logs a
        // warning and leaves the image as it was.
        if (state == -1) {
            // Icons are resolved in the application's own package, while drawing uses the
            // packageName argument.
            int resourceId = SwitchIcons.getOffIconResource(context, 
                    context.getApplicationContext().getPackageName(), 
                    theme, getId());
            if (resourceId == 0) {
                L.e("Missing off icon: %s", getId());
                return;
            }
            WidgetComponentUtil.setImageViewDrawable(context, packageName, remoteViews, 
                    rootView, imageId, resourceId, 
                    255);
          
            WidgetComponentUtil.setImageViewColorFilter(remoteViews, rootView, imageId, mIconColor);
        } else if (state == 0) {
            WidgetComponentUtil.setImageViewDrawable(context, packageName, remoteViews, 
                    rootView, imageId, 
                    SwitchIcons.getOffIconResource(context, 
                            context.getApplicationContext().getPackageName(), theme, getId()), 
                    70);
            WidgetComponentUtil.setImageViewColorFilter(remoteViews, rootView, imageId, mIconColor);
        } else if (state == 1) {
            int resourceId = SwitchIcons.getOnIconResource(context, 
                    context.getApplicationContext().getPackageName(), theme, getId());
            if (resourceId == 0) {
                L.e("Missing on icon: %s", getId());
                return;
            }
            WidgetComponentUtil.setImageViewDrawable(context, packageName, remoteViews, 
                    rootView, imageId, resourceId, 
                    255);
            // Only the on state is tinted with the active colour; the other states use mIconColor.
            WidgetComponentUtil.setImageViewColorFilter(remoteViews, rootView, imageId, mActiveColor); 
        } else {
            L.w("Problem setting switch button state, invalid state: %s", state);
        }
    }

    public boolean setSimpleSwitchState(Context context, String packageName, String theme, int state, 
            RemoteViews remoteViews, View rootView, int colorId, int imageId, 
            int simpleImageId) {
        if (simpleImageId != DEFAULT_INDICATOR_RES) {
            // simpleImageId is passed as the colour view and mActiveColor as the tint for the on
            // state.
            setWidgetSimpleButtonState(context, packageName, theme, state, 
                    remoteViews, rootView, simpleImageId, imageId, mActiveColor);
            return true;
        }
        return false;
    }

    protected void setWidgetSimpleButtonState(Context context, String packageName, String theme, int state, 
            RemoteViews remoteViews, View rootView, int colorId, int imageId, int activeColor) {
        // In the simple layout, the colorId view holds an indicator drawable named by string and
        // the imageId view holds the icon. Off uses "switch_indicator" at 125 and the icon at 150.
        // Changing uses "switch_changing" at 200 with the icon at 255. Off and changing clear both
        // tints with TRANSPARENT, and on draws both at 255 tinted with activeColor.
        if (state == -1) {
            int resourceId = SwitchIcons.getOffIconResource(context, packageName, theme, getId());
            // default to off indicators
            WidgetComponentUtil.setImageViewDrawable(context, packageName, remoteViews, 
                    rootView, colorId, "switch_indicator", 
                    125);          
            WidgetComponentUtil.setImageViewDrawable(context, packageName, remoteViews, 
                    rootView, imageId, resourceId, 
                    150);
            WidgetComponentUtil.setImageViewColorFilter(remoteViews, rootView, colorId, Color.TRANSPARENT);
            WidgetComponentUtil.setImageViewColorFilter(remoteViews, rootView, imageId, Color.TRANSPARENT);
        } else if (state == 0) {
            int resourceId = SwitchIcons.getOffIconResource(context, 
                    packageName, theme, getId());
            WidgetComponentUtil.setImageViewDrawable(context, packageName, remoteViews, 
                    rootView, colorId, "switch_changing", 
                    200);
            WidgetComponentUtil.setImageViewDrawable(context, packageName, remoteViews, 
                    rootView, imageId, resourceId, 
                    255);
            WidgetComponentUtil.setImageViewColorFilter(remoteViews, rootView, colorId, Color.TRANSPARENT);
            WidgetComponentUtil.setImageViewColorFilter(remoteViews, rootView, imageId, Color.TRANSPARENT);
        } else if (state == 1) {
            int resourceId = SwitchIcons.getOnIconResource(context, 
                    packageName, theme, getId());
            WidgetComponentUtil.setImageViewDrawable(context, packageName, remoteViews, 
                    rootView, colorId, "switch_indicator", 
                    255);
            WidgetComponentUtil.setImageViewDrawable(context, packageName, remoteViews, 
                    rootView, imageId, resourceId, 
                    255);
            WidgetComponentUtil.setImageViewColorFilter(remoteViews, rootView, colorId, activeColor);
            WidgetComponentUtil.setImageViewColorFilter(remoteViews, rootView, imageId, activeColor);
        } else {
            L.w("Problem setting switch button state, invalid state: %s", state);
        }
        
        // The "blank" id, which SwitchRowModel uses to pad short rows, hides both views. Every
        // other id makes them visible, even after an invalid state.
        if ("blank".equals(getId())) {
            WidgetComponentUtil.setViewVisibility(remoteViews, rootView, imageId, View.GONE);
            WidgetComponentUtil.setViewVisibility(remoteViews, rootView, colorId, View.GONE);
        } else {
            WidgetComponentUtil.setViewVisibility(remoteViews, rootView, imageId, View.VISIBLE);
            WidgetComponentUtil.setViewVisibility(remoteViews, rootView, colorId, View.VISIBLE);
        }
    }

    protected void setAlpha(ImageView imageView, int alpha) {
        // setImageAlpha exists only from Jelly Bean onward; older releases use the int overload of
        // ImageView.setAlpha.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setImageAlpha(alpha);
        } else {
            imageView.setAlpha(alpha);
        }
    }

    protected Weather getCurrentWeather(Context context) {
        return getCurrentWeather(context, null);
    }

    /**
     * A null location reads the current weather, and any other value reads the weather for that
     * location. A new manager is created on each call.
     */
    protected Weather getCurrentWeather(Context context, String location) {
        WeatherModelManager manager = new WeatherModelManager();
        Weather weather = null;
        if (location == null) {
            weather = manager.getCurrentWeather();
        } else {
            weather = manager.getCurrentWeather(location);
        }
        return weather;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof SwitchModel) {
            // getId must not return null here, or the comparison throws.
            return ((SwitchModel) object).getId().equals(getId());
        }
        return false;
    }
}
