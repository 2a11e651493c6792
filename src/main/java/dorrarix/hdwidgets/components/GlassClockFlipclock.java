/*
 * Renders a flip-clock face to a bitmap and places it in the "clockDigits" view of the widget or
 * preview. createClock first runs the BitmapClock setup. Then getFlipclock builds an off-screen
 * RelativeLayout sized by getClockSize and inflates a font-specific layout from the theme package.
 * It fills in hours, minutes and am/pm, picks background and fold images from bg and the component
 * id, and draws the layout into a bitmap. A failure while building the bitmap is logged and the
 * update goes on without setting new digits.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.TypedValue;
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

public class GlassClockFlipclock extends BitmapClock {

	public GlassClockFlipclock(String packageName, String themeId,
			String id, ArrayList<WidgetOption> options) {
		super(packageName, themeId, id, options);
	}
	
	public GlassClockFlipclock(String packageName, String themeId,
			String id, ArrayList<WidgetOption> options, Map paramsMap) {
		super(packageName, themeId, id, options, paramsMap);
	}

	@Override
	protected void createClock(Context ctx, RemoteViews remoteViews,
			View widgetView, String font, int textColor, int textColor2,
			String bg) {

		// The base clock setup runs before the digits bitmap is set.
		super.createClock(ctx, remoteViews, widgetView, font, textColor, textColor2, bg);

		// get bitmap image
		try {
			Bitmap bm = getFlipclock(ctx, font, textColor, bg);

			// display on widget or preview
			setImageBitmap(ctx, remoteViews, widgetView, packageName, "clockDigits", bm);

		} catch(Exception e) {
			// Exceptions such as a missing view or resource end here, so setImageBitmap is not
			// called for this update.
			L.d("#### BitmapClock DIDN'T WORK ###");
			e.printStackTrace();
		}	

	}
		

	/**
	 * A transparent view is created, with time set on top, and rendered to a bitmap. The background
	 * can be transparent or one of the image backgrounds, with a fold overlay depending on the clock.
	 */
	public Bitmap getFlipclock(Context ctx, String font, int textColor, String bg) throws Exception {

		// gets size of widget from dimens
		int clockSizeW = getClockSize(ctx, DEFAULT_WIDTH);
		int clockSizeH = getClockSize(ctx, DEFAULT_HEIGHT);

		// create a new relative layout
		RelativeLayout layout = new RelativeLayout(ctx);
		layout.setLayoutParams(new ViewGroup.LayoutParams(clockSizeW, clockSizeH));

		// inflate the clock layout for the font
		String layoutName = "widget_glass_clock_flipclock_roboto";
		// Fonts other than "serif" and "flipclock" use the roboto layout.
		if("serif".equals(font))
			layoutName = "widget_glass_clock_flipclock_serif";
		else if("flipclock".equals(font))
			layoutName = "widget_glass_clock_flipclock";
		
		int layoutIdentifier = Util.getLayoutResource(ctx, packageName, layoutName);
		// The layout comes from the theme package, so it is inflated with that package's context.
		Context themedContext = Util.getPackageContext(ctx, packageName);
		LayoutInflater li = LayoutInflater.from(themedContext);
		li.inflate(layoutIdentifier, layout, true);


		// hour format for 12 or 24 hour clock
		String periodFormat = "kk";
		// kk gives a two-digit 24-hour hour and h a 12-hour hour with no leading zero, e.g. 9:05
		// pm gives "21" in 24-hour mode and "9" in 12-hour mode.
		if(PrefsUtil.isClockType12Hour(ctx))
			periodFormat = "h";

		Calendar now = Calendar.getInstance();
		String hours = (String) DateFormat.format(periodFormat, now);

		String minutes = (String) DateFormat.format("mm", now);

		
		// set am/pm
		TextView meridian = getTextView(ctx, layout, "meridian");
		// True only in 12-hour mode, where the k hour picks the half, e.g. 14 gives PM and 9 gives
		// AM; in 24-hour mode the meridian is blank and the "space" view is removed.
		if("h".equals(periodFormat) || "h:mm".equals(periodFormat)) {
			meridian.setTextColor(textColor);
			if(Integer.parseInt((String) DateFormat.format("k", Calendar.getInstance())) <12)
				meridian.setText(ctx.getString(R.string.meridian_am));
			else
				meridian.setText(ctx.getString(R.string.meridian_pm));
		} else {
			meridian.setText("");
			setViewVisibility(ctx, null, layout, "space", View.GONE);
		}

		// set time font etc
		TextView hoursView = getTextView(ctx, layout, "hours");
		hoursView.setTypeface(getTypeface(ctx, font));
		hoursView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(ctx, font));
		hoursView.setText(hours);
		hoursView.setTextColor(textColor);	
		
		TextView minsView = getTextView(ctx, layout, "mins");
		minsView.setTypeface(getTypeface(ctx, font));
		minsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(ctx, font));
		minsView.setText(minutes);
		minsView.setTextColor(textColor);	
		
		
		
		// bg must not be null here, since equals is called on it.
		if(bg.equals("bg_none")) {
			// add shadow to text when bg == none
			setViewVisibility(ctx, null, layout, "bg", ImageView.INVISIBLE);
			setViewVisibility(ctx, null, layout, "fold", ImageView.GONE);
			// With no background, a single-digit 12-hour hour gets a leading space, e.g. "9"
			// becomes " 9".
			if(periodFormat == "h" && Integer.parseInt((String) DateFormat.format("h", Calendar.getInstance())) < 10) {
				hours = " " + hours;
				hoursView.setText(hours);
			} 

			hoursView.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
			minsView.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
			meridian.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
			// The separate colon view is styled only in this branch, at 60% of the digit size,
			// e.g. 100 px digits give a 60 px colon.
			TextView tv = getTextView(ctx, layout, "time");
			tv.setTypeface(getTypeface(ctx, font));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(getTextPixSize(ctx, font) * 0.6));
			tv.setText(":");
			tv.setTextColor(textColor);	
			tv.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
		} else {

			// background
			setImageViewDrawable(ctx, null, layout, "bg", bg);
			setViewVisibility(ctx, null, layout, "bg", ImageView.VISIBLE);
			// The fold overlay depends on the component id: white for clock_flipclock, black for
			// clock_flipclock_black except on its black box background, and none for
			// clock_flipclock_glass; other ids leave the fold as the layout defines it.
			if("clock_flipclock".equals(id)){
				setImageViewDrawable(ctx, null, layout, "fold", "glass_clock_flipclock_overlay_white");
				setViewVisibility(ctx, null, layout, "fold", ImageView.VISIBLE);
			} else if("clock_flipclock_black".equals(id)) {
				if(bg.equals("glass_clock_flipclock_black_bg_black_box")) {
					setViewVisibility(ctx, null, layout, "fold", ImageView.GONE);
				} else {
					setImageViewDrawable(ctx, null, layout, "fold", "glass_clock_flipclock_overlay_black");
					setViewVisibility(ctx, null, layout, "fold", ImageView.VISIBLE);
				}
			} else if("clock_flipclock_glass".equals(id)) {
				setViewVisibility(ctx, null, layout, "fold", ImageView.GONE);
				hoursView.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
				minsView.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
				meridian.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
			}	
		}


	
		layout.setDrawingCacheEnabled(true); 
		// The layout is never attached to a window, so it has to be measured with EXACTLY specs
		// and laid out at the origin, or the drawing cache would have no size.
		layout.measure(View.MeasureSpec.makeMeasureSpec(clockSizeW, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(clockSizeH, MeasureSpec.EXACTLY));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
		layout.buildDrawingCache(true);
		// The bitmap is taken before the drawing cache is disabled, because disabling it releases
		// the cache.
		Bitmap b = Bitmap.createBitmap(layout.getDrawingCache());
		layout.setDrawingCacheEnabled(false); // clear drawing cache

		return b;
	}

}
