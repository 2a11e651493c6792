/*
 * Holds one theme's package name, id and widget models, and derives its title, tag and unique id
 * from these; title and tag are string resources named after the id in the theme's package.
 */
package dorrarix.hdwidgets.themes;

import android.content.Context;

import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.Util;

import java.util.ArrayList;

public class WidgetTheme {
    public String packageName;
    public String id;

    public ArrayList<WidgetModel> widgets;

    public WidgetTheme(String packageName, String id) {
        this.packageName = packageName;
        this.id = id;
    }

    public String getTitle(Context ctx) {
        return Util.getStringResourceString(ctx, packageName, id + "_theme_title");
    }

    public String getTag(Context ctx) {
        return Util.getStringResourceString(ctx, packageName, id + "_theme_tag");
    }

    /**
     * E.g. package "p" and id "glass" give "p/glass", the key ThemesManager matches themes by.
     */
    public String getUniqueId() {
        return packageName + "/" + id;
    }
    
    /**
     * Expects widgets to be set, as loadThemes does before caching a theme.
     */
    public ArrayList<WidgetModel> getEnabledWidgets(Context appCtx) {
        ArrayList<WidgetModel> widgets = new ArrayList<WidgetModel>();
        for (WidgetModel widget : this.widgets) {
            if (widget.isEnabled(appCtx)) {
                widgets.add(widget);
            }
        }
        return widgets;
    }
}
