/*
 * Renders an LED-style clock to a bitmap and shows it in the "clockDigits" view. getLEDClock
 * formats the current time, picks a layout by font and draws the lit time, with layered inner
 * shadows, over a row of unlit digits. It shows am/pm as text for led3, or else by colouring one
 * of two fixed labels, then sets the background and draws the off-screen layout into a bitmap.
 * createClock runs the base clock setup first and logs any failure of getLEDClock instead of
 * passing it on.
 */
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
import dorrarix.ui.MagicTextView;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class GlassClockLED extends BitmapClock {

	public GlassClockLED(String packageName, String themeId,
			String id, ArrayList<WidgetOption> options) {
		super(packageName, themeId, id, options);
	}
	
	public GlassClockLED(String packageName, String themeId,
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
			Bitmap bm = getLEDClock(ctx, font, textColor, bg);

			// display on widget or preview
			setImageBitmap(ctx, remoteViews, widgetView, packageName, "clockDigits", bm);

		} catch(Exception e) {
			L.d("#### BitmapClock DIDN'T WORK ###");
			e.printStackTrace();
		}	
	}
		

	/**
	 * A transparent view is created, with the LED time set on top of unlit background digits,
	 * and rendered to a bitmap. The background can be transparent or one of the image backgrounds.
	 */
	public Bitmap getLEDClock(Context ctx, String font, int textColor, String bg) {

		
		// kk:mm gives 24-hour time with two-digit hours and h:mm gives 12-hour time with no
		// leading zero, e.g. 21:05 or 9:05.
		String periodFormat = "kk:mm";
		if(PrefsUtil.isClockType12Hour(ctx))
			periodFormat = "h:mm";
		String time = (String) DateFormat.format(periodFormat, Calendar.getInstance());
		// unlit digits shown behind the time
		String unlitDigits = null;
		// Digits drawn behind the time: led3 uses zeros; in 12-hour mode the first hour position
		// only ever shows 1 or a space, so it holds 1; otherwise all eights.
		if("led3".equals(font)) {
			unlitDigits = "00:00";
		} else if(PrefsUtil.isClockType12Hour(ctx)){
			unlitDigits = "18:88";
		} else {
			unlitDigits = "88:88";
		}
		// for twelve hour clock, add space if hour is 1:xx, 2:xx etc.
		if(periodFormat == "h:mm" && Integer.parseInt((String) DateFormat.format("h", Calendar.getInstance())) < 10)
			time = " " + time;

		// gets size of widget from dimens
		int clockWidth = getClockSize(ctx, DEFAULT_WIDTH);
		int clockHeight = getClockSize(ctx, DEFAULT_HEIGHT);
		
		// create a new relative layout
		RelativeLayout layout = new RelativeLayout(ctx);
		layout.setLayoutParams(new ViewGroup.LayoutParams(clockWidth, clockHeight));
		
		// inflate the clock layout for the font
		String clockName = "widget_glass_clock_led";
		// Fonts other than "led3" and "led2" use the plain LED layout.
		if("led3".equals(font))
			clockName = "widget_glass_clock_led3";
		else if("led2".equals(font))
			clockName = "widget_glass_clock_led2";
		
		int layoutIdentifier = Util.getLayoutResource(ctx, packageName, clockName);
		Context themedContext = Util.getPackageContext(ctx, packageName);
		LayoutInflater li = LayoutInflater.from(themedContext);
		li.inflate(layoutIdentifier, layout, true);

  
		// set time color and LED glow
		MagicTextView tv = ((MagicTextView)getTextView(ctx, layout, "time"));
		// The "time" view must be a MagicTextView or the cast throws, which createClock catches.
		tv.setText(time);
		tv.setTextColor(textColor);
		// Five stacked inner shadows: two semi-transparent black ones offset in opposite
		// directions, two in the text colour and a thin white highlight; sizes are dp converted to
		// pixels, except the literal 2 and 1.
		tv.addInnerShadow(Util.dpToPx(ctx, 3), Util.dpToPx(ctx, 2), Util.dpToPx(ctx, 2), 0x77000000);
		tv.addInnerShadow(2, Util.dpToPx(ctx, -2), Util.dpToPx(ctx, -2), 0x55000000);
		tv.addInnerShadow(Util.dpToPx(ctx, 4), 0, 0, textColor);
		tv.addInnerShadow(1, 0, 1, 0xAAFFFFFF);
		tv.addInnerShadow(Util.dpToPx(ctx, 2), 0, 0, textColor);

		TextView bgTimeView = getTextView(ctx, layout, "bgTime");
		// The unlit digits sit behind the lit time; padding keeps a 12-hour time such as " 9:05"
		// at five characters, like the unlit pattern.
		bgTimeView.setText(unlitDigits);
		
		// led3 also fills a third layer with X characters.
		if("led3".equals(font)) {
			TextView bgTimeXView = getTextView(ctx, layout, "bgTimeX");
			String timeX = "XX:XX";
			bgTimeXView.setText(timeX);
		}
		
		
		// led3 writes AM or PM as text, chosen by whether the k hour is below 12; the other fonts
		// keep separate am and pm labels.
		if("led3".equals(font)) {
			TextView meridian = getTextView(ctx, layout, "meridian");
			meridian.setTextColor(textColor);

			// set am/pm
			if(periodFormat == "h:mm") {
				if(Integer.parseInt((String) DateFormat.format("k", Calendar.getInstance())) <12)
					meridian.setText(ctx.getString(R.string.meridian_am));
				else
					meridian.setText(ctx.getString(R.string.meridian_pm));
			} else {
				meridian.setText("");
			}
		} else {
			TextView am = getTextView(ctx, layout, "am");
			TextView pm = getTextView(ctx, layout, "pm");
			// In 12-hour mode both labels are shown but only the current one takes textColor, e.g.
			// kk "15" is above 11 so pm is coloured; the shadow is added only when there is no
			// background.
			if(periodFormat == "h:mm") {
				am.setVisibility(View.VISIBLE);
				pm.setVisibility(View.VISIBLE);
				if(Integer.parseInt((String) DateFormat.format("kk", Calendar.getInstance())) > 11) {
					pm.setTextColor(textColor);	
					if("bg_none".equals(bg))
						pm.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
				} else {
					am.setTextColor(textColor);	
					if("bg_none".equals(bg))
						am.setShadowLayer(2f, 2f, 2f, ctx.getResources().getColor(R.color.shadow));
				}
			} else {
				// In 24-hour mode both labels are removed.
				am.setVisibility(View.GONE);
				pm.setVisibility(View.GONE);
			}
		}

		// A null bg leaves the layout's own background as inflated.
		if("bg_none".equals(bg)) {
			setViewVisibility(ctx, null, layout, "bg", ImageView.INVISIBLE);
		} else if(bg != null){
			// background
			setImageViewDrawable(ctx, null, layout, "bg", bg);
			setViewVisibility(ctx, null, layout, "bg", ImageView.VISIBLE);
		}

		// render the layout into a bitmap
		layout.setDrawingCacheEnabled(true); 
		// The layout is measured and laid out by hand at the clock size because it is not attached
		// to a window.
		layout.measure(View.MeasureSpec.makeMeasureSpec(clockWidth, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(clockHeight, MeasureSpec.EXACTLY));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
		layout.buildDrawingCache(true);
		Bitmap b = Bitmap.createBitmap(layout.getDrawingCache());
		layout.setDrawingCacheEnabled(false); // clear drawing cache
		// unbindDrawables and System.gc run only after the bitmap has been taken and the cache
		// disabled.
		unbindDrawables(layout);
		System.gc();


		return b;
	}

}
