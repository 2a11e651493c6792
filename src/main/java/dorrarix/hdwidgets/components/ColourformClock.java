/*
 * Renders a digital clock into a bitmap and shows it in the widget's "clockDigits" image view.
 * update reads the hour, minute, colon and meridian colours plus the font and background option
 * values. createColourformClock then calls getColourformClock, which inflates a font-specific
 * layout from the theme package into an off-screen RelativeLayout, fills in the time, draws it
 * into a bitmap and unbinds the views. Subclasses override getColourformClock and getTextPixSize
 * to change the layout and text size while reusing this update path.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.components.clocks.BitmapClock;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Clock drawn as a bitmap. For themes with customizeable fonts.
 */
public class ColourformClock extends BitmapClock{
			
    public ColourformClock(String packageName, String themeId, String id, ArrayList<WidgetOption> options){
		super(packageName, themeId, id, options);
	}
	public ColourformClock(String packageName, String themeId, String id, ArrayList<WidgetOption> options, Map paramsMap){
		super(packageName, themeId, id, options, paramsMap);
	}

    @Override
    public boolean update(Context ctx, RemoteViews views, View view, int appWidgetId, Intent intent, WidgetModel model){
        String optionVal;
        String font = null;
        int color_hour=0,color_min=0,color_dots=0, color_meridian=0;
        String bg = null;
        
        // Options with ids not listed here are ignored, and colours with no matching option stay
        // 0.
        for(WidgetOption wo : $options){
            optionVal =  getOptionValue(ctx, model, wo);
            
            if(wo.id.equals("bg")){
                bg = wo.getWidgetResource(optionVal);
            }else if(wo.id.equals("color_hour")){
                color_hour = Util.getColor(ctx, wo.packageName, optionVal);
            }else if(wo.id.equals("color_min")){
                color_min = Util.getColor(ctx, wo.packageName, optionVal);
            }else if(wo.id.equals("color_dots")){
                color_dots = Util.getColor(ctx, wo.packageName, optionVal);
            }else if(wo.id.equals("color_meridian")){
                color_meridian = Util.getColor(ctx, wo.packageName, optionVal);
            }else if(wo.id.equals("font")){
            	font = optionVal;
            }
        }
        
        // Button links are set after the bitmap step even when it failed, because
        // createColourformClock catches its own errors.
        createColourformClock(ctx, views, view, font, color_hour, color_min, color_dots, color_meridian, bg);
        linkButtons(ctx, views);
        return true;
    }
    
    protected void createColourformClock(Context ctx, RemoteViews views, View view, String font, int color_hour, int color_min, int color_dots, int color_meridian, String bg){
    	// Any failure while building or setting the bitmap is logged and swallowed, so update
    	// still returns true.
    	try{
	    	Bitmap clock = getColourformClock(ctx, font, color_hour, color_min, color_dots, color_meridian, bg); 
	        setImageBitmap(ctx, views, view, packageName, "clockDigits", clock);
    	}catch(Exception e){
    		L.d("#### BitmapClock DIDN'T WORK ###");
    		e.printStackTrace();
    	}
    }    
    
   
    
    public Bitmap getColourformClock(Context ctx, String font, int color_hour, int color_min, int color_dots, int color_meridian, String bg){
    	// Every font starts from the default clock size; only "android" replaces it below.
    	int width = getClockSize(ctx, DEFAULT_WIDTH); 
    	int height = getClockSize(ctx, DEFAULT_HEIGHT);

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
    	int layout;
    	String layoutId;
    	// Fonts other than "android", "serif" and "flipclock", including null, fall back to the
    	// roboto layout.
    	if("android".equals(font)){
    		layoutId = "clock_android";
    		// These values feed only the measure step; the layout params set above keep the
    		// default size.
    		width = Util.dpToPx(ctx, 300);
            height = Util.dpToPx(ctx, 78);
    	}else if("serif".equals(font)){
    		layoutId = "clock_flipclock_serif";
    	}else if("flipclock".equals(font)){
    		layoutId = "clock_flipclock";
    	}else{
    		layoutId = "clock_flipclock_roboto";
    	}
    	layout = Util.getLayoutResource(ctx, packageName, layoutId);
    	// Inflating with the theme package's context makes the layout and its resources resolve
    	// against that package.
    	Context apkCtx = Util.getPackageContext(ctx, packageName);
    	LayoutInflater.from(apkCtx).inflate(layout, clock, true);
    	TextView timeView = getTextView(ctx, clock, "time");

    	timeView.setTypeface(getTypeface(ctx, font));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(ctx, font));
    	
    	// Each part gets its own font tag, so hours, colon and minutes take separate colours
    	// within one TextView.
    	String time = "<font color='" + color_hour + "'>" + hours + "</font><font color='" + color_dots + "'>:</font><font color='" + color_min + "'>" + mins + "</font>"; 
        timeView.setText(Html.fromHtml(time));
        timeView.setShadowLayer(2, 2, 2, ctx.getResources().getColor(R.color.shadow));
        
    	TextView meridian = getTextView(ctx, clock, "meridian");
        if(PrefsUtil.isClockType12Hour(ctx)){
        	meridian.setVisibility(View.VISIBLE);
        	meridian.setTextColor(color_meridian);
        	// The 24-hour field decides the meridian, e.g. 9 gives AM and 15 gives PM.
        	String am = (String) DateFormat.format("k", Calendar.getInstance());
        	if(Integer.parseInt(am) < 12){
        		meridian.setText(ctx.getString(R.string.meridian_am));
        	}else{
        		meridian.setText(ctx.getString(R.string.meridian_pm));
        	}
            meridian.setShadowLayer(2, 2, 2, ctx.getResources().getColor(R.color.shadow));
        }else{
        	meridian.setVisibility(View.GONE);
        }
    		
    	// Order matters: measure with exact sizes, lay out at the origin, then build the cache;
    	// without measure and layout the view has no size and nothing to draw.
    	clock.setDrawingCacheEnabled( true );
        
        clock.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        clock.layout(0, 0, clock.getMeasuredWidth(), clock.getMeasuredHeight());
        clock.buildDrawingCache( true );
        // The returned bitmap is taken from the cache before caching is switched off and the views
        // are unbound.
        Bitmap bm = Bitmap.createBitmap( clock.getDrawingCache() ) ;
        clock.setDrawingCacheEnabled(false);
        unbindDrawables(clock);
        clock = null;
        System.gc();

        return bm;
    }
}
