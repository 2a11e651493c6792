/*
 * Base for clocks drawn as bitmaps. `update` reads the bg, color, color2 and font option values,
 * passes them to the `createClock` hook, and then binds the tap target through the inherited
 * `linkButtons`. The protected helpers give subclasses what drawing needs: the current time text
 * and a typeface loaded by font id. They also supply sizes divided by 1.25 before Honeycomb,
 * centered fill and stroke Paints, view lookups by id name in this package, and recursive drawable
 * unbinding.
 */
package dorrarix.hdwidgets.widgets.components.clocks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import dorrarix.hdwidgets.widgets.components.WidgetOption;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Typefaces;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class BitmapClock extends Clock {
	protected int DEFAULT_WIDTH = 320;
	protected int DEFAULT_HEIGHT = 152;
	protected String testTime = "23:45";

	public BitmapClock(String packageName, String themeId, String id, ArrayList<WidgetOption> options, boolean abbreviated) {
		super(packageName, themeId, id, options, abbreviated);
	}

	public BitmapClock(String packageName, String themeId, String id, ArrayList<WidgetOption> options) {
		this(packageName, themeId, id, options, false);
	}

	public boolean update(Context ctx, RemoteViews views, View view, int appWidgetId, Intent intent, WidgetModel model, String val) {
		// Options missing from `$options` leave color and color2 at 0 and bg and font null, and
		// those defaults reach `createClock`; if an id repeats, its last occurrence wins.
		int color = 0, color2 = 0;
		String bg = null, font = null;

		for (WidgetOption option : $options) {
			String optionVal = getOptionValue(ctx, model, option);

			if (option.id.equals("bg")) {
				bg = option.getWidgetResource(optionVal);
			} else if (option.id.equals("color")) {
				color = Util.getColor(ctx, option.packageName, optionVal);
			} else if (option.id.equals("color2")) {
				color2 = Util.getColor(ctx, option.packageName, optionVal);
			} else if (option.id.equals("font")) {
				font = optionVal;
			}
		}
		
		createClock(ctx, views, view, font, color, color2, bg);

		linkButtons(ctx, views);

		return true;
	}
	
	/**
	 * Empty here, so `update` draws nothing beyond the click binding unless a subclass overrides
	 * this.
	 */
	protected void createClock(Context ctx, RemoteViews views, View view, String font, int color,  int color2, String bg) {
		
	}

	/**
	 * The pattern follows the user's clock preference: h:mm for 12-hour (for example 9:05, with no
	 * leading zero on the hour), kk:mm otherwise.
	 */
	protected String getTimeString(Context ctx) {
		return (String) DateFormat.format((PrefsUtil.isClockType12Hour(ctx)) ? "h:mm" : "kk:mm", Calendar.getInstance());
	}
	
	protected Typeface getTypeface(Context ctx, String id) {
		Typeface typeface = null;

		// Resolves the font path through `Clocks` inside this app's own package context; if that
		// throws NameNotFoundException the trace is printed and null is returned, so callers must
		// cope with a null Typeface.
		try {
			Context appCtx = ctx.createPackageContext(ctx.getPackageName(), 0);
			typeface = Typefaces.get(appCtx, Clocks.getFontPath(id));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return typeface;
	}
	
	protected int getClockSize(Context ctx, int size) {
		// Below Honeycomb the size is divided by 1.25 before being passed to `Util.dpToPx`, so 40
		// becomes 32; from Honeycomb on it passes unchanged.
		return Util.dpToPx(ctx, Math.round(size / ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 1f : 1.25f)));
	}

	/**
	 * Same 1.25 scaling as `getClockSize`, applied to the font's size from `Clocks` but returned
	 * unconverted; `getTextPixSize` passes the same number through `Util.dpToPx`.
	 */
	protected int getTextSize(String font) {
		return Math.round(Clocks.getTextSize(font) / ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 1f : 1.25f));
	}
	
	protected int getTextPixSize(Context ctx, String font) {
		return Util.dpToPx(ctx, Math.round(Clocks.getTextSize(font) / ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 1f : 1.25f)));
	}
	
	/**
	 * Outline-only Paint centered on the draw x; `Color.parseColor` throws
	 * IllegalArgumentException for a color string it cannot parse.
	 */
	protected Paint getStrokePaint(Typeface font, int fontSize, String color, int strokeWidth) {
		Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.parseColor(color));
		strokePaint.setTextAlign(Paint.Align.CENTER);
		strokePaint.setTextSize(fontSize);
		strokePaint.setTypeface(font);
		strokePaint.setStyle(Paint.Style.STROKE);		
		strokePaint.setStrokeWidth(strokeWidth);
		
		return strokePaint;
	}
	
	protected Paint getTextPaint(Typeface font, int fontSize, String color) {
		return getTextPaint(font, fontSize, Color.parseColor(color));
	}
	
	protected Paint getTextPaint(Typeface font, int fontSize, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true); 
		paint.setSubpixelText(true);
		paint.setTypeface(font);
		paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.CENTER);
        
		return paint;
	}

	protected TextView getTextView(Context ctx, View parentView, String id) {
		return (TextView) Util.getView(ctx, packageName, parentView, id);
	}

	protected View getView(Context ctx, View parentView, String id) {
		return Util.getView(ctx, packageName, parentView, id);
	}

	protected ImageView getImageView(Context ctx, View parentView, String id) {
		return (ImageView) Util.getView(ctx, packageName, parentView, id);
	}
	
	/**
	 * Children are visited before `removeAllViews`, since removing first would drop the child
	 * count to zero and skip them; only background drawables have their callbacks cleared.
	 */
	protected void unbindDrawables(View view) {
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
}
