/*
 * Defines the 4x1 switches style of the standard theme. It pairs a StandardBackground with a plain
 * Switches component rather than the single StandardSwitch used by the 1x1 switch style. One
 * instance is built lazily, and the remaining methods return fixed ids and resources.
 */
package dorrarix.hdwidgets.themes.standard.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardThemeStyle;
import dorrarix.hdwidgets.themes.standard.components.StandardBackground;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;
import dorrarix.hdwidgets.widgets.components.Switches;

public class Standard4x1Switches extends StandardThemeStyle implements IWidgetStyle
{
private static Standard4x1Switches instance;

	public static Standard4x1Switches getInstance()
	{
		// Executes only while no instance exists: it creates the instance and sets its components,
		// so the cached object is always fully configured when returned.
		if ( instance == null )
		{
			instance = new Standard4x1Switches();
			
			IWidgetComponent[] components = new IWidgetComponent[] {
				new StandardBackground(),
				new Switches()
			};
			instance.setComponents(components);
		}
		
		return instance;
	}
	
	public String getId()
	{
		return "4x1_standard_switches";
	}
	
	public String getTitle()
	{
		return "Switches";
	}
	
	public int getLayoutResource()
	{
		return R.layout.widget_4x1_standard_switches;
	}

	public int getPreviewResource() 
	{
		return R.layout.preview_4x1_standard_switches;
	}

	public int getThumbnail()
	{
		return R.drawable.menu_thumb_4x1_standard_switches;
	}
}
