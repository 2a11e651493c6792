package dorrarix.hdwidgets.widgets.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.models.WidgetModel;

import java.util.ArrayList;

/**
 * Shows one of several sub-components, chosen by the stored value of this group's "components"
 * option.
 */
public class ComponentGroup extends WidgetComponent {
    
    protected boolean hideOtherComponentsOnSelected = false;
    protected ArrayList<WidgetComponent> subComponents = new ArrayList<WidgetComponent>();
    
    /**
     * Creates a new ComponentGroup with the specified package name and id and with the specified
     * options
     * @param packageName the packageName for this group
     * @param id the id for this group
     * @param options the options to be used by this ComponentGroup
     */
    public ComponentGroup(String packageName, String themeId, String id, 
            ArrayList<WidgetOption> options) {
        super(packageName, themeId, id, options);
        if(this.options != null) {
            for (WidgetOption option : this.options) {
                // Sidebar and clock groups label their "components" option with their own icon and
                // title. Clock previews use a per-theme prefix, so themeId "x" gives "preview_x_".
                if(id.equals("sidebar") && option.id.equals("components")) {
                    setIconResource(option, R.drawable.ic_menu_preview_sidebar);
                    setTitleResource(option, R.string.sidebar);
                } else if(id.equals("clock") && option.id.equals("components")) {
                    setIconResource(option, R.drawable.ic_menu_preview_clock);
                    setTitleResource(option, R.string.clock);
                    option.resourcePrefix = "";
                    option.previewResourcePrefix = "preview_"+themeId+"_";
                }
                // This runs after the branch above. Every group except "clock" gets an empty
                // resource prefix and the shared "preview_standard_" preview prefix.
                if(!id.equals("clock")&& option.id.equals("components")) {
                    option.resourcePrefix = "";
                    option.previewResourcePrefix = "preview_standard_";
                }
            }
        }
    }
    
    @Override
    public String[] getAssociatedIntents(Context ctx, WidgetModel widgetModel) {
        return setAssociatedIntents(new String[0]);
    }

    @Override
    public boolean update(Context ctx, RemoteViews views, View v, int appWidgetId, Intent intent,
            WidgetModel widgetModel, String prefix) {
        /* update the selected sub-component; the others are hidden when the group mixes
         * component types.
         */
        for(WidgetOption op: options) {
            // Only the "components" option picks the sub-component. If its value matches no
            // sub-component id, none is updated, and with hiding on, all of them are set to GONE.
            if(op.id.equals("components")) {
                String componentId = getOptionValue(ctx, widgetModel, op);
                for(WidgetComponent subComponent:subComponents) {
                    if(subComponent.id.equals(componentId)) {
                        // The selected view is made VISIBLE again here because an earlier update
                        // may have hidden it.
                        if(hideOtherComponentsOnSelected){
                            setViewVisibility(ctx, views, v, packageName, subComponent.id, View.VISIBLE);
                        }
                        subComponent.update(ctx, views, v, appWidgetId, intent, widgetModel, prefix);
                    } else if(hideOtherComponentsOnSelected) {
                        setViewVisibility(ctx, views, v, packageName, subComponent.id, View.GONE);
                    }
                }
            }
        }
        return true;
    }
    
    /** Add a new subcomponent
     * @param subComponent widget component
     */
    public void addSubComponent(WidgetComponent subComponent) {
        // The new component is also compared with itself, which never differs. Once the group
        // mixes classes, the flag stays true. Adding a Date and then a CurrentWeather sets it.
        subComponents.add(subComponent);
        for(WidgetComponent s:subComponents) {
            if(!subComponent.getClass().equals(s.getClass())) {
                // once the group holds components of different types, only the selected one is shown
                hideOtherComponentsOnSelected = true;
            }
        }
    }

    /**
     * Returns the field itself. Adding through this list skips the class check in addSubComponent.
     */
    public ArrayList<WidgetComponent> getSubComponents() {
        return subComponents;
    }
    
    /**
     * Options are flattened in sub-component order. A sub-component whose getOptions returns null
     * adds nothing.
     */
    public ArrayList<WidgetOption> getSubComponentOptions() {
        ArrayList<WidgetOption> options = new ArrayList<WidgetOption>();
        for(WidgetComponent component:subComponents) {
            ArrayList<WidgetOption> sops = component.getOptions();
            if(sops != null) {
                for(WidgetOption option:sops) {
                    options.add(option);
                }
            }
        }
        return options;
    }
}
