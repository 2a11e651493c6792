/*
 * Renders a text-only glass clock as a bitmap of fixed size. createClock calls getGlassTextClock
 * and places the result in "clockDigits", logging and swallowing any failure. The style chooses
 * between a honeycomb layout, with two stacked time views (primary color with shadow, color2
 * without), and an android layout with one shadowed time view. Both layouts must provide a
 * "meridian" view, which shows upper-cased AM/PM in 12-hour mode and is removed otherwise. The
 * container is then measured, laid out and captured into a bitmap.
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
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class GlassClockText extends BitmapClock {

	public GlassClockText(String packageName, String themeId,
			String componentId, ArrayList<WidgetOption> options) {
		this(packageName, themeId, componentId, options, false);
	}	

	public GlassClockText(String packageName, String themeId,
			String componentId, ArrayList<WidgetOption> options, boolean abbreviated) {
		super(packageName, themeId, componentId, options, abbreviated);
	}
	
	@Override
	protected void createClock(Context ctx, RemoteViews views, View preview, String style, int color, int color2, String background) {
		super.createClock(ctx, views, preview, style, color, color2, background);
		try{
			Bitmap clockBitmaps = getGlassTextClock(ctx, style, color, color2, background);
			setImageBitmap(ctx, views, preview, packageName, "clockDigits", clockBitmaps);
		}
		catch(Exception e){
			L.d("#### BitmapClock DIDN'T WORK ###");
			e.printStackTrace();
		}
	}
	
	public Bitmap getGlassTextClock(Context ctx, String style, int color, int color2,  String background){
		
		String timeFormat = PrefsUtil.isClockType12Hour(ctx)?"h:mm":"kk:mm";
		String time = (String) DateFormat.format(timeFormat, Calendar.getInstance());
		
		// Unlike the other glass clocks, this size is fixed in dp rather than taken from
		// getClockSize; at a density of 2.0 the bitmap is 600x156 px.
		int width = Util.dpToPx(ctx, 300);
		int height = Util.dpToPx(ctx, 78);
		
		RelativeLayout clock = new RelativeLayout(ctx);
		clock.setLayoutParams(new ViewGroup.LayoutParams(width,height));
		
		int layout = 0;
		
		// Any style other than "honeycomb", null included, uses the android layout.
		if ("honeycomb".equals(style)){
			String resClock = "widget_glass_clock_text_honeycomb";
			layout = Util.getLayoutResource(ctx, packageName, resClock);
			Context pCtx = Util.getPackageContext(ctx, packageName);
			LayoutInflater vi = LayoutInflater.from(pCtx);
			vi.inflate(layout, clock, true);
			
			TextView timeH = getTextView(ctx, clock, "timeH");
			timeH.setText(time);
			timeH.setTextColor(color);
			timeH.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
			TextView timeV = getTextView(ctx, clock, "timeV");
			timeV.setText(time);
			timeV.setTextColor(color2);
		}
		else {
			String resClock = "widget_glass_clock_text_android";
			layout = Util.getLayoutResource(ctx, packageName, resClock);
			Context pCtx = Util.getPackageContext(ctx, packageName);
			LayoutInflater vi = LayoutInflater.from(pCtx);
			vi.inflate(layout, clock, true);
			
			TextView timeH = getTextView(ctx, clock, "time");
			timeH.setText(time);
			timeH.setTextColor(color);
			timeH.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
		}
		
		// The 12-hour preference is read again here instead of being derived from timeFormat, so
		// the meridian matches the time only if the preference does not change between the two
		// reads.
		TextView meridian = getTextView(ctx, clock, "meridian");
		if (PrefsUtil.isClockType12Hour(ctx)){
			meridian.setVisibility(View.VISIBLE);
			// The meridian uses the primary color under honeycomb but color2 under the android
			// style.
			if ("honeycomb".equals(style))
				meridian.setTextColor(color);
			else {
				meridian.setTextColor(color2);
			}
			// The AM/PM marker is upper-cased whatever case the formatter returns.
			meridian.setText(((String) DateFormat.format("AA", Calendar.getInstance())).toUpperCase());
			meridian.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
		}
		else {
			meridian.setVisibility(View.GONE);
		}
		
		// The container is measured with EXACTLY specs and laid out before the cache is built, so
		// the capture has the full fixed size.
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
