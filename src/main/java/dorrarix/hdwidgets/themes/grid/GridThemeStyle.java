/*
 * Ties a widget style to the grid theme, giving its id and resolving its title through the given
 * Context.
 */
package dorrarix.hdwidgets.themes.grid;

import android.content.Context;

import dorrarix.hdwidgets.models.WidgetStyle;

public class GridThemeStyle extends WidgetStyle {
	
	public String getThemeId() {
		return GridTheme.ID;
	}
	
	public String getThemeTitle(Context ctx) {
		return ctx.getString(GridTheme.TITLE_RES_ID);
	}
		
}
