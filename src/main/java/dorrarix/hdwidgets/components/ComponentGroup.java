/*
 * Groups alternative sub-components under one "components" option whose value is the id of the
 * sub-component to render. update looks up that id among mSubComponents and updates only the
 * match; when the group mixes component classes, it also shows the match and sets every other
 * sub-component's view to GONE. addSubComponent maintains that mixed-class flag, and
 * getSubComponentOptions gathers the options of all children.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.L;

import java.util.ArrayList;
import java.util.Map;

public class ComponentGroup extends WidgetComponent {
	protected ArrayList<WidgetComponent> mSubComponents = new ArrayList<WidgetComponent>();
	/**
	 * Once set true it is never reset; with a single class, unmatched views keep their visibility.
	 */
	protected boolean hideOtherComponentsOnSelected = false;

	public ComponentGroup(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}

	@Override
	public void setOptions(ArrayList<WidgetOption> options) {
		mOptions = options;

		if (mOptions != null) {
			for (WidgetOption option : mOptions) {
				if (id.equals("sidebar") && option.id.equals("components")) {
					setIconResource(option, R.drawable.ic_menu_preview_sidebar);
					if (option.titleResource == 0) {
						setTitleResource(option, R.string.sidebar);
					}
				} else if(id.equals("clock") && option.id.equals("components")) {
					setIconResource(option, R.drawable.ic_menu_preview_clock);
					option.resourcePrefix = "";
					// Clock previews use the group's theme id, while other groups below use the
					// option's own theme id.
					option.previewResourcePrefix = "preview_" + mThemeId + "_";
					if (option.titleResource == 0) {
						setTitleResource(option, R.string.clock);
					}
				}

				// Runs after the branch above, so the sidebar also gets these prefixes while the
				// clock keeps its own preview prefix.
				if (!id.equals("clock") && option.id.equals("components")) {
					option.resourcePrefix = "";
					option.previewResourcePrefix = "preview_" + option.themeId + "_";
				}
			}
		}
	}

	@Override
	public String[] getRelevantIntents(Context context, WidgetModel model) {
		return setRelevantIntents(new String[] {});
	}

	@Override
	public boolean update(Context context, RemoteViews views, View widgetView, int widgetId, Intent intent, WidgetModel model) {
		for (WidgetOption option : mOptions) {
			if (option.id.equals("components")) {
				String componentId = getOptionValue(context, model, option);
				L.d("componentId: %s", componentId);
				
				for(WidgetComponent component : mSubComponents) {
					if(component.id.equals(componentId)) {
						// The sub-component's id is passed as the view name whose visibility is
						// set.
						if(hideOtherComponentsOnSelected) {
							setViewVisibility(context, views, widgetView, component.id, View.VISIBLE);
						}
						// The group ignores each child's return value and always reports true.
						component.update(context, views, widgetView, widgetId, intent, model);
					}
					else {
						if(hideOtherComponentsOnSelected) {
							setViewVisibility(context, views, widgetView, component.id, View.GONE);
						}
					}
				}
			}
		}
		return true;
	}

	
	public void addSubComponent(WidgetComponent widgetComponent) {
		mSubComponents.add(widgetComponent);
		for(WidgetComponent component : mSubComponents) {
			// Comparing the new child with every existing one, itself included, sets the flag as
			// soon as any two classes differ.
			if(!widgetComponent.getClass().equals(component.getClass())) {
				// if not all subcomponents belong to the same class
				hideOtherComponentsOnSelected = true; 
			}
		}
	}
	
	public ArrayList<WidgetComponent> getSubComponents() {
		return mSubComponents;
	}
	
	public ArrayList<WidgetOption> getSubComponentOptions() {
		ArrayList<WidgetOption> options = new ArrayList<WidgetOption>();
		for(WidgetComponent component : mSubComponents) {
			ArrayList<WidgetOption> componentOptions = component.getOptions();
			// Children without options are skipped; the result is a new flat list in child order.
			if(componentOptions != null) {
				for(WidgetOption option : componentOptions) {
					options.add(option);
				}
			}
		}
		return options;
	}

	@Override
	public void setParams(Map params) {
	}
}
