/*
 * Describes one widget style: identifying strings, resource IDs resolved by name through Util, and
 * an array of components. setComponents records which components and sub-components carry options
 * and clears the option and intent caches, which getOptions and getAssociatedIntents rebuild
 * lazily on first call. Default resource names are built from getLongId, so size, theme id and id
 * must be set before resolving. isIntentRelevant checks an intent's action against the components'
 * combined intent list.
 */
package dorrarix.hdwidgets.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;

import dorrarix.hdwidgets.widgets.components.ComponentGroup;
import dorrarix.hdwidgets.widgets.components.WidgetComponent;
import dorrarix.hdwidgets.widgets.components.WidgetOption;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;

public class WidgetStyle {
	
    // Path to this style
    protected String $packageName;
    protected String $themeId;
    protected String $themeTag;

    // info
    protected String $id;
    protected String $title;
    protected String $size;

    // resources for this style
    protected int $layoutResource = -1;
    protected int $previewResource = -1;
    protected int $thumbnailResource = -1;
    /**
     * Holds only the result of the last postfix lookup and never feeds getLayoutResource(ctx).
     */
    protected int $specialCaseLayoutResource = 0;
    
    // components of this style
    private WidgetComponent[] components;
    /**
     * Both lists stay null until setComponents gets a non-null array; the first also holds
     * sub-components with options, the second only top-level components.
     */
    private ArrayList<WidgetComponent> componentsAndSubComponentsWithOptions;
    private ArrayList<WidgetComponent> componentsWithOptions;
    
    /**
     * Both caches are rebuilt lazily and reset to null by setComponents.
     */
    private ArrayList<String> associatedIntents;
    
    private ArrayList<WidgetOption> options;
    
    /**
     * Leaves every string null, so getLongId returns "null_null_null" until the fields are set.
     */
    public WidgetStyle () {}
    
    /**
     * Leaves the package name, theme id and theme tag null.
     */
    public WidgetStyle (String id, String title, String size) {
    	this.$id = id;
    	this.$title = title;
    	this.$size = size;
	}

    // package, theme, theme tag, widget id, formatted widget name, widget size
    public WidgetStyle (String packageName, String themeId, String themeTag, String id, String title, String size) {
    	this.$packageName = packageName;
    	this.$themeId = themeId;
    	this.$themeTag = themeTag;
    	this.$id = id;
    	this.$title = title;
    	this.$size = size;
	}
    
    public String getLongId () {
    	// With size "4x1", theme "glass" and id "clock" this returns "4x1_glass_clock", the stem
    	// of the default layout, preview and thumbnail names.
    	return $size + "_" + $themeId + "_" + $id;
    }
    
    
    public String getId() {
		return $id;
	}
    
    public String getTitle() {
		return $title;
	}
    
    public void setLayoutResource(Context ctx, String layoutName) {
    	int resource = Util.getLayoutResource(ctx, $packageName, layoutName);
    	// A lookup of 0 or below keeps the earlier resource.
    	if (resource > 0) {
    		$layoutResource = resource;
    	} else {
    		L.e("Problem setting layout resource: " + layoutName);
    	}
    }
    
    public int getLayoutResource (Context ctx) {
    	// Resolves "widget_" + long id on first use and caches it; a result of 0 or below is
    	// stored but looked up again on the next call.
    	if ($layoutResource <= 0) {
    		String layoutName = "widget_" + getLongId();
    		$layoutResource = Util.getLayoutResource(ctx, $packageName, layoutName);
    	}
    	return $layoutResource;
    }
    
    public int getLayoutResource (Context ctx, String postfix) {
    	// For postfix "dark" the name is "widget_4x1_glass_clock_dark"; the result goes only into
    	// the special-case field, so the default layout stays unchanged.
    	String layoutName = "widget_" + getLongId() + "_" + postfix;
    	$specialCaseLayoutResource = Util.getLayoutResource(ctx, $packageName, layoutName);
    	return $specialCaseLayoutResource;
    }
    
