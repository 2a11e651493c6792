/*
 * Renders the current weather as a white glyph from the climacons font into a square bitmap.
 * getIcon maps the weather to a code and builds an off-screen RelativeLayout that holds a centered
 * TextView. It measures, lays out and draws that layout through the drawing cache, copies the
 * cache into a new bitmap, and then detaches the views. The code indexes getIconMap, so it must
 * lie between 0 and the array's last index.
 */
package dorrarix.weather.climacon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorrarix.util.Typefaces;
import dorrarix.util.Util;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;

public class Climacon {

	public static Bitmap getIcon(Context ctx, Weather weather, int fontSizeInDip) {
		int codeAccu = 0;
		try {
			// If the code lookup throws, code 0 is kept and the first glyph is drawn.
			codeAccu = WeatherUtil.getCurrentWeatherAccuCode(weather);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The box is 10 dp larger than the font size; 30 dp text gives a 40 dp square, which is
		// then converted to pixels.
		int size = fontSizeInDip + 10;
		int pixelSize = Util.dpToPx(ctx, size);
		RelativeLayout vContent = new RelativeLayout(ctx);
		vContent.setLayoutParams(new ViewGroup.LayoutParams(pixelSize, pixelSize));
		TextView tv = new TextView(ctx);
		String[] iconMap = getIconMap();
		Typeface face = Typefaces.get(ctx, "fonts/climacons.TTF");
		//add text view
		vContent.addView(tv);
		//set attribute
		tv.setTextColor(Color.parseColor("#FFFFFF"));
		tv.setTextSize(fontSizeInDip);
		tv.setIncludeFontPadding(false);
		//get margin
		int margin = (int) (fontSizeInDip * 0.2);
		int marginPixel = Util.dpToPx(ctx, margin);
		tv.setPadding(marginPixel, 0, 0, 0);
		tv.setTypeface(face);
		tv.setText(iconMap[codeAccu]);
		//put in center
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		tv.setLayoutParams(lp);
		//render the layout into a bitmap
		vContent.setDrawingCacheEnabled(true);
		// Measure and layout are done by hand because the view is never attached to a window;
		// without them it would have no size to draw.
		vContent.measure(View.MeasureSpec.makeMeasureSpec(pixelSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(pixelSize, View.MeasureSpec.EXACTLY));
		vContent.layout(0, 0, vContent.getMeasuredWidth(), vContent.getMeasuredHeight());
		vContent.buildDrawingCache(true);
		// The cache is copied so the bitmap stays valid after the cache is turned off on the next
		// line.
		Bitmap bm = Bitmap.createBitmap(vContent.getDrawingCache());
		vContent.setDrawingCacheEnabled(false);
		//release drawables and child views
		unbindDrawables(vContent);
		//run gc
		System.gc();
		return bm;
	}

	/**
	 * Clears the background drawable's callback, recurses into every child, then removes the
	 * children from each group.
	 */
	protected static void unbindDrawables(View view) {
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

	// glyphs of the climacons font, indexed by weather code
	protected static String[] getIconMap() {
		String iconMap[] = { "v", "1", "1", "1", "h", "d", "`", "s", "g", "", "", "g", "6", //0-12
				"4", "7", "z", "x", "x", "9", "o", "p", "p", "]", "\u2215", "*", "y", //13-25
				"9", "", "", "e", "v", "+", "k", "/", "2", "2", "2", "j", "f", "8",
				"5", "c", "c", "[", "a" };
		return iconMap;
	}
}
