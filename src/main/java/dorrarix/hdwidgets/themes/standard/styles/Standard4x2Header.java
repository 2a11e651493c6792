/*
 * Defines the 4x2 header style of the standard theme. It joins a StandardClock, a
 * StandardBackground and a CurrentWeather into one lazily created, shared instance. The clock is
 * built through its abbreviate constructor with true. The remaining methods return fixed ids and
 * resources for this style.
 */
package dorrarix.hdwidgets.themes.standard.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardThemeStyle;
import dorrarix.hdwidgets.themes.standard.components.StandardBackground;
import dorrarix.hdwidgets.themes.standard.components.StandardClock;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.CurrentWeather;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;

public class Standard4x2Header extends StandardThemeStyle implements IWidgetStyle
{
private static Standard4x2Header instance;

	public static Standard4x2Header getInstance()
	{
		// The first call creates the instance and sets its components; afterwards the same
		// configured instance is returned.
		if ( instance == null )
		{
			instance = new Standard4x2Header();
			
			IWidgetComponent[] components = new IWidgetComponent[] {
				new StandardClock(true),
				new StandardBackground(),
				new CurrentWeather()
			};
			instance.setComponents(components);
		}
		
		return instance;
	}
	
	public String getId()
	{
		return "4x2_standard_header";
	}
	
	public String getTitle()
	{
		return "Header";
	}
	
	public int getLayoutResource() 
	{
		return R.layout.widget_4x2_standard_header;
	}
	
	public int getPreviewResource() 
	{
		return R.layout.preview_4x2_standard_header;
	}
	
	public int getThumbnail()
	{
		return R.drawable.menu_thumb_4x2_standard_header;
	}
}
