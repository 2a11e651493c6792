/*
 * Describes the 4x4 "Full Screen" style of the standard theme, the richest component set shown.
 * Its single lazily created instance combines a clock (built with no argument, unlike the 4x2
 * header styles), a background, a sidebar, current weather and a forecast component built with 5.
 * The getters return the id, title and resource ids for the full-screen layout, preview and
 * thumbnail.
 */
package dorrarix.hdwidgets.themes.standard.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardThemeStyle;
import dorrarix.hdwidgets.themes.standard.components.StandardBackground;
import dorrarix.hdwidgets.themes.standard.components.StandardClock;
import dorrarix.hdwidgets.themes.standard.components.StandardSidebar;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.CurrentWeather;
import dorrarix.hdwidgets.widgets.components.Forecast;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;

public class Standard4x4 extends StandardThemeStyle implements IWidgetStyle {

	private static Standard4x4 instance;
	
	/**
	 * Five components are attached on the first call only. Every later call returns the cached
	 * instance, so the sidebar, clock and forecast objects are shared by all its users.
	 */
	public static Standard4x4 getInstance() {
		if ( instance == null ) {
			instance = new Standard4x4();	
			instance.setComponents(new IWidgetComponent[] {
					new StandardClock(),
					new StandardBackground(),
					new StandardSidebar(),
					new CurrentWeather(),
					new Forecast(5)
			});
		}
		return instance;
	}
	
	@Override
	public String getId() {
		return "4x4_standard_full_screen";
	}

	@Override
	public String getTitle() {
		return "Full Screen";
	}

	@Override
	public int getLayoutResource() {
		return R.layout.widget_4x4_standard_full_screen;
	}

	@Override
	public int getPreviewResource() {
		return R.layout.preview_4x4_standard_full_screen;
	}

	@Override
	public int getThumbnail() {
		return R.drawable.menu_thumb_4x4_standard_full_screen;
	}

}
