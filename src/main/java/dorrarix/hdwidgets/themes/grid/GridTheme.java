/*
 * Identifier and title string resource naming the grid theme.
 */
package dorrarix.hdwidgets.themes.grid;

import dorrarix.hdwidgets.R;

public class GridTheme {		
	public static String ID = "grid";
	public static int TITLE_RES_ID = R.string.grid_theme;
}
