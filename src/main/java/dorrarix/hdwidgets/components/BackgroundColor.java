/*
 * Themes a widget's background from two options: a colour, which can also hide the background, and
 * an alpha level. The constructors store the options and an optional default colour, and init then
 * gives the colour and alpha options their icons, titles and resource prefixes. Later, update
 * reads each option's current value, resolves the colour and alpha, and applies them to the "bg"
 * and "background" views.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Map;

public class BackgroundColor extends WidgetComponent{
	/**
	 * Sentinel meaning no alpha was given; update calls setViewAlpha only when the parsed alpha
	 * differs from it.
	 */
	public static final int DEFAULT_ALPHA = -1;
	
	/**
	 * Returned by getDefaultValue; stays null unless the params map holds a "defaultColor" entry.
	 */
	protected String $defaultColor = null;

	public BackgroundColor(String packageName, String themeId, String id, ArrayList<WidgetOption> options) {
		super(packageName, themeId, id, options);
		init();
	}
	
	public BackgroundColor(String packageName, String themeId, String id, ArrayList<WidgetOption> options, Map paramsMap){
		this(packageName, themeId, id, options);
		
		if(paramsMap.containsKey("defaultColor")){
			$defaultColor = (String)paramsMap.get("defaultColor");
		}
		
		init();
	}

	/**
	 * The alpha option's prefix is built from the theme id, so themeId "dark" gives "dark_bg_";
	 * the colour option gets empty prefixes, and options with other ids are left untouched.
	 */
	protected void init(){
		if($options != null){
			WidgetOption wo = null;
			for(int i = 0, size = $options.size(); i < size; i++){ //set the icon resources for the options
				wo = $options.get(i);
				if(wo.id.equals("color")){
					setIconResource(wo, R.drawable.ic_menu_preview_background);
                    setTitleResource(wo, R.string.background);
                    wo.resourcePrefix = "";
                    wo.previewResourcePrefix = "";
				}
                if(wo.id.equals("alpha")){
                    setIconResource(wo, R.drawable.ic_menu_preview_background);
                    setTitleResource(wo, R.string.background_alpha);
                    wo.resourcePrefix = themeId + "_bg_";
                    wo.previewResourcePrefix = wo.resourcePrefix;
                }

			}
		}
	}
	
	@Override
	public String getDefaultValue(){
		return $defaultColor;
	}
	
	@Override 
	public String[] getAssociatedIntents(Context ctx, WidgetModel model){
		// No intents are tied to the background, so an empty array is passed through
		// setAssociatedIntents.
		return setAssociatedIntents(new String[0]);
	}

    @Override
    public boolean update(Context ctx, RemoteViews views, View view, int appWidgetId, Intent intent, WidgetModel model){        
        String optionVal;
        int color = 0;
        int alpha = DEFAULT_ALPHA;
        WidgetOption wo = null;
        boolean none = false;
        
        for(int i = 0, size = $options.size(); i < size; i++){
            wo = $options.get(i);
            optionVal =  getOptionValue(ctx, model, wo);

            if(wo.id.equals("color")){
            	// The value "bg_none" hides the background instead of being resolved as a colour
            	// name.
            	if("bg_none".equals(optionVal)){
            		none = true;
            	}else{
                    color = Util.getColor(ctx, wo.packageName, optionVal);
            	}
            }else if(wo.id.equals("alpha")){
                try{
                    // Both "alpha_128" and "128" parse to 128. A null or non-numeric value throws
                    // inside the try, is printed and leaves alpha unchanged, so with no earlier
                    // value the alpha step is skipped.
                    if(optionVal.contains("alpha_")){
                        alpha = Integer.parseInt(optionVal.replaceAll("alpha_", ""));
                    }else{
                        alpha = Integer.parseInt(optionVal);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        L.d("setting background to color: " + color);

        // Visibility is set on "bg" while colour and alpha go to "background"; when hidden,
        // neither colour nor alpha is applied.
        if(none){
        	setViewVisibility(ctx, views, view, "bg", View.INVISIBLE);
        }else{
            setViewVisibility(ctx, views, view, "bg", View.VISIBLE);
        	setViewColorFilter(ctx, views, view, "background", color);
        	if(alpha != DEFAULT_ALPHA){
        		setViewAlpha(ctx, views, view, "background", alpha);
        	}
        }

        return true;
    }
    
    
}
