/*
 * Renders an LED-style glass clock as a bitmap. createClock runs the base setup, then calls
 * getLEDClock and puts its result into "clockDigits", logging and swallowing any exception. The
 * style picks one of three layouts: led3 shows placeholder glyphs and a single AM/PM text, while
 * the others show "8" segments behind the digits and separate am/pm indicators. The time view gets
 * a stack of inner shadows. The off-screen container is then measured, laid out and captured in
 * the same way as the other glass clocks.
 */
package dorrarix.hdwidgets.widgets.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.clocks.BitmapClock;
import dorrarix.ui.MagicTextView;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class GlassClockLED extends BitmapClock {
	
	public GlassClockLED(String packageName, String themeId,
			String componentId, ArrayList<WidgetOption> options) {
		this(packageName, themeId, componentId, options, false);
	}	

	public GlassClockLED(String packageName, String themeId,
			String componentId, ArrayList<WidgetOption> options, boolean abbreviated) {
		super(packageName, themeId, componentId, options, abbreviated);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void createClock(Context ctx, RemoteViews views, View preview, String style, int color, int color2, String background) {
		super.createClock(ctx, views, preview, style, color, color2, background);
		try{
			Bitmap clockBitmaps = getLEDClock(ctx, style, color, background);
			setImageBitmap(ctx, views, preview, packageName, "clockDigits", clockBitmaps);
		}
		catch(Exception e){
			L.d("#### BitmapClock DIDN'T WORK ###");
			e.printStackTrace();
		}
	}

	public Bitmap getLEDClock(Context ctx, String style, int color, String background) {
		
		String bgTimeText;
		// In 12-hour mode "h:mm" leaves a one-digit hour unpadded, e.g. "9:05". Both format
		// strings are literals, and Java interns literals, so the later == checks against "h:mm"
		// hold exactly when 12-hour mode is on.
		String timeFormat = PrefsUtil.isClockType12Hour(ctx)?"h:mm":"kk:mm";
		String time = (String) DateFormat.format(timeFormat, Calendar.getInstance());
		// bgTimeText fills the faint digits drawn behind the real time: "00:00" for led3,
		// otherwise fully lit eights, with a leading 1 in 12-hour mode because the hour never goes
		// past 12.
		if ("led3".equals(style)){
			bgTimeText = "00:00";
		} else {
			bgTimeText = PrefsUtil.isClockType12Hour(ctx)?"18:88":"88:88";
		}
				
		// A one-digit hour gets a leading space, so "9:05" becomes " 9:05" and is five characters
		// long like the background digits.
		if (timeFormat == "h:mm" && Integer.parseInt((String) DateFormat.format("h", Calendar.getInstance())) < 10){
			time = " " + time;
		}
	
		int width = getClockSize(ctx, DEFAULT_WIDTH);
		int height = getClockSize(ctx, DEFAULT_HEIGHT);
			
		RelativeLayout clock = new RelativeLayout(ctx);
		clock.setLayoutParams(new ViewGroup.LayoutParams(width,height));

		// Only "led3" and "led2" choose their own layouts; any other style, null included, falls
		// back to the plain LED layout.
		String resClock = "widget_glass_clock_led"; 
		if ("led3".equals(style)) resClock = "widget_glass_clock_led3";
		else if ("led2".equals(style) ) resClock = "widget_glass_clock_led2";
		
		int layout = Util.getLayoutResource(ctx, packageName, resClock);
		Context pCtx = Util.getPackageContext(ctx, packageName);
		LayoutInflater vi = LayoutInflater.from(pCtx);
		vi.inflate(layout, clock, true);
	
		// Every LED layout must declare "time" as a MagicTextView; otherwise this cast throws,
		// setImageBitmap is skipped and createClock only logs the error.
		MagicTextView timeView = (MagicTextView) getTextView(ctx, clock, "time");
		timeView.setText(time);
		timeView.setTextColor(color);
		// Five inner shadows are stacked in this order: a dark offset shade, a lighter shade
		// offset the other way, a glow in the clock color, a one-pixel white highlight and a
		// tighter second glow. Most sizes go through dpToPx to scale with density; the 2f blur and
		// the highlight are raw pixels.
		timeView.addInnerShadow(Util.dpToPx(ctx, 3), Util.dpToPx(ctx, 2), Util.dpToPx(ctx, 2), 0x77000000);
		timeView.addInnerShadow(2f, Util.dpToPx(ctx, -2), Util.dpToPx(ctx, -2), 0x55000000);
		timeView.addInnerShadow(Util.dpToPx(ctx, 4), 0, 0, color);
		timeView.addInnerShadow(1, 0, 1, 0xAAFFFFFF);
		timeView.addInnerShadow(Util.dpToPx(ctx, 2), 0, 0, color);
		
		TextView bgTime = getTextView(ctx, clock, "bgTime");
		bgTime.setText(bgTimeText);
		
		// Only led3 has the extra "bgTimeX" layer, filled with placeholder glyphs.
		if ("led3".equals(style)){
			String bgTimeText3 = "XX:XX";
			TextView bgTime3 = getTextView(ctx, clock, "bgTimeX");
			bgTime3.setText(bgTimeText3);
		}
		
		// led3 writes AM/PM into a single meridian view and leaves it empty in 24-hour mode. The
		// other styles have separate am and pm views, which are hidden entirely in 24-hour mode.
		if ("led3".equals(style)){ // show AM/PM instead
			TextView meridian = getTextView(ctx, clock, "meridian");
			meridian.setTextColor(color);
			if (timeFormat == "h:mm"){
				meridian.setText(DateFormat.format("AA", Calendar.getInstance()));
			}
			else {
				meridian.setText("");
			}			
		}
		else{ //display the small AM / PM
			TextView am = getTextView(ctx, clock, "am");
			TextView pm = getTextView(ctx, clock, "pm");
			
			if (timeFormat == "h:mm"){
				am.setVisibility(View.VISIBLE);
				pm.setVisibility(View.VISIBLE);
				// An hour value above 11 on the 24-hour clock means noon or later, so 12:30 colors
				// pm and 11:59 colors am. The inactive indicator keeps its layout color, and the
				// shadow is added only when there is no background image.
				if (Integer.parseInt((String) DateFormat.format("kk", Calendar.getInstance())) > 11 ){
					pm.setTextColor(color);
					if ("bg_none".equals(background)){
						pm.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
					}
				}
				else {
					am.setTextColor(color);
					if ("bg_none".equals(background)){
						am.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
					}
				}
			}
			else {
				am.setVisibility(View.GONE);
				pm.setVisibility(View.GONE);
			}
		}
		
		// The background rules match the honeycomb clock: "bg_none" hides it, null leaves it as
		// laid out, and any other value is loaded as a drawable.
		if ("bg_none".equals(background)){
			setViewVisibility(ctx, null, clock, packageName, "bg", View.INVISIBLE);
		}
		else if (background != null){
			setImageViewDrawable(ctx, null, clock, packageName, "bg", background);
			setViewVisibility(ctx, null, clock, packageName, "bg", View.VISIBLE);
		}
		
		// Measure and layout must run before buildDrawingCache, because the container never goes
		// through a window's layout pass.
		clock.setDrawingCacheEnabled(true);
		clock.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		clock.layout(0, 0, clock.getMeasuredWidth(), clock.getMeasuredHeight());
		clock.buildDrawingCache(true);		
		Bitmap bitmap = Bitmap.createBitmap(clock.getDrawingCache());
		
		clock.setDrawingCacheEnabled(false);
		unbindDrawables(clock);
		System.gc();
		
		return bitmap;
		
	}
	


}
