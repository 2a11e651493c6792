/*
 * Draws a digital clock off-screen into a bitmap and places it in the widget's "clockDigits"
 * image. update first runs BitmapClock's update, then folds the colour and font options into hour,
 * minute, dot and meridian colours, then calls createClock, addMeridian and linkButtons in that
 * order. getColourformClock formats the time from mCalendar and inflates a font-dependent layout
 * from the resource package into a RelativeLayout. It then fills the layout's text views with
 * HTML-coloured spans and renders the result through getMeasuredBitmap. Subclasses change the size
 * fields, the layout choice, the drawing or the meridian hook.
 */
package dorrarix.hdwidgets.components.colourform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.components.clocks.BitmapClock;
import dorrarix.hdwidgets.components.clocks.Clocks;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

public class ColourformClock extends BitmapClock {
	/**
	 * Sizes are in dp; getColourformClock converts them to pixels.
	 */
	protected int DEFAULT_WIDTH = 320;
	protected int DEFAULT_HEIGHT = 110;
	
	public ColourformClock(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}


	@Override
	public boolean update(Context context, RemoteViews rv, View containerView, int appWidgetId, Intent intent, WidgetModel data) {
		// The parent update runs first, and its return value is ignored.
		super.update(context, rv, containerView, appWidgetId, intent, data);
		
		// Each colour stays 0 unless some option sets it.
		int color_hour = 0;
		int color_min = 0;
		int color_dot = 0;
		int color_m = 0;
		String bgVal = null;
		String font = null;
		String optionVal = "";

		//get options and apply them
		for (WidgetOption option : mOptions) {
			optionVal = getOptionValue(context, data, option);
			
			// Null or empty values are skipped, so colours set by earlier options survive.
			if (optionVal == null || "".equals(optionVal)) {
				L.d("optionVal is null - option.id: %s", option.id);
				continue;
			}
			
			if (option.id.equals("bg")) {
				bgVal = option.getWidgetResource(optionVal);
			} else if (option.id.equals("color_clock")) {
				color_hour = ColorManager.getColor(context, getResourcePackageName(), optionVal);
				color_min = ColorManager.getColor(context, getResourcePackageName(), optionVal);
				color_dot = ColorManager.getColor(context, getResourcePackageName(), optionVal);
				color_m = ColorManager.getColor(context, getResourcePackageName(), optionVal);
				
            } else if (option.id.equals("color_numbers")) {
				color_hour = ColorManager.getColor(context, getResourcePackageName(), optionVal);
				color_min = ColorManager.getColor(context, getResourcePackageName(), optionVal);
				
            } else if (option.id.equals("color_time")) {
				color_hour = ColorManager.getColor(context, getResourcePackageName(), optionVal);
				color_min = ColorManager.getColor(context, getResourcePackageName(), optionVal);
				color_dot = ColorManager.getColor(context, getResourcePackageName(), optionVal);
				
            } else if (option.id.equals("color_hour")) {
				color_hour = ColorManager.getColor(context, getResourcePackageName(), optionVal);
				
            } else if (option.id.equals("color_min")) {
            	color_min = ColorManager.getColor(context, getResourcePackageName(), optionVal);
				
            } else if (option.id.equals("color_dots")) {
            	color_dot = ColorManager.getColor(context, getResourcePackageName(), optionVal);
				
            } else if (option.id.equals("color_meridian")) {
				color_m = ColorManager.getColor(context, getResourcePackageName(), optionVal);
				
            } else if (option.id.equals("font")) {
				font = optionVal;
				
            }
		}
		
        // Renders the digits bitmap first, then lets addMeridian set any separate meridian text,
        // then links the buttons.
        createClock(context, rv, containerView, font,  color_hour, color_min, color_dot, color_m, bgVal);
        addMeridian(context, rv, containerView, color_m);
        linkButtons(context, rv);        

        return true;
	}
	
	protected void createClock(
			Context context, 
			RemoteViews rv, 
			View containerView, 
			String font, 
			int color_hour, 
			int color_min, 
			int color_dot, 
			int color_m, 
			String bgVal) {		
        // Any exception while building or setting the bitmap is logged and swallowed, so update
        // still returns true.
        try {
			Bitmap bitmap = getColourformClock(context, font, color_hour, color_min, color_dot, color_m, bgVal);
			WidgetComponentUtil.setImageBitmap(context, rv, containerView, getResourcePackageName(), "clockDigits", bitmap);
		} catch (Exception e) {
			L.d("#### BitmapClock DIDN'T WORK ###");
			ExceptionLogger.log(e);
		}
	}
	
	
	/**
	 * Does nothing here; ColourformClockExtMeridian overrides it to fill a separate meridian view.
	 */
	protected void addMeridian(Context context, RemoteViews rv, View containerView, int color) {
	}
	
