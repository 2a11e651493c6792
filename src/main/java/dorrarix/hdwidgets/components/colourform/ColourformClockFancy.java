/*
 * Fancy clock variant that renders at 420x130 dp and always inflates "clock_fancy". Hours and
 * minutes go into separate "hours" and "mins" views, with no colon, so the dot and meridian
 * colours play no part. In 12-hour mode the hour is zero-padded.
 */
package dorrarix.hdwidgets.components.colourform;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

public class ColourformClockFancy extends ColourformClock {
	protected int DEFAULT_WIDTH = 420;
	protected int DEFAULT_HEIGHT = 130;
	
	public ColourformClockFancy(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}
	

	@Override
	public Bitmap getColourformClock(Context context, String timeFont, int color_hour, int color_min, int color_dot, int color_m, String bgkey) {
		Bitmap result = null;
		
		int width = Util.dpToPx(context, DEFAULT_WIDTH);
		int height = Util.dpToPx(context, DEFAULT_HEIGHT);
		
		String hours = "";
        String mins = "";
        String format = "";
        boolean is24 = !PrefsUtil.isClockType12Hour(context);
        if (!is24) {
        	// "hh" pads the 12-hour value, so 9:05 gives "09" and "05", unlike the base class's
        	// "h".
        	format = "hh";
        } else {
        	format = "kk";
        }
        
        hours = (String) DateFormat.format(format, mCalendar);
		mins = (String) DateFormat.format("mm", mCalendar);
		
		RelativeLayout container = new RelativeLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		
		int layoutId = Util.getLayoutResource(context, getResourcePackageName(), "clock_fancy");	    	
        Context pkgContext = Util.getPackageContext(context, getResourcePackageName());								
	    LayoutInflater inflater = LayoutInflater.from(pkgContext);
	    inflater.inflate(layoutId, container, true);	   
        
	    String hoursHtml = "<font color='" + color_hour + "'>" + hours + "</font>";
	    String minutesHtml = "<font color='" + color_min + "'>" + mins + "</font>";
	    TextView hoursView = this.getTextView(context, container, "hours");
   	 	TextView minutesView = this.getTextView(context, container, "mins");
	    // With the hipster font, hours use roboto_hipster and minutes roboto_thin, each sized for
	    // its own font. Other fonts use timeFont for both views.
	    if ("roboto_hipster".equals(timeFont)) {
	    	hoursView.setTypeface(getTypeface(context,"roboto_hipster"));
	    	minutesView.setTypeface(getTypeface(context,"roboto_thin"));
	    	hoursView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(context, "roboto_hipster"));
	    	minutesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(context, "roboto_thin"));
	    } else {
	    	hoursView.setTypeface(getTypeface(context,timeFont));
	    	minutesView.setTypeface(getTypeface(context,timeFont));
	    	hoursView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(context, timeFont));
	    	minutesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(context, timeFont));
	    }
		// Each view carries only its own colour: the hour colour for hours and the minute colour
		// for minutes.
		hoursView.setText(Html.fromHtml(hoursHtml));
		minutesView.setText(Html.fromHtml(minutesHtml));
	    
	    result = getMeasuredBitmap(pkgContext, container, width, height);	    

	    return result;
	}
}
