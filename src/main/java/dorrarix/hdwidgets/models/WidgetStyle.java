package dorrarix.hdwidgets.models;

import android.content.Context;
import android.content.Intent;

import dorrarix.hdwidgets.components.ComponentGroup;
import dorrarix.hdwidgets.components.Switch;
import dorrarix.hdwidgets.components.Switches;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;

public class WidgetStyle
{
    protected String mId;
    protected String mTitle;
    protected String mSize;

    protected WidgetTheme mTheme;

    /**
     * The layout resource id for this style. Should only be obtained via the
     * getLayoutResource method.
     */
    protected int mLayoutResource = -1;

    /**
     * The layout resource id for the collapsed style. Should only be obtained via the
     * getCollapsedLayoutResource method.
     */
    protected int mCollapsedLayoutResource = -1;

    /**
     * The layout resource id for the preview image.
     */
    protected int mPreviewResource = -1;

    /**
     * The thumbnail resource id.
     */
    protected int mThumbnailResource = -1;

    protected int mSpecialCaseLayoutResource = 0;

    private WidgetComponent[] mComponents;

    /**
     * Top-level components and sub components that have options.
     */
    private ArrayList<WidgetComponent> mComponentsAndSubComponentsWithOptions;
    
    /**
     * Top-level components that have options.
     */
    private ArrayList<WidgetComponent> mComponentsWithOptions;

    private ArrayList<WidgetComponent> mGlobalComponents;

    private ArrayList<WidgetOption> mOptions;

    /**
     * The intents that this style reacts to. It is null by default and is filled
     * by getRelevantIntents.
     */
    private ArrayList<String> mAssociatedIntents;

    public WidgetStyle()
    {
    }

    public WidgetStyle(WidgetTheme theme, String id, String title, String size)
    {
        this.mTheme = theme;
        this.mId = id;
        this.mTitle = title;
        this.mSize = size;
    }

    public WidgetStyle(String id, String title, String size)
    {
        this.mId = id;
        this.mTitle = title;
        this.mSize = size;
    }

    /**
     * Needs a theme; the three-argument constructor leaves mTheme null. Example: size "4x2", theme
     * "dark", id "a" gives "4x2_dark_a".
     */
    public String getLongId()
    {
        return mSize +
               "_" + mTheme.getId() +
               "_" + mId;
    }

    /**
     * Uses the theme's layout id, which setLayoutId can point at another theme's layouts.
     */
    protected String getLongLayoutId()
    {
        return mSize +
                "_" + mTheme.getLayoutId() +
                "_" + mId;
    }

