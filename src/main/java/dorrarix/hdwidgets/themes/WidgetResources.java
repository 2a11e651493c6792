package dorrarix.hdwidgets.themes;

/**
 * Constant key names for theme, style, color and background values.
 */
public class WidgetResources {

    public static final String THEME = "theme"; // Theme name
    public static final String STYLE = "style"; // Style Name
    public static final String COLOR = "color"; // Color name
    public static final String BACKGROUND = "bg"; // Background name
}
