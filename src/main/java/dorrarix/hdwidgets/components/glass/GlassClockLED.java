/*
 * Builds an LED-style clock bitmap for the widget's "clockDigits" image. The lit time is drawn in
 * "time" over a fixed digit string in "bgTime", with AM/PM marks that depend on the chosen LED
 * layout. The font picks one of three layouts (led, led2 or led3), and led3 handles the meridian
 * differently from the other two. createClock runs the parent first and logs any exception from
 * building or setting the bitmap.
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

public class GlassClockLED extends BitmapClock {

	public GlassClockLED(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}
	

	@Override
	protected void createClock(Context context, RemoteViews remoteViews, View rootView, String font, int textColor, int textColor2, String bg) {
		super.createClock(context, remoteViews, rootView, font, textColor, textColor2, bg);
		
		try {
			Bitmap bitMap = getLEDClock(context, font, textColor, bg);
			WidgetComponentUtil.setImageBitmap(context, remoteViews, rootView, getResourcePackageName(), "clockDigits", bitMap);
		} catch (Exception e) { 
			L.d("#### BitmapClock DIDN'T WORK ###");
			ExceptionLogger.log(e);
		}
	}


	public Bitmap getLEDClock(Context context, String font, int textColor, String bg) {
		
		String timeFormat = null;
		String digitsBG = null;

		if(PrefsUtil.isClockType12Hour(context)) {
			// 12-hour mode gives an unpadded hour, such as "9:05", and 24-hour mode two digits,
			// such as "21:05".
			timeFormat = "h:mm";
		} else {
			timeFormat = "kk:mm";
		}

		
		String time = (String)(DateFormat.format(timeFormat, mCalendar));
		
		// The digitsBG string is written to "bgTime" behind the lit time; led3 uses one string,
		// and the other layouts use one of two, chosen by the 12/24-hour setting.
		if("led3".equals(font)) {
			digitsBG = "00:00";
		} else {
			if(PrefsUtil.isClockType12Hour(context)) {
				digitsBG = "18:88";
			} else {
				digitsBG = "88:88";
			}
		}
		

		
		// in 12 hour mode, single-digit hours get a leading space
		if(timeFormat == "h:mm" && Integer.parseInt((String)(DateFormat.format("h", mCalendar))) < 10 ) {
			time = " " + time;
		}
		
		int clockWidth 		= getClockSize(context, DEFAULT_WIDTH);
		int clockHeight 	= getClockSize(context, DEFAULT_HEIGHT);
        
		
		RelativeLayout rl = new RelativeLayout(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(clockWidth, clockHeight);
		
		rl.setLayoutParams(lp);
		
		String idLED = null;
		
		// Any font other than led2 or led3, including null, uses the plain led layout.
		if("led3".equals(font)) {
			idLED = "led3";
		} else if("led2".equals(font)) {
			idLED = "led2";
		} else {
			idLED = "led";
		}
		
        int layoutId = Util.getLayoutResource(context, getResourcePackageName(), "widget_glass_clock_" + idLED);
        LayoutInflater li = LayoutInflater.from(Util.getPackageContext(context, getResourcePackageName()));
        li.inflate(layoutId, rl, true);
		
        TextView timeTextView 		= getTextView(context, rl, "time");
        timeTextView.setText(time);
        timeTextView.setTextColor(textColor);
        
        getTextView(context, rl, "bgTime").setText(digitsBG);
        
        if("led3".equals(font)) {
        	// Only the led3 layout gets the extra "bgTimeX" text.
        	getTextView(context, rl, "bgTimeX").setText("XX:XX");
        }
        
        // led3 writes AM or PM into one "meridian" view, and in 24-hour mode that view is left
        // blank but visible.
        if("led3".equals(font)) {

            TextView meridianTextView = getTextView(context, rl, "meridian");
            
    		meridianTextView.setTextColor(textColor);
            
            if(timeFormat == "h:mm") {
                int hourInt = Integer.parseInt((String)(DateFormat.format("k", mCalendar)));
                if (hourInt < 12) {
                    meridianTextView.setText(context.getString(R.string.meridian_am));
                } else {
                	meridianTextView.setText(context.getString(R.string.meridian_pm));
                }
            } else {
               
            	meridianTextView.setText("");            
            
            }
            
        } else {
        	
            // The led and led2 layouts show separate "am" and "pm" views. Only the current one
            // gets textColor, and a shadow when bg is "bg_none"; the other keeps its colour from
            // the layout.
            TextView amTextView = getTextView(context, rl, "am");
            TextView pmTextView = getTextView(context, rl, "pm");
    		if(timeFormat == "h:mm") {
    			amTextView.setVisibility(View.VISIBLE);
    			pmTextView.setVisibility(View.VISIBLE);
                String hour = (String)(DateFormat.format("kk", mCalendar));
    			
                int hourInt = Integer.parseInt(hour);
    			
    			// An hour above 11 counts as PM; for example, "kk" gives "13" at 1 pm, so "pm" is
    			// coloured.
    			if (hourInt > 11) {
    				pmTextView.setTextColor(textColor);
    				if("bg_none".equals(bg)) {
    					pmTextView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
    				}
    			} else {
    				amTextView.setTextColor(textColor);
    				if("bg_none".equals(bg)) {
    					amTextView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
    				}
    			}
    		} else {
    			// In 24-hour mode both marks are removed from the layout.
    			amTextView.setVisibility(View.GONE);
    			pmTextView.setVisibility(View.GONE);
    		}
    	}
        
		// "bg_none" hides the background but keeps its space. A null bg leaves it as inflated, and
		// any other value is drawn as a drawable by name.
		if("bg_none".equals(bg)) {
			setViewVisibility(context, null, rl, "bg", View.INVISIBLE);
			
		} else {
			if(bg != null) {
				setImageViewDrawable(context, null, rl, "bg", bg);
		    	setViewVisibility(context, null, rl, "bg", View.VISIBLE);
			}
		}

		return createBitMap(rl, clockWidth, clockHeight);
	}
	
}
