/*
 * Defines the 1x1 switch style of the standard theme. One shared instance is created on the first
 * getInstance call and carries a StandardSwitch and a StandardBackground component. The other
 * methods return fixed values: the style id, its menu title, the widget and preview layouts, and
 * the menu thumbnail drawable.
 */
package dorrarix.hdwidgets.themes.standard.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardThemeStyle;
import dorrarix.hdwidgets.themes.standard.components.StandardBackground;
import dorrarix.hdwidgets.themes.standard.components.StandardSwitch;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;

public class Standard1x1Switch extends StandardThemeStyle implements IWidgetStyle
{
	private static Standard1x1Switch instance;

	public static Standard1x1Switch getInstance()
	{
		// Components are attached right after construction, so a caller always receives an
		// instance with its components set; they are created once and shared by every later call.
		if ( instance == null )
		{
			instance = new Standard1x1Switch();
			
			IWidgetComponent[] components = new IWidgetComponent[] {
				new StandardSwitch(),
				new StandardBackground()
			};
			instance.setComponents(components);
		}
		
		return instance;
	}
	
	public String getId()
	{
		return "1x1_standard_switch";
	}
	
	public String getTitle()
	{
		return "Switch Icon";
	}
	
	public int getLayoutResource()
	{
		return R.layout.widget_1x1_standard_switch;
	}
	
	public int getPreviewResource() 
	{
		return R.layout.preview_1x1_standard_switch;
	}

	public int getThumbnail()
	{
		return R.drawable.menu_thumb_1x1_standard_switch;
	}
}
