/*
 * Holds the standard theme's id, "standard", and its title string resource id.
 */
package dorrarix.hdwidgets.themes.standard;

import dorrarix.hdwidgets.R;

public class StandardTheme {
    public static String ID = "standard";
    public static int TITLE_RES_ID = R.string.standard_theme;
}
