/*
 * Renders the clock bitmap on one line for the parent's update path, appending the AM/PM marker
 * inline in the same text instead of using a separate view. It overrides getTextPixSize to shrink
 * the text and getColourformClock to use a fixed 320 by 80 dp canvas with "clock_oneline_"
 * layouts, keeping the parent's inflate, measure and draw sequence.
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
 * Clock drawn as a bitmap on a single line, with the meridian inline.
 *
 */
public class ColourformClockOneLine extends ColourformClock{
	
	public ColourformClockOneLine(String packageName, String themeId, String id, ArrayList<WidgetOption> options){
		super(packageName, themeId, id, options);
	}
	public ColourformClockOneLine(String packageName, String themeId, String id, ArrayList<WidgetOption> options, Map paramsMap){
		super(packageName, themeId, id, options, paramsMap);
	}
	
	@Override 
    protected int getTextPixSize(Context ctx, String font){
		// Scales the font's base size to 65 percent with truncation, divides by 1.25 on older
		// devices, then converts dp to pixels; e.g. base 100 gives 65, or 52 before Honeycomb.
		int textSize = (int)((float)Clocks.getTextSize(font) * 0.65);
		// pre-Honeycomb devices get smaller text
		int newSize = Math.round(textSize / (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 1.0f : 1.25f));
        return Util.dpToPx(ctx, newSize);
    }
	
    @Override
    public Bitmap getColourformClock(Context ctx, String font, int color_hour, int color_min, int color_dots, int color_meridian, String bg){
    	// Every font, including "android", uses this fixed size; unlike the parent there is no
    	// per-font override.
    	int width = Util.dpToPx(ctx, 320);
    	int height = Util.dpToPx(ctx, 80);

    	
    	String hourFormat = "";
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

    	// Unrecognised or null fonts use the roboto one-line layout.
    	if("android".equals(font)){
    		layoutId = "clock_oneline_android";
    	}else if("serif".equals(font)){
    		layoutId = "clock_oneline_flipclock_serif";
    	}else if("flipclock".equals(font)){
    		layoutId = "clock_oneline_flipclock";
    	}else{
    		layoutId = "clock_oneline_flipclock_roboto";
    	}
    	
    	int layout = Util.getLayoutResource(ctx, packageName, layoutId);
    	Context apkCtx = Util.getPackageContext(ctx, packageName);
    	LayoutInflater.from(apkCtx).inflate(layout, clock, true);
    	
    	TextView timeView = getTextView(ctx, clock, "time");
    	timeView.setTypeface(getTypeface(ctx, font));
    	timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(ctx, font));
    	// Hours, colon and minutes each get their own colour tag in one TextView.
    	String time = "<font color='" + color_hour + "'>" + hours + "</font><font color='" + color_dots + "'>:</font><font color='" + color_min + "'>" + mins + "</font>"; 
    	// In 12-hour mode a space and the coloured AM or PM marker are appended to the same HTML,
    	// chosen from the 24-hour field, e.g. 9 gives AM and 15 gives PM; in 24-hour mode no
    	// marker is added.
    	if(PrefsUtil.isClockType12Hour(ctx)){	    	
	        String am = (String) DateFormat.format("k", Calendar.getInstance());
	    	if(Integer.parseInt(am) < 12){
	    		time += " <font color='" + color_meridian + "'>" + ctx.getString(R.string.meridian_am) + "</font>";
	    	}else{
	    		time += " <font color='" + color_meridian + "'>" + ctx.getString(R.string.meridian_pm) + "</font>";
	    	}
    	}
    	timeView.setText(Html.fromHtml(time));
    	
    	timeView.setShadowLayer(2, 2, 2, ctx.getResources().getColor(R.color.shadow));
    	
        
    	// Measure, layout and cache build must run in this order so the view has its exact size
    	// before it is drawn; the bitmap is taken from the cache before caching is disabled and
    	// the views are unbound.
    	clock.setDrawingCacheEnabled( true );
        clock.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        clock.layout(0, 0, clock.getMeasuredWidth(), clock.getMeasuredHeight());
        clock.buildDrawingCache( true );
        
        Bitmap bm = Bitmap.createBitmap( clock.getDrawingCache() ) ;
        clock.setDrawingCacheEnabled(false);
        unbindDrawables(clock);

        clock = null;
        System.gc();
        
        return bm;
    }
}
