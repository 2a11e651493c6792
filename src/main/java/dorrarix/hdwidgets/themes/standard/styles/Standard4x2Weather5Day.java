/*
 * Describes the 4x2 "Weather + 5 Day" style of the standard theme. This is the three-day layout
 * with its forecast component constructed with 5 instead of 3. A lazily created shared instance
 * holds the components, and the getters return the id, title and resource ids for its layout,
 * preview and thumbnail.
 */
package dorrarix.hdwidgets.themes.standard.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardThemeStyle;
import dorrarix.hdwidgets.themes.standard.components.StandardBackground;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.CurrentWeather;
import dorrarix.hdwidgets.widgets.components.Forecast;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;

public class Standard4x2Weather5Day extends StandardThemeStyle implements IWidgetStyle {
	private static Standard4x2Weather5Day instance;
	
	/**
	 * Attaches the background, current-weather and five-entry forecast components only when the
	 * instance is first created. Subsequent calls return that same instance.
	 */
	public static Standard4x2Weather5Day getInstance() {
		if ( instance == null ) {
			instance = new Standard4x2Weather5Day();	
			instance.setComponents(new IWidgetComponent[] {
					new StandardBackground(),
					new CurrentWeather(),
					new Forecast(5)
			});
		}
		return instance;
	}
	
	@Override
	public String getId() {
		return "4x2_standard_weather_5day";
	}

	@Override
	public String getTitle() {
		return "Weather + 5 Day";
	}

	@Override
	public int getLayoutResource() {
		return R.layout.widget_4x2_standard_weather_5day;
	}

	@Override
	public int getPreviewResource() {
		return R.layout.preview_4x2_standard_weather_5day;
	}

	@Override
	public int getThumbnail() {
		return R.drawable.menu_thumb_4x2_standard_weather_5day;
	}

}
