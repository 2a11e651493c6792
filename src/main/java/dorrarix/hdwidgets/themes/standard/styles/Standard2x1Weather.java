/*
 * Defines the 2x1 weather style of the standard theme, titled "Smaller Weather". It uses the same
 * pair of components as the 1x1 weather style, a StandardBackground and a CurrentWeather, but its
 * own layouts, id and thumbnail. One instance is created lazily and then reused.
 */
package dorrarix.hdwidgets.themes.standard.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardThemeStyle;
import dorrarix.hdwidgets.themes.standard.components.StandardBackground;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.CurrentWeather;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;

public class Standard2x1Weather extends StandardThemeStyle implements IWidgetStyle
{
	private static Standard2x1Weather instance;

	public static Standard2x1Weather getInstance()
	{
		// Runs once: the new instance receives its two components before being returned, and later
		// calls return that same configured object.
		if ( instance == null )
		{
			instance = new Standard2x1Weather();
			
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
		return "2x1_standard_weather";
	}
	
	public String getTitle()
	{
		return "Smaller Weather";
	}
	
	public int getLayoutResource()
	{
		return R.layout.widget_2x1_standard_weather;
	}

	public int getPreviewResource() 
	{
		return R.layout.preview_2x1_standard_weather;
	}

	public int getThumbnail()
	{
		return R.drawable.menu_thumb_2x1_standard_weather;
	}
}
