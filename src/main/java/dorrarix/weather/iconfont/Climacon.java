/*
 * Renders the current weather condition as one white character of the Climacons font inside a
 * square Bitmap; getLetter gives the character alone. getIcon maps the condition code through
 * getIconMap and centres a TextView in a RelativeLayout that is never shown. It forces measure and
 * layout, captures the drawing cache, and then strips the views with unbindDrawables.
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

public class Climacon {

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
			// Failures are logged and the code falls back to 0, so drawing continues.
			code = WeatherUtil.getCurrentWeatherAccuCode(weather);
		} catch (Exception e1) {
			ExceptionLogger.log(e1);
			code=0;
		}

		// Side length is textSize plus 2 dp, converted to pixels; a textSize of 20 gives 22 dp.
		int dim = Util.dpToPx(ctx, textSize+2);
		RelativeLayout relativeLayout = new RelativeLayout(ctx);
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(dim, dim));
		
		TextView text = new TextView(ctx);

		String[] map = getIconMap();
		
		//Load the iconfont
    	Typeface iconFont = Typefaces.get(ctx, "fonts/climacons.TTF");
 	
		// Done before the layout params are read: addView supplies default
		// RelativeLayout.LayoutParams, and the cast at the rule step relies on them.
		relativeLayout.addView(text);

		text.setTextColor(Color.parseColor("#FFFFFF"));
		
		text.setTextSize(textSize);
		

		text.setIncludeFontPadding(false);

		// Left padding is 20% of textSize, cast down to whole dp; 24 becomes 4.8, then 4.
		text.setPadding(Util.dpToPx(ctx, (int) (textSize*.20)), 0, 0, 0);
		
		text.setTypeface(iconFont);
		// Only codes 0 to 44 are valid indices into the 45-entry map; any other value throws here.
		text.setText(map[code]);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		text.setLayoutParams(params);
		
		relativeLayout.setDrawingCacheEnabled(true);
		// The detached layout gets no layout pass of its own, so an exact dim-by-dim measure and
		// layout are forced before the cache is built.
		relativeLayout.measure(View.MeasureSpec.makeMeasureSpec(dim,
				View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dim,
				View.MeasureSpec.EXACTLY));
		relativeLayout.layout(0, 0,
				relativeLayout.getMeasuredWidth(),
				relativeLayout.getMeasuredHeight());
		relativeLayout.buildDrawingCache(true);
		
		// Taken while the cache is still enabled, because turning it off discards the cache.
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
		String map[] = getIconMap();
		// Returns the same character that getIcon would draw for this code.
		return map[code];
	}
	
	
	/**
	 * unbind background and resources
	 * @param view
	 */
	static protected void unbindDrawables (View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// Recurses into every child before removeAllViews, so the child count read by the loop
		// does not change mid-walk.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			unbindDrawables (((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	
	/**
	 * Characters of the Climacons font, indexed by weather condition code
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
