/*
 * Renders the Colourform clock as text. It inflates a layout from the theme package into an
 * offscreen RelativeLayout and fills in the time and meridian. It then measures the view at a
 * fixed dp size and copies its drawing cache into a bitmap that replaces the "clockDigits" image.
 * If any step throws, the exception is logged and caught, and no new image is set.
 */
package dorrarix.hdwidgets.widgets.components.colourform;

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
import dorrarix.hdwidgets.widgets.components.WidgetOption;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class ColourformClockText extends ColourformBitmapClock {

	public ColourformClockText(String packageName, String themeId, String id, ArrayList<WidgetOption> options) {
		this(packageName, themeId, id, options, false);
	}

	public ColourformClockText(String packageName, String themeId, String id, ArrayList<WidgetOption> options, boolean abbreviated) {
		super(packageName, themeId, id, options, abbreviated);
	}

	@Override
	protected void createColourformClock(Context ctx, RemoteViews views, View view, String layout, String font, int colorHour, int colorMin, int colorDots,
			int colorMeridian) {
		// The parent hook is called first, so any drawing a parent class adds still runs before
		// the bitmap is set.
		super.createColourformClock(ctx, views, view, layout, font, colorHour, colorMin, colorDots, colorMeridian);
		try {
			// **************************************************************************************
			// Create clock bitmap
			// **************************************************************************************
			Bitmap clock = getColourformTextClock(ctx, layout, font, colorHour, colorMin, colorDots, colorMeridian);
			// **************************************************************************************
			// Draw clock bitmap
			// **************************************************************************************
			setImageBitmap(ctx, views, view, packageName, "clockDigits", clock);
		} catch (Exception x) {
			L.d("#### BitmapClock DIDN'T WORK ###");
			x.printStackTrace();
		}
	}

	public Bitmap getColourformTextClock(Context ctx, String layoutTag, String font, int colorHour, int colorMin, int colorDots, int colorMeridian) {
		String format;
		// The 12-hour pattern gives an unpadded hour, for example "9:05". The "kk" pattern pads
		// the hour to two digits.
		if (PrefsUtil.isClockType12Hour(ctx)) {
			format = "h:mm";
		} else {
			format = "kk:mm";
		}
		String time = (String) DateFormat.format(format, Calendar.getInstance());
		// The view is sized at 300 by 78 dp, converted to pixels for the current display.
		int width = Util.dpToPx(ctx, 300);
		int height = Util.dpToPx(ctx, 78);

		RelativeLayout clock = new RelativeLayout(ctx);
		clock.setLayoutParams(new ViewGroup.LayoutParams(width, height));

		// Only the font value "honeycomb" chooses the two-view layout. Any other value, including
		// null, uses the single "time" view. colorMin is used only in the honeycomb branch, where
		// the same time string is shown in both timeH and timeV.
		if ("honeycomb".equals(font)) {
			String layoutId = "widget_glass_clock_text_honeycomb";
			int layout = Util.getLayoutResource(ctx, packageName, layoutId);
			// Inflating with the theme package's context resolves the layout's resources from that
			// package. attachToRoot true adds the inflated views under clock.
			LayoutInflater.from(Util.getPackageContext(ctx, packageName)).inflate(layout, clock, true);
			TextView timeView = getTextView(ctx, clock, "timeH");
			timeView.setText(time);
			timeView.setTextColor(colorHour);
			timeView.setShadowLayer(2, 2, 2, ctx.getResources().getColor(R.color.shadow));

			TextView timeVView = getTextView(ctx, clock, "timeV");
			timeVView.setText(time);
			timeVView.setTextColor(colorMin);
		} else {
			String layoutId = "widget_glass_clock_text_android";
			int layout = Util.getLayoutResource(ctx, packageName, layoutId);
			LayoutInflater.from(Util.getPackageContext(ctx, packageName)).inflate(layout, clock, true);
			TextView timeView = getTextView(ctx, clock, "time");
			timeView.setText(time);
			timeView.setTextColor(colorHour);
			timeView.setShadowLayer(2, 2, 2, ctx.getResources().getColor(R.color.shadow));
		}
		// The meridian view is shown only in 12-hour mode. The "AA" pattern gives the AM/PM
		// marker, which is then uppercased.
		TextView meridian = getTextView(ctx, clock, "meridian");
		if (PrefsUtil.isClockType12Hour(ctx)) {
			meridian.setVisibility(View.VISIBLE);
			if ("honeycomb".equals(font)) {
				meridian.setTextColor(colorMeridian);
			} else {
				meridian.setTextColor(colorMeridian);
			}
			meridian.setText(((String) DateFormat.format("AA", Calendar.getInstance())).toUpperCase());
			meridian.setShadowLayer(2, 2, 2, ctx.getResources().getColor(R.color.shadow));
		} else {
			meridian.setVisibility(View.GONE);
		}
		// The offscreen view has no parent, so it must be measured with EXACTLY specs and then
		// laid out. Without this it would have zero size and no drawing cache to copy.
		clock.setDrawingCacheEnabled(true);
		clock.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		clock.layout(0, 0, clock.getMeasuredWidth(), clock.getMeasuredHeight());
		clock.buildDrawingCache(true);
		// The cache bitmap is copied, so the result survives disabling the cache on the next line.
		Bitmap bm = Bitmap.createBitmap(clock.getDrawingCache());
		clock.setDrawingCacheEnabled(false);
		// The offscreen view tree's drawables are released before the bitmap is returned.
		unbindDrawables(clock);
		System.gc();
		return bm;
	}

}
