/*
 * Holds the theme's icon color option and supplies the chosen color to other components, while
 * update draws nothing and always returns true. setOptions gives the "color" option a color-wheel
 * icon and a default title; getGlobalIconColor finds this component among the style's global
 * components and reads its color.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.components.ColorManager;

import java.util.ArrayList;
import java.util.Map;

public class IconColor extends WidgetComponent
{

    public IconColor(String packageName, String themeId, String id)
    {
        super(packageName, themeId, id);
    }

    @Override
    public void setParams(Map params)
    {
    }
    
    @Override
    public void setOptions(ArrayList<WidgetOption> options)
    {
        mOptions	= options;

        for (WidgetOption o : mOptions)
        {
            if(o.id.equals("color"))
            {
                setIconResource(o,R.drawable.ic_menu_preview_colorwheel);
                
                // A title set by the theme is kept; the default title applies only when none is
                // given.
                if(o.titleResource == 0)
                    setTitleResource(o,R.string.icon_color);
            }
            
        }
    }
    
    @Override
    public boolean update(Context ctx, RemoteViews views, View parentView, int appWidgetId, Intent intent, WidgetModel model)
    {
        return true;
    }
    
    /**
     * Returns the icon color chosen in the "color" option
     * 
     * @param ctx
     * @param model
     */
    public int getIconColor(Context ctx, WidgetModel model)
    {
        // Returns the color for the first option with id "color", resolved through ColorManager,
        // or 0 when there is no such option.
        for (WidgetOption o : mOptions)
        {
            String value  = getOptionValue(ctx, model,o);

            if(o.id.equals("color"))
                return ColorManager.getColor(ctx,getResourcePackageName(),value);
        }
        return 0;
    }
    
    public static int getGlobalIconColor(Context ctx, WidgetModel model)
    {
        // Uses the first IconColor among the style's global components; with none it returns 0.
        for (WidgetComponent comp : model.getStyle().getGlobalComponents())
        {
            if(comp instanceof IconColor)
                return ((IconColor)comp).getIconColor(ctx,model);
        }

        return 0;
    }
}
