/*
 * Reads widget themes from YAML raw resources in the app's own package and in installed theme
 * packages, keeps them in one static list, and answers lookups over that list. loadThemes finds
 * packages through getThemePackages and reads each package's manifest to name its theme file.
 * getComponents then turns that file's "components" section into class and option descriptions,
 * and getThemeModels turns its "widgets" section into WidgetModel objects whose styles hold
 * component instances built by reflection in createWidgetComponent. Every getter goes through
 * getThemes, which loads on the first call only, so later calls reuse the list until loadThemes
 * runs again. getWidgetModel maps a stored instance type string back onto a cached style.
 */
package dorrarix.hdwidgets.themes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import dorrarix.hdwidgets.preferences.WidgetConfigUtil;
import dorrarix.hdwidgets.widgets.WidgetStyle;
import dorrarix.hdwidgets.widgets.components.ComponentGroup;
import dorrarix.hdwidgets.widgets.components.Switch;
import dorrarix.hdwidgets.widgets.components.WidgetComponent;
import dorrarix.hdwidgets.widgets.components.WidgetOption;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ThemesManager {
    
    public static final String THEMES_UPDATED = "dorrarix.hdwidgets.THEMES_UPDATED";
    public static final String EXTRAS_UPDATED = "dorrarix.hdwidgets.EXTRAS_UPDATED";

    // Shared by every lookup; null until the first load, then replaced only by loadThemes.
    private static ArrayList<WidgetTheme> cachedThemes;

    // The first call parses every theme; later calls return the same list object, so a caller that
    // changes it changes the cache.
    public static ArrayList<WidgetTheme> getThemes(Context ctx) {
        if (cachedThemes == null) {
            loadThemes(ctx);
        }
        return cachedThemes;
    }

    // Linear scan comparing getUniqueId, i.e. "package/id"; a null id or no match gives null.
    public static WidgetTheme getTheme(Context ctx, String themeUniqueId) {
        ArrayList<WidgetTheme> themes = getThemes(ctx);
        if (themeUniqueId != null) {
            for (WidgetTheme theme : themes) {
                if (themeUniqueId.equals(theme.getUniqueId())) {
                    return theme;
                }
            }
        }
        return null;
    }
    
    // Concatenates the models of each cached theme in cache order; themes with null or empty
    // widget lists add nothing.
    public static ArrayList<WidgetModel> getWidgets(Context ctx) {
        ArrayList<WidgetTheme> themes = getThemes(ctx);
        ArrayList<WidgetModel> widgets = new ArrayList<WidgetModel>();
        for (WidgetTheme theme : themes) {
            if (theme.widgets != null && theme.widgets.size() > 0) {
                widgets.addAll(theme.widgets);
            }
        }
        return widgets;
    }

    
    
    // Passing null as the theme means no theme is skipped.
    public static ArrayList<WidgetModel> getWidgets(Context ctx, int width, int height) {
        return getWidgets(ctx, null, width, height);
    }
    
    /**
     * Get Widget Models of the given width and height.
     * 
     * @return ArrayList of WidgetModel objects
     */
    public static ArrayList<WidgetModel> getWidgets(Context ctx, WidgetTheme selectedTheme, int width, int height) {
        ArrayList<WidgetModel> widgets = new ArrayList<WidgetModel>();
        ArrayList<WidgetTheme> themes = getThemes(ctx);
        for (WidgetTheme theme : themes) {
            // Themes are matched by unique id rather than by reference, so any WidgetTheme with
            // the same package and id selects the cached one.
            if (selectedTheme != null && !theme.getUniqueId().equals(selectedTheme.getUniqueId())) {
                // Skip themes that are not selected.
                continue;
            }
            for (WidgetModel widget : theme.widgets) {
                // Size must match exactly; a 4x2 request does not return 2x1 models.
                if (widget.getGridWidth() == width && widget.getGridHeight() == height) {
                    widgets.add(widget);
                }
            }
        }
        return widgets;
    }

    /**
     * Get the largest grid width and height of the enabled widgets across all themes.
     * 
     * @return int[] { width, height }
     */
    public static int[] getGridSize(Context appCtx) {
        // Starting at zero makes the result {0, 0} when no widget is enabled.
        int width = 0;
        int height = 0;
        ArrayList<WidgetTheme> themes = getThemes(appCtx);
        for (WidgetTheme theme : themes) {
            for (WidgetModel widget : theme.widgets) {
                // Disabled widgets don't count, and width and height are maximised independently,
                // e.g. enabled 4x1 and 2x3 models give {4, 3}.
                if (widget.isEnabled(appCtx)) {
                    if (widget.getGridWidth() > width) {
                        width = widget.getGridWidth();
                    }
                    if (widget.getGridHeight() > height) {
                        height = widget.getGridHeight();
                    }
                }
            }
        }
        
        return new int[] { width, height };
    }

    public static WidgetStyle[] getStyles(String themeId) {
        return null;
    }

    protected static String[] getThemePackages(Context ctx) {
        // Theme packages are found by an activity in this category; queryIntentActivities returns
        // one entry per matching activity, so a package with two such activities appears twice.
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory("dorrarix.hdthemes.THEME");
        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(main, 0);

        String[] packages = new String[pkgAppsList.size() + 1];
        // The app's own package is always at index 0, which loadThemes treats as the base theme it
        // cannot do without.
        packages[0] = ctx.getPackageName();
        int i = 1;
        for (ResolveInfo p : pkgAppsList) {
            packages[i] = p.activityInfo.packageName;
            i++;
        }
        return packages;
    }

    protected static String[] getThemeConfigFiles(Context ctx, String packageName) throws Exception {
        // The manifest resource of that name is parsed into plain maps and lists; a missing
        // "hdwidgets" or "themes" key throws NullPointerException, which loadThemes catches.
        String manifestString = Util.getRawString(ctx, packageName, "dorrarix_manifest");

        Yaml manifestYaml = new Yaml(new SafeConstructor());
        Map manifestMap = (Map) manifestYaml.load(manifestString);
        // The manifest must declare an integer version
        ((Integer) manifestMap.get("version")).intValue();
        Map hdwidgetsMap = (Map) manifestMap.get("hdwidgets");
        List themes = (List) hdwidgetsMap.get("themes");

        String[] themeFiles = new String[themes.size()];
        int i = 0;
        // Each listed name gets the prefix, e.g. theme "glass" gives the resource name
        // "hdwidgets_theme_glass"; a non-string entry throws ClassCastException.
        for (String theme : (List<String>) themes) {
            themeFiles[i] = "hdwidgets_theme_" + theme;
            i++;
        }

        return themeFiles;
    }

    // Rebuilds the cache from scratch; each package is read on its own, and a failure in one is
    // logged and skipped so later packages still load.
    public static void loadThemes(Context ctx) {
        L.i("Loading themes from YML");
        String[] packages = getThemePackages(ctx);
        // Installing the empty list before reading means a load that stops part-way leaves a
        // partial list, which getThemes then returns without trying again.
        cachedThemes = null;
        cachedThemes = new ArrayList<WidgetTheme>();

        for (int i = 0; i < packages.length; i++) {
            String packageName = packages[i];
            try {
                L.d("Loading: " + packageName);
                // Only the first theme file named by the package's manifest is read.
                String themeString = Util.getRawString(ctx, packageName, getThemeConfigFiles(ctx, packageName)[0]);
                Yaml yaml = new Yaml(new SafeConstructor());
                Map themeMap = (Map) yaml.load(themeString);
                String themeId = (String) themeMap.get("id");
                WidgetTheme theme = new WidgetTheme(packageName, themeId);
                Map<String, YMLWidgetComponent> components = getComponents(ctx, themeId, packageName, themeMap);
                // Components are parsed first because each style looks its components up by id in
                // this map.
                ArrayList<WidgetModel> themeModels = getThemeModels(ctx, theme, themeMap, components);
                theme.widgets = themeModels;
                cachedThemes.add(theme);
            }
            catch (Exception e) {
                L.e("Could not read theme for " + packageName);
                e.printStackTrace();
                
                // Index 0 is the app's own package; returning here leaves the cache an empty list
                // and the other packages unread.
                if (i == 0) {
                    // Glass theme - nothing to do if we cannot read this
                    L.e("Cannot load glass theme. Cannot continue.");
                    return;
                }
            }
        }
    }

    /**
     * Get the widget model for the given instance id. This will look up the
     * unique id from stored preferences.
     */
    public static WidgetModel getWidgetModel(Context ctx, int appWidgetId) {
        // Reads the type string stored for this instance, then resolves it as below.
        String uniqueTypeId = WidgetConfigUtil.getInstanceUniqueType(ctx, appWidgetId);
        return getWidgetModel(ctx, appWidgetId, uniqueTypeId);
    }

    /**
     * Get the widget model for the given instance id that has the given unique
     * style id.
     * 
     * @param uniqueTypeId
     *            style id which should be unique
     * @return a new WidgetModel for the given appWidgetId with the style that
     *         matches the given uniqueTypeId, or null if none matches.
     */
    public static WidgetModel getWidgetModel(Context ctx, int appWidgetId, String uniqueTypeId) {
        WidgetModel result = null;

        if (uniqueTypeId == null) {
            L.w("value returned from getInstanceUniqueType = null");
        }
        else if ("hdwidgets-config".equals(uniqueTypeId)) {
            L.w("This is an old widget, skipping");
        }
        else {
            // Expects "size/package/themeId/styleId"; e.g. "4x2/p/glass/dark" builds the long id
            // "4x2_glass_dark", which must equal a cached style's getLongId() in the theme with
            // package "p" and id "glass".
            String[] types = uniqueTypeId.split("/");
            if (types.length == 4) {
                String size = types[0];
                String packageName = types[1];
                String themeId = types[2];
                String styleId = types[3];

                // A new model is made for this instance and given the matched cached style.
                result = new WidgetModel(appWidgetId, size);
                String longId = size + "_" + themeId + "_" + styleId;

                ArrayList<WidgetTheme> themes = getThemes(ctx);
                for (int i = 0; i < themes.size(); i++) {
                    WidgetTheme theme = themes.get(i);
                    if (theme != null 
                            && packageName.equals(theme.packageName)
                            && themeId.equals(theme.id)) {
                        // Theme found, loop through all widget models in this theme 
                        for (WidgetModel widget : theme.widgets) {
                            if (longId.equals(widget.getStyle().getLongId())) {
                                // If style matches, assign to result
                                result.setStyle(widget.getStyle());
                                // No need to continue if we found a match
                                return result;
                            }
                        }
                    }
                }
                // A well-formed id with no matching theme or style gives null; null, legacy and
                // malformed ids also end up returning null through result.
                return null;
            }
            else {
                L.w("value returned from getInstanceUniqueType does not have 5 fields");
            }

        }

        return result;
    }

    // Turns the "widgets" section, keyed by size strings such as "4x2" with a list of style maps
    // under each, into one WidgetModel per style. Any failure propagates to loadThemes and drops
    // the whole package.
    private static ArrayList<WidgetModel> getThemeModels(Context ctx, WidgetTheme theme,
            Map themeMap, Map<String, YMLWidgetComponent> componentsMap)
            throws Exception {
        ArrayList<WidgetModel> themeModels = new ArrayList<WidgetModel>();

        Map widgets = (Map) themeMap.get("widgets");

        Set<String> sizes = widgets.keySet();
        for (String size : sizes) {
            List<Map> styles = (List<Map>) widgets.get(size);
            for (Map styleMap : styles) {
                String styleId = (String) styleMap.get("id");
                String styleTitle = (String) styleMap.get("title");

                // The theme's tag string is read here, once per style.
                WidgetStyle style = new WidgetStyle(
                        theme.packageName, theme.id, theme.getTag(ctx), styleId, styleTitle, size);
                if (styleMap.containsKey("layout")) {
                    style.setLayoutResource(ctx, (String) styleMap.get("layout"));
                }

                // The YAML order of components becomes their order in the style's array; a style
                // without a "components" list throws.
                List styleComponentList = (List) styleMap.get("components");
                WidgetComponent[] styleComponents = new WidgetComponent[styleComponentList.size()];
                
                int k = 0;
                for (Map styleComponentMap : (List<Map>) styleComponentList) {
                    String id = (String) styleComponentMap.get("id");
                    Object o = null;
                    if (styleComponentMap.containsKey("params")) {
                        o = styleComponentMap.get("params");
                    }
                    // Params are optional; createWidgetComponent casts them to a map for a
                    // ComponentGroup and to a list otherwise.
                    YMLWidgetComponent component = componentsMap.get(id);
                    try {
                        styleComponents[k] = 
                                createWidgetComponent(ctx, componentsMap, component, o, theme);
                        k++;
                    }
                    catch (Exception e) {
                        L.e("Error creating component: "+component.id+" for "+style.getLongId());
                        throw e;
                    }
                }
                
                style.setComponents(styleComponents);

                // The size key splits on "x": "4x2" gives width 4 and height 2; a key without "x"
                // throws.
                String[] sizeAry = size.split("x");
                int width = Integer.parseInt(sizeAry[0]);
                int height = Integer.parseInt(sizeAry[1]);
                        
                WidgetModel model = new WidgetModel(width, height);
                model.setStyle(style);
                
                themeModels.add(model);
            }
        }

        return themeModels;
    }

    // Instantiates one component by reflection, choosing the argument list from whether it has
    // options and how many params it got; groups recurse into their sub components.
    private static WidgetComponent createWidgetComponent(Context ctx,
            Map<String, YMLWidgetComponent> componentsMap, YMLWidgetComponent component,
            Object params, WidgetTheme theme)
            throws IllegalArgumentException, InstantiationException, IllegalAccessException,
            InvocationTargetException {
        // Index 0 is used for the forms without params and index 1 for the forms with params.
        // Reflection lists constructors in no set order, so they are sorted by parameter count
        // first. Component classes have to declare their constructors to fit these argument lists.
        Constructor<?>[] constructors = component.klass.getDeclaredConstructors();
        // Ascending by parameter count, e.g. constructors taking 4 and 5 arguments land at index 0
        // and 1.
        Arrays.sort(constructors, new Comparator<Constructor<?>>() {
            public int compare(Constructor<?> a, Constructor<?> b) {
                return a.getParameterTypes().length - b.getParameterTypes().length;
            }
        });

        WidgetComponent widgetComponent = null;

        // A group is built with its options, then filled by a recursive call for each id listed in
        // its "components" option; its params map each sub component id to that sub component's
        // own list.
        if (component.klass == ComponentGroup.class) {
            // ComponentGroup
            Map paramsMap = (Map) params;
            
            widgetComponent = (WidgetComponent)
                    constructors[0].newInstance(
                            theme.packageName, theme.id, component.id, component.options);
            for (WidgetOption option : component.options) {
                if (option.id.equals("components")) {
                    // Add the sub components
                    for (int i = 0; i < option.valueList.length; i++) {
                        String componentId = option.valueList[i];
                        List subParamsList = null;
                        Map subParamsMap = paramsMap;
                        if (subParamsMap != null) {
                            subParamsList = (List) subParamsMap.get(componentId);
                        }
                        YMLWidgetComponent ymlSubComponent = componentsMap.get(componentId);
                        WidgetComponent subComponent =
                                createWidgetComponent(ctx, componentsMap, ymlSubComponent,
                                        subParamsList, theme);

                        ((ComponentGroup) widgetComponent).addSubComponent(subComponent);
                    }
                }
            }
        }
        else {
            // Non-group
            List paramsList = (List) params;
            // Class toString is "class " plus the full name, so any class whose name contains
            // Switch but not Switches uses this direct constructor, which also takes the Context
            // and gets no params.
            if (component.klass.toString().contains("Switch") && !component.klass.toString().contains("Switches")) {
                // Special case for Switch
                widgetComponent = new Switch(ctx, theme.packageName, theme.id, component.id, component.options);
            }
            else if (paramsList == null) {
                // Without params, constructor 0 gets three arguments, or four when the component
                // has options.
                if (component.options == null) {
                    widgetComponent = (WidgetComponent) constructors[0].newInstance(theme.packageName, theme.id, component.id);
                }
                else {
                    widgetComponent = (WidgetComponent) constructors[0].newInstance(theme.packageName, theme.id, component.id, component.options);
                }
            }
            else {
                // One or two params select constructor 1 with them appended; any other count
                // leaves the result null.
                if (paramsList.size() == 1) {
                    if (component.options == null) {
                        widgetComponent = (WidgetComponent) constructors[1].newInstance(theme.packageName, theme.id, component.id, paramsList.get(0));
                    }
                    else {
                        widgetComponent = (WidgetComponent) constructors[1].newInstance(theme.packageName, theme.id, component.id, component.options, paramsList.get(0));
                    }
                }
                else if (paramsList.size() == 2) {
                    if (component.options == null) {
                        widgetComponent = (WidgetComponent) constructors[1].newInstance(theme.packageName, theme.id, component.id, paramsList.get(0), paramsList.get(1));
                    }
                    else {
                        widgetComponent = (WidgetComponent) constructors[1].newInstance(theme.packageName, theme.id, component.id, component.options, paramsList.get(0), paramsList.get(1));
                    }
                }
            }
        }
        return widgetComponent;
    }

    // Maps each component id in the theme's "components" section to its class and parsed options;
    // a base name with no class under the components package throws ClassNotFoundException and
    // aborts the package.
    private static Map<String, YMLWidgetComponent> getComponents(Context ctx,
            String themeId, String packageName, Map themeMap) throws Exception {
        Map<String, YMLWidgetComponent> components = new HashMap<String, YMLWidgetComponent>();
        Map componentsMap = (Map) themeMap.get("components");
        Set<String> componentKeySet = componentsMap.keySet();
        
        for (String id : componentKeySet) {
            Map instanceComponentMap = (Map) componentsMap.get(id);

            YMLWidgetComponent component = new YMLWidgetComponent();
            component.id = id;
            String base = (String) instanceComponentMap.get("base");
            /*
             * Get class using the class name and FQN e.g. "TextViewComponent"
             * with
             * "dorrarix.hdwidgets.widgets.components.TextViewComponent"
             */
            component.klass = Class.forName("dorrarix.hdwidgets.widgets.components." + base);

            // Components without an options map keep options null, which later picks the shorter
            // constructor forms.
            Map optionGroupMap = (Map) instanceComponentMap.get("options");
            if (optionGroupMap != null) {
                Set<String> optionsKeySet = optionGroupMap.keySet();
                int i = 0;
                ArrayList<WidgetOption> options = new ArrayList<WidgetOption>();
                for (String optionKey : optionsKeySet) {
                    WidgetOption option = new WidgetOption();
                    option.id = optionKey;
                    option.packageName = packageName;
                    option.themeId = themeId;
                    option.componentId = component.id;

                    Map optionMap = (Map) optionGroupMap.get(optionKey);
                    if (optionMap.containsKey("titleResource")) {
                        option.titleResource = Util.getStringResource(
                                ctx, (String) optionMap.get("titleResource"));
                    }
                    if (optionMap.containsKey("iconResource")) {
                        option.iconResource = Util.getDrawableResource(
                                ctx, (String) optionMap.get("iconResource"));
                    }
                    
                    if (optionMap.containsKey("useActualAsPreview")) {
                        // YAML booleans arrive as Boolean; a value of another type throws
                        // ClassCastException.
                        option.useActualAsPreview = (Boolean) optionMap.get("useActualAsPreview");
                    }
                    
                    if (optionMap.containsKey("addThemeIdToPreviewImage")) {
                        option.addThemeIdToPreviewImage = (Boolean) optionMap.get("addThemeIdToPreviewImage");
                    }

                    // Every option must list values; the first becomes the default, so an empty
                    // list throws ArrayIndexOutOfBoundsException.
                    List optionList = (List) optionMap.get("values");
                    option.valueList = new String[optionList.size()];
                    for (int j = 0; j < option.valueList.length; j++) {
                        option.valueList[j] = (String) optionList.get(j);
                    }
                    option.defaultValue = option.valueList[0];

                    options.add(option);
                    i++;
                }
                component.options = options;
            }

            components.put(id, component);
        }

        return components;
    }

    // Parsed description of one component before instantiation: its id, its resolved class and its
    // options, null when none are given.
    private static class YMLWidgetComponent {
        public String id;
        public Class<?> klass;
        public ArrayList<WidgetOption> options;
    }
}
