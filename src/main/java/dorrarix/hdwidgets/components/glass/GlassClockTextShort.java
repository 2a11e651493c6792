/*
 * Renders the widget's short digital clock into a bitmap and places it in the "clockDigits" image
 * view. createClock lets the parent class run first and then asks getGlassTextClock for the image.
 * getGlassTextClock inflates a layout from the resource package into an off-screen RelativeLayout
 * of fixed size and fills its text views from mCalendar and the 12/24-hour preference. It then
 * turns that layout into the returned bitmap. The "honeycomb" font selects a layout with two time
 * views coloured colorH and colorV; any other font uses one time view.
 */
package dorrarix.hdwidgets.components.glass;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import dorrarix.hdwidgets.components.clocks.BitmapClock;
import dorrarix.hdwidgets.lib.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

public class GlassClockTextShort extends BitmapClock {

	public GlassClockTextShort(String resourcePackageName, String theme, String id) {
		super(resourcePackageName, theme, id);

	}

	@Override
	protected void createClock(Context context, RemoteViews rViews, View widg, String font, int colorH, int colorV, String bg) {
		// The parent's createClock runs before the digits are drawn, so anything it sets up is in
		// place first.
		super.createClock(context, rViews, widg, font, colorH, colorV, bg);
		try {

			Bitmap bitmap = getGlassTextClock(context, font, colorH, colorV, bg);
			WidgetComponentUtil.setImageBitmap(context, rViews, widg, getResourcePackageName(), "clockDigits", bitmap);

		} catch (Exception e) {
			L.d("#### BitmapClock DIDN'T WORK ###");
			ExceptionLogger.log(e);
		}

	}

	/**
	 * font only picks the layout and the meridian colour; bg is not read in this method.
	 */
	public Bitmap getGlassTextClock(Context context, String font,  int colorH, int colorV, String bg) {

		Bitmap bitmap;
		String hours_mins;
		// "h:mm" gives 9:05 for 21:05, while "kk:mm" gives 21:05.
		if (PrefsUtil.isClockType12Hour(context)) {
			hours_mins = (String) DateFormat.format("h:mm", mCalendar);
		} else {
			hours_mins = (String) DateFormat.format("kk:mm", mCalendar);
		}

		// The width and height set the layout's params and are passed again to createBitMap, so
		// both stay 300x78 dp converted to pixels.
		int textViewWidth = Util.dpToPx(context, 300);
		int textViewHeight = Util.dpToPx(context, 78);

		RelativeLayout layout = new RelativeLayout(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(textViewWidth, textViewHeight);
		layout.setLayoutParams(layoutParams);		
				

		if ("honeycomb".equals(font)) {
			int layoutId = Util.getLayoutResource(context, getResourcePackageName(), "widget_glass_clock_text_short_honeycomb");
			LayoutInflater inflater = LayoutInflater.from(Util.getPackageContext(context, getResourcePackageName()));

			// Inflating with attachToRoot true makes the inflated views children of layout, which
			// getTextView then searches by name.
			inflater.inflate(layoutId, layout, true);

			// Both honeycomb views get the same time string and differ only in colour, and only
			// timeH gets a shadow.
			TextView tempView = getTextView(context, layout, "timeH");
			tempView.setText(hours_mins);
			tempView.setTextColor(colorH);
			tempView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
			
			// apply colorV
			tempView = getTextView(context, layout, "timeV");			
			tempView.setText(hours_mins);
			tempView.setTextColor(colorV);			


		} else {

			int layoutId = Util.getLayoutResource(context, getResourcePackageName(), "widget_glass_clock_text_short_android");
			LayoutInflater inflater = LayoutInflater.from(Util.getPackageContext(context, getResourcePackageName()));

			inflater.inflate(layoutId, layout, true);

			TextView tempView = getTextView(context, layout, "time");
			tempView.setText(hours_mins);
			tempView.setTextColor(colorH);
			tempView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));
		}

		// Apply "AM pM" to the clock. As well as the colour
		TextView tempView = getTextView(context, layout, "meridian");

		// but only if its a 12 hour clock
		if (PrefsUtil.isClockType12Hour(context)) {
			// In the honeycomb layout the meridian takes colorH; in the other layout it takes
			// colorV.
			tempView.setVisibility(View.VISIBLE);

			// apply appropriate color : which is dependent on theme
			if ("honeycomb".equals(font)) {
				
				tempView.setTextColor(colorH);
				
			} else {
				
				tempView.setTextColor(colorV);							
			}

			// "k" yields the hour of day as a number, for example 21 at 9 PM, so any value below
			// 12 selects the AM string.
			int hourOfDay = Integer.parseInt((String) DateFormat.format("k", mCalendar));

			if (hourOfDay < 12) {
				tempView.setText(context.getString(R.string.meridian_am));
			} else {
				tempView.setText(context.getString(R.string.meridian_pm));
			}
			tempView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));

		} else {
			// GONE rather than INVISIBLE, so a 24-hour clock leaves no space for the meridian.
			tempView.setVisibility(View.GONE);
		}

		// Construct the bitmap
		bitmap = createBitMap(layout, textViewWidth, textViewHeight);

		return bitmap;
	}
}
