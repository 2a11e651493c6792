/*
 * Draws a single toggle switch for the Colourform theme. setButtonState reads the model's state
 * and has the model draw the icon and its background by id. It then shows the switch title with
 * the model's long value text and returns the state it drew. ColourformSwitches reuses the two
 * lower methods with per-index view ids.
 */
package dorrarix.hdwidgets.components.colourform;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.Switch;
import dorrarix.switches.model.SwitchModel;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

public class ColourformSwitch extends Switch {

    public ColourformSwitch(String packageName, String theme, String id) {
        super(packageName, theme, id);
    }

    @Override
    protected int setButtonState(Context context, String theme, RemoteViews views, View v, SwitchModel model, int textColor, boolean useIntentState) {
        int buttonId = Util.getIdResource(context, getResourcePackageName(), "switch_icon_bg");
        int icon = Util.getIdResource(context, getResourcePackageName(), "switch_icon");
        // The one state read here feeds both the icon and the title, so the two always match.
        int state = model.getState(context, true);
        setButtonState(context, theme, state, views, v, model, buttonId, icon);
        setSwitchValueAndTitle(context, state, views, v, model, "switchTitle", textColor);
        return state;
    }

    @Override
    public void setButtonState(Context context, String theme, int state, RemoteViews views, View v, SwitchModel model, int buttonId, int icon) {
        // Drawing is left to the model; it receives context.getPackageName(), the running app's
        // package, rather than getResourcePackageName().
        model.setWidgetButtonState(context, context.getPackageName(), theme, state, views, v, buttonId, icon, 0);
    }

    protected boolean setSwitchValueAndTitle(Context context, int state, RemoteViews views, View v, SwitchModel model, String titleTextKey, int textColor) {
        int titleId = Util.getIdResource(context, getResourcePackageName(), titleTextKey);
        // The title view is made visible before its text is set.
        WidgetComponentUtil.setViewVisibility(views, v, titleId, View.VISIBLE);
        model.updateSwitchText(context, state, views, v, titleId, textColor, model.getSwitchLongValue(context, state));
        // Always returns true.
        return true;
    }
}