	public Bitmap getColourformClock(Context context, String timeFont, int color_hour, int color_min, int color_dot, int color_m, String bgkey) {
		Bitmap result = null;
		
		int width = Util.dpToPx(context, DEFAULT_WIDTH);
		int height = Util.dpToPx(context, DEFAULT_HEIGHT);
		
		String hours = "";
        String mins = "";
        String format = "";
        
        // The 12-hour preference uses "h", an unpadded hour, so 9:05 pm gives "9" and "05". The
        // 24-hour setting uses "kk", a two-digit hour of day, so the same time gives "21".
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
        // The layout id is resolved in the resource package, and the inflater comes from that
        // package's context, so the layout's resources are looked up there.
        int layoutRes = Util.getLayoutResource(context, getResourcePackageName(), layoutId);	    	
        Context pkgContext = Util.getPackageContext(context, getResourcePackageName());								
	    LayoutInflater inflater = LayoutInflater.from(pkgContext);
	    inflater.inflate(layoutRes, container, true);	   
        
	    
	    TextView tv;
	    
	    // For the hipster font, the time is split into a "hours" view in roboto_hipster and a
	    // "mins" view in roboto_thin holding the colon and minutes. Every other font uses the
	    // single "time" view.
	    if ("roboto_hipster".equals(timeFont)) {
	    	tv = this.getTextView(context, container, "hours");	    
	    	tv.setTypeface(getTypeface(context,"roboto_hipster"));
	    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(context, "roboto_hipster"));
	    	// Colour ints are concatenated into the font tags as decimal, e.g. opaque white
	    	// 0xFFFFFFFF becomes "-1".
	    	tv.setText(Html.fromHtml("<font color='" + color_hour + "'>" + hours + "</font>"));

	    	tv = this.getTextView(context, container, "mins");
	    	tv.setTypeface(getTypeface(context,"roboto_thin"));
	    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(context, "roboto_thin"));
	    	tv.setText(Html.fromHtml("<font color='" + color_dot + "'>:</font><font color='" + color_min + "'>" + mins + "</font>"));

	    } else {
	    	tv = this.getTextView(context, container, "time");	    
	  	tv.setTypeface(getTypeface(context, timeFont));
	    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(context, timeFont));
	    	tv.setText(Html.fromHtml("<font color='" + color_hour + "'>" + hours + "</font><font color='" + color_dot + "'>:</font><font color='" + color_min + "'>" + mins + "</font>"));
	    }
	    
	    // Passes pkgContext because getMeasuredBitmap looks up the "holder" id in the resource
	    // package.
	    result = getMeasuredBitmap(pkgContext, container, width, height);	    
	    
	    return result;
	}

	
	/**
	 * Returns null after logging on OutOfMemoryError or any exception, including a layout without
	 * a "holder" view. createClock passes that null on to setImageBitmap.
	 */
	protected Bitmap getMeasuredBitmap(Context context, RelativeLayout container, int width, int height) {
		Bitmap result = null;
		
		try {
			//measure once at the requested size so the holder view gets its measured size
			container.measure(MeasureSpec.makeMeasureSpec(width,  MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
			
			container.setDrawingCacheEnabled(true);
			
			//get the view that holds everything and measure the container to its size
			View box = container.findViewById(Util.getIdResource(context, getResourcePackageName(), "holder"));
			
			container.measure(MeasureSpec.makeMeasureSpec(box.getMeasuredWidth(), MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(box.getMeasuredHeight(),  MeasureSpec.EXACTLY));
			// The second pass sizes the bitmap to the holder rather than the requested size. For
			// example, a holder measured at 280x90 px yields a 280x90 bitmap even when the
			// container was first measured at the full default size.
			container.layout(0, 0, box.getMeasuredWidth(), box.getMeasuredHeight());
			
			//put together the final bitmap
			container.buildDrawingCache(true);				    
			result = Bitmap.createBitmap(container.getDrawingCache());
			
			//throw everything out
			container.setDrawingCacheEnabled(false);
			// Releases the inflated views' drawables and requests a collection once the bitmap has
			// been captured.
			unbindDrawables(container);
			System.gc();
		} catch (OutOfMemoryError o) {
			ExceptionLogger.log(new Exception("OutOfMemoryError: ColourformClock " + 
					"getMeasuredBitmap"));
			result = null;
		} catch (Exception e) {
			ExceptionLogger.log(e);
			result = null;
		}
		return result;
	}	
	
	/**
	 * Single pass at the given size with no holder crop. Unlike getMeasuredBitmap, it catches
	 * nothing, so errors propagate to the caller.
	 */
	protected Bitmap getUnmeasuredBitmap(Context context, RelativeLayout container, int width, int height) {
		Bitmap result = null;
		
		container.setDrawingCacheEnabled(true);
		
		container.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(height,  MeasureSpec.EXACTLY));
		container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
		
		//put together the final bitmap
		container.buildDrawingCache(true);				    
		result = Bitmap.createBitmap(container.getDrawingCache());
		
		//throw everything out
		container.setDrawingCacheEnabled(false);
		unbindDrawables(container);
		System.gc();

		return result;
	}	
	
	/**
	 * Only two layouts are possible: "clock_roboto_hipster" for that font, and "clock_roboto" for
	 * every other font, null included.
	 */
	protected String getLayoutId(Context context, String timeFont) {
		String layoutId;
		if ("roboto_hipster".equals(timeFont)) {
			layoutId = "clock_" + "roboto_hipster";
		} else {
			layoutId = "clock_" + "roboto";
		}
	    
	    return layoutId;
	}

	@Override
	protected int getTextPixSize(Context context, String font) {
		// The text size is looked up in dp and converted to pixels, matching the COMPLEX_UNIT_PX
		// calls that use it.
		return Util.dpToPx(context, Clocks.getTextSize(font));
	}			
}
