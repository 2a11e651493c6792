/*
 * Describes the sidebar choice for standard-theme widgets: two entries, forecast and switches,
 * with forecast as the default and a preview drawable for each. getOption builds the WidgetOption
 * once and returns the cached object after that.
 */
package dorrarix.hdwidgets.themes.standard.components;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardTheme;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;
import dorrarix.hdwidgets.widgets.components.Sidebar;
import dorrarix.hdwidgets.widgets.components.WidgetOption;

public class StandardSidebar extends Sidebar implements IWidgetComponent
{
	private WidgetOption option;
	
	@Override
	public WidgetOption getOption()
	{
		if ( option == null )
		{
			option = new WidgetOption();
			// Prefix comes from StandardTheme.ID rather than from the inherited $themeId that the
			// other standard components use.
			option.id = StandardTheme.ID + "_sidebar";
	    	option.titleResourceId = R.string.sidebar;
	    	option.previewResourceId = R.id.sidebar;
	    	option.defaultValue = "forecast";
	    	option.optionIds = new String[] {"forecast", "switches"};
	        option.resources = new int[] {R.drawable.preview_standard_forecast, R.drawable.preview_standard_switches};
	        option.intent = "dorrarix.hdwidgets.widgets.components.SIDEBAR_CHANGED";
		}
		
		return option;
	}
}
