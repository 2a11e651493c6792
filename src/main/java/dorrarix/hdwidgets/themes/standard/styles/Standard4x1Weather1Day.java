/*
 * Defines the 4x1 one-day weather style of the standard theme, titled "Small Weather". getInstance
 * lazily builds one instance with a StandardBackground and a CurrentWeather component. It has no
 * Forecast component, unlike the three-day variant. The other methods hand back its fixed id,
 * title, layouts and thumbnail.
 */
package dorrarix.hdwidgets.themes.standard.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardThemeStyle;
import dorrarix.hdwidgets.themes.standard.components.StandardBackground;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.CurrentWeather;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;

public class Standard4x1Weather1Day extends StandardThemeStyle implements IWidgetStyle
{
	private static Standard4x1Weather1Day instance;

	public static Standard4x1Weather1Day getInstance()
	{
		// The first call constructs the instance and gives it its components; later calls return
		// that stored instance unchanged.
		if ( instance == null )
		{
			instance = new Standard4x1Weather1Day();
			
			IWidgetComponent[] components = new IWidgetComponent[] {
				new StandardBackground(),
				new CurrentWeather()
			};
			instance.setComponents(components);
		}
		
		return instance;
	}
	
	public String getId()
	{
		return "4x1_standard_weather_1day";
	}
	
	public String getTitle()
	{
		return "Small Weather";
	}
	
	public int getLayoutResource() 
	{
		return R.layout.widget_4x1_standard_weather_1day;
	}
	
	public int getPreviewResource() 
	{
		return R.layout.preview_4x1_standard_weather_1day;
	}

	public int getThumbnail()
	{
		return R.drawable.menu_thumb_4x1_standard_weather_1day;
	}
}