    public XmlResourceParser getLayout (Context ctx) {
    	int res = getLayoutResource(ctx);
    	XmlResourceParser parser = null;
    	// Any exception is logged and yields null, so callers must handle a null parser.
    	try {
    		parser = Util.getResources(ctx, $packageName).getLayout(res);
    	} catch (Exception e0) {
    		L.e("Problem getting layout for " + getPackageName() + "/" + getLongId()+ ": " + res);
    		e0.printStackTrace(); 
    	}
    	return parser;
    }
    
    
    public void setPreviewResource (Context ctx, String previewName) {
		int resource = Util.getLayoutResource(ctx, $packageName, previewName);
    	if (resource > 0) {
    		$previewResource = resource;
    	} else {
    		L.e("Problem setting preview resource: " + previewName);
    	}
	}
    
	public int getPreviewResource(Context ctx) {
		// Without an explicit preview, "preview_" + long id is resolved as a layout resource on
		// every call and is not cached.
		if ($previewResource > 0) return $previewResource;
		String previewName = "preview_" + getLongId();
		return Util.getLayoutResource(ctx, $packageName, previewName);
	}

	public void setThumbnailResource (Context ctx, String thumbPrefix) {
		int resource = Util.getDrawableResource(ctx, $packageName, thumbPrefix);
    	if (resource > 0) {
    		$thumbnailResource = resource;
    	} else {
    		L.e("Problem setting thumbnail resource: " + thumbPrefix);
    	}
	}
    
	public int getThumbnailResource(Context ctx) {
		// Same fallback as previews, but resolved as a drawable named "menu_thumb_" + long id,
		// also uncached.
		if ($thumbnailResource > 0) return $thumbnailResource;
		String thumbName = "menu_thumb_" + getLongId();
		return Util.getDrawableResource(ctx, $packageName, thumbName);
	}
    
    protected String getSize() {
		return $size;
	}
    
    public String getThemeId(){
    	return $themeId;
    }
    public String getPackageName(){
    	return $packageName;
    }
    public WidgetComponent[] setComponents (WidgetComponent[] components) {
    	// A null array changes nothing and returns the current components.
    	if (components != null) {
    		this.components = components;
    		// Reset so that options and intents are rebuilt for the new components.
    		options = null;
    		associatedIntents = null;
    		componentsAndSubComponentsWithOptions = new ArrayList<WidgetComponent>();
    		componentsWithOptions = new ArrayList<WidgetComponent>(); 
    		for (WidgetComponent component : this.components) {
    			ArrayList<WidgetOption> option = component.getOptions();
    			if (option != null) {
    				// component itself has options
    				componentsAndSubComponentsWithOptions.add(component);
    				componentsWithOptions.add(component);
    			}
    			// components with sub components
    			if (component instanceof ComponentGroup) {
    				// Sub-components are scanned for every group, whether or not the group itself
    				// has options.
    				ArrayList<WidgetComponent> subComponents = ((ComponentGroup) component).getSubComponents();
    				for (WidgetComponent subComponent : subComponents) {
    					option = subComponent.getOptions();
    					if (option != null) {
    						componentsAndSubComponentsWithOptions.add(subComponent);
    					}
    				}
    			}
    		}
    	}
    	
    	return this.components;
	}
    
    public ArrayList<WidgetComponent> getComponentsWithOptions() {
    	return componentsWithOptions;
    }
    public ArrayList<WidgetComponent> getComponentsandSubComponentsWithOptions() {
    	return componentsAndSubComponentsWithOptions;
    }
    public WidgetComponent[] getComponents() {
		return components;
	}
    
