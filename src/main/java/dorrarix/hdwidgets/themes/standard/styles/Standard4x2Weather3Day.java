/*
 * Describes the 4x2 "Weather + 3 Day" style of the standard theme. Its lazily built shared
 * instance combines a background, current weather and a forecast component constructed with 3,
 * which matches the three days named in the title. The getters return the id, title and resource
 * ids for its widget, preview and thumbnail.
 */
package dorrarix.hdwidgets.themes.standard.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardThemeStyle;
import dorrarix.hdwidgets.themes.standard.components.StandardBackground;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.CurrentWeather;
import dorrarix.hdwidgets.widgets.components.Forecast;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;

public class Standard4x2Weather3Day extends StandardThemeStyle implements IWidgetStyle {
	private static Standard4x2Weather3Day instance;
	
	/**
	 * The first call builds the instance and sets its background, current-weather and forecast
	 * components. All later calls reuse that instance, so the single forecast component is shared
	 * by everything that asks for this style.
	 */
	public static Standard4x2Weather3Day getInstance() {
		if ( instance == null ) {
			instance = new Standard4x2Weather3Day();	
			instance.setComponents(new IWidgetComponent[] {
					new StandardBackground(),
					new CurrentWeather(),
					new Forecast(3)
			});
		}
		return instance;
	}
	
	@Override
	public String getId() {
		return "4x2_standard_weather_3day";
	}

	@Override
	public String getTitle() {
		return "Weather + 3 Day";
	}

	@Override
	public int getLayoutResource() {
		return R.layout.widget_4x2_standard_weather_3day;
	}

	@Override
	public int getPreviewResource() {
		return R.layout.preview_4x2_standard_weather_3day;
	}

	@Override
	public int getThumbnail() {
		return R.drawable.menu_thumb_4x2_standard_weather_3day;
	}

}
