/*
 * Supplies the background choice for standard-theme widgets. getOption builds one WidgetOption on
 * its first call and returns that same object afterwards. The option holds thirteen selectable
 * background ids with their drawables, a default, the title and preview view ids, and the
 * BACKGROUND_CHANGED action string.
 */
package dorrarix.hdwidgets.themes.standard.components;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.Background;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;
import dorrarix.hdwidgets.widgets.components.WidgetOption;

public class StandardBackground extends Background implements IWidgetComponent
{
	/**
	 * Cached description: it stays null until the first getOption call and is not replaced after
	 * that.
	 */
	private WidgetOption option;
	
	public WidgetOption getOption()
	{
		if ( option == null )
		{
	    	option = new WidgetOption();
	    	option.id = $themeId + "_bg";
	    	option.titleResourceId = R.string.background;
	    	option.previewResourceId = R.id.bg;
	    	option.defaultValue = "standard_bg_sapphire";
	    	// Thirteen ids kept in step by position with the thirteen drawables below, so index 12
	    	// pairs bg_none with standard_bg_none; the default, sapphire, is index 0.
	    	option.optionIds = new String[] {"standard_bg_sapphire", "standard_bg_blue", "standard_bg_black", "standard_bg_dark", "standard_bg_grey", "standard_bg_frost", "standard_bg_clear", "standard_bg_gold", "standard_bg_lav", "standard_bg_red", "standard_bg_metal", "standard_bg_platinum", "bg_none"};
	        option.resources = new int[] {R.drawable.standard_bg_sapphire, R.drawable.standard_bg_blue, R.drawable.standard_bg_black, R.drawable.standard_bg_dark, R.drawable.standard_bg_grey, R.drawable.standard_bg_frost, R.drawable.standard_bg_clear, R.drawable.standard_bg_gold, R.drawable.standard_bg_lav, R.drawable.standard_bg_red, R.drawable.standard_bg_metal, R.drawable.standard_bg_platinum, R.drawable.standard_bg_none};
	        option.intent = "dorrarix.hdwidgets.widgets.components.BACKGROUND_CHANGED";
		}
		
		return option;
	}
}
