/*
 * Describes the 4x2 "Weather" style of the standard theme, a layout with no clock. Its single
 * shared instance carries only a background and a current-weather component. The getters give the
 * id and title, and the layout, preview and thumbnail resources used to render and list the style.
 */
package dorrarix.hdwidgets.themes.standard.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardThemeStyle;
import dorrarix.hdwidgets.themes.standard.components.StandardBackground;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.CurrentWeather;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;

public class Standard4x2Weather1Day extends StandardThemeStyle implements IWidgetStyle {
	private static Standard4x2Weather1Day instance;
	
	/**
	 * Creates the instance and its two-component array on the first call only. Each later call
	 * returns that cached object unchanged.
	 */
	public static Standard4x2Weather1Day getInstance() {
		if ( instance == null ) {
			instance = new Standard4x2Weather1Day();	
			instance.setComponents(new IWidgetComponent[] {
					new StandardBackground(),
					new CurrentWeather()
			});
		}
		return instance;
	}
	
	@Override
	public String getId() {
		return "4x2_standard_weather_1day";
	}

	@Override
	public String getTitle() {
		return "Weather";
	}

	@Override
	public int getLayoutResource() {
		return R.layout.widget_4x2_standard_weather_1day;
	}

	@Override
	public int getPreviewResource() {
		return R.layout.preview_4x2_standard_weather_1day;
	}

	@Override
	public int getThumbnail() {
		return R.drawable.menu_thumb_4x2_standard_weather_1day;
	}

}
