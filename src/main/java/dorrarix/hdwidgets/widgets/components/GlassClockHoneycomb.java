/*
 * Renders the honeycomb-styled glass clock as a bitmap. createClock runs BitmapClock's own setup,
 * then calls getHoneycombClock and pushes the result into the "clockDigits" image view of either
 * the RemoteViews or the preview. getHoneycombClock inflates a layout from the theme package into
 * an off-screen RelativeLayout, writes the current time into two text views in two colors, applies
 * or hides the background, and captures the laid-out view as a Bitmap. Any exception while
 * building or setting the bitmap is logged and swallowed, so the widget keeps whatever the base
 * setup produced.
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

public class GlassClockHoneycomb extends BitmapClock {
	
	public GlassClockHoneycomb(String packageName, String themeId,
			String componentId, ArrayList<WidgetOption> options) {
		this(packageName, themeId, componentId, options, false);
	}	

	public GlassClockHoneycomb(String packageName, String themeId,
			String componentId, ArrayList<WidgetOption> options, boolean abbreviated) {
		super(packageName, themeId, componentId, options, abbreviated);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void createClock(Context ctx, RemoteViews views, View preview, String style, int color, int color2, String background) {
		super.createClock(ctx, views, preview, style, color, color2, background);
		try{
			Bitmap clockBitmaps = getHoneycombClock(ctx, style, color, color2, background);
			setImageBitmap(ctx, views, preview, packageName, "clockDigits", clockBitmaps);
		}
		catch(Exception e){
			L.d("#### BitmapClock DIDN'T WORK ###");
			e.printStackTrace();
		}
	}

	public Bitmap getHoneycombClock(Context ctx, String style, int color, int color2, String background) {
	
		// "hh" zero-pads the 12-hour hour, so 9:05 in the morning becomes "09:05".
		String timeFormat = PrefsUtil.isClockType12Hour(ctx)?"hh:mm":"kk:mm";
		String time = (String) DateFormat.format(timeFormat, Calendar.getInstance());
		if (timeFormat == "h:mm" && Integer.parseInt((String) DateFormat.format("h", Calendar.getInstance())) < 10){
			time = " " + time;
		}
	
		// Both sizes come from the base class's getClockSize applied to its default constants, so
		// this bitmap follows the same sizing rule as the other bitmap clocks.
		int width = getClockSize(ctx, DEFAULT_WIDTH);
		int height = getClockSize(ctx, DEFAULT_HEIGHT);
			
		RelativeLayout clock = new RelativeLayout(ctx);
		clock.setLayoutParams(new ViewGroup.LayoutParams(width,height));

		String resClock = "widget_glass_clock_honeycomb"; 
		
		// The layout is looked up by name in the theme package and inflated through that package's
		// context, so ids and drawables resolve against the theme's resources; passing true
		// attaches the inflated views inside the sized container.
		int layout = Util.getLayoutResource(ctx, packageName, resClock);
		Context pCtx = Util.getPackageContext(ctx, packageName);
		LayoutInflater vi = LayoutInflater.from(pCtx);
		vi.inflate(layout, clock, true);
	
		// The same time string goes into two layered views: timeH in the primary color with a drop
		// shadow, timeV in color2 with no shadow.
		TextView timeText = getTextView(ctx, clock, "timeH");
		timeText.setText(time);
		timeText.setTextColor(color);
		timeText.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
		
		timeText = getTextView(ctx, clock, "timeV");
		timeText.setText(time);
		timeText.setTextColor(color2);
		
		// "bg_none" hides the background image, a null background leaves the layout's default
		// untouched, and any other value is treated as a drawable name and shown.
		if ("bg_none".equals(background)){
			setViewVisibility(ctx, null, clock, packageName, "bg", View.INVISIBLE);
		}
		else if (background != null){
			setImageViewDrawable(ctx, null, clock, packageName, "bg", background);
			setViewVisibility(ctx, null, clock, packageName, "bg", View.VISIBLE);
		}
		
		// The container is never attached to a window, so it must be measured with EXACTLY specs
		// and laid out before the cache is built; skipping either step leaves it with zero size
		// and an empty cache.
		clock.setDrawingCacheEnabled(true);
		clock.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		clock.layout(0, 0, clock.getMeasuredWidth(), clock.getMeasuredHeight());
		clock.buildDrawingCache(true);		
		// The bitmap is taken before the cache is disabled and the drawables are unbound below.
		Bitmap bitmap = Bitmap.createBitmap(clock.getDrawingCache());
		
		clock.setDrawingCacheEnabled(false);
		unbindDrawables(clock);
		System.gc();
		
		return bitmap;
		
	}
	


}
