/*
 * Describes the 4x2 "Header Left" widget style of the standard theme. One shared instance, created
 * on first request, carries a clock, a background and a current-weather component. The getters
 * supply its id string, its title, and the layout, preview and thumbnail resource ids that other
 * code uses to find and draw the style.
 */
package dorrarix.hdwidgets.themes.standard.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardThemeStyle;
import dorrarix.hdwidgets.themes.standard.components.StandardBackground;
import dorrarix.hdwidgets.themes.standard.components.StandardClock;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.CurrentWeather;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;

public class Standard4x2HeaderLeft extends StandardThemeStyle implements IWidgetStyle {

	private static Standard4x2HeaderLeft instance;
	
	/**
	 * The first call builds the instance and attaches its three components before returning it.
	 * Every later call returns that same object, so the component array is created once and shared
	 * by all callers.
	 */
	public static Standard4x2HeaderLeft getInstance() {
		if ( instance == null ) {
			instance = new Standard4x2HeaderLeft();
			instance.setComponents(new IWidgetComponent[] {
					new StandardClock(true),
					new StandardBackground(),
					new CurrentWeather()
			});
		}
		return instance;
	}
	
	@Override
	public String getId() {
		return "4x2_standard_header_left";
	}

	@Override
	public String getTitle() {
		return "Header Left";
	}

	@Override
	public int getLayoutResource() {
		return R.layout.widget_4x2_standard_header_left;
	}

	@Override
	public int getPreviewResource() {
		return R.layout.preview_4x2_standard_header_left;
	}

	@Override
	public int getThumbnail() {
		return R.drawable.menu_thumb_4x2_standard_header_left;
	}	
}
