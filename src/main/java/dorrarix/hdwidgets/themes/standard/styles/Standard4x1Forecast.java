/*
 * Defines the 4x1 forecast style of the standard theme. It combines a StandardBackground with a
 * Forecast built with 5, against the 3 used by the "Small Weather + 3 Day" style. getInstance
 * creates and configures the single instance on first use, and the other methods return fixed ids
 * and resources.
 */
package dorrarix.hdwidgets.themes.standard.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardThemeStyle;
import dorrarix.hdwidgets.themes.standard.components.StandardBackground;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.Forecast;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;

public class Standard4x1Forecast extends StandardThemeStyle implements IWidgetStyle
{
	private static Standard4x1Forecast instance;

	public static Standard4x1Forecast getInstance()
	{
		// The first call builds the instance and attaches its components; after that, every caller
		// gets the same instance and the same Forecast object.
		if ( instance == null )
		{
			instance = new Standard4x1Forecast();
			
			IWidgetComponent[] components = new IWidgetComponent[] {
				new StandardBackground(),
				new Forecast(5)
			};
			instance.setComponents(components);
		}
		
		return instance;
	}
	
	public String getId()
	{
		return "4x1_standard_forecast";
	}
	
	public String getTitle()
	{
		return "Forecast";
	}
	
	public int getLayoutResource()
	{
		return R.layout.widget_4x1_standard_forecast;
	}

	public int getPreviewResource() 
	{
		return R.layout.preview_4x1_standard_forecast;
	}

	public int getThumbnail()
	{
		return R.drawable.menu_thumb_4x1_standard_forecast;
	}
}
