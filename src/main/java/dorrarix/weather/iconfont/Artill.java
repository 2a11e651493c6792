/*
 * Draws the current weather condition as one white glyph from the bundled icon font and returns it
 * as a square Bitmap; getLetter returns just the glyph string. getIcon turns the condition code
 * into an index into getIconMap and centres a TextView inside an off-screen RelativeLayout. It
 * then measures and lays that layout out by hand, snapshots its drawing cache, and clears the
 * views through unbindDrawables.
 */
package dorrarix.weather.iconfont;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.Typefaces;
import dorrarix.util.Util;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;

/**
 * Converts the passed weather code into the correct character in the font.
 */
public class Artill {

	/**
	 * Calculates the code into a weather icon image
	 * @param ctx
	 * @param weather
	 * @param textSize
	 * @return image
	 */
	static public Bitmap getIcon(Context ctx, Weather weather, int textSize ) {
		
		int code;
		try {
			// On any failure the error is logged and index 0 is used, so an icon is still drawn.
			code = WeatherUtil.getCurrentWeatherAccuCode(weather);
		} catch (Exception e1) {
			ExceptionLogger.log(e1);
			code=0;
		}

		// Square side is the text size plus 2 dp, in pixels; textSize 30 gives a 32 dp square.
		int dim = Util.dpToPx(ctx, textSize+2);
		RelativeLayout relativeLayout = new RelativeLayout(ctx);
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(dim, dim));
		
		TextView text = new TextView(ctx);

		String[] map = getIconMap();
		
		//Load the iconfont
    	Typeface iconFont = Typefaces.get(ctx, "fonts/artill.OTF");
 	
		// Must come before getLayoutParams: adding the child without params gives it default
		// RelativeLayout.LayoutParams, which the cast below needs.
		relativeLayout.addView(text);

		text.setTextColor(Color.parseColor("#FFFFFF"));
		
		text.setTextSize(textSize);
		

		text.setIncludeFontPadding(false);

		// Left padding is a fifth of the text size, truncated to whole dp: 30 gives 6, and 12
		// gives 2.
		text.setPadding(Util.dpToPx(ctx, (int) (textSize*.20)), 0, 0, 0);
		
		text.setTypeface(iconFont);
		// The map has 45 entries, so codes outside 0 to 44 throw ArrayIndexOutOfBoundsException
		// here, and getIcon does not catch it.
		text.setText(map[code]);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		text.setLayoutParams(params);
		
		relativeLayout.setDrawingCacheEnabled(true);
		// The layout is never attached to a window, so it is measured at exactly dim by dim and
		// laid out manually before drawing.
		relativeLayout.measure(View.MeasureSpec.makeMeasureSpec(dim,
				View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dim,
				View.MeasureSpec.EXACTLY));
		relativeLayout.layout(0, 0,
				relativeLayout.getMeasuredWidth(),
				relativeLayout.getMeasuredHeight());
		relativeLayout.buildDrawingCache(true);
		
		// Read before the cache is disabled, because disabling it discards the cache.
		Bitmap myBitmap = Bitmap.createBitmap(relativeLayout
				.getDrawingCache());
		
		//cleanup
		relativeLayout.setDrawingCacheEnabled(false);
		unbindDrawables(relativeLayout);
		System.gc();
		
		return myBitmap;
	}
	
	
	
	/**
	 * Will return the character that represents the icon
	 * @param code
	 * @return icon
	 */
	static public String getLetter( int code ) {
		// Builds a fresh array on each call; the same 0 to 44 index range applies.
		String map[] = getIconMap();
		return map[code];
	}
	
	
	/**
	 * unbind background and resources
	 * @param view
	 */
	static protected void unbindDrawables (View view) {
		// Walks depth first, and removes children only after all of them have been visited, so the
		// loop's child count stays stable.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			unbindDrawables (((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	
	/**
	 * Characters of the Artill font, indexed by weather condition code
	 * @return char map
	 */
	static protected String[] getIconMap() {
		return new String[] {
				"v",
				"v",
				"1",
				"1",
				"h",
				"d",
				"`",
				"s",
				"g",
				"",
				"",
				"g",
				"6",
				"4",
				"7",
				"z",
				"x",
				"x",
				"9",
				"o",
				"p",
				"p",
				"]",
				"\u2215",
				"*",
				"y",
				"9",
				"",
				"",
				"e",
				"v",
				"+",
				"k",
				"/",
				"2",
				"2",
				"2",
				"j",
				"f",
				"8",
				"5",
				"c",
				"c",
				"[",
				"a",
		};
	}
}
