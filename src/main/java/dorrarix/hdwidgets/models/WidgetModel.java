/*
 * Holds one widget instance's size, orientation, style and app widget id, and stages option
 * changes made in a preview before they are written through WidgetDataStore.
 * savePreviewOption(option, value) records values in mPreviewOptionValues and spreads them across
 * option groups using the style's components, so a style must be set first. savePreviewOptions
 * later writes every staged value and empties the map. The remaining queries inspect the style's
 * components to tell which features the widget uses.
 */
package dorrarix.hdwidgets.models;

import android.content.Context;
import android.content.Intent;

import dorrarix.hdwidgets.components.ComponentGroup;
import dorrarix.hdwidgets.components.IconColor;
import dorrarix.hdwidgets.components.Switch;
import dorrarix.hdwidgets.components.Switches;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class WidgetModel {

    private WidgetSize mSize;
    private int mOrientation;

    private String mWidgetType;
    private String mUniqueType;
    
    private int mAppWidgetId = 0;
    protected WidgetStyle mStyle;

    /**
     * Staged preview values keyed by option; created when the first value is staged and emptied by
     * savePreviewOptions.
     */
    private HashMap<WidgetOption, String> mPreviewOptionValues;

    public WidgetModel() {

    }

    public WidgetModel(int widgetWidth, int widgetHeight) {
        onCreate(widgetWidth, widgetHeight);

    }

    /**
     * size has the form "<width>x<height>", e.g. "4x2" gives width 4 and height 2; a string
     * without "x" or with non-numeric parts throws.
     */
    public WidgetModel(int appWidgetId, String size) {
        String[] arr = size.split("x");
        int widgetWidth = Integer.parseInt(arr[0]);
        int widgetHeight = Integer.parseInt(arr[1]);

        mAppWidgetId = appWidgetId;

        onCreate(widgetWidth, widgetHeight);
    }

    public void savePreviewOption(WidgetOption option, int optionIndex) {
        // optionIndex must be a valid index into option.values.
        savePreviewOption(option, option.values[optionIndex]);
    }

    public void savePreviewOption(WidgetOption option, String value) {
        L.d();
        if (mPreviewOptionValues == null) {
            mPreviewOptionValues = new HashMap<WidgetOption, String>();
        }

        mPreviewOptionValues.put(option, value);

        // if this is an option with sub options, it needs to save the value to
        // all of its suboptions as well
        if (option.hasOptions()) {
            L.d();
            WidgetComponent component = getStyle().getComponent(option);
            for (WidgetOption o : component.getOptions()) {
                if (o.isPartOfOptionGroup(option.id)) {
                    mPreviewOptionValues.put(o, value);
                }
            }
        } else if (option.isPartOfOptionGroup()) {
            L.d();
            // this option is part of an option group, so we need to make sure
            // it saves the values to the other options correctly
            WidgetOption parent = getStyle().getOption(option.componentId, option.optionGroup);
            // When the group's parent holds a non-empty value, that value is copied to every other
            // member of the group, and this member keeps the value just staged; the parent is then
            // set to "" whether or not it held a value.
            String v = mPreviewOptionValues.get(parent);
            if (v != null && !v.equals("")) {
                WidgetComponent component = getStyle().getComponent(option);
                for (WidgetOption o : component.getOptions()) {

                    if (!o.id.equals(option.id)) {
                        if (o.isPartOfOptionGroup(option.optionGroup)) {
                            mPreviewOptionValues.put(o, v);
                        }
                    }
                }

            }
            // uncheck the parent
            mPreviewOptionValues.put(parent, "");
        }
    }

    /**
     * null means nothing is staged; "" is a real staged value, such as an unchecked group parent.
     */
    public String getPreviewOptionValue(WidgetOption option) {
        if (mPreviewOptionValues != null && mPreviewOptionValues.containsKey(option)) {
            return mPreviewOptionValues.get(option);
        }
        return null;
    }

    public void removePreviewOption(WidgetOption option) {
        if (mPreviewOptionValues != null && mPreviewOptionValues.containsKey(option)) {
            mPreviewOptionValues.remove(option);
        } else {
            L.d("Could not delete option: %s / %s", getUniqueType(), option.getUniqueId());
        }
    }

    /**
     * Writes each staged value through saveOption and then clears the map, so a second call
     * returns false until something new is staged; returns true when at least one value was
     * written.
     */
    public boolean savePreviewOptions(Context context) {
        boolean optionsWereSaved = false;
        if (mPreviewOptionValues != null && mPreviewOptionValues.size() > 0) {
            Iterator<WidgetOption> iterator = mPreviewOptionValues.keySet().iterator();
            while (iterator.hasNext()) {
                WidgetOption o = iterator.next();
                boolean saved = savePreviewOption(context, o);
                if (saved) {
                    optionsWereSaved = true;
                }
            }
            mPreviewOptionValues.clear();
        }
        return optionsWereSaved;
    }

    /**
     * A staged "" is non-null and so is written too, which is how an unchecked parent reaches
     * storage.
     */
    public boolean savePreviewOption(Context context, WidgetOption option) {
        String previewValue = getPreviewOptionValue(option);
        if (previewValue != null) {
            saveOption(context, option, previewValue);
            return true;
        }
        return false;
    }

    public void saveOption(Context context, WidgetOption option, int valueIndex) {
        WidgetDataStore.saveOption(context, this, option, valueIndex);
    }

    public void saveOption(Context context, WidgetOption option, String value) {
        WidgetDataStore.saveOption(context, this, option, value);
    }

    public void onCreate(int widgetWidth, int widgetHeight) {
        // Orientation 0 is chosen for heights above 3 and 1 otherwise, e.g. 4x4 gives 0 and 4x2
        // gives 1; the type string for 4x2 is "Widget4x2".
        mOrientation = (widgetHeight > 3) ? 0 : 1;
        mSize = new WidgetSize(widgetWidth, widgetHeight);
    	mWidgetType = "Widget" + widgetWidth + "x" + widgetHeight;
    }

    /**
     * Built once as size/storage package/theme id/style id and then cached; it needs a style with
     * a theme, and a style set after the first call does not change the cached value.
     */
    public String getUniqueType() {
    	if (mUniqueType == null) {
    		mUniqueType = getSize().toString() + "/" +
    						getStyle().getTheme().getStoragePackageName() + "/" +
    						getStyle().getTheme().getId() + "/" +
    						getStyle().getId();
    	}
    	return mUniqueType;
    }

    public String getWidgetType() {
        return mWidgetType;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public WidgetSize getSize() {
        return mSize;
    }

    public int getAppWidgetId() {
        return mAppWidgetId;
    }

    /**
     * Only positive ids count as valid; 0 is the unset default.
     */
    public boolean isAppWidgetIdValid() {
        return mAppWidgetId != 0 && mAppWidgetId > 0;
    }

    public void setAppWidgetId(int appWidgetId) {
        mAppWidgetId = appWidgetId;
    }

    public WidgetStyle getStyle() {
        return mStyle;
    }

    public void setStyle(WidgetStyle style) {
        mStyle = style;
    }

    public void setStyle(int appWidgetId, WidgetStyle style) {
        mAppWidgetId = appWidgetId;
        mStyle = style;
    }

    /**
     * Asks the style whether a WEATHER_UPDATED broadcast would concern this widget.
     */
    public boolean usesWeather(Context context) {
        Intent intent = new Intent("dorrarix.hdwidgets.WEATHER_UPDATED");
        if (getStyle().isIntentRelevant(context, intent, this)) {
            return true;
        }
        return false;
    }

    /**
     * Only the style's global components are searched for an IconColor.
     */
    public boolean isIconColorAvailable(Context context) {
        ArrayList<WidgetComponent> components = getStyle().getGlobalComponents();
        for (WidgetComponent c : components) {
            if (c instanceof IconColor) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks at top-level components and one level into component groups; more deeply nested
     * components are not searched.
     */
    public boolean isUseSwitches(Context context) {
        WidgetComponent[] components = getStyle().getComponents();
        for (WidgetComponent c : components) {
            if (c instanceof Switches) {
                return true;
            } else if (c instanceof ComponentGroup) {
                for (WidgetComponent sc : ((ComponentGroup)c).getSubComponents()) {
                    if (sc instanceof Switches) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike isUseSwitches, only top-level components are checked.
     */
    public boolean isUseSwitch(Context context) {
        WidgetComponent[] components = getStyle().getComponents();
        for (WidgetComponent c : components) {
            if (c instanceof Switch) {
                return true;
            }
        }
        return false;
    }
}
