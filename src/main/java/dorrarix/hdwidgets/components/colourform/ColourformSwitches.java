/*
 * Draws a row of Colourform switches. For each index it resolves "switch_icon_bg<N>",
 * "switch_icon<N>" and "switchTitle<N>" in the resource package. It then passes the drawing to a
 * new ColourformSwitch built with the same resource package, theme id and id.
 */
package dorrarix.hdwidgets.components.colourform;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.Switches;
import dorrarix.switches.model.SwitchModel;
import dorrarix.util.Util;

public class ColourformSwitches extends Switches {

    public ColourformSwitches(String packageName, String theme, String id) {
        super(packageName, theme, id);
    }

    public void setButtonState(Context context, String theme, RemoteViews views, View v, SwitchModel model, boolean useIntentState, int buttonId, int icon, int state, String intentSwitch) {
        // A new ColourformSwitch is made on each call; buttonId and icon arrive already resolved.
        ColourformSwitch s = new ColourformSwitch(getResourcePackageName(), mThemeId, id);
        s.setButtonState(context, theme, state, views, v, model, buttonId, icon);
    }

    @Override
    protected void setSwitchValueAndTitle(Context context, RemoteViews views, View v, int textColor, boolean fromUser, SwitchModel model, int viewIndex, String intentSwitch) {
        int buttonId = Util.getIdResource(context, getResourcePackageName(), "switch_icon_bg" + viewIndex);
        int icon = Util.getIdResource(context, getResourcePackageName(), "switch_icon" + viewIndex);

        // The intent state is used when the user triggered the update or intentSwitch equals this
        // model's state intent; a null intentSwitch with fromUser false reads the state with
        // false.
        boolean useIntentState = fromUser || (intentSwitch != null && intentSwitch.equals(model.getStateIntent()));
        int state = model.getState(context, useIntentState);
        // iconTheme is passed as the theme for drawing the icon.
        setButtonState(context, iconTheme, views, v, model, useIntentState, buttonId, icon, state, intentSwitch);

        ColourformSwitch s = new ColourformSwitch(getResourcePackageName(), mThemeId, id);
        // The title gets the same state as the icon, with the index appended to the key; e.g.
        // index 3 uses "switchTitle3".
        s.setSwitchValueAndTitle(context, state, views, v, model, "switchTitle" + viewIndex, textColor);
    }
}
