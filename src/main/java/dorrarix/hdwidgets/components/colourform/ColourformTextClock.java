/*
 * Renders the hour and minute digits of a text clock widget into RemoteViews after the parent
 * AdvancedTextClock update has run. update walks mOptions, reads each option's value and folds the
 * colour, font and background choices into local variables. A later option in mOptions overrides
 * an earlier one for the same digit part, so the order of the options decides the final colours.
 * The collected values then go to updateClockDigits, which formats mCalendar and writes text and
 * colour to the "hours" and "mins" views.
 */
package dorrarix.hdwidgets.components.colourform;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.components.clocks.AdvancedTextClock;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

public class ColourformTextClock extends AdvancedTextClock {

	public ColourformTextClock(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}
	
    @Override
    public boolean update(Context context, RemoteViews remoteViews, View rootView, int appWidgetId, Intent i, WidgetModel model){
    	
    	// The parent update runs before any option is read, and its boolean result is not used.
    	super.update(context, remoteViews, rootView, appWidgetId, i, model);

		
	    L.d("ColourformTextClock.update()");

		String optionVal = null;
		String fontId = null;
		String bg = null;
		
		// Each colour starts at 0 and keeps that value for any digit part that no option sets.
		int color_numbers_hours 	= 0;
		int color_numbers_minutes 	= 0;
		int color_numbers_dots 		= 0;
		int color_numbers_meridian 	= 0;

		L.d("ColourformTextClock.update() 2");
		
		for(final WidgetOption option : mOptions) {
			
			optionVal = getOptionValue(context, model, option);
			
			// Null or empty values are skipped, so a blank option never overwrites a colour set by
			// an earlier option.
			if (optionVal == null || "".equals(optionVal)) {
				L.d("optionVal is null - option.id: %s", option.id);
				continue;
			}
			
			L.d("ColourformTextClock.update() 3");
			
			if(option.id.equals("bg")) {
				bg = option.getWidgetResource(optionVal);
			} else if(option.id.equals("color_clock")) {
				
				// color_clock sets all four parts, color_time sets three and color_numbers sets
				// two, while each single-part option sets one. For example, if color_clock comes
				// before color_hour, the hours get color_hour's colour; in the reverse order
				// color_clock wins.
				color_numbers_hours 	= ColorManager.getColor(context, getResourcePackageName(), optionVal);
				color_numbers_minutes 	= ColorManager.getColor(context, getResourcePackageName(), optionVal);
				color_numbers_dots 		= ColorManager.getColor(context, getResourcePackageName(), optionVal);
				color_numbers_meridian 	= ColorManager.getColor(context, getResourcePackageName(), optionVal);
				
			} else if(option.id.equals("color_numbers")) {

				color_numbers_hours 	= ColorManager.getColor(context, getResourcePackageName(), optionVal);
				color_numbers_minutes 	= ColorManager.getColor(context, getResourcePackageName(), optionVal);

			} else if(option.id.equals("color_time")) {

				color_numbers_hours 	= ColorManager.getColor(context, getResourcePackageName(), optionVal);
				color_numbers_minutes 	= ColorManager.getColor(context, getResourcePackageName(), optionVal);
				color_numbers_dots 		= ColorManager.getColor(context, getResourcePackageName(), optionVal);

			} else if(option.id.equals("color_hour")) {
				
				color_numbers_hours 	= ColorManager.getColor(context, getResourcePackageName(), optionVal);

			} else if(option.id.equals("color_min")) {

				color_numbers_minutes 	= ColorManager.getColor(context, getResourcePackageName(), optionVal);

			} else if(option.id.equals("color_dots")) {

				color_numbers_dots 		= ColorManager.getColor(context, getResourcePackageName(), optionVal);

			} else if(option.id.equals("color_meridian")) {

				color_numbers_meridian 	= ColorManager.getColor(context, getResourcePackageName(), optionVal);

			} else if(option.id.equals("font")) {
				
				// The font value is kept as the raw option string and compared by name in
				// updateClockDigits.
				fontId = optionVal;

			}
			
		}
		

        
		L.d("ColourformTextClock.update() 4");
		updateClockDigits(
				context
				, remoteViews
				, rootView
				, fontId
				, color_numbers_hours
				, color_numbers_minutes
				, color_numbers_dots
				, color_numbers_meridian
				, bg
				);
		L.d("ColourformTextClock.update() 5");
        
        // Returns true whatever the parent returned or the options held.
        return true;
    }

	

	/**
	 * Sets the hour and minute text of the clock and applies the hour and minute colors.
	 */
	protected void updateClockDigits(
			Context context
			, RemoteViews views
			, View rootView
			, String fontId
			, int color_numbers_hours
			, int color_numbers_minutes
			, int color_numbers_dots
			, int color_numbers_meridian
			, String bg
			) {
		
	    L.d("ColourformTextClock.update() 6");
		L.d("ColourformTextClock.setClockStyle()");
	    
	    // determine which resource ID's will be used
        int hoursId = Util.getIdResource(context, getResourcePackageName(), "hours");
        int minsId = Util.getIdResource(context, getResourcePackageName(), "mins");
        
		// Only the roboto_hipster font triggers typeface loading. Other fonts and null skip this
		// step.
		if (fontId != null) {
			// Both typefaces are requested for roboto_hipster, and the returned values are not
			// kept here.
			if ("roboto_hipster".equals(fontId)) {
				getNewTypeface(context, "roboto_hipster");
				getNewTypeface(context, "roboto_thin");
			}
		}

        // The "h" pattern gives an unpadded 12-hour hour and "kk" a two-digit 24-hour hour. For
        // example, 9:05 pm gives "9" or "21".
        String hours = (String)(DateFormat.format(
        		getHoursFormat(context), mCalendar));
		

		// Minutes are always two digits, such as "05".
		String minutes = (String)(DateFormat.format("mm", mCalendar));

		L.d(hours);
		L.d(minutes);

		WidgetComponentUtil.setTextClockText(views, rootView, hoursId, hours);
		WidgetComponentUtil.setTextClockText(views, rootView, minsId, minutes);

		// Only the hour and minute colours reach the views; the dots and meridian colours and bg
		// stop at this method.
		WidgetComponentUtil.setTextClockColor(views, rootView, hoursId, color_numbers_hours);
		WidgetComponentUtil.setTextClockColor(views, rootView, minsId, color_numbers_minutes);

	}
	

	/**
	 * Reads the 12/24-hour preference on every call, so a changed setting takes effect on the next
	 * update.
	 */
	protected String getHoursFormat(Context context) {
		
		return  (PrefsUtil.isClockType12Hour(context)) ? "h" : "kk";

	}
	
	/**
	 * The empty override means this clock adds no meridian text.
	 */
	protected void addMeridian(Context context, RemoteViews remoteViews, View rootView, int appWidgetId) {
	}
	

	/**
	 * Any font other than roboto_hipster, including null, maps to clock_roboto.
	 */
	protected String getLayoutId(Context context, String fontId) {
		// For example, "roboto_hipster" gives "clock_roboto_hipster", while "serif" or null gives
		// "clock_roboto".
		return "roboto_hipster".equals(fontId) ? "clock_" + "roboto_hipster" : "clock_" + "roboto";
	}
}
