/*
 * Describes the clock choice for standard-theme widgets on top of Clock's own behaviour. Both
 * constructors only forward to Clock, and getOption lazily builds a single WidgetOption listing
 * twenty-three clock faces. Each id in optionIds has a preview drawable at the same index in
 * resources. The chosen value goes with the CLOCK_CHANGED action string.
 */
package dorrarix.hdwidgets.themes.standard.components;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.Clock;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;
import dorrarix.hdwidgets.widgets.components.WidgetOption;

public class StandardClock extends Clock implements IWidgetComponent
{
	/**
	 * Built on the first getOption call and then reused, so every caller shares one WidgetOption
	 * and sees any change made to its fields.
	 */
	private WidgetOption option;

	public StandardClock()
	{
		super();
	}
	
	/**
	 * Passes the abbreviate flag unchanged to Clock; the option built below does not depend on it.
	 */
	public StandardClock(boolean abbreviate)
	{
		super(abbreviate);
	}
	
	public WidgetOption getOption()
	{
		if ( option == null )
		{
	    	option = new WidgetOption();
	    	// Joins the inherited $themeId with "_clock". StandardSmallClock builds the same
	    	// string, so both describe one setting and differ only in which faces and which
	    	// default they offer.
	    	option.id = $themeId + "_clock";
	    	option.titleResourceId = R.string.clock;
	    	option.previewResourceId = R.id.clock;
	    	// Default is entry 0 of optionIds.
	    	option.defaultValue = "standard_ledclock_blue_grey";
	    	// Twenty-three ids in the same order as the preview drawables on the next line, one
	    	// for one; adding a face means inserting at the same index in both arrays.
	    	option.optionIds = new String[] {"standard_ledclock_blue_grey", "standard_ledclock_metal_red", "standard_ledclock_metal_lav", "standard_ledclock_clear_pink", "standard_ledclock_clear_green", "standard_ledclock_clearbev_red", "standard_ledclock_clearbev_lav", "standard_ledclock_clearbev_grey", "standard_ledclock_big_red", "standard_ledclock_big_lav", "standard_flipclock2_white_black", "standard_flipclock2_clear_steel", "standard_flipclock2_black_white", "standard_flipclock2_black_pink", "standard_honeycomb_cornered_white", "standard_honeycomb_cornered_lav", "standard_honeycomb_cornered_pink", "standard_honeycomb_half_white", "standard_honeycomb_half_red", "standard_ledclock_none_grey", "standard_ledclock_none_red", "standard_honeycomb_none_white", "standard_honeycomb_none_red"};
	        option.resources = new int[] {R.drawable.preview_standard_ledclock_blue_grey, R.drawable.preview_standard_ledclock_metal_red, R.drawable.preview_standard_ledclock_metal_lav, R.drawable.preview_standard_ledclock_clear_pink, R.drawable.preview_standard_ledclock_clear_green, R.drawable.preview_standard_ledclock_clearbev_red, R.drawable.preview_standard_ledclock_clearbev_lav, R.drawable.preview_standard_ledclock_clearbev_grey, R.drawable.preview_standard_ledclock_big_red, R.drawable.preview_standard_ledclock_big_lav, R.drawable.preview_standard_flipclock2_white_black, R.drawable.preview_standard_flipclock2_clear_steel, R.drawable.preview_standard_flipclock2_black_white, R.drawable.preview_standard_flipclock2_black_pink, R.drawable.preview_standard_honeycomb_cornered_white, R.drawable.preview_standard_honeycomb_cornered_lav, R.drawable.preview_standard_honeycomb_cornered_pink, R.drawable.preview_standard_honeycomb_half_white, R.drawable.preview_standard_honeycomb_half_red, R.drawable.preview_standard_ledclock_none_grey, R.drawable.preview_standard_ledclock_none_red, R.drawable.preview_standard_honeycomb_none_white, R.drawable.preview_standard_honeycomb_none_red};
	        option.intent = "dorrarix.hdwidgets.widgets.components.CLOCK_CHANGED";
		}
		
		return option;
	}
}
