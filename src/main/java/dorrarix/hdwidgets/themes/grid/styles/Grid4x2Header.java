/*
 * Provides the grid theme's 4x2 header style as one shared instance. It is built on first request
 * with an abbreviated GridClock, a GridBackground and a CurrentWeather, and it points at the
 * standard 4x2 header layout, preview and thumbnail resources.
 */
package dorrarix.hdwidgets.themes.grid.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.grid.GridThemeStyle;
import dorrarix.hdwidgets.themes.grid.components.GridBackground;
import dorrarix.hdwidgets.themes.grid.components.GridClock;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.CurrentWeather;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;

public class Grid4x2Header extends GridThemeStyle implements IWidgetStyle {
    private static Grid4x2Header instance;

    /**
     * Creates and fills the instance only when none exists, so its components are set once and
     * every later call returns the same object.
     */
    public static Grid4x2Header getInstance() {
        if (instance == null) {
            instance = new Grid4x2Header();
            instance.setComponents(new IWidgetComponent[]{new GridClock(true), new GridBackground(),
                    new CurrentWeather()});
        }

        return instance;
    }

    @Override
    public String getId() {
        return "4x2_grid_header";
    }

    @Override
    public String getTitle() {
        return "Header";
    }

    @Override
    public int getLayoutResource() {
        return R.layout.widget_4x2_standard_header;
    }

    @Override
    public int getPreviewResource() {
        return R.layout.preview_4x2_standard_header;
    }

    @Override
    public int getThumbnail() {
        return R.drawable.menu_thumb_4x2_standard_header;
    }
}
