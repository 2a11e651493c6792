package dorrarix.hdwidgets.components;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.switches.model.SwitchModel;
import dorrarix.util.Util;

public class IndicatorSwitches extends Switches
{

    public IndicatorSwitches(String packageName, String themeId, String id)
    {
        super(packageName, themeId, id);
    }
    
    /**
     * Slot ids are built from the index: "switch_icon_bg"+index is passed as the text id, and the
     * icon and title use "switch_icon"+index and "switchTitle"+index. textColor is passed through
     * as the last argument of IndicatorSwitch.setSwitchValueAndTitle.
     */
    @Override
    protected void setSwitchValueAndTitle(Context ctx, RemoteViews views, View parentView, int textColor, boolean isUserInteracting, SwitchModel model, int index, String targetIntent)
    {
        int switchTextId    = Util.getIdResource(ctx,getResourcePackageName(),"switch_icon_bg"+index);
        int switchIconId    = Util.getIdResource(ctx,getResourcePackageName(),"switch_icon"+index);
        // The flag is true when the user is interacting, or when the intent being handled is this
        // switch's own state intent.
        int state   = model.getState(ctx, 
                isUserInteracting || (targetIntent != null && targetIntent.equals(model.getStateIntent())));

        // A new IndicatorSwitch is built for each slot on every call, just to render that slot.
        IndicatorSwitch smStat = new IndicatorSwitch(getResourcePackageName(), mThemeId, id);
        smStat.setButtonState(ctx, iconTheme,state,views, parentView, model,switchTextId,switchIconId);
        smStat.setSwitchValueAndTitle(ctx, state, views, parentView, model, "switchTitle"+index,textColor);

    }

}
