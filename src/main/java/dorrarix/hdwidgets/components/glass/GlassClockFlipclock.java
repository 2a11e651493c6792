/*
 * Draws a flip-clock style time into an off-screen RelativeLayout and turns it into a bitmap for
 * the widget's "clockDigits" image. createClock runs the parent first and then getFlipclock.
 * getFlipclock sizes the layout and inflates a variant chosen by font. It then fills in the hours,
 * minutes and meridian and shows or hides the background and fold-overlay views according to bg
 * and mId. Any exception while the bitmap is built or set is logged and swallowed, so the widget
 * keeps whatever the parent had already set.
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

public class GlassClockFlipclock extends BitmapClock {

	public GlassClockFlipclock(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}


	@Override
	protected void createClock(Context context, RemoteViews remoteViews, View rootView, String font, int textColor, int textColor2, String bg) {
		super.createClock(context, remoteViews, rootView, font, textColor, textColor2, bg);
		
		try {
			// A throw from getFlipclock, such as one from a missing view or a null bg, lands in
			// the catch below, and no bitmap is set.
			Bitmap bitMap = getFlipclock(context, font, textColor, bg);
			WidgetComponentUtil.setImageBitmap(context, remoteViews, rootView, getResourcePackageName(), "clockDigits", bitMap);
		} catch (Exception e) { 
			L.d("#### BitmapClock DIDN'T WORK ###");
			ExceptionLogger.log(e);
		}
	}


	public Bitmap getFlipclock(Context context, String font, int textColor, String bg) throws Exception {
		

		// Both dimensions come from getClockSize with the class defaults, and the same values are
		// later passed to createBitMap.
		int clockWidth 	= getClockSize(context, DEFAULT_WIDTH);
		int clockHeight 	= getClockSize(context, DEFAULT_HEIGHT);
        
		
		
		RelativeLayout rl = new RelativeLayout(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(clockWidth, clockHeight);
		
		rl.setLayoutParams(lp);
		String clockVariant = null;
		
		// "serif" maps to "_serif", "flipclock" to no suffix, and any other font, including null,
		// to "_roboto". For example, "led" inflates "widget_glass_clock_flipclock_roboto".
		if("serif".equals(font)) {
			clockVariant = "_serif";
		} else if("flipclock".equals(font)) {
			clockVariant = "";
		} else {
			clockVariant = "_roboto";
		}
		
        int layoutId = Util.getLayoutResource(context, getResourcePackageName(), "widget_glass_clock_flipclock" + clockVariant);
        
        // Inflating through the resource package's context resolves the layout from that package,
        // and attaching to rl puts the views inside the sized container.
        LayoutInflater li = LayoutInflater.from(Util.getPackageContext(context, getResourcePackageName()));
        li.inflate(layoutId, rl, true);
		

		// In 12-hour mode "h" gives an unpadded hour, such as "9", and otherwise "kk" gives two
		// digits, such as "21".
		String hourFormat 			= PrefsUtil.isClockType12Hour(context) ? "h" : "kk";
		String hours 		= (String)(DateFormat.format(hourFormat, mCalendar));
		String minutes	= (String)(DateFormat.format("mm", mCalendar));

		TextView meridianTextView = getTextView(context, rl, "meridian");
		
		// for 24 hour format the view's are not needed
		
		if("h".equals(hourFormat) || "h:mm".equals(hourFormat)) {

			meridianTextView.setTextColor(textColor);
			
			// The AM/PM choice uses the 24-hour "k" value. For example, 9 am gives 9, which is
			// below 12, so AM; 3 pm gives 15, so PM.
			String hour = (String)(DateFormat.format("k", mCalendar));
			
			int hourInt = Integer.parseInt(hour);
			
			if (hourInt < 12) {
				meridianTextView.setText(context.getString(R.string.meridian_am));
	        } else {
	        	meridianTextView.setText(context.getString(R.string.meridian_pm));
	        }
		
		} else {
			
			// In 24-hour mode the meridian is blanked and the "space" view is removed, so it takes
			// no room in the layout.
			meridianTextView.setText("");
			setViewVisibility(context, null, rl, "space", View.GONE);
		
		}

		TextView hours_textview		= getTextView(context, rl, "hours");
		// Typeface and pixel size both depend on font and are set the same way for hours and
		// minutes.
		hours_textview.setTypeface(getTypeface(context, font));
        hours_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(context, font));
		hours_textview.setText(hours);
		hours_textview.setTextColor(textColor);
        
		TextView minutes_textview	= getTextView(context, rl, "mins");
		minutes_textview.setTypeface(getTypeface(context, font));
        minutes_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(context, font));
        minutes_textview.setText(minutes);
        minutes_textview.setTextColor(textColor);

		// bg must not be null here; a null throws and is caught in createClock.
		if(bg.equals("bg_none")) {
			
			// With no background, "bg" stays invisible but keeps its space, the fold is removed,
			// and the text gets shadows.
			setViewVisibility(context, null, rl, "bg", View.INVISIBLE);
			setViewVisibility(context, null, rl, "fold", View.GONE);

		    // add a space if clock is < 10 to align
		    if(hourFormat == "h" && Integer.parseInt((String)(DateFormat.format("h", mCalendar))) < 10) {
		    	hours_textview.setText(" " + hours);
		    }
		    

		    hours_textview.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
		    minutes_textview.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
		    meridianTextView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
			
			TextView timeTextView 		= getTextView(context, rl, "time");
			timeTextView.setTypeface(getTypeface(context, font));
			// The colon is drawn at 60% of the digit size; for example, a 100 px digit size gives
			// 60 px.
			timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((float)getTextPixSize(context, font) * 0.6));
			timeTextView.setText(":");
			timeTextView.setTextColor(textColor);
			
			timeTextView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
			
		} else {
			
	    	// Any other bg value is used as a drawable name for the background image.
	    	setImageViewDrawable(context, null, rl, "bg", bg);
	    	setViewVisibility(context, null, rl, "bg", View.VISIBLE);
		            
		    // The fold overlay depends on mId: white for clock_flipclock and black for
		    // clock_flipclock_black, except over the black-box background, where it is removed.
		    // For clock_flipclock_glass the fold is removed and shadows are added. Any other id
		    // leaves the fold as inflated.
		    if("clock_flipclock".equals(mId)) {
		    
		    	setImageViewDrawable(context, null, rl, "fold", "glass_clock_flipclock_overlay_white");
		    	setViewVisibility(context, null, rl, "fold", View.VISIBLE);
		    
		    } else if("clock_flipclock_black".equals(mId)) {
		    	
		    	if(bg.equals("glass_clock_flipclock_black_bg_black_box")) {
		    		setViewVisibility(context, null, rl, "fold", View.GONE);
		    	} else {
		    		setImageViewDrawable(context, null, rl, "fold", "glass_clock_flipclock_overlay_black");
		    		setViewVisibility(context, null, rl, "fold", View.VISIBLE);
		    	}
		    	
		    } else if("clock_flipclock_glass".equals(mId)) {
		    	setViewVisibility(context, null, rl, "fold", View.GONE);
		    	hours_textview.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
			    minutes_textview.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
			    meridianTextView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
		    }

		}
		
		return createBitMap(rl, clockWidth, clockHeight);
}
}
