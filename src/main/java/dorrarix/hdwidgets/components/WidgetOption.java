/*
 * Describes one configurable option of a component: the choices it offers, their values, the menu
 * grouping, and how a value maps to widget and preview resource names. Package, theme, component
 * and option ids combine into a slash-separated unique id.
 */
package dorrarix.hdwidgets.components;

public class WidgetOption {
    public String componentId;
    public String id = "";
    public String themeId;
    public String[] options;
    public String[] values;
    public boolean selectable = true;
    public Class<?> selectionClass = null;
    public String selectionMethod = null;
    public String defaultValue;
    public String resourcePrefix = "";
    public String previewResourcePrefix = "";

    public String optionGroup = null;
    public String menuGroup;

    public int iconResource;
    public int titleResource;

    private String mPackageName;

    public WidgetOption(String pkgName) {
        mPackageName = pkgName;
    }

    /**
     * Adds resourcePrefix to the id, except bg_none, which is returned unchanged; e.g. prefix bg_
     * and id blue give bg_blue. The id must be non-null here, unlike in getPreviewResource, which
     * compares from the literal side.
     */
    public String getWidgetResource(String id) {
        // a very special check
        if (id.equals("bg_none")) {
            return "bg_none";
        } else {
            return resourcePrefix + id;
        }
    }

    /**
     * valueIndex must be a valid index into values.
     */
    public String getPreviewResource(int valueIndex) {
        return getPreviewResource(values[valueIndex]);
    }

    public String getPreviewResource(String id) {
        // a very special check
        if ("bg_none".equals(id)) {
            return "bg_none";
        } else {
            return previewResourcePrefix + id;
        }
    }

    public String getUniqueId() {
        return mPackageName + "/" + themeId + "/" + componentId + "/" + id;
    }

    // Returns true if there are options
    public boolean hasOptions() {
        return (options != null) && (options.length > 0);
    }

    public boolean isPartOfOptionGroup() {
        return (optionGroup != null);
    }

    // Check whether option is part of a certain optiongroup
    public boolean isPartOfOptionGroup(String optionGr) {
        return (optionGroup != null) && optionGroup.equals(optionGr);
    }

    /**
     * True when the other option's id is among this option's options and both have the same
     * componentId; componentId must be non-null.
     */
    public boolean hasOption(WidgetOption option) {
        boolean result = false;
        if (hasOptions()) {
            for (String componentOptionId : options) {
                if (componentOptionId.equals(option.id) && componentId.equals(option.componentId)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
