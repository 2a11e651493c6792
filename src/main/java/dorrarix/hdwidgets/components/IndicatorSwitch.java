package dorrarix.hdwidgets.components;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.colourform.ColourformSwitch;
import dorrarix.switches.model.SwitchModel;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

public class IndicatorSwitch extends ColourformSwitch
{

    public IndicatorSwitch(String packageName, String themeId, String id)
    {
        super(packageName, themeId, id);
    }
    
    /**
     * Shows the title view and lets the switch model write its indicator text into it. Always
     * returns false. textColor is handed on as the last argument of updateIndicatorText.
     */
    @Override
    public boolean setSwitchValueAndTitle(Context ctx, int state, RemoteViews views, View parentView, SwitchModel model,
            String switchTitle,int textColor)
    {
        int switchTextId = Util.getIdResource(ctx,getResourcePackageName(),switchTitle);
        WidgetComponentUtil.setViewVisibility(views, parentView, switchTextId, View.VISIBLE);
        model.updateIndicatorText(ctx, state, views, parentView,switchTextId,textColor);
        
        return false;
    }


}
