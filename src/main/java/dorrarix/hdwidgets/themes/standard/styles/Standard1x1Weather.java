/*
 * Defines the 1x1 weather style of the standard theme. getInstance lazily creates one shared
 * instance holding a StandardBackground and a CurrentWeather component. The remaining methods
 * return this style's fixed id, menu title, widget layout, preview layout and thumbnail drawable.
 */
package dorrarix.hdwidgets.themes.standard.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardThemeStyle;
import dorrarix.hdwidgets.themes.standard.components.StandardBackground;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.CurrentWeather;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;

public class Standard1x1Weather extends StandardThemeStyle implements IWidgetStyle
{
	private static Standard1x1Weather instance;

	public static Standard1x1Weather getInstance()
	{
		// On first use the instance is built and given its components before it is stored for
		// return; every later call skips this block and returns the same object with the same
		// component objects.
		if ( instance == null )
		{
			instance = new Standard1x1Weather();
			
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
		return "1x1_standard_weather";
	}
	
	public String getTitle()
	{
		return "Weather Icon";
	}
	
	public int getLayoutResource()
	{
		return R.layout.widget_1x1_standard_weather;
	}
	
	public int getPreviewResource() 
	{
		return R.layout.preview_1x1_standard_weather;
	}

	public int getThumbnail()
	{
		return R.drawable.menu_thumb_1x1_standard_weather;
	}
}
