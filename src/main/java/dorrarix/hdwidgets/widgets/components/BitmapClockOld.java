/*
 * Draws the current time into a Bitmap for a clock widget and pushes it to the "clockDigits" image
 * view. update() reads the bg, color, color2 and font options, sets the "clockBg" image, then
 * picks a renderer by the component id. Each renderer inflates a layout from the theme package
 * into an off-screen RelativeLayout, fills its text views with the formatted time, measures and
 * lays it out at a fixed pixel size, and copies its drawing cache into a Bitmap. The size and
 * text-size helpers shrink values by 1.25 below Honeycomb.
 */
package dorrarix.hdwidgets.widgets.components;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.clocks.Clock;
import dorrarix.hdwidgets.widgets.components.clocks.Clocks;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.ui.MagicTextView;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Typefaces;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class BitmapClockOld extends Clock {

    protected float TARGET_WIDTH = 320;
    protected String testTime = "23:45";
    

    /**
     * abbreviated is handed straight to Clock; nothing in this class reads it.
     */
    public BitmapClockOld(
        String packageName, String themeId, String id,
        ArrayList<WidgetOption> options, boolean abbreviated) {
        super(packageName, themeId, id, options, abbreviated);
    }

    public BitmapClockOld(
            String packageName, String themeId, String id,
            ArrayList<WidgetOption> options) {
	        // Not abbreviated by default.
	        this(packageName, themeId, id, options, false);   
    
    }


    @Override
    public boolean update(Context ctx,  RemoteViews views, View previewView, int appWidgetId, Intent data, WidgetModel model, String optionId) {
        String bg = null;
        String font = null;
        // bg stays null without a "bg" option, and 0 is a fully transparent colour, which is what
        // the digits get if no "color" option is present.
        int color = 0;
        int color2 = 0;
        Bitmap b = null;

        // Each option is matched by id; other ids are read but ignored, and a repeated id
        // overwrites the earlier value.
        for (WidgetOption o : options) {
            String val = getOptionValue(ctx, model, o);
            if (o.id.equals("bg")) {
                bg = o.getWidgetResource(val);
            } else if (o.id.equals("color")){
                color = Util.getColor(ctx, o.packageName, val);
            } else if (o.id.equals("color2")){
                color2 = Util.getColor(ctx, o.packageName, val);
            } else if (o.id.equals("font")){
                font = val;
            }
        }

        // The constant goes first so a null bg does not throw; "bg_none" hides the background with
        // INVISIBLE, keeping its space, and a null bg leaves the view as it was.
        if ("bg_none".equals(bg)) {
            setViewVisibility(ctx, views, previewView, this.packageName, "clockBg", View.INVISIBLE);
        } else if (bg != null){
        	setImageViewDrawable(ctx, views, previewView, this.packageName, "clockBg", bg);
            setViewVisibility(ctx, views, previewView, this.packageName, "clockBg", View.VISIBLE);
        }

        // Any renderer failure is logged and skips setImageBitmap, yet update() still links the
        // buttons and returns true.
        try {
            if ("clock_text".equals(id)){
            	b = getGlassTextClock(ctx, font, color, color2, bg);
                setViewVisibility(ctx, views, previewView, this.packageName, "overlay", View.GONE);
            } else if ("clock_typeface".equals(id)){
            	b = getTypefaceClock(ctx, font, color, bg);
                setViewVisibility(ctx, views, previewView, this.packageName, "overlay", View.GONE);
            } else if ("clock_led".equals(id)){
            	b = getLEDClock(ctx, font, color, bg);
                setViewVisibility(ctx, views, previewView, this.packageName, "overlay", View.GONE);
            } else if ("clock_flipclock".equals(id)){
                b = getFlipclock(ctx, font, color, bg);
                // These flipclock branches call bg.equals directly, so they need a non-null bg; a
                // null one throws and lands in the catch below. With a background, a white overlay
                // image is laid over the digits.
                if (bg.equals("bg_none")){
                    setViewVisibility(ctx, views, previewView, this.packageName, "overlay", View.GONE);
                } else {
                	setImageViewDrawable(ctx, views, previewView, this.packageName, "overlay", "glass_clock_flipclock_overlay_white");
                    setViewVisibility(ctx, views, previewView, this.packageName, "overlay", View.VISIBLE);
                }
            } else if ("clock_flipclock_black".equals(id)) {
                b = getFlipclock(ctx, font, color, bg);
                // The black flipclock skips its overlay both with no background and with the black
                // box background.
                if (bg.equals("bg_none") || bg.equals("glass_clock_flipclock_black_bg_black_box")){
                    setViewVisibility(ctx, views, previewView, this.packageName, "overlay", View.GONE);
                } else {
                    setImageViewDrawable(ctx, views, previewView, this.packageName, "overlay", "glass_clock_flipclock_overlay_black");
                    setViewVisibility(ctx, views, previewView, this.packageName, "overlay", View.VISIBLE);
                }
            } else if ("clock_flipclock_glass".equals(id)) {
                b = getFlipclock(ctx, font, color, bg);
                // The glass flipclock never shows an overlay.
                setViewVisibility(ctx, views, previewView, this.packageName, "overlay", View.GONE);
             } else if ("clock_honeycomb".equals(id)) {
                b = getHoneycombPairClock(ctx, font, color, color2, bg);
                setViewVisibility(ctx, views, previewView, this.packageName, "overlay", View.GONE);
             }

            setImageBitmap(ctx, views, previewView, this.packageName, "clockDigits", b);
        } catch (Exception e) {
        	L.d("#### BitmapClock DIDN'T WORK ###");
        	e.printStackTrace();
        }

        // Runs after rendering whether or not it succeeded.
        linkButtons(ctx, views);

        return true;
    }
    
    

    //TIME

    protected String getTimeString(Context ctx){
        // h drops the leading zero and kk gives a two-digit 24-hour hour, so 9:05 PM reads "9:05"
        // or "21:05".
        return (String) DateFormat.format(PrefsUtil.isClockType12Hour(ctx) ? "h:mm" : "kk:mm", Calendar.getInstance());
    }

    //FONT
    
    protected Typeface getTypeface(Context ctx, String s){
        Typeface font = null;
		try {
			// A context for this app's own package is created and handed to Typefaces with the
			// path Clocks maps the font name to; if the package lookup fails the method returns
			// null.
			Context themeCtx = ctx.createPackageContext(ctx.getPackageName(), 0);
	        font = Typefaces.get(themeCtx, Clocks.getFontPath(s));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        return font;
	}

    protected int getClockSize(Context ctx, int size){
    	float scale;
        // Below Honeycomb the dp size is divided by 1.25 before conversion: 320 becomes 256 dp and
        // 147 rounds 117.6 up to 118 dp; newer versions keep the size as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	scale = 1;
        } else {
        	scale = 1.25F;
        }
    	return Util.dpToPx(ctx, Math.round(size / scale));
    }
    
    /**
     * Takes the base size for the font from Clocks and applies the same 1.25 reduction below
     * Honeycomb, so 100 would become 80; the result is later passed to TextView.setTextSize, which
     * reads it as sp.
     */
    protected int getTextSize(String font){
        int size = Clocks.getTextSize(font);
        float scale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	scale = 1;
        } else {
        	scale = 1.25F;
        }
        
        return Math.round(size / scale);
    }



    //CLOCK TYPES

    public Bitmap getTypefaceClock(Context ctx, String font, int color, String bg) {

    	String TIME_F ="hh:mm";
        if (PrefsUtil.isClockType12Hour(ctx)){
        	TIME_F = "hh:mm";
        } else {
        	TIME_F ="kk:mm";
        }
        String jTime = (String) DateFormat.format(TIME_F, Calendar.getInstance());
    	
		// Both sizes go through getClockSize, so the bitmap is 320 by 147 dp, or 256 by 118 dp
		// below Honeycomb.
		int width = getClockSize(ctx, 320);
		int height = getClockSize(ctx, 147);
    	
        RelativeLayout tmpLayout = new RelativeLayout(ctx);
        tmpLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        
        int lId = Util.getLayoutResource(ctx, this.packageName, "widget_glass_clock_typeface");
        // Inflation uses the theme package's context because lId is looked up among that package's
        // layouts.
        Context pCtx = Util.getPackageContext(ctx, this.packageName);

        LayoutInflater inf = LayoutInflater.from(pCtx);
		inf.inflate(lId, tmpLayout, true);

		TextView tv;
		tv = getTextView(ctx, tmpLayout, "time");
	    tv.setTypeface(getTypeface(ctx, font));
	    tv.setTextSize(getTextSize(font));
	    tv.setText(jTime);
	    tv.setTextColor(color);
	    
	    tv = getTextView(ctx, tmpLayout, "meridian");
	    tv.setTextColor(color);
	    // The meridian view shows the AM/PM marker only in 12-hour mode; in 24-hour mode it is
	    // emptied rather than hidden.
	    if (PrefsUtil.isClockType12Hour(ctx)){
	    	String am = (String) DateFormat.format("AA", Calendar.getInstance());
	    	tv.setText(am);
	    } else {
	    	tv.setText("");
	    }
	    

	    // The layout is never attached to a window, so it is measured with EXACTLY specs and laid
	    // out by hand to get fixed bounds; the cache must be enabled before it is built, and the
	    // cached image is copied into a new Bitmap before the cache is disabled.
	    tmpLayout.setDrawingCacheEnabled(true);
	    tmpLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	    tmpLayout.layout(0, 0, tmpLayout.getMeasuredWidth(), tmpLayout.getMeasuredHeight());
	    tmpLayout.buildDrawingCache(true);
	    Bitmap b = Bitmap.createBitmap(tmpLayout.getDrawingCache());
	    tmpLayout.setDrawingCacheEnabled(false);
	    
	    // Once captured, the inflated views are detached and their background callbacks cleared
	    // before a collection is requested.
	    unbindDrawables(tmpLayout);
        System.gc();
        
		return b;
	}
    

    @SuppressWarnings("deprecation")
	public Bitmap getLEDClock(Context ctx, String font, int color, String bg) {

    	String TIME_F ="hh:mm";
        if (PrefsUtil.isClockType12Hour(ctx)){
        	TIME_F = "h:mm";
        } else {
        	TIME_F ="kk:mm";
        }
        String jTime = (String) DateFormat.format(TIME_F, Calendar.getInstance());
        
        // bgTime is the unlit segment pattern drawn with the digits: "88:88" for 24-hour, "18:88"
        // for 12-hour, since a 12-hour hour's tens digit can only be 1, and "00:00" for led3.
        String bgTime = "88:88";
        if ("led3".equals(font)){
        	bgTime = "00:00";
        } else if (PrefsUtil.isClockType12Hour(ctx)){
        	bgTime = "18:88";
        }
    	
    	// In 12-hour mode h has no leading zero, so a one-digit hour is padded with a space to
    	// keep the digits over their segments: 9:05 becomes " 9:05".
    	if (TIME_F == "h:mm"){
    		//WE NEED THE SPACE
    		int hour = Integer.parseInt( (String) DateFormat.format("h", Calendar.getInstance()) );
        	if (hour < 10){
        		jTime = " "+jTime;
        	}
    	}
    	
		int width = getClockSize(ctx, 320);
		int height = getClockSize(ctx, 147);
        
        RelativeLayout tmpLayout = new RelativeLayout(ctx);
        tmpLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        
        int lId = 0;
        // led3 and led2 have their own layouts; any other font, null included, gets the default
        // LED layout.
        if ("led3".equals(font)){
        	lId = Util.getLayoutResource(ctx, this.packageName, "widget_glass_clock_led3");
        } else if ("led2".equals(font)){
            lId = Util.getLayoutResource(ctx, this.packageName, "widget_glass_clock_led2");
        } else {
        	lId = Util.getLayoutResource(ctx, this.packageName, "widget_glass_clock_led");
        }
        Context pCtx = Util.getPackageContext(ctx, this.packageName);
        
        LayoutInflater inf = LayoutInflater.from(pCtx);
		inf.inflate(lId, tmpLayout, true);

		MagicTextView mTv;
		TextView tv;
		// The "time" view must be a MagicTextView in every LED layout, or this cast throws.
		mTv = (MagicTextView) getTextView(ctx, tmpLayout, "time");
	    mTv.setText(jTime);
	    mTv.setTextColor(color);

	    // Five inner shadows are layered on the digits, two of them in the digit colour itself;
	    // radii and offsets are converted from dp except the literal 1s and 0s.
	    mTv.addInnerShadow(Util.dpToPx(ctx, 3), Util.dpToPx(ctx, 2), Util.dpToPx(ctx, 3), Color.parseColor("#88000000"));
	    mTv.addInnerShadow(1, Util.dpToPx(ctx, -2), Util.dpToPx(ctx, -2), Color.parseColor("#55000000"));
	    mTv.addInnerShadow(Util.dpToPx(ctx, 4), 0, 0, color);
	    mTv.addInnerShadow(1, 0, 1, Color.parseColor("#aaFFFFFF"));
	    mTv.addInnerShadow(Util.dpToPx(ctx, 2), 0, 0, color);
	    
	    
	    //DO SHADOW THING
	    tv = getTextView(ctx, tmpLayout, "timeGlo");
	    tv.setText(jTime);
        tv.setTextColor(color);
        // A second copy of the time in the same colour, with a 12 px shadow radius around it, adds
        // the glow.
        tv.setShadowLayer(12.0f, 0.0f, 0.0f, color);
	    
	    //BACKGROUND NUMBERS
		    tv = getTextView(ctx, tmpLayout, "bgTime");
		    tv.setText(bgTime);
		    
		    if ("led3".equals(font)){
		    	String bgTimeX = "XX:XX";
		    	// Only led3 has a second background layer, filled with "XX:XX".
		    	tv = getTextView(ctx, tmpLayout, "bgTimeX");
		    	tv.setText(bgTimeX);
		    }

	    if ("led3".equals(font)){
	    	tv = getTextView(ctx, tmpLayout, "meridian");
	    	tv.setTextColor(color);
		    if (TIME_F == "h:mm"){
		    	String am = (String) DateFormat.format("AA", Calendar.getInstance());
		    	tv.setText(am);
		    } else {
		    	tv.setText("");
		    }
	    	
	    } else {
	    
		    //AM AND PM LABELS
		    TextView amTv = getTextView(ctx, tmpLayout, "am");
		    TextView pmTv = getTextView(ctx, tmpLayout, "pm");
		    
		    if (TIME_F == "h:mm"){
		    	amTv.setVisibility(View.VISIBLE);
		    	pmTv.setVisibility(View.VISIBLE);
		    	
		    	// kk gives the 24-hour hour, so any hour above 11 colours PM: 13 colours "pm", 9
		    	// colours "am"; the other label keeps its layout colour.
		    	int hour = Integer.parseInt( (String) DateFormat.format("kk", Calendar.getInstance()) );
		    	if (hour > 11){
		    		pmTv.setTextColor(color);
		    		// The drop shadow is added only when there is no background image behind the
		    		// clock.
		    		if ("bg_none".equals(bg)){
		    			pmTv.setShadowLayer(2.0f, 2.0f, 2.0f, ctx.getResources().getColor(R.color.shadow));
		    		}
		    	} else {
		    		amTv.setTextColor(color);
		    		if ("bg_none".equals(bg)){
		    			amTv.setShadowLayer(2.0f, 2.0f, 2.0f, ctx.getResources().getColor(R.color.shadow));
		    		}
		    	}
		    } else {
		    	amTv.setVisibility(View.GONE);
		    	pmTv.setVisibility(View.GONE);
		    }
	    }
	    
	    tmpLayout.setDrawingCacheEnabled(true);
	    tmpLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	    tmpLayout.layout(0, 0, tmpLayout.getMeasuredWidth(), tmpLayout.getMeasuredHeight());
	    tmpLayout.buildDrawingCache(true);
	    Bitmap b = Bitmap.createBitmap(tmpLayout.getDrawingCache());
	    tmpLayout.setDrawingCacheEnabled(false);
	    
	    unbindDrawables(tmpLayout);
        System.gc();
        
		return b;
	}
	
	public Bitmap getGlassTextClock(Context ctx, String font, int color, int color2, String bg) {

    	String TIME_F ="hh:mm";
        if (PrefsUtil.isClockType12Hour(ctx)){
        	TIME_F = "h:mm";
        } else {
        	TIME_F ="kk:mm";
        }
        String jTime = (String) DateFormat.format(TIME_F, Calendar.getInstance());
    	
    	// This clock is 300 by 78 dp and bypasses getClockSize, so it is not reduced below
    	// Honeycomb.
    	int width = Util.dpToPx(ctx, 300);
    	int height = Util.dpToPx(ctx, 78);
        RelativeLayout tmpLayout = new RelativeLayout(ctx);
        tmpLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        
        int lId;
        if ("honeycomb".equals(font)){
        	lId = Util.getLayoutResource(ctx, this.packageName, "widget_glass_clock_text_honeycomb");
        } else {
        	lId = Util.getLayoutResource(ctx, this.packageName, "widget_glass_clock_text_android");
        }
        Context pCtx = Util.getPackageContext(ctx, this.packageName);

        LayoutInflater inf = LayoutInflater.from(pCtx);
		inf.inflate(lId, tmpLayout, true);

        TextView tv;
        
        // The honeycomb font uses two views, timeH in color with a shadow and timeV in color2;
        // other fonts use one shadowed "time" view.
        if ("honeycomb".equals(font)){
        	tv = getTextView(ctx, tmpLayout, "timeH");
        	tv.setText(jTime);
        	tv.setTextColor(color);
	        tv.setShadowLayer(2.0f, 2.0f, 2.0f, ctx.getResources().getColor(R.color.shadow));
	    
	        tv = getTextView(ctx, tmpLayout, "timeV");
	        tv.setText(jTime);
	        tv.setTextColor(color2);
        } else {
        	tv = getTextView(ctx, tmpLayout, "time");
        	tv.setText(jTime);
        	tv.setTextColor(color);
	        tv.setShadowLayer(2.0f, 2.0f, 2.0f, ctx.getResources().getColor(R.color.shadow));
        }
        
        tv = getTextView(ctx, tmpLayout, "meridian");
        // In 12-hour mode the upper-cased AM/PM marker is shown, in color for honeycomb and color2
        // otherwise; in 24-hour mode the view is GONE.
        if (PrefsUtil.isClockType12Hour(ctx)){
            tv.setVisibility(View.VISIBLE);
            if ("honeycomb".equals(font)){
            	tv.setTextColor(color);
            } else {
            	tv.setTextColor(color2);
            }
            tv.setText(((String) DateFormat.format("AA", Calendar.getInstance())).toUpperCase());
            tv.setShadowLayer(2.0f, 2.0f, 2.0f, ctx.getResources().getColor(R.color.shadow));
        } else {
        	tv.setVisibility(View.GONE);
        }

	    tmpLayout.setDrawingCacheEnabled(true);
	    tmpLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	    tmpLayout.layout(0, 0, tmpLayout.getMeasuredWidth(), tmpLayout.getMeasuredHeight());
	    tmpLayout.buildDrawingCache(true);
	    Bitmap b = Bitmap.createBitmap(tmpLayout.getDrawingCache());
	    tmpLayout.setDrawingCacheEnabled(false);
	    
	    unbindDrawables(tmpLayout);
        System.gc();
        
		return b;
	}

    public Bitmap getHoneycombPairClock(Context ctx, String font, int color, int color2, String bg) {

    	String TIME_F ="hh:mm";
        if (PrefsUtil.isClockType12Hour(ctx)){
        	TIME_F = "hh:mm";
        } else {
        	TIME_F ="kk:mm";
        }
        String jTime = (String) DateFormat.format(TIME_F, Calendar.getInstance());

    	if (TIME_F == "h:mm"){
    		//WE NEED THE SPACE
    		int hour = Integer.parseInt( (String) DateFormat.format("h", Calendar.getInstance()) );
        	if (hour < 10){
        		jTime = " "+jTime;
        	}
    	}
    	
		int width = getClockSize(ctx, 320);
		int height = getClockSize(ctx, 147);
    	
        RelativeLayout tmpLayout = new RelativeLayout(ctx);
        tmpLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        
        int lId = Util.getLayoutResource(ctx, this.packageName, "widget_glass_clock_honeycomb");
        Context pCtx = Util.getPackageContext(ctx, this.packageName);

        LayoutInflater inf = LayoutInflater.from(pCtx);
		inf.inflate(lId, tmpLayout, true);

		
		
		TextView tv;
		// Same pair of views as the honeycomb text clock, but at the larger getClockSize size and
		// without a meridian.
		tv = getTextView(ctx, tmpLayout, "timeH");
	    tv.setText(jTime);
	    tv.setTextColor(color);
	    tv.setShadowLayer(2.0f, 2.0f, 2.0f, ctx.getResources().getColor(R.color.shadow));
	    
        tv = getTextView(ctx, tmpLayout, "timeV");
        tv.setText(jTime);
        tv.setTextColor(color2);
	    

	    tmpLayout.setDrawingCacheEnabled(true);
	    tmpLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	    tmpLayout.layout(0, 0, tmpLayout.getMeasuredWidth(), tmpLayout.getMeasuredHeight());
	    tmpLayout.buildDrawingCache(true);
	    Bitmap b = Bitmap.createBitmap(tmpLayout.getDrawingCache());
	    tmpLayout.setDrawingCacheEnabled(false);
	    
	    unbindDrawables(tmpLayout);
        System.gc();
        
		return b;
	}
    
    

	public Bitmap getFlipclock(Context ctx, String font, int color, String bg) throws Exception {
    	
    	String TIME_F ="hh";
        if (PrefsUtil.isClockType12Hour(ctx)){
        	TIME_F = "h";
        } else {
        	TIME_F ="kk";
        }

    	// Hours and minutes are formatted separately: at 9:05 PM in 12-hour mode jHours is "9" and
    	// jMins "05".
    	String jHours = (String) DateFormat.format(TIME_F, Calendar.getInstance());
    	String jMins = (String) DateFormat.format("mm", Calendar.getInstance());
    	
		int width = getClockSize(ctx, 320);
		int height = getClockSize(ctx, 147);
        
        RelativeLayout tmpLayout = new RelativeLayout(ctx);
        tmpLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

	    int lId = 0;
	    // serif and flipclock pick their own layouts; any other font falls back to the roboto one.
	    if ("serif".equals(font)) {
	        lId = Util.getLayoutResource(ctx, this.packageName, "widget_glass_clock_flipclock_serif");
	    } else if ("flipclock".equals(font)) {
	        lId = Util.getLayoutResource(ctx, this.packageName, "widget_glass_clock_flipclock");
	    } else {
	        lId = Util.getLayoutResource(ctx, this.packageName, "widget_glass_clock_flipclock_roboto");
	    }
	    Context pCtx = Util.getPackageContext(ctx, this.packageName);
	    LayoutInflater inf = LayoutInflater.from(pCtx);
    	inf.inflate(lId, tmpLayout, true);

	    //HOURS
	    TextView hourTv = getTextView(ctx, tmpLayout, "hours");
	    // The font name also selects the typeface and text size for both views.
	    hourTv.setTypeface(getTypeface(ctx, font));
	    hourTv.setTextSize(getTextSize(font));
	    hourTv.setText(jHours);
	    hourTv.setTextColor(color);
	    
	    //MINUTES
	    TextView minsTv = getTextView(ctx, tmpLayout, "mins");
	    minsTv.setTypeface(getTypeface(ctx, font));
	    minsTv.setTextSize(getTextSize(font));
	    minsTv.setText(jMins);
	    minsTv.setTextColor(color);
	    
	    //TEXT SHADOW
	    if ("clock_flipclock_glass".equals(id)){
	    	hourTv.setShadowLayer(2.0f, 2.0f, 2.0f, ctx.getResources().getColor(R.color.shadow));
	    	minsTv.setShadowLayer(2.0f, 2.0f, 2.0f, ctx.getResources().getColor(R.color.shadow));
	    }
	    
	    TextView tv = getTextView(ctx, tmpLayout, "meridian");
	    tv.setTextColor(color);
	    // Meridian text appears only when the 12-hour format was chosen above.
	    if (TIME_F == "h"){
	    	String am = (String) DateFormat.format("AA", Calendar.getInstance());
	    	tv.setText(am);
	    } else {
	    	tv.setText("");
	    }
	    
	    tmpLayout.setDrawingCacheEnabled(true);
	    tmpLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	    tmpLayout.layout(0, 0, tmpLayout.getMeasuredWidth(), tmpLayout.getMeasuredHeight());
	    tmpLayout.buildDrawingCache(true);
	    Bitmap b = Bitmap.createBitmap(tmpLayout.getDrawingCache());
	    tmpLayout.setDrawingCacheEnabled(false);

	    return b;
	}

    
    /**
     * The colour string goes through Color.parseColor, which throws IllegalArgumentException for
     * text it cannot parse; CENTER alignment makes the x passed to drawText the middle of the
     * text.
     */
    protected Paint getStrokePaint(Typeface font, int fontSize, String color, int strokeWidth){
        Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.parseColor(color));
        outlinePaint.setTextAlign(Paint.Align.CENTER);
        outlinePaint.setTextSize(fontSize);
        outlinePaint.setTypeface(font);
        outlinePaint.setStyle(Paint.Style.STROKE);

        outlinePaint.setStrokeWidth(strokeWidth);
        return outlinePaint;
    }

    protected Paint getTextPaint(Typeface font, int fontSize, String color){
        return getTextPaint(font, fontSize, Color.parseColor(color));
    }

    /**
     * ANTI_ALIAS_FLAG already sets anti-aliasing; subpixel text and fill style are added, with the
     * same CENTER alignment as the stroke paint.
     */
    protected Paint getTextPaint(Typeface font, int fontSize, int color) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setTypeface(font);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(color);
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        return textPaint;
    }
    
    /**
     * The named view must be a TextView, or the cast throws ClassCastException.
     */
    protected TextView getTextView(Context ctx, View view, String id){
    	return (TextView) Util.getView(ctx, this.packageName, view, id);
    }
    
    /**
     * Recurses into children before removeAllViews so that each descendant's background drawable
     * has its callback cleared, dropping the drawable's reference to the view.
     */
    protected void unbindDrawables(View view) {
    	if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