    public WidgetComponent getComponent (String id) {
    	// Requires setComponents to have run and searches one level into groups; Class.toString
    	// yields "class " plus the fully qualified name, so id must carry that prefix, e.g. "class
    	// a.b.Clock".
    	for (WidgetComponent component : components) {
    		// if this is the component we are looking for
			if (component.getClass().toString().equals(id)) {
				return component;
			}
			// if this is a ComponentGroup, iterate over all sub-components
			if (component instanceof ComponentGroup) {
				ArrayList<WidgetComponent> subComponents = ((ComponentGroup) component).getSubComponents();
				for (WidgetComponent subComponent : subComponents) {
					if (subComponent.getClass().toString().equals(id)) {
						return subComponent;
					}
				}
			}
		}
    	return null;
    }

    public ArrayList<WidgetOption> getOptions() {
    	
    	// Returns null until setComponents has run with a non-null array.
    	if (componentsAndSubComponentsWithOptions == null || components == null) return null;
    	
    	if (options == null) {

    		options = new ArrayList<WidgetOption>();
    		// Only top-level components with options are walked, so sub-component options are
    		// gathered only through groups that have options themselves, via
    		// getSubComponentOptions.
    		for (int i=0; i<componentsWithOptions.size(); i++) {
    			WidgetComponent comp = componentsWithOptions.get(i);
    			
    			ArrayList<WidgetOption> compOptions = comp.getOptions();
    			for (WidgetOption option : compOptions) {
    				options.add(option);
				}
    			// sub component option
    			if (comp instanceof ComponentGroup) {
    				ComponentGroup group = (ComponentGroup) comp;
    				ArrayList<WidgetOption> opts = group.getSubComponentOptions();
    				for (WidgetOption option : opts) {
        				options.add(option);
					}
    			}
    		}
    	}
    	return options;
    }

	public ArrayList<String> getAssociatedIntents (Context ctx, WidgetModel model) {
		// Built once from the first ctx and model; later calls return the same list whatever their
		// arguments until setComponents resets it.
		if (associatedIntents == null) {
			associatedIntents = new ArrayList<String>();
			for (WidgetComponent comp : getComponents() ) {
				addIntentsForComponent(ctx, model, comp);				
				// sub component option
				if (comp instanceof ComponentGroup) {
					ComponentGroup group = (ComponentGroup) comp;
					ArrayList<WidgetComponent> subComponents = group.getSubComponents();
					for (WidgetComponent subComponent : subComponents) {
						addIntentsForComponent(ctx, model, subComponent);
					}
				}
			}
		}
		return associatedIntents;
	}

	protected void addIntentsForComponent(Context ctx, WidgetModel model, WidgetComponent component) {
		String[] arr = component.getAssociatedIntents(ctx, model);
		if (arr == null)  L.w("Component does not have associated intents: " + component.getClass());
		else { 
			for (String intent : arr) {
				// Skips duplicates so each action appears once.
				if (!associatedIntents.contains(intent)) {
					associatedIntents.add(intent);
				}
			}
		}
	}
	
	
	public boolean isIntentRelevant (Context ctx, Intent intent, WidgetModel model) {
		if (intent == null) return false;
		// Uses the cached list, so relevance follows the model passed when the list was first
		// built.
		return getAssociatedIntents(ctx, model).contains(intent.getAction());
	}

    
    public boolean hasComponent (WidgetComponent other) {
    	// Requires setComponents to have run; compares with equals only against components and
    	// sub-components that have options.
    	for (int i=0; i<componentsAndSubComponentsWithOptions.size(); i++) {
    		if (other.equals(componentsAndSubComponentsWithOptions.get(i))) {
    			return true;
    		}
    	}
    	return false;
    }
    

    public boolean hasOption (WidgetOption other) {
		if (componentsAndSubComponentsWithOptions != null) {
    		ArrayList<WidgetOption> options = getOptions();
    		// Matches by unique id rather than object identity, so a separate option object with
    		// the same id counts.
    		for (int i=0; i<options.size(); i++) {
    			WidgetOption option = options.get(i);
    			if (other.getUniqueId().equals(option.getUniqueId())) {
    				return true;
    			}
    		}
		} 			
		return false;
    }

	public String getThemeTag(Context ctx) {
		return $themeTag;
	}

	
	
}
