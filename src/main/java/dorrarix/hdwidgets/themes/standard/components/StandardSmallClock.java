/*
 * Offers a narrower clock choice than StandardClock. It has the same base class, the same
 * forwarding constructors, the same CLOCK_CHANGED action and the same "_clock" id. Its thirteen
 * faces come from the ledclock_none, flipclock2 and honeycomb_none families. getOption builds the
 * WidgetOption once, and later calls return that instance.
 */
package dorrarix.hdwidgets.themes.standard.components;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.Clock;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;
import dorrarix.hdwidgets.widgets.components.WidgetOption;

public class StandardSmallClock extends Clock implements IWidgetComponent
{
	private WidgetOption option;

	public StandardSmallClock()
	{
		super();
	}
	
	public StandardSmallClock(boolean abbreviate)
	{
		super(abbreviate);
	}
	
	public WidgetOption getOption()
	{
		if ( option == null )
		{
	    	option = new WidgetOption();
	    	option.id = $themeId + "_clock";
	    	option.titleResourceId = R.string.clock;
	    	option.previewResourceId = R.id.clock;
	    	// Default is entry 0, standard_ledclock_none_grey, which is also one of
	    	// StandardClock's faces; StandardClock's own default is not in this list.
	    	option.defaultValue = "standard_ledclock_none_grey";
	    	// Thirteen ids paired by index with the thirteen preview drawables on the next line.
	    	option.optionIds = new String[] {"standard_ledclock_none_grey", "standard_ledclock_none_red", "standard_ledclock_none_lav", "standard_ledclock_none_green", "standard_ledclock_none_pink", "standard_flipclock2_white_black", "standard_flipclock2_black_white", "standard_flipclock2_black_pink", "standard_honeycomb_none_grey", "standard_honeycomb_none_lav", "standard_honeycomb_none_red", "standard_honeycomb_none_white", "standard_honeycomb_none_pink"};
	        option.resources = new int[] {R.drawable.preview_standard_ledclock_none_grey, R.drawable.preview_standard_ledclock_none_red, R.drawable.preview_standard_ledclock_none_lav, R.drawable.preview_standard_ledclock_none_green, R.drawable.preview_standard_ledclock_none_pink, R.drawable.preview_standard_flipclock2_white_black, R.drawable.preview_standard_flipclock2_black_white, R.drawable.preview_standard_flipclock2_black_pink, R.drawable.preview_standard_honeycomb_none_grey, R.drawable.preview_standard_honeycomb_none_lav, R.drawable.preview_standard_honeycomb_none_red, R.drawable.preview_standard_honeycomb_none_white, R.drawable.preview_standard_honeycomb_none_pink};
	        option.intent = "dorrarix.hdwidgets.widgets.components.CLOCK_CHANGED";
		}
		
		return option;
	}
}
