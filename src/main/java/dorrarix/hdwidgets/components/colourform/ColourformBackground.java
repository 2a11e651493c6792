/*
 * Builds a widget background from up to four stacked layers: a tinted colour image, a border, a
 * tile image and a texture image. setOptions gives each option it recognises (color, alpha, tile,
 * texture) an icon, a default title and a resource prefix. setParams stores a default colour, and
 * getDefaultValue returns it for the color option. update reads each option's current value, shows
 * or hides the views "bg_color", "border", "bg_tile" and "bg_texture", and applies colour,
 * drawables and alpha to them. update loops over mOptions directly, so options must be set before
 * it runs.
 */
package dorrarix.hdwidgets.components.colourform;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.WidgetComponentUtil;

import java.util.ArrayList;
import java.util.Map;

public class ColourformBackground extends WidgetComponent {
	public static final int DEFAULT_ALPHA = -1;
	
	/**
	 * Stays null until setParams supplies "defaultColor"; getDefaultValue returns it for the color
	 * option.
	 */
	protected String mDefaultColor = null;
	
	public ColourformBackground(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}		


	@Override
	public void setOptions(ArrayList<WidgetOption> options) {		
		mOptions = options;

		if (mOptions != null) {
			for (WidgetOption option : mOptions) {
				if (option.id.equals("color")) {
					setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
					// Colour and alpha get empty prefixes. Tile and texture below get a prefix
					// built from the theme id instead, e.g. theme id "x" with option "tile" gives
					// "x_bg_tile_".
					option.resourcePrefix = "";
					option.previewResourcePrefix = "";
					
					// A title the option already carries is kept; only an unset (zero) title
					// resource gets the default.
					if (option.titleResource == 0) {
						setTitleResource(option, R.string.background_color);
					}
	            }
				if (option.id.equals("alpha")) {
					setIconResource(option, R.drawable.ic_menu_preview_opacity);
					option.resourcePrefix = "";
					option.previewResourcePrefix = "";
				
					if (option.titleResource == 0) {
						setTitleResource(option, R.string.background_alpha);
					}
	            }
				if (option.id.equals("tile")) {
					setIconResource(option, R.drawable.ic_menu_preview_tile);
					option.resourcePrefix = mThemeId + "_bg_" + option.id + "_";
					option.previewResourcePrefix = option.resourcePrefix;
					
					if (option.titleResource == 0) {
						setTitleResource(option, R.string.background_tile);
					}
				}
				
				if (option.id.equals("texture")) {
					setIconResource(option, R.drawable.ic_menu_preview_texture);
					option.resourcePrefix = mThemeId + "_bg_" + option.id + "_";
					option.previewResourcePrefix = option.resourcePrefix;
					
					if (option.titleResource == 0) {
						setTitleResource(option, R.string.background_texture);
					}
				}
			}
		}
	}		

	@SuppressWarnings("rawtypes")
	@Override
	public void setParams(Map params) {
		// Null params leave any earlier default colour in place.
		if (params == null) { return; }
		
        if (params.containsKey("defaultColor")) {
            // The cast assumes a String value; any other type throws ClassCastException here.
            mDefaultColor = (String) params.get("defaultColor");
        }
	}  	
	
	@Override
	public String getDefaultValue(String optionId) {		
		if (optionId.equals("color")) {
			return mDefaultColor;
		}
		
		return null;
	}	
	
	@Override
	public String[] getRelevantIntents(Context context, WidgetModel data) {
	    // Passes an empty action list to setRelevantIntents, so no broadcast action is tied to
	    // this component.
	    return setRelevantIntents(new String[0]);
	}
	
    @Override
    public boolean update(Context context, RemoteViews rv, View containerView, int appWidgetId, Intent intent, WidgetModel data) {
    	// These defaults apply when an option is absent: colour 0, fully opaque alpha 255, and
    	// empty tile and texture names.
    	int color = 0x0;
        int alpha = 255;
    	String tile = "";
    	String texture = "";
    	
    	boolean noColor = false;
    	boolean noTile = false;
    	boolean noTexture = false;
    	
		//get options and apply them
		for (WidgetOption option : mOptions) {
			String optionVal = getOptionValue(context, data, option);	
			
			if (option.id.equals("color")) {
				// "bg_none" for color hides both the colour layer and the border further down.
				if ("bg_none".equals(optionVal)) {
					noColor = true;
				} else {
					color = ColorManager.getColor(context, getResourcePackageName(), optionVal);
				}
			} else if (option.id.equals("alpha")) {
				try {
					// Accepts both "alpha_128" and "128"; replaceAll removes every "alpha_"
					// occurrence. A non-numeric or null value throws, is logged, and alpha keeps
					// its earlier value (255 by default).
					if (optionVal.contains("alpha_")) {
						alpha = Integer.parseInt(optionVal.replaceAll("alpha_", ""));
					} else {
						alpha = Integer.parseInt(optionVal);
					}
				} catch (Exception e) {
					ExceptionLogger.log(e);
				}
			} else if (option.id.equals("tile")) {
				if ("bg_none".equals(optionVal)) {
					noTile = true;
				} else {
					tile = option.getWidgetResource(optionVal);
				}
			} else if (option.id.equals("texture")) {
				if ("bg_none".equals(optionVal)) {
					noTexture = true;
				} else {
					texture = option.getWidgetResource(optionVal);
				}
			}
		}
		
		L.d("setting background to color: %s", color);
		// One alpha value is shared by the colour, border, tile and texture layers.
		if (noColor) {
			setViewVisibility(context, rv, containerView, "bg_color", View.INVISIBLE);
			setViewVisibility(context, rv, containerView, "border", View.INVISIBLE);
		} else {
			setViewVisibility(context, rv, containerView, "bg_color", View.VISIBLE);
			setViewVisibility(context, rv, containerView, "border", View.VISIBLE);
			// The colour is applied as a filter on the bg_color image rather than as a view
			// background.
			setImageViewColorFilter(context, rv, containerView, "bg_color", color);
			setViewAlpha(context, rv, containerView, "bg_color", alpha);
			setViewAlpha(context, rv, containerView, "border", alpha);
		}
		
		if (noTile) {
			setViewVisibility(context, rv, containerView, "bg_tile", View.INVISIBLE);
		} else {
			setViewVisibility(context, rv, containerView, "bg_tile", View.VISIBLE);
			WidgetComponentUtil.setImageViewDrawable(context, getResourcePackageName(), rv, containerView, "bg_tile", tile, alpha);
		}
		
		if (noTexture) {
			setViewVisibility(context, rv, containerView, "bg_texture", View.INVISIBLE);
		} else {
			setViewVisibility(context, rv, containerView, "bg_texture", View.VISIBLE);
			WidgetComponentUtil.setImageViewDrawable(context, getResourcePackageName(), rv, containerView, "bg_texture", texture, alpha);
		}

        // Reports success in every case, including when options hid every layer.
        return true;
    }
}
