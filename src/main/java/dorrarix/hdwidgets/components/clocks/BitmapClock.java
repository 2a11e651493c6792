/*
 * Renders a clock into a bitmap for a widget: update gathers the background resource, text color,
 * background color and font id from the widget's options, hands them to createClock, then links
 * buttons. Helpers build anti-aliased, centred Paint objects, scale sizes for the running platform
 * version and look up views by id. createBitMap snapshots a view into a Bitmap by measuring and
 * laying it out at a fixed size, and the view's children are removed afterwards.
 */
package dorrarix.hdwidgets.components.clocks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextClock;
import android.widget.TextView;

import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.Typefaces;
import dorrarix.util.Util;

public class BitmapClock extends Clock {
	
	/**
	 * Protected and non-final, so a subclass can reassign these pixel sizes.
	 */
	protected int DEFAULT_WIDTH = 320;
    protected int DEFAULT_HEIGHT = 152;
	
	protected String testTime = "23:45";

	public BitmapClock(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}

	@Override
	public boolean update(Context ctx, RemoteViews views, View resourceView, int widgetId, Intent intent, WidgetModel widgetModel) {
		super.update(ctx, views, resourceView, widgetId, intent, widgetModel);
		// Defaults stand when an option is missing: null for the ids and color 0, which as an ARGB
		// int is fully transparent.
		String backgroundId = null;
	    int textColor = 0;
	    int backgroundColor = 0;
    	String fontId = null;
    	
		// If two options share an id, the later one wins, because each match overwrites the local.
		for(WidgetOption wo : mOptions) {
		    String optionValueId = getOptionValue(ctx, widgetModel, wo);
		    if(wo.id.equals("bg")) {
		    	backgroundId = wo.getWidgetResource(optionValueId);
            } else if(wo.id.equals("color")) {
            	textColor = ColorManager.getColor(ctx, getResourcePackageName(), optionValueId);
            } else if(wo.id.equals("color2")) {
            	backgroundColor = ColorManager.getColor(ctx, getResourcePackageName(), optionValueId);
            } else if(wo.id.equals("font")) {
                fontId = optionValueId;
            }
		}
		
		// Drawing happens before linkButtons, and the method returns true whatever createClock
		// does.
		createClock(ctx, views, resourceView, fontId, textColor, backgroundColor, backgroundId);
		linkButtons(ctx, views);
		
		return true;
	}
	
	protected Typeface getTypeface(Context ctx, String fontId) {
        Typeface typeface = null;
        try {
            typeface = Typefaces.get(mAppCtx, Clocks.getFontPath(fontId));
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        
        return typeface;
    }
	
	/**
	 * Below Honeycomb the size is divided by 1.25 before dp conversion, so 100 becomes 80 dp; on
	 * Honeycomb and later it is left as it is.
	 */
	protected int getClockSize(Context ctx, int size) {
		return Util.dpToPx(ctx, Math.round(size / (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 1f : 1.25f)));
	}
	
	/**
	 * Returns the table text size with the same scaling and no dp conversion: "flipclock" gives
	 * 140, or 112 below Honeycomb.
	 */
	protected int getTextSize(String fontId) {
	    return Math.round(Clocks.getTextSize(fontId) / (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 1f : 1.25f));
	}
	
	/**
	 * Applies the scaling of getTextSize, then converts the result from dp to pixels through
	 * Util.dpToPx.
	 */
	protected int getTextPixSize(Context ctx, String fontId) {
	    return Util.dpToPx(ctx, Math.round(Clocks.getTextSize(fontId) / (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 1f : 1.25f)));
    }
	
	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse; centre
	 * alignment makes the x passed to drawText the middle of the text.
	 */
	protected Paint getStrokePaint(Typeface typeface, int textSize, String color, int strokeSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.parseColor(color));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeSize);
        
        return paint;
	}
	
	protected Paint getTextPaint(Typeface typeface, int textSize, String color) {
        return getTextPaint(typeface, textSize, Color.parseColor(color));
    }

    /**
     * Fill-style counterpart of getStrokePaint that takes a color int already parsed.
     */
    protected Paint getTextPaint(Typeface typeface, int textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(typeface);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        
        return paint;
    }
	
	protected TextView getTextView(Context ctx, View resourceView, String id) {
        return (TextView)Util.getView(ctx, getResourcePackageName(), resourceView, id);
    }
	
	protected TextClock getTextClock(Context ctx, View resourceView, String id) {
        return (TextClock)Util.getView(ctx, getResourcePackageName(), resourceView, id);
    }
	
	protected View getView(Context ctx, View resourceView, String id) {
	    return Util.getView(ctx, getResourcePackageName(), resourceView, id);
    }
	
	protected ImageView getImageView(Context ctx, View resourceView, String id) {
	    return (ImageView)Util.getView(ctx, getResourcePackageName(), resourceView, id);
    }
	
	/**
	 * Children are visited before removeAllViews, so every descendant's background drops its
	 * callback; a view that is not a group only has its own background detached.
	 */
	protected void unbindDrawables(View view) {
        if (view.getBackground() != null) {
        	view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
            	unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup)view).removeAllViews();
        }
	}


	/**
	 * Returns null if the snapshot runs out of memory; in every case the view loses its children
	 * afterwards, so it cannot be captured again as it stands.
	 */
	protected Bitmap createBitMap(View resourceView, int width, int height) {
		Bitmap bmp = null;
        try{
            //create a bitmap screenshot
        	resourceView.setDrawingCacheEnabled(true);
            // Without it the view will have a dimension of 0,0 and the bitmap will be null          
        	resourceView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 
        			View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        	// Laying out at the measured size from the origin gives the drawing cache exactly
        	// width by height bounds.
        	resourceView.layout(0, 0, resourceView.getMeasuredWidth(), resourceView.getMeasuredHeight());
       
        	resourceView.buildDrawingCache(true);
        	// The bitmap is taken before caching is switched off, because disabling the drawing
        	// cache frees the cached bitmap.
        	bmp = Bitmap.createBitmap(resourceView.getDrawingCache());
        	resourceView.setDrawingCacheEnabled(false);    
        	
        } catch(OutOfMemoryError e) {
        	ExceptionLogger.log(e);
        } finally {
        	if(resourceView != null)
        		unbindDrawables(resourceView);
        	System.gc();
        }

        return bmp;
	}
	
	protected void createClock(Context ctx, RemoteViews views, View resourceView, String fontId, int textColor, int backgroundColor, String bgResource) {
		
	}
	
}
