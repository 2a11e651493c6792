/*
 * Builds a plain-text clock bitmap for the widget's "clockDigits" image. The font chooses between
 * a honeycomb layout, an android layout and the flip-clock text layouts. The honeycomb and android
 * layouts are rendered at a fixed 300 by 78 dp. The flip-clock text layouts use the getClockSize
 * dimensions and take their typeface and text size from the font. In every branch the layout is
 * filled, the meridian is set from the 12/24-hour preference, and the result is turned into a
 * bitmap. createClock runs the parent first and logs any exception.
 */
package dorrarix.hdwidgets.components.glass;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.TypedValue;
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

/**
 * Plain-text clock rendered as a bitmap. The font selects honeycomb, android or one of the
 * flip-clock text layouts.
 */
public class GlassClockText extends BitmapClock {

	public GlassClockText(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}

	@Override
	protected void createClock(Context context, RemoteViews remoteViews, View rootView, String font, int textColor, int textColor2, String bg) {
		super.createClock(context, remoteViews, rootView, font, textColor, textColor2, bg);
		
		try {
			Bitmap bitMap = getGlassTextClock(context, font, textColor, textColor2, bg);
			WidgetComponentUtil.setImageBitmap(context, remoteViews, rootView, getResourcePackageName(), "clockDigits", bitMap);
		} catch (Exception e) { 
			L.d("#### BitmapClock DIDN'T WORK ###");
			ExceptionLogger.log(e);
		}
	}
	
	public Bitmap getGlassTextClock(Context context, String font, int textColor, int textColor2, String bg) {
		


        // These sizes hold for the flip-clock branch; the honeycomb and android branch replaces
        // them before the bitmap is made.
        int clockWidth 	= getClockSize(context, DEFAULT_WIDTH);
        int clockHeight 	= getClockSize(context, DEFAULT_HEIGHT);
        
		String timeFormat = null;
		
		if(PrefsUtil.isClockType12Hour(context)) {
			// 12-hour mode gives "9:05", and 24-hour mode gives "21:05".
			timeFormat = "h:mm";
		} else {
			timeFormat = "kk:mm";
		}
		
        String time = (String)(DateFormat.format(timeFormat, mCalendar));

		RelativeLayout rl = new RelativeLayout(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(clockWidth, clockHeight);
		
		// The layout params keep the first size even when the honeycomb or android branch changes
		// clockWidth and clockHeight; createBitMap gets the changed values.
		rl.setLayoutParams(lp);

		// honeycomb and android styles use their own fixed-size layouts
		
		if("honeycomb".equals(font) || "android".equals(font)) {

			// 300 by 78 dp are converted to pixels for the current screen density.
			clockWidth 	= Util.dpToPx(context, 300);
			clockHeight = Util.dpToPx(context, 78);
			
			if("honeycomb".equals(font)) {
				
		        int layoutId = Util.getLayoutResource(context, getResourcePackageName(), "widget_glass_clock_text_honeycomb");
		        LayoutInflater li = LayoutInflater.from(Util.getPackageContext(context, getResourcePackageName()));
				li.inflate(layoutId, rl, true);
				
				// Honeycomb draws the time in both "timeH" and "timeV", and only "timeH" gets a
				// shadow.
				TextView textView = getTextView(context, rl, "timeH");
				textView.setText(time);
				textView.setTextColor(textColor);
				textView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));

				textView = getTextView(context, rl, "timeV");
				textView.setText(time);
				textView.setTextColor(textColor2);
				
			} else {

		        int layoutId = Util.getLayoutResource(context, getResourcePackageName(), "widget_glass_clock_text_android");
		        LayoutInflater li = LayoutInflater.from(Util.getPackageContext(context, getResourcePackageName()));
				li.inflate(layoutId, rl, true);
				
				TextView textView = getTextView(context, rl, "time");
				textView.setText(time);
				textView.setTextColor(textColor);
				textView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
				
			}
			
			// determine if am or pm
			TextView meridianTextView = getTextView(context, rl, "meridian");
			// The meridian colour is textColor for honeycomb and textColor2 for android. The
			// 24-hour "k" value decides AM or PM; for example, 3 pm gives 15, so PM.
			if(PrefsUtil.isClockType12Hour(context)) {
				meridianTextView.setVisibility(View.VISIBLE);
				
				if("honeycomb".equals(font)) {
					meridianTextView.setTextColor(textColor);
				} else {
					meridianTextView.setTextColor(textColor2);
				}
				
	            String hour = (String)(DateFormat.format("k", mCalendar));
	            
	            int hourInt = Integer.parseInt(hour);
	            
	            if (hourInt < 12) {
	                meridianTextView.setText(context.getString(R.string.meridian_am));
	            } else {
	            	meridianTextView.setText(context.getString(R.string.meridian_pm));
	            }
	    		
	    		meridianTextView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
			} else {
				// In 24-hour mode the meridian view is removed.
				meridianTextView.setVisibility(View.GONE);
			}
			
			
		} else {
			
	        // Suffix mapping: "serif" gives _serif, "flipclock" gives none, and any other font gives
	        // _roboto.
	        int layoutId = Util.getLayoutResource(context, getResourcePackageName(), "widget_glass_clock_text_flipclock" + 
	        		("serif".equals(font) ? "_serif" :
	        			("flipclock".equals(font) ? "" :
	        					"_roboto")));
	        LayoutInflater li = LayoutInflater.from(Util.getPackageContext(context, getResourcePackageName()));
			li.inflate(layoutId, rl, true);
			
			TextView meridianTextView = getTextView(context, rl, "meridian");
			
			// timeFormat is "h:mm" only in 12-hour mode, so this branch runs only when the 12-hour
			// setting is on.
			if("h:mm".equals(timeFormat)) {
				
	    		meridianTextView.setTextColor(textColor2);
	            String hour = (String)(DateFormat.format("k", mCalendar));
	            
	            int hourInt = Integer.parseInt(hour);
	            
	            if (hourInt < 12) {
	                meridianTextView.setText(context.getString(R.string.meridian_am));
	            } else {
	            	meridianTextView.setText(context.getString(R.string.meridian_pm));
	            }
	    		
	    		meridianTextView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
	    	} else {
	        	meridianTextView.setText("");
	        	// In 24-hour mode the meridian is blanked and "space" is removed, so it takes no
	        	// room.
	        	setViewVisibility(context, null, rl, "space", View.GONE);
	        }

	        TextView textView = getTextView(context, rl, "time");
	        // Typeface and pixel size come from the font, as in the flip-clock bitmap.
	        textView.setTypeface(getTypeface(context, font));
	        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(context, font));
	        
			textView.setText(time);
			textView.setTextColor(textColor);
			textView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
			
		}

		// The dimensions are either the getClockSize values or the fixed 300 by 78 dp, depending
		// on the branch taken.
		return createBitMap(rl, clockWidth, clockHeight);
	}
}
