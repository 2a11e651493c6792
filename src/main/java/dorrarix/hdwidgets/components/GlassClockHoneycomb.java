package dorrarix.hdwidgets.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.components.clocks.BitmapClock;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Honeycomb clock: the same time is drawn in two text views with separate colours and rendered to
 * a bitmap.
 */
public class GlassClockHoneycomb extends BitmapClock {

	public GlassClockHoneycomb(String packageName, String themeId,
			String id, ArrayList<WidgetOption> options) {
		super(packageName, themeId, id, options);
	}
	
	public GlassClockHoneycomb(String packageName, String themeId,
			String id, ArrayList<WidgetOption> options, Map paramsMap) {
		super(packageName, themeId, id, options, paramsMap);
	}

	@Override
	protected void createClock(Context ctx, RemoteViews remoteViews,
			View widgetView, String font, int textColor, int textColor2,
			String bg) {

		super.createClock(ctx, remoteViews, widgetView, font, textColor, textColor2, bg);
		
		// get bitmap image
		try {
			// Any failure while rendering is logged and the clock image is left as it was.
			Bitmap bm = getHoneycombClock(ctx, font, textColor, textColor2, bg);

			// display on widget or preview
			setImageBitmap(ctx, remoteViews, widgetView, packageName, "clockDigits", bm);

		} catch(Exception e) {
			L.d("#### BitmapClock DIDN'T WORK ###");
			e.printStackTrace();
		}	

	}
		

	/**
	 * A transparent view is created, with time set on top, and rendered to a bitmap. The background
	 * can be transparent or one of the image backgrounds.
	 */
	public Bitmap getHoneycombClock(Context ctx, String font, int textColor, int textColor2, String bg) {

		// time format for 12 or 24 hour clock
		String periodFormat = "kk:mm";
		if(PrefsUtil.isClockType12Hour(ctx))
			periodFormat = "hh:mm";

		String time = (String) DateFormat.format(periodFormat, Calendar.getInstance());

		// for twelve hour clock, add space if hour is 1:xx, 2:xx etc.
		if(periodFormat == "h:mm" && Integer.parseInt((String) DateFormat.format("h", Calendar.getInstance())) < 10)
			time = " " + time;
				
		// gets size of widget from dimens
		int clockWidth = getClockSize(ctx, DEFAULT_WIDTH);
		int clockHeight = getClockSize(ctx, DEFAULT_HEIGHT);
		
		// create a new relative layout
		RelativeLayout layout = new RelativeLayout(ctx);
		layout.setLayoutParams(new ViewGroup.LayoutParams(clockWidth, clockHeight));

		// inflate the clock layout
		String layoutName = "widget_glass_clock_honeycomb";
		int layoutIdentifier = Util.getLayoutResource(ctx, packageName, layoutName);
		Context themedContext = Util.getPackageContext(ctx, packageName);
		LayoutInflater li = LayoutInflater.from(themedContext);
		li.inflate(layoutIdentifier, layout, true);
	
		
		// set time font etc
		TextView tv = getTextView(ctx, layout, "timeH");
		// Only the first view gets a shadow; the second uses textColor2.
		tv.setText(time);
		tv.setTextColor(textColor);	
		tv.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
		
		tv = getTextView(ctx, layout, "timeV");
		tv.setText(time);
		tv.setTextColor(textColor2);	
		
		// With a null bg neither branch runs, so the "bg" view keeps what the layout sets.
		if("bg_none".equals(bg)) {
			setViewVisibility(ctx, null, layout, "bg", ImageView.INVISIBLE);
		} else if(bg != null){
			// background
			setImageViewDrawable(ctx, null, layout, "bg", bg);
			setViewVisibility(ctx, null, layout, "bg", ImageView.VISIBLE);
		}	

		// render the layout into a bitmap
		layout.setDrawingCacheEnabled(true); 
		// Measured at exactly the clock size so the bitmap has fixed dimensions.
		layout.measure(View.MeasureSpec.makeMeasureSpec(clockWidth, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(clockHeight, MeasureSpec.EXACTLY));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
		layout.buildDrawingCache(true);
		// Taken before the drawing cache is disabled, because disabling it releases the cache.
		Bitmap b = Bitmap.createBitmap(layout.getDrawingCache());
		
		layout.setDrawingCacheEnabled(false); // clear drawing cache
		// Drawables are unbound after the bitmap is taken, so the returned bitmap is not affected.
		unbindDrawables(layout);
		System.gc();

		return b;
	}

}
