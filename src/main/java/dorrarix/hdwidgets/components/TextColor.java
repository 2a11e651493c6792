/*
 * Holds a text color option and draws nothing itself: update does no work and it asks for no
 * intents. Other components read the color through getGlobalTextColor, which finds the style's
 * global TextColor component and converts its "color" option value through ColorManager.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.components.ColorManager;

import java.util.ArrayList;
import java.util.Map;

public class TextColor extends WidgetComponent
{
    public TextColor(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}
	
	@Override
	public void setOptions(ArrayList<WidgetOption> options) {
		mOptions = options;
		
		if(mOptions != null)
		{
			for(WidgetOption option : mOptions)
			{
				if(option.id.equals("color"))
				{
					setIconResource(option, R.drawable.ic_menu_preview_colorwheel);
                    if (option.titleResource == 0)
					    setTitleResource(option, R.string.text_color);
				}
			}
		}
	}
    
    @Override
    public String[] getRelevantIntents(Context context, WidgetModel widgetModel)
    {
        // Returns the empty array as passed through setRelevantIntents.
        return setRelevantIntents(new String[0]);
    }
    
    /**
     * Uses the first "color" option found; with no such option the result is transparent.
     */
    public int getTextColor(Context context, WidgetModel widgetModel) {
    	for(WidgetOption option : mOptions)
    	{
    		String value = getOptionValue(context, widgetModel, option);
    		
            if (option.id.equals("color"))
            {
                return ColorManager.getColor(context, this.getResourcePackageName(), value);
            }
        }
    	return Color.TRANSPARENT;
    }
    
    public static int getGlobalTextColor(Context context, WidgetModel model)
    {
		int color = Color.TRANSPARENT;
		// When the style has no global TextColor component, the color stays transparent.
		WidgetComponent comp = model.getStyle().getGlobalComponent(model, TextColor.class);
		
		if(comp != null) {
			color = ((TextColor)comp).getTextColor(context, model);
		}
        return color;
    }

	@Override
	public void setParams(Map params)
	{
		
	}

	@Override
	public boolean update(Context context, RemoteViews views, View config, int widgetId, Intent intent, WidgetModel widgetModel)
	{
		return true;
	}
}
