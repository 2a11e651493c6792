/*
 * Renders the time twice, in the overlapping text views "timeH" and "timeV" with separate colours,
 * on an optional background image. The result becomes a bitmap for the widget's "clockDigits"
 * image. createClock runs the parent first, and any failure while building or setting the bitmap
 * is logged rather than thrown.
 */
package dorrarix.hdwidgets.components.glass;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import dorrarix.hdwidgets.components.clocks.BitmapClock;
import dorrarix.hdwidgets.lib.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

public class GlassClockHoneycomb extends BitmapClock {

	public GlassClockHoneycomb(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}
	

	@Override
	protected void createClock(Context context, RemoteViews remoteViews, View rootView, String font, int textColor, int textColor2, String bg) {
		super.createClock(context, remoteViews, rootView, font, textColor, textColor2, bg);
		
		try {
			Bitmap bitMap = getHoneycombClock(context, font, textColor, textColor2, bg);
			WidgetComponentUtil.setImageBitmap(context, remoteViews, rootView, getResourcePackageName(), "clockDigits", bitMap);
		} catch (Exception e) { 
			L.d("#### BitmapClock DIDN'T WORK ###");
			ExceptionLogger.log(e);
		}
	}


	public Bitmap getHoneycombClock(Context context, String font, int textColor, int textColor2, String bg) {
		

		String timeFormat = null;

		if(PrefsUtil.isClockType12Hour(context)) {
			// Both formats pad the hour to two digits; for example, 9:05 pm gives "09:05" in
			// 12-hour mode and "21:05" in 24-hour mode.
			timeFormat = "hh:mm";
		} else {
			timeFormat = "kk:mm";
		}
		
        String time = (String)(DateFormat.format(timeFormat, mCalendar));
        
        if(timeFormat == "h:mm" && Integer.parseInt((String)(DateFormat.format("h", mCalendar))) < 10) {
            time = " " + time;
        }
        
		int clockWidth 		= getClockSize(context, DEFAULT_WIDTH);
		int clockHeight 	= getClockSize(context, DEFAULT_HEIGHT);
        
		
		RelativeLayout rl = new RelativeLayout(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(clockWidth, clockHeight);
		
		rl.setLayoutParams(lp);
		
        int layoutId = Util.getLayoutResource(context, getResourcePackageName(), "widget_glass_clock_honeycomb");
        LayoutInflater li = LayoutInflater.from(Util.getPackageContext(context, getResourcePackageName()));
        li.inflate(layoutId, rl, true);
		
	    // Both views get the same time string; only the colour differs, with textColor2 on
	    // "timeV".
	    TextView TextH	= getTextView(context, rl, "timeH");
	    TextH.setText(time);
	    TextH.setTextColor(textColor);
	    // Only "timeH" gets a shadow.
	    TextH.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
	    
	    TextView TextV	= getTextView(context, rl, "timeV");
	    TextV.setText(time);
	    TextV.setTextColor(textColor2);
	    
		// "bg_none" hides the background but keeps its space. A null bg leaves the background view
		// as inflated, and any other value is drawn as a drawable by name.
		if("bg_none".equals(bg)) {
			setViewVisibility(context, null, rl, "bg", View.INVISIBLE);
			
		} else {
			if(bg != null) {
				setImageViewDrawable(context, null, rl, "bg", bg);
				setViewVisibility(context, null, rl, "bg", View.VISIBLE);
			}
		}

	
		
		// The bitmap has the getClockSize dimensions used for the layout params.
		return createBitMap(rl, clockWidth, clockHeight);
	}
	
}
