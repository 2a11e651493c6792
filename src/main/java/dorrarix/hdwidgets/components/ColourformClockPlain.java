/*
 * Renders the clock bitmap with hours and minutes only, never showing AM or PM, even in 12-hour
 * mode. It keeps the parent's update path and default sizing, swapping in "clock_plain_" layouts
 * and a reduced text size.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.components.clocks.Clocks;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * 
 * Clock drawn as a bitmap without a meridian.
 *
 */
public class ColourformClockPlain extends ColourformClock{
	
	public ColourformClockPlain(String packageName, String themeId, String id, ArrayList<WidgetOption> options){
		super(packageName, themeId, id, options);
	}
	public ColourformClockPlain(String packageName, String themeId, String id, ArrayList<WidgetOption> options, Map paramsMap){
		super(packageName, themeId, id, options, paramsMap);
	}
	
	@Override 
    protected int getTextPixSize(Context ctx, String font){

		// Takes 65 percent of the font's base size with truncation, divides by 1.25 before
		// Honeycomb, and converts to pixels; e.g. base 80 gives 52, or round(41.6) = 42 before
		// Honeycomb.
		int textSize = (int)((float)Clocks.getTextSize(font) * 0.65);
		// pre-Honeycomb devices get smaller text
		int newSize = Math.round(textSize / (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 1.0f : 1.25f));
        return Util.dpToPx(ctx, newSize);
    }
	
    @Override
    public Bitmap getColourformClock(Context ctx, String font, int color_hour, int color_min, int color_dots, int color_meridian, String bg){
    	int width = getClockSize(ctx, DEFAULT_WIDTH); 
    	int height = getClockSize(ctx, DEFAULT_HEIGHT);

    	String hourFormat = "";
        // 12-hour mode still changes the hour format, so 13:05 shows as 1:05, but no marker is
        // drawn to tell AM from PM.
        if(PrefsUtil.isClockType12Hour(ctx)){
            hourFormat = "h"; //e.g. 01:00 PM
        }else{
            hourFormat = "kk"; //e.g. 22:00
        }
        Calendar now = Calendar.getInstance();
        String hours = (String) DateFormat.format(hourFormat, now);
    	String mins = (String) DateFormat.format("mm", now);
    	RelativeLayout clock = new RelativeLayout(ctx);
    	clock.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    	String layoutId;

    	 
    	// Only "android" overrides the default size, to 300 by 78 dp, and only for the measure
    	// step; unknown or null fonts get the roboto layout.
    	if("android".equals(font)){
    		layoutId = "clock_plain_android";
    		width = Util.dpToPx(ctx, 300);
    		height = Util.dpToPx(ctx, 78);
    	}else if("serif".equals(font)){
    		layoutId = "clock_plain_flipclock_serif";
    	}else if("flipclock".equals(font)){
    		layoutId = "clock_plain_flipclock";
    	}else{
    		layoutId = "clock_plain_flipclock_roboto";
    	} 
    	
    	int layout = Util.getLayoutResource(ctx, packageName, layoutId);
    	Context apkCtx = Util.getPackageContext(ctx, packageName);
    	LayoutInflater.from(apkCtx).inflate(layout, clock, true);
    	
    	TextView timeView = getTextView(ctx, clock, "time");
    	timeView.setTypeface(getTypeface(ctx, font));
    	timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(ctx, font));
    	// Each part's colour is embedded as a font tag so one TextView shows three colours.
    	String time = "<font color='" + color_hour + "'>" + hours + "</font><font color='" + color_dots + "'>:</font><font color='" + color_min + "'>" + mins + "</font>"; 
    	timeView.setText(Html.fromHtml(time));
    	
    	timeView.setShadowLayer(2, 2, 2, ctx.getResources().getColor(R.color.shadow));
    	
    	// Measuring with exact sizes and laying out before building the cache gives the view a
    	// size to draw into; the bitmap is taken before the cache is disabled and the views are
    	// unbound.
    	clock.setDrawingCacheEnabled(true);
        clock.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        clock.layout(0, 0, clock.getMeasuredWidth(), clock.getMeasuredHeight());
        clock.buildDrawingCache(true);
        Bitmap bm = Bitmap.createBitmap( clock.getDrawingCache() ) ;
        clock.setDrawingCacheEnabled(false);
        unbindDrawables(clock);
        clock = null;
        System.gc();
        return bm;
    }
}