    public String getId()
    {
        return mId;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setLayoutResource(Context context, String layoutResourceName)
    {
        String uniquePackageName = this.mTheme.getResourcePackageName();
        int layoutResource = Util.getLayoutResource(context, uniquePackageName, layoutResourceName);

        // Only a positive id replaces the current value; on failure the old value stays and
        // getLayoutResource falls back to the naming convention.
        if (layoutResource > 0)
            this.mLayoutResource = layoutResource;
        else
            L.e("Problem setting layout resource - id: %s", layoutResourceName);
    }

    public int getLayoutResource(Context context)
    {
        // Only a positive id counts as cached. A failed lookup stores a value of 0 or less, and
        // the lookup is repeated on the next call. The name is "widget_" plus the long layout id,
        // e.g. "widget_4x2_dark_a".
        if (mLayoutResource <= 0)
        {
            // If the layout resource id hasn't already been ascertained than
            // look it up. All styles should adhere to this naming convention,
            // but on a once per style basis to cut down on file system calls
            // you can set the layout resource manually.
            if (mLayoutResource <= 0)
            {
                String uniquePackageName = this.mTheme.getResourcePackageName();

                int layoutResourceId = Util.getLayoutResource(context,
                        uniquePackageName,
                        "widget_" + getLongLayoutId());

                mLayoutResource = layoutResourceId;
            }
        }

            return mLayoutResource;
    }

    public int getCollapsedLayoutResource(Context context)
    {
        // Same caching rule as getLayoutResource, with a "_collapsed" suffix, e.g.
        // "widget_4x2_dark_a_collapsed".
        if (mCollapsedLayoutResource <= 0)
        {
            // If the collapsed layout resource id hasn't already been
            // ascertained than look it up. By default the collapsed layout has
            // to have the id of
            // 
            // layoutId + "_collapsed"
            // 
            // to be found.
            String uniquePackageName = this.mTheme.getResourcePackageName();

            int collapsedLayoutResourceId = Util.getLayoutResource(context,
                    uniquePackageName,
                    "widget_" + getLongLayoutId() + "_collapsed");

            mCollapsedLayoutResource = collapsedLayoutResourceId;
        }

        return mCollapsedLayoutResource;
    }

    public int getPreviewResource(Context context)
    {
        // The looked-up id is returned but never stored, so only a preset mPreviewResource avoids
        // the lookup.
        if (mPreviewResource > 0)
            return mPreviewResource;

        String uniquePackageName = this.mTheme.getResourcePackageName();

        int previewResourceId = Util.getLayoutResource(context, uniquePackageName,
                "preview_" + getLongLayoutId());

        return previewResourceId;
    }

    protected String getSize()
    {
        return mSize;
    }

    public WidgetTheme getTheme()
    {
        return this.mTheme;
    }

    /**
     * A null argument leaves all previous state unchanged. Only one level of sub-components is
     * scanned. Sub-components go into the combined list, never into mComponentsWithOptions. The
     * cached mOptions and mAssociatedIntents are not cleared here, so they keep values built from
     * any earlier components.
     */
    public WidgetComponent[] setComponents(WidgetComponent[] components)
    {
        if (components != null)
        {
            mComponents = components;

            mComponentsAndSubComponentsWithOptions = new ArrayList<WidgetComponent>();
            mComponentsWithOptions = new ArrayList<WidgetComponent>();
            mGlobalComponents = new ArrayList<WidgetComponent>();

            for (WidgetComponent component : mComponents)
            {
                if (component.getOptions() != null)
                {
                    mComponentsAndSubComponentsWithOptions.add(component);
                    mComponentsWithOptions.add(component);
                }

                if (component.global)
                {
                    mGlobalComponents.add(component);
                }

                if (component instanceof ComponentGroup)
                {
                    ComponentGroup g = (ComponentGroup)component;
                    ArrayList<WidgetComponent> subComponents = g.getSubComponents();

                    for (WidgetComponent subComponent : subComponents)
                    {
                        if (subComponent.getOptions() != null)
                        {
                            mComponentsAndSubComponentsWithOptions.add(subComponent);
                        }

                        if (subComponent.global)
                        {
                            mGlobalComponents.add(subComponent);
                        }
                    }
                }
            }
        }

        return mComponents;
    }

    public ArrayList<WidgetComponent> getGlobalComponents()
    {
        return this.mGlobalComponents;
    }

    /**
     * Searches the model's style rather than this one, and needs setComponents to have run there.
     * The class must match exactly, so subclasses are not found; the first match wins.
     */
    public WidgetComponent getGlobalComponent(WidgetModel model, Class<?> type)
    {
        WidgetComponent result = null;

        WidgetStyle style = model.getStyle();
        ArrayList<WidgetComponent> globalComponents = style.getGlobalComponents();

        for (WidgetComponent globalComponent : globalComponents)
        {
            if (globalComponent.getClass().equals(type))
            {
                result = globalComponent;
                break;
            }
        }

        return result;
    }

    public ArrayList<WidgetComponent> getComponentsWithOptions()
    {
        return mComponentsWithOptions;
    }

    public ArrayList<WidgetComponent> getComponentsandSubComponentsWithOptions()
    {
        return mComponentsAndSubComponentsWithOptions;
    }

    public WidgetComponent[] getComponents()
    {
        return mComponents;
    }

    public WidgetComponent getComponent(String type)
    {
        WidgetComponent result = null;

        for (int i = 0; i < mComponents.length; i++)
        {
            WidgetComponent component = mComponents[i];

            // Class.toString() prefixes "class ", so type must look like "class
            // dorrarix.hdwidgets.components.Switch"; a bare class name never matches. Top-level
            // components are checked before a group's children.
            if (component.getClass().toString().equals(type))
            {
                result = component;
                break;
            }
            else if (component instanceof ComponentGroup)
            {
                ComponentGroup g = (ComponentGroup)component;
                ArrayList<WidgetComponent> subComponents = g.getSubComponents();

                for (WidgetComponent subComponent : subComponents)
                {
                    if (subComponent.getClass().toString().equals(type))
                    {
                        return subComponent;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null until setComponents has run; afterwards the list is built once and cached. Only
     * top-level components that have their own options are visited, each group followed by its
     * sub-components' options, so a group without options contributes no sub-component options.
     */
    public ArrayList<WidgetOption> getOptions()
    {
        if (mComponentsAndSubComponentsWithOptions == null || mComponents == null)
            return null;

        if (mOptions == null)
        {
            mOptions = new ArrayList<WidgetOption>();

            for (int i = 0; i < mComponentsWithOptions.size(); i++)
            {
                WidgetComponent component = mComponentsWithOptions.get(i);
                for (WidgetOption option : component.getOptions())
                {
                    mOptions.add(option);
                }

                if (component instanceof ComponentGroup)
                {
                    ComponentGroup g = (ComponentGroup)component;
                    for (WidgetOption option : g.getSubComponentOptions())
                    {
                        mOptions.add(option);
                    }
                }
            }
        }

        return mOptions;
    }

    /**
     * Component intents are collected once, using the model from the first call. Switch intents
     * are merged on every call, so the list can grow across calls with different models;
     * duplicates are skipped.
     */
    public ArrayList<String> getRelevantIntents(Context context, WidgetModel model)
    {
        if (mAssociatedIntents == null)
        {
            mAssociatedIntents = new ArrayList<String>();
            WidgetComponent[] components = getComponents();

            for (WidgetComponent component : components)
            {
                addIntentsForComponent(context, model, component);

                if (component instanceof ComponentGroup)
                {
                    ComponentGroup componentGroup = (ComponentGroup)component;
                    ArrayList<WidgetComponent> subComponents = componentGroup.getSubComponents();
                    for (WidgetComponent subComponent : subComponents)
                    {
                        addIntentsForComponent(context, model, subComponent);
                    }
                }
            }
        }

        ArrayList<String> intents = null;
        // Switches is checked first; at most one of the two intent sources is used.
        if (model.isUseSwitches(context))
        {
            intents = Switches.getIntents(context, model);
        }
        else if (model.isUseSwitch(context))
        {
            intents = Switch.getIntents(context, model);
        }
        if (mAssociatedIntents == null)
            mAssociatedIntents = intents;
        else if (intents != null)
        {
            for (String intent : intents)
            {
                if (!mAssociatedIntents.contains(intent))
                    mAssociatedIntents.add(intent);
            }
        }
        return mAssociatedIntents;
    }

    protected void addIntentsForComponent(Context context, WidgetModel model, WidgetComponent component)
    {
        String[] intents = component.getRelevantIntents(context, model);
        // A null result means the component adds no intents; only a warning is logged.
        if (intents == null)
        {
            L.w("Component does not have associated intents: %s", component.getClass());
            return;
        }

        for (String intent : intents)
        {
            if (!mAssociatedIntents.contains(intent))
                mAssociatedIntents.add(intent);
        }
    }

    /**
     * Determines if the provided intent is relevant to this style - e.g. does this style
     * have any components that redraw themselves periodically, and if so, did the incoming
     * intent adhere to them.
     * @param context The calling context.
     * @param intent The incoming intent (e.g. from BroadcastReceiver)
     * @param model The relevant model (needed to see if the component is being used).
     * @return true if it is relevant.
     */
    public boolean isIntentRelevant(Context context, Intent intent, WidgetModel model)
    {
        if (intent == null)
            return false;

        ArrayList<String> intents = getRelevantIntents(context, model);

        // Only the action string is compared; extras and data are ignored.
        return intents.contains(intent.getAction());
    }

    public boolean hasComponent(WidgetComponent component)
    {
        boolean result = false;

        // Searches only components and sub-components that have options, and requires
        // setComponents to have run.
        for (int i = 0; i < mComponentsAndSubComponentsWithOptions.size(); i++)
        {
            if (component.equals(mComponentsAndSubComponentsWithOptions.get(i)))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    public boolean hasOption(WidgetOption option)
    {
        boolean result = false;

        if (mComponentsAndSubComponentsWithOptions == null)
            return false;

        ArrayList<WidgetOption> options = getOptions();

        for (int i = 0; i < options.size(); i++)
        {
            WidgetOption op = options.get(i);
            // Options are matched by unique id, not by equals.
            if (option.getUniqueId().equals(op.getUniqueId()))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    public WidgetComponent getComponent(WidgetOption option)
    {
        WidgetComponent result = null;
        WidgetComponent[] components = getComponents();
        
        for (int i = 0; i < components.length; i++)
        {
            // Matches component id against the option's componentId; a top-level match wins over
            // group children.
            if (components[i].id.equals(option.componentId))
            {
                result = components[i];
                break;
            }
            else if (components[i] instanceof ComponentGroup)
            {
                ComponentGroup g = (ComponentGroup)components[i];
                ArrayList<WidgetComponent> subComponents = g.getSubComponents();
                for (WidgetComponent subComponent : subComponents)
                {
                    if (subComponent.id.equals(option.componentId))
                    {
                        return subComponent;
                    }
                }

            }
        }

        return result;
    }

    public WidgetOption getOption(String componentId, String optionId)
    {
        WidgetOption result = null;
        // Reads the cached list directly, so getOptions must have run first.
        for (WidgetOption o : mOptions)
        {
            if (o.id.equals(optionId) && o.componentId.equals(componentId))
            {
                result = o;
                break;
            }
        }

        return result;
    }
}
