/*
 * Defines the 4x1 weather style with a three-day outlook. It is the only style here built with
 * three components: a StandardBackground, a CurrentWeather and a Forecast constructed with 3,
 * matching the "+ 3 Day" title. One instance is created on first use and then shared, and the
 * other methods return fixed ids and resources.
 */
package dorrarix.hdwidgets.themes.standard.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardThemeStyle;
import dorrarix.hdwidgets.themes.standard.components.StandardBackground;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.CurrentWeather;
import dorrarix.hdwidgets.widgets.components.Forecast;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;

public class Standard4x1Weather3Day extends StandardThemeStyle implements IWidgetStyle
{
	private static Standard4x1Weather3Day instance;

	public static Standard4x1Weather3Day getInstance()
	{
		// Runs once: it builds the instance and attaches all three components, so every caller
		// shares those component objects.
		if ( instance == null )
		{
			instance = new Standard4x1Weather3Day();
			
			IWidgetComponent[] components = new IWidgetComponent[] {
				new StandardBackground(),
				new CurrentWeather(),
				new Forecast(3)
			};
			instance.setComponents(components);
		}
		
		return instance;
	}
	
	public String getId()
	{
		return "4x1_standard_weather_3day";
	}
	
	public String getTitle()
	{
		return "Small Weather + 3 Day";
	}
	
	public int getLayoutResource() 
	{
		return R.layout.widget_4x1_standard_weather_3day;
	}
	
	public int getPreviewResource() 
	{
		return R.layout.preview_4x1_standard_weather_3day;
	}

	public int getThumbnail()
	{
		return R.drawable.menu_thumb_4x1_standard_weather_3day;
	}
}
