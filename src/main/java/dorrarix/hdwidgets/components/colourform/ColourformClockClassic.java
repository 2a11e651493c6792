/*
 * Classic clock variant that renders at 400x130 dp and picks the layout "clock_" plus the font
 * name. The honeycomb font fills two views, "timeH" and "timeV", with the same coloured time in
 * two typefaces. Every other font fills "time" with the "android" typeface. An AM/PM label is
 * drawn into the bitmap itself before getMeasuredBitmap renders it.
 */
package dorrarix.hdwidgets.components.colourform;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.lib.R;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

public class ColourformClockClassic extends ColourformClock {
	protected int DEFAULT_WIDTH = 400;
	protected int DEFAULT_HEIGHT = 130;
	
	public ColourformClockClassic(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}
	

	@Override
	protected String getLayoutId(Context context, String timeFont) {
		String layoutId;
		// For example, "honeycomb" gives "clock_honeycomb"; a null font gives "clock_null" by
		// string concatenation.
		layoutId = "clock_" + timeFont;
	    
	    return layoutId;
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
        	format = "h";
        } else {
        	format = "kk";
        }
        
        hours = (String) DateFormat.format(format, mCalendar);
		mins = (String) DateFormat.format("mm", mCalendar);
		
		RelativeLayout container = new RelativeLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		
		//get layout id (based on font name)
		String layoutId = this.getLayoutId(context, timeFont);
        int layoutRes = Util.getLayoutResource(context, getResourcePackageName(), layoutId);	    	
        Context pkgContext = Util.getPackageContext(context, getResourcePackageName());								
	    LayoutInflater inflater = LayoutInflater.from(pkgContext);
	    inflater.inflate(layoutRes, container, true);	   
        
	    TextView tv;
	    String html = "";
	    // No text size is set on either path, so sizes come from the inflated layout.
	    if ("honeycomb".equals(timeFont)) {
	    	TextView atv = this.getTextView(context, container, "timeH");
	    	TextView ptv = this.getTextView(context, container, "timeV");
		    html = "<font color='" + color_hour + "'>" + hours + "</font><font color='" + color_dot + "'>:</font><font color='" + color_min + "'>" + mins + "</font>";
		    atv.setTypeface(getTypeface(context,"honeycomb-h"));			    
		    ptv.setTypeface(getTypeface(context,"honeycomb-v"));	
		    atv.setText(Html.fromHtml(html));
		    ptv.setText(Html.fromHtml(html));
	    } else {
	    	tv = this.getTextView(context, container, "time");
	    	html = "<font color='" + color_hour + "'>" + hours + "</font><font color='" + color_dot + "'>:</font><font color='" + color_min + "'>" + mins + "</font>";
    		tv.setTypeface(getTypeface(context,"android"));
		    tv.setText(Html.fromHtml(html));
	    }
	    
	    // Empty in 24-hour mode. In 12-hour mode, an hour of day below 12 gives the AM string and
	    // anything else gives PM, e.g. 9 gives AM and 21 gives PM.
	    String meridian = PrefsUtil.isClockType12Hour(context) ? Integer.parseInt((String) DateFormat.format("k", mCalendar)) < 12 ? context.getString(R.string.meridian_am) : context.getString(R.string.meridian_pm) : "";
	    tv = this.getTextView(context, container, "meridian");
	    tv.setTypeface(getTypeface(context,"roboto_thin"));
	    tv.setText(meridian);
	    // The meridian colour is set directly on the view, not through HTML like the digits.
	    tv.setTextColor(color_m);
	    
	    result = getMeasuredBitmap(pkgContext, container, width, height);	    

	    return result;
	}
}
