/*
 * Extends Clock with helpers that load a typeface from a font id and look up TextView, TextClock
 * or plain View widgets in a resource view by an id string resolved against the resource package.
 * Its update runs the base update, then walks the option list and resolves the bg, color and
 * color2 option values for the widget being updated.
 */
package dorrarix.hdwidgets.components.clocks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextClock;
import android.widget.TextView;

import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Typefaces;
import dorrarix.util.Util;

public class AdvancedTextClock extends Clock {
	
	public AdvancedTextClock(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}

	@Override
	public boolean update(Context ctx, RemoteViews views, View resourceView, int widgetId, Intent intent, WidgetModel widgetModel) {
		super.update(ctx, views, resourceView, widgetId, intent, widgetModel);
		L.d();
    	
		// getOptionValue takes the widget model, so each value is read for this widget; ids other
		// than bg, color and color2, such as a font option, fall through untouched.
		for(WidgetOption wo : mOptions) {
		    String optionValueId = getOptionValue(ctx, widgetModel, wo);
		    if(wo.id.equals("bg")) {
		    	wo.getWidgetResource(optionValueId);
            } else if(wo.id.equals("color")) {
            	ColorManager.getColor(ctx, getResourcePackageName(), optionValueId);
            } else if(wo.id.equals("color2")) {
            	ColorManager.getColor(ctx, getResourcePackageName(), optionValueId);
            }
		}
		
		return true;
	}
	
	/**
	 * The font id goes through Clocks.getFontPath, so an unknown id loads the first font in that
	 * table; any exception is logged and null is returned, and the Context argument is ignored in
	 * favour of mAppCtx.
	 */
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
     * Performs the same lookup as getTypeface and returns null on failure in the same way.
     */
    protected Typeface getNewTypeface(Context ctx, String fontId) {
        Typeface typeface = null;
        try {
            typeface = Typefaces.get(mAppCtx, Clocks.getFontPath(fontId));
        } catch(Exception e) {
            ExceptionLogger.log(e);
        }
        
        return typeface;
    }
	
	/**
	 * The cast throws ClassCastException if the view found for the id is not a TextView;
	 * getTextClock below has the same rule for TextClock.
	 */
	protected TextView getTextView(Context ctx, View resourceView, String id) {
        return (TextView)Util.getView(ctx, getResourcePackageName(), resourceView, id);
    }
	
	protected TextClock getTextClock(Context ctx, View resourceView, String id) {
        return (TextClock)Util.getView(ctx, getResourcePackageName(), resourceView, id);
    }
	
	protected View getView(Context ctx, View resourceView, String id) {
	    return Util.getView(ctx, getResourcePackageName(), resourceView, id);
    }

	protected void createClock(Context ctx, RemoteViews views, View resourceView, String fontId, int textColor, int backgroundColor, String bgResource) {
		
	}
	
}
