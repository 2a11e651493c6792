/*
 * Widget style base for the standard theme: it reports StandardTheme's id and turns its title
 * resource into text through the Context passed in.
 */
package dorrarix.hdwidgets.themes.standard;

import android.content.Context;

import dorrarix.hdwidgets.models.WidgetStyle;

public class StandardThemeStyle extends WidgetStyle {
    public String getThemeId() {
        return StandardTheme.ID;
    }

    public String getThemeTitle(Context context) {
        return context.getString(StandardTheme.TITLE_RES_ID);
    }
}
