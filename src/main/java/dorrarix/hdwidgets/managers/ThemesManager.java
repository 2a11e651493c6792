/*
 * Discovers installed theme packages, builds one WidgetTheme per manifest entry, and then fills
 * each theme with widget styles and components parsed from its YAML config. loadThemes runs on the
 * calling thread only as far as the manifests. It replaces the shared static theme list, announces
 * THEME_MANIFEST_LOAD_COMPLETE and hands that same list to a ThemesLoader on a one-thread
 * executor. The loader parses each theme's YAML into a component table first and then into widget
 * models that reference those components, broadcasting after each theme and once at the end. The
 * lookup methods read the list through getThemes, which calls loadThemes when no list exists yet.
 */
package dorrarix.hdwidgets.managers;

import android.content.Context;
import android.widget.Toast;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.components.ComponentGroup;
import dorrarix.hdwidgets.components.Switch;
import dorrarix.hdwidgets.components.Switches;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.hdwidgets.models.WidgetStyle;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class ThemesManager
{
  /**
   * Intent category that marks installed packages as theme providers; loadThemes asks for the
   * package names in this category.
   */
  public static final String         THEMES_CATEGORY = "dorrarix.hdthemes.THEME";
  public static final String         THEMES_UPDATED = "dorrarix.hdwidgets.THEMES_UPDATED";
  /**
   * Announced by the loader after each single theme has its widgets set, so receivers may see it
   * once per theme.
   */
  public static final String         THEME_LOAD_COMPLETE = "dorrarix.hdwidgets.THEME_LOAD_COMPLETE";
  /**
   * Announced when the manifest pass ends, right before the widget loading is queued, so themes
   * exist at that point but their widgets may not be set yet.
   */
  public static final String         THEME_MANIFEST_LOAD_COMPLETE = "dorrarix.hdwidgets.THEME_MANIFEST_LOAD_COMPLETE";
  /**
   * Announced once after the loader has gone through every theme in its list, whether or not
   * individual themes failed.
   */
  public static final String         ALL_THEMES_LOADED = "dorrarix.hdwidgets.ALL_THEMES_LOADED";
  /**
   * Theme id given to the theme built by getActiveWidgetsTheme.
   */
  public static final String         ACTIVE_THEME_ID = "active";
  public static final String ACTIVE_THEME_UNIQUE_ID = "dorrarix.hdwidgets/active";
  
  /**
   * Application context taken once when the class is initialised; used for package lookups,
   * resources, toasts and broadcasts throughout this class and its loader.
   */
  private static Context mAppCtx = DorrarixAppImpl.getAppContext();

  /**
   * A single worker thread, so loads queued by repeated loadThemes calls run one after another in
   * submission order.
   */
  private static ExecutorService     mThreadExecutor = Executors.newFixedThreadPool(1);
  
  /**
   * Shared theme list, null until the first loadThemes call. The background loader changes the
   * themes inside it but never adds or removes entries.
   */
  private static ArrayList<WidgetTheme> mThemes;
  
  /*
   * GETS
   */
  
  public static ArrayList<WidgetTheme> getThemes()
  {
    L.d();
    // Loads on first use only; the live shared list is returned, not a copy, so callers can see
    // themes whose widgets are still being loaded.
    if (mThemes == null)
    { 
      loadThemes();
    }
    
    return mThemes;
  }
  
  /**
   * Gets a list of themes sorted by the display name
   * @return themes sorted by display name list
   */
  public static List<WidgetTheme> getThemesSorted()
  {
    return getThemesSorted(null);
  }
  
  /**
   * Gets a list of themes sorted by the display name
   * @return themes sorted by display name list
   */
  public static List<WidgetTheme> getThemesSorted(WidgetSize size)
  {
    L.d();
    ArrayList<WidgetTheme> themes = getThemes();
    // Builds a new list so sorting never reorders the shared list; a null size keeps every theme,
    // otherwise only themes containing widgets of that size.
    ArrayList<WidgetTheme> themesCopy = new ArrayList<WidgetTheme>();
    for (WidgetTheme theme : themes)
    {
      if (size == null || theme.containsWidgets(size))
      {
        themesCopy.add(theme);
      }
    }

    Collections.sort(themesCopy, new Comparator<WidgetTheme>(){
      public int compare(WidgetTheme lhs, WidgetTheme rhs)
      {
        // Case-insensitive title order, so "beta" sorts before "Gamma".
        return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
      }});
    
    return themesCopy;
  }
  
  /**
   * Get theme from Theme Unique id
   * @param themeUniqueId
   * @return theme
   */
  public static WidgetTheme getTheme(String themeUniqueId)
  {
    L.d("themeUniqueId: %s", themeUniqueId);
    ArrayList<WidgetTheme> themes = getThemes();
    // A null id skips the search and falls through to the warning and a null result.
    if (themeUniqueId != null)
    {
      for (WidgetTheme theme : themes)
      {
        // Matching is delegated to WidgetTheme.isEqual rather than comparing ids here.
        if (theme.isEqual(themeUniqueId))
        {
          return theme;
        }
      }
    }
    // couldn't find theme
    L.w("Could not find theme - themeUniqueId: %s", themeUniqueId);
    return null;
  }
  
  /**
   * Get first theme from storage package name
   * @param storagePackageName
   * @return theme
   */
  public static WidgetTheme getFirstTheme(String storagePackageName)
  {
    ArrayList<WidgetTheme> themes = getThemes();
    if (storagePackageName != null)
    {
      // If several themes share this unique package name, only the first one in list order is
      // returned.
      for (WidgetTheme theme : themes)
      {
        if (storagePackageName.equals(theme.getUniquePackageName()))
        {
          return theme;
        }
      }
    }
    // couldn't find theme
    return null;
  }
  
  /**
   * Gets if theme exists
   * @param themeUniqueId
   * @return true if theme exists else false
   */
  public static boolean hasTheme(String themeUniqueId)
  {    
    ArrayList<WidgetTheme> themes = getThemes();
    for( WidgetTheme theme : themes)
    {
      // Compares full unique ids with exact equals, unlike getTheme which uses isEqual; a null
      // argument just yields false.
      if( theme.getUniqueId().equals(themeUniqueId) )
        return true;
    }
    return false;
  }
  
  /**
   * Get all widgets from all themes
   * @return list of all widgets
   */
  public static ArrayList<WidgetModel> getAllWidgets()
  {
    L.d();
    ArrayList<WidgetTheme> themes = getThemes();
    ArrayList<WidgetModel> widgets = new ArrayList<WidgetModel>();
    for (WidgetTheme theme : themes)
    {
      // Themes whose widget list is null or empty add nothing to the result.
      if (theme.getWidgets() != null && theme.getWidgets().size() > 0)
      {
        widgets.addAll(theme.getWidgets());
      }
    }    
    return widgets;
  }
  
  /**
   * Get a list of all themes in a comma delimited string
   * @return comma delimited theme list
   */
  public static String getThemesString()
  {
    ArrayList<WidgetTheme> themes = getThemes();
    
    String result = "";
    
    for(WidgetTheme theme : themes)
    {
      // Themes packaged inside this app itself are left out of the string.
      if( mAppCtx.getPackageName().equals(theme.getUniquePackageName()) )
        continue;
      
      // The separator goes before every entry except the first, so each entry reads abbreviation,
      // a space and the package's short version, joined by comma and space.
      if( !("".equals(result)) )
      {
        result += ", ";
      }      
      result += theme.getAbbreviation();
      result += " ";
      result += Util.getAppVersionStringShort(mAppCtx, theme.getUniquePackageName(), true);
    }
    
    return result;
  }
  
  
  /*
   * UTILITY
   */
  
  /**
   * Load themes - bootstrapper to start loading themes
   */
  public static void loadThemes()
  {
    // Runs the manifest pass on the caller's thread: packages in THEMES_CATEGORY are resolved to
    // manifests, each manifest theme entry becomes an unloaded WidgetTheme, and the YAML parsing
    // is queued for the background loader.
    L.i("Loading themes from YML");
    
    // get all manifests
    List<ManifestManager.YMLManifest> manifests = ManifestManager.getManifests(Util.getPackageNamesForCategory(mAppCtx, 
                                                                                THEMES_CATEGORY, true), 
                                                              true);

    // clear out themes
    mThemes = null;    
    // A new list object replaces the old one, so lists handed out earlier, and any loader still
    // working on them, are not touched by this call.
    mThemes = new ArrayList<WidgetTheme>();
    
    for (ManifestManager.YMLManifest ymlManifest : manifests)
    {
      // A failure inside one manifest is logged and only the entries after the failing one in that
      // manifest are lost; themes already added and other manifests still load.
      try
      {
        L.d("Loading themes from manifest - packageName: %s", ymlManifest.packageName);
        
        // create themes from manifest entries
        for (ManifestManager.YMLTheme ymlTheme : ymlManifest.themes)
        {
          L.d("Loading theme from yaml - ymlTheme.id: %s", ymlTheme.id);
          
          // check if skip
          if (ManifestManager.isExpansionPackageInstalled(manifests, ymlTheme))
          {
            // found valid expansion, skipping loading of this theme
            L.i("Skipping loading because expansion pack installed - ymlTheme.id: %s", ymlTheme.id);
            // A theme for which an installed expansion pack exists is left out of the list
            // entirely.
            continue;
          }
          
          // is theme an expansion
          boolean isExpansionPack = ManifestManager.isThemeAnExpansionPack(manifests, ymlManifest.packageName, ymlTheme);
          
          // Only identity, package and expansion fields are set here; layout id, abbreviation,
          // widgets and the icon pack are filled in later by ThemesLoader.
          WidgetTheme theme = new WidgetTheme(ymlManifest.packageName, 
                                                        ymlTheme.id, 
                                                        ymlTheme.packageName, 
                                                        ymlTheme.hasExpansion, 
                                                        ymlTheme.expansionPackageName, 
                                                        isExpansionPack);
          mThemes.add(theme);
        }
      }
      catch (Exception e)
      {
        L.e("Could not loead manifest for - packageName: %s", ymlManifest.packageName);
        ExceptionLogger.log(e);
      }
    }
    
    // broadcast theme load complete
    Util.announceLocalIntent(mAppCtx, THEME_MANIFEST_LOAD_COMPLETE);
    
    // start loading widgets
    mThreadExecutor.submit( new ThemesLoader(mThemes, null) );
  }
  
  /**
   * Gets a widget model for an app widget id
   * Returned model will have its widget style data set
   * @param context
   * @param appWidgetId
   * @return widget model with styles data set
   */
  public static WidgetModel getWidgetModel(Context context, int appWidgetId)
  {
    // Reads the stored instance type for this app widget id and delegates; if the store yields
    // null, the delegate returns null.
    return getWidgetModel(context, appWidgetId, WidgetDataStore.getInstanceUniqueType(context, appWidgetId));
  }
  
  /**
   * Gets a widget model for an app widget id and string value app widget style
   * Returned model will have its widget style data set
   * @param context
   * @param appWidgetId
   * @param instanceUniqueType
   * @return widget model with styles data set
   */
  public static WidgetModel getWidgetModel(Context context, int appWidgetId, String instanceUniqueType)
  {
    // validate inputs
    if( instanceUniqueType == null)
    {
      L.w("value returned from getInstanceUniqueType = null");
      return null;
    }
    
    // Instances stored under this legacy marker value are not resolved to a model.
    if ("hdwidgets-config".equals(instanceUniqueType))
    {
      L.w("This is an old widget, skipping");
      return null;
    }
    
    // The stored value must have exactly four slash-separated fields: storage package, data
    // package, theme id and style id, in that order.
    String[] fields = instanceUniqueType.split("/");
    if( fields.length != 4 )
    {
      L.w("value returned from getInstanceUniqueType does not have 5 fields");
      return null;
    }
    
    // break out values
    String storagePackageName = fields[0];
    String dataPackageName = fields[1];
    String themeId = fields[2];
    String styleId = fields[3];
    
    // get model
    WidgetModel widgetModel = new WidgetModel(appWidgetId, storagePackageName);
    
    // get the widget Id
    String widgetId = storagePackageName + "_" + themeId + "_" + styleId;

    // search for widget by widgetId
    ArrayList<WidgetTheme> themes = getThemes();
    // The style's long id is matched against storage package, theme id and style id joined by
    // underscores: fields "p1/p2/t1/s1" give widgetId "p1_t1_s1", searched only in themes whose
    // storage package is "p2" and whose id is "t1".
    for (int t = 0; t < themes.size(); t++)
    {
      WidgetTheme theme = themes.get(t);
      // Themes with a null widget list are skipped, so a lookup can return null until the loader
      // has set that theme's widgets.
      if (theme != null && theme.getWidgets() != null)
      {
        if (dataPackageName.equals(theme.getStoragePackageName()) &&
            themeId.equals(theme.getId()))
        {
          ArrayList<WidgetModel> widgets = theme.getWidgets();
          for (WidgetModel widget : widgets)
          {
            if (widgetId.equals(widget.getStyle().getLongId()))
            {
              // The result is the new model for this app widget id plus the matched style; the
              // theme's own model is not returned.
              widgetModel.setStyle(widget.getStyle());
              return widgetModel;
            }
          }
        }
      }
    }
    
    // Reached when no theme or style matched.
    return null;
  } 
  
  /**
   * Get the list of widget models for a theme
   * @param theme
   * @return list of widgets
   * @throws Exception 
   */
  private static ArrayList<WidgetModel> getThemeWidgetModels(Context context, WidgetTheme theme, Map themeYaml, Map<String, YMLWidgetComponent> globalComponents) throws Exception
  { 
    // Walks the "widgets" section, whose keys are size strings such as "4x2" and whose values are
    // lists of style maps; every style map becomes one WidgetModel whose components are built from
    // the theme's component table.
    ArrayList<WidgetModel> widgets = new ArrayList<WidgetModel>();
    
    Map yamlWidgetsMap = (Map) themeYaml.get("widgets");
    Set widgetSizeKeys = yamlWidgetsMap.keySet();
    for(Object widgetSizeKey : widgetSizeKeys)
    {
      List widgetStyles = (List)yamlWidgetsMap.get((String)widgetSizeKey);
      for(Object w : widgetStyles)
      {
        Map widgetStyle = (Map)w;
        String styleId = (String)widgetStyle.get("id");
        String title = (String)widgetStyle.get("title");
        
        // Style id, title and size key come straight from the YAML map; a missing id or title is
        // passed on as null.
        WidgetStyle style = new WidgetStyle(theme, styleId, title, (String)widgetSizeKey);
        if ( widgetStyle.containsKey("layout") )
        {
          // The layout is optional and is resolved through the context only when the key is
          // present.
          style.setLayoutResource(context, (String)widgetStyle.get("layout"));
        }
        
        // Add widget components
        List yamlComponentsMap = (List)widgetStyle.get("components");
        // The array is sized to the YAML list, and c advances only after a component is built;
        // since any failure throws, every slot is filled once the loop ends.
        WidgetComponent[] widgetComponents = new WidgetComponent[yamlComponentsMap.size()];
        int c = 0;
        for( Object m : yamlComponentsMap )
        {    
          Map yamlComponentMap = (Map)m;
          String componentId = (String)yamlComponentMap.get("id");
          Object params = null;
          
          if( yamlComponentMap.containsKey("params") )
          {
            params = yamlComponentMap.get("params");
          }
          
          // Style entries refer to components by id only, so each id must be defined in the
          // theme's components section.
          YMLWidgetComponent component = globalComponents.get(componentId);
          
          if( component == null )
          {
            L.e("Cannot use a component that is undefined: %s", componentId);
            // Throwing here aborts the whole theme, not just this style, because the loader
            // catches exceptions per theme.
            throw new Exception("Component undefined: " + componentId);
          }
          
          // add the component to the widget
          try
          {
            widgetComponents[c] = createWidgetComponent(context, globalComponents, component, params, theme);
            c++;
          }
          catch( Exception e )
          {
            // Logs which component and style failed, then rethrows so the theme load fails the
            // same way as for an undefined id.
            ExceptionLogger.log(e);
            L.e("Error creating component.id: %s for style.getLongId(): %s", component.id, style.getLongId());
            
            // rethrow exception
            throw e;
          }
        }
        
        // set the components into the style
        style.setComponents(widgetComponents);
        
        // add the widget into the theme
        String[] fields = ((String)widgetSizeKey).split("x");
        // The size key is split on "x": "4x2" gives width 4 and height 2; a key without a numeric
        // pair throws and fails the theme.
        int width = Integer.parseInt(fields[0]);
        int height = Integer.parseInt(fields[1]);
        WidgetModel widget = new WidgetModel(width, height);
        widget.setStyle(style);
        widgets.add(widget);
        
      }
    }
    
    return widgets;
  }
  
  
  /**
   * Builds a component through the (String, String, String) constructor of its class, passing the
   * unique package name, theme id and component id. The style params are merged over the global
   * params, with the style winning.
   */
  private static WidgetComponent createWidgetComponent(Context context, Map<String, YMLWidgetComponent> globalComponents, YMLWidgetComponent globalComponent, Object componentParams, WidgetTheme theme)
      throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException
  {
    if( globalComponent.klass == null )
    {
      L.e("Could not create component because klass is null - component.id: %s", globalComponent.id);
    }
    
    // Every component class needs a declared constructor taking three strings; otherwise
    // NoSuchMethodException propagates to the caller.
    Constructor<?> constructor = globalComponent.klass.getDeclaredConstructor(String.class, String.class, String.class);
    WidgetComponent returnComponent = null;
    
    // Merge global params with style params
    Map params = appendParamsMap((Map) componentParams, globalComponent.paramsMap);
    
    // create component class
    if( globalComponent.klass == ComponentGroup.class )
    {
      // sub component group
      returnComponent = (WidgetComponent)constructor.newInstance(new Object[]{theme.getUniquePackageName(), theme.getId(), globalComponent.id});
      // Params, options and the extra flags are applied to the group before any of its children
      // are built.
      returnComponent.setParams(params);
      returnComponent.setOptions(globalComponent.options);
      addComponentParams(returnComponent, globalComponent);

      // A group lists its children as the values of its "components" option; each value is an id
      // in the same component table and is built by a recursive call, so groups can nest.
      for (WidgetOption option : globalComponent.options)
      {
        if( option.id.equals("components") )
        {
          for( int s=0; s<option.values.length; s++ )
          {
            String componentId = option.values[s];
            YMLWidgetComponent subComponent = globalComponents.get(componentId);
            // Children get null params when the group has none, which makes the merge fall back to
            // their own global params.
            Map subParams = null;
            if (params != null)
            {
              // Sub-components whose class name contains "Clock" receive the group's whole merged
              // params map; any other child gets only the nested map stored under its own id, or
              // null when that key is absent.
              if (subComponent.klass.toString().contains("Clock"))
              {
                subParams = params;
              }
              else
              {	
                subParams = (Map) params.get(componentId);
              }
            }
            WidgetComponent newComponent = createWidgetComponent(context, globalComponents, subComponent, subParams, theme);
            ((ComponentGroup)returnComponent).addSubComponent(newComponent);
          }
        }
      }
    }
    else
    {
      // base component
      returnComponent = (WidgetComponent)constructor.newInstance(new Object[]{theme.getUniquePackageName(), theme.getId(), globalComponent.id});
      returnComponent.setParams(params);
      returnComponent.setOptions(globalComponent.options);
      addComponentParams(returnComponent, globalComponent);
    }
    
    return returnComponent;
  }
  
  /**
   * Purpose is to append two params maps. This is used to merge the style and global params on the components in themes.yml
   * All values from map 'a' are added to the new map first. Then values from map 'b' are added for keys not found in 'a'
   * @param Map a - The source map that is appended, all values added to new map
   * @param Map b - A map values are added if not found in 'a'
   * @return Map merged result
   */
  protected static Map appendParamsMap( Map a, Map b )
  {
    // When either map is null the other is returned as is, without copying; both null gives null.
    if(a == null) return b;
    if(b == null) return a;
    
    try
    {
      // Otherwise a new HashMap is built with a winning on shared keys: a={color: red} and
      // b={color: blue, size: 2} give {color: red, size: 2}.
      Map result = new HashMap();
      // Add 'a' contents
      Iterator i = a.entrySet().iterator();
      while (i.hasNext())
      {
          Map.Entry entry = (Map.Entry)i.next();
          String key = (String)entry.getKey();
          Object value = entry.getValue();
          result.put( key, value );
      }
      
      // Add 'b' contents not existing in 'a'
      Iterator j = b.entrySet().iterator();
      while( j.hasNext() )
      {
        boolean exists = false;
        Map.Entry entry = (Map.Entry)j.next();
        String key = (String)entry.getKey();
        
        // Presence in a is found by scanning a's entries, so the merge costs the product of the
        // two map sizes.
        Iterator k = a.entrySet().iterator();
        while( k.hasNext() )
        {
          Map.Entry entryA = (Map.Entry)k.next();
          String keyA = (String)entryA.getKey();
          if( key.equals(keyA) )
          {
            exists = true;
            break;
          }
        }
        
        if( !exists )
        {
          result.put(key, entry.getValue());
        }
      }
    
      return result;
    }
    catch(Exception e)
    {
      // A non-String key makes a cast fail; the error is logged and null is returned instead of a
      // partial merge.
      ExceptionLogger.log(e);
    }
    

    return null;
  }
  
  /**
   * Add non-constructor param values to a created component
   */
  protected static void addComponentParams( WidgetComponent newComponent, YMLWidgetComponent globalComponent)
  {
    // The flags are copied only when a component was built; iconTheme reaches Switches and Switch
    // instances, and only when the definition set one, otherwise the component keeps its own
    // value.
    if( newComponent != null )
    {
      newComponent.global = globalComponent.global;
      newComponent.menuGroup = globalComponent.menuGroup;
      newComponent.useCustomColors = globalComponent.useCustomColors;
      
      // Add values only supported by subclasses of component
      if( newComponent instanceof Switches )
      {
        if( globalComponent.iconTheme != null )
        {
          (((Switches) newComponent)).iconTheme = globalComponent.iconTheme;
        }
      }
      else if( newComponent instanceof Switch )
      {
        if( globalComponent.iconTheme != null )
        {
          ((Switch) newComponent).iconTheme = globalComponent.iconTheme;
        }
      }
    } // if( newComponent != null )
  } 

  /**
   * Get all components for a theme
   * @param theme
   * @param themeYaml
   * @return components
   * @throws Exception 
   */
  @SuppressWarnings({ "unchecked" })
  private static Map<String, YMLWidgetComponent> getComponents(WidgetTheme theme, Map themeYaml) throws Exception
  {
    // Builds the theme's component table from the "components" section, keyed by component id;
    // widget styles and component groups later look entries up by that id.
    Map<String, YMLWidgetComponent> components = new HashMap<String, YMLWidgetComponent>();
    
    Map yamlComponentsMap = (Map)themeYaml.get("components");
    Set yamlComponentKeys = yamlComponentsMap.keySet();
    
    for (Object componentKey : yamlComponentKeys)
    {
      Map yamlComponentMap = (Map)yamlComponentsMap.get((String)componentKey);
      YMLWidgetComponent component = new YMLWidgetComponent();
      component.id = (String)componentKey;     
      // "base" names a class in dorrarix.hdwidgets.components. An unknown name throws
      // ClassNotFoundException and the theme is skipped by the loader.
      component.klass = Class.forName("dorrarix.hdwidgets.components." 
                                       + (String)yamlComponentMap.get("base"));
      
      // Optional keys are read only when present, so absent ones keep the defaults declared in
      // YMLWidgetComponent.
      if( yamlComponentMap.containsKey("global") )
        component.global = (Boolean)yamlComponentMap.get("global");
      
      if( yamlComponentMap.containsKey("iconTheme") )
        component.iconTheme = (String)yamlComponentMap.get("iconTheme");
      
      if( yamlComponentMap.containsKey("menuGroup") )
        component.menuGroup = (String)yamlComponentMap.get("menuGroup");
      
      if( yamlComponentMap.containsKey("useCustomColors") )
        component.useCustomColors = (Boolean)yamlComponentMap.get("useCustomColors");
      
      if( yamlComponentMap.containsKey("params") )
        component.paramsMap = (Map<String, Object>)yamlComponentMap.get("params");
      
      Map yamlOptionsMap = (Map)yamlComponentMap.get("options");
      if( yamlOptionsMap != null)
      {            
        Set optionKeys = yamlOptionsMap.keySet();
        ArrayList<WidgetOption> options = new ArrayList<WidgetOption>();
        
        for (Object k : optionKeys)
        {
          // Each option is tagged with the theme's storage package, theme id, component id and the
          // component's menu group.
          WidgetOption option = new WidgetOption(theme.getStoragePackageName());
          option.id = (String)k;
          option.themeId = theme.getId();
          option.componentId = component.id;
          option.menuGroup = component.menuGroup;
          Map yamlOptionMap = (Map)yamlOptionsMap.get((String)k);
          
          if( yamlOptionMap.containsKey("titleResource") )
          {
            option.titleResource = Util.getStringResource(mAppCtx,
                                            (String)yamlOptionMap.get("titleResource"));
          }
          
          if( yamlOptionMap.containsKey("iconResource") )
          {
            String moduleIcon = (String)yamlOptionMap.get("iconResource");
            option.iconResource = Util.getDrawableResource(mAppCtx, moduleIcon);
          }
          
          if( yamlOptionMap.containsKey("values") )
          {
            List yamlOptionValuesList = (List)yamlOptionMap.get("values");
            option.values = new String[yamlOptionValuesList.size()];
            
            for(int i=0; i<option.values.length; i++)
            {
              // Non-string list items, such as YAML numbers, are stored through String.valueOf, so
              // 15 becomes "15".
              if( yamlOptionValuesList.get(i) instanceof String )
                option.values[i] = (String)yamlOptionValuesList.get(i);
              else
                option.values[i] = String.valueOf(yamlOptionValuesList.get(i));
            }
          }
          
          if( yamlOptionMap.containsKey("options") )
          {
            List yamlOptionOptionsList = (List)yamlOptionMap.get("options");
            option.options = new String[yamlOptionOptionsList.size()];
            
            for(int i=0; i<option.options.length; i++)
            {
              if( yamlOptionOptionsList.get(i) instanceof String )
                option.options[i] = (String)yamlOptionOptionsList.get(i);
              else
                option.options[i] = String.valueOf(yamlOptionOptionsList.get(i));
            }
          }
          
          // An explicit default wins: a String is kept and an Integer converted, while any other
          // type leaves defaultValue unset. Without a default key, the first listed value is used,
          // so values [5, 10] give "5".
          if( yamlOptionMap.containsKey("default") )
          {
            if( yamlOptionMap.get("default") instanceof String)
              option.defaultValue = (String)yamlOptionMap.get("default");
              else if( yamlOptionMap.get("default") instanceof Integer)
                option.defaultValue = String.valueOf((Integer)yamlOptionMap.get("default"));
          }
          else if( option.values != null )
          {            
            option.defaultValue = option.values[0];
          }
          
          options.add(option);
        }
        
        component.options = options;
      }
      
      // Second pass over the options: every id listed in an option's "options" list marks the
      // sibling option with that id as belonging to the parent, so option "style" listing "color"
      // sets color's optionGroup to "style".
      if( component.options != null )
      {        
        for (WidgetOption option : component.options)
        {
          if( option.hasOptions() )
          {
            for(String opt : option.options)
            {
              for (WidgetOption innerOption : component.options)
              {
                if( opt.equals(innerOption.id) )
                {
                  innerOption.optionGroup = option.id;
                }
              }
            }
          }
        }
      }
      
      components.put((String)componentKey, component);
    }
    
    return components;
  }
  
  public static WidgetTheme getActiveWidgetsTheme()
  {
    // Builds a fresh theme on each call, using the app's own package for every package field and
    // never marked as an expansion; it is not added to the shared list.
    return new WidgetTheme(mAppCtx.getPackageName(), ACTIVE_THEME_ID, mAppCtx.getPackageName(), false, mAppCtx.getPackageName(), false);
  }

  /**
   * Get all styles supported by a theme unique id
   * @param themeUniqueId
   * @return style list
   */
  public static WidgetStyle[] getStyles(String themeUniqueId)
  {
    return null;
  }
  
  /**
   * Runnable that completes each theme in the given list in order; a failing theme is logged or
   * reported and the loop moves on to the next.
   */
  final static class ThemesLoader implements Runnable
  {
    List<WidgetTheme> mmThemes;
    ThemesListener        mmListener;
    
    public ThemesLoader(List<WidgetTheme> themes, ThemesListener listener)
    {
      mmThemes = themes;
      mmListener = listener;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void run()
    {
      for (WidgetTheme unloadedTheme : mmThemes)
      {    
        try
        {       
          // start timer and input variables
          long startLoadTime = System.currentTimeMillis();
          
          // load raw string
          L.d("loading - ymlTheme.getConfigFilePath(): %s", unloadedTheme.getConfigFilePath());
          // Reads the theme's config file as a string from the theme's own package.
          String rawString = Util.getRawString(mAppCtx, unloadedTheme.getUniquePackageName(), unloadedTheme.getConfigFilePath());
          
          // raw string test
          long stringLoadTime = System.currentTimeMillis() - startLoadTime;
          
          // create yaml
          long startYamlTime = System.currentTimeMillis();
          // SafeConstructor limits parsing to standard YAML types such as maps, lists, strings and
          // numbers, which the casts below depend on.
          Yaml yaml = new Yaml(new SafeConstructor());
          
          // The document root must be a map; the top-level keys read are layoutId, abbreviation,
          // components and widgets.
          Map themeYaml = (Map)yaml.load(rawString);

          // yaml test
          long yamlTime = System.currentTimeMillis() - startYamlTime;
          
          long startBasicsTime = System.currentTimeMillis();
          
          if( themeYaml.containsKey("layoutId") )
            unloadedTheme.setLayoutId((String)themeYaml.get("layoutId"));
                    
          if( themeYaml.containsKey("abbreviation") )
            unloadedTheme.setAbbreviation((String)themeYaml.get("abbreviation"));
          
          // basics test
          long endBasicsTime = System.currentTimeMillis();
          long basicsTime = endBasicsTime - startBasicsTime;
          
          // components test
          long startComponentsTime = System.currentTimeMillis();
          // Components are parsed before widgets because styles resolve their component ids
          // against this table.
          Map<String, YMLWidgetComponent> components = getComponents(unloadedTheme, themeYaml);
          long endComponentsTime = System.currentTimeMillis();
          long componentsTime = endComponentsTime - startComponentsTime;
          
          
          // widgets test
          long startWidgetsTime = System.currentTimeMillis();
          ArrayList<WidgetModel> widgets = getThemeWidgetModels(mAppCtx, unloadedTheme, themeYaml, components);
          // Widgets are set before the weather_icons check, so a theme failing that check still
          // keeps its widgets.
          unloadedTheme.setWidgets(widgets);
          long endWidgetsTime = System.currentTimeMillis();
          long widgetsTime = endWidgetsTime - startWidgetsTime;
          
          // Validate the weather_icons component and its default icon pack
          try
          {
        	  	// Every failure in this block, including a missing weather_icons entry, a null
        	  	// params map or an empty defaultIconPack, is only logged; the theme is still
        	  	// marked loaded below.
        	  	if(!components.containsKey("weather_icons"))
        	  		throw new Exception("weather_icons component required");
        	  	
	            if(!components.get("weather_icons").paramsMap.containsKey("defaultIconPack"))
	            	throw new Exception("weather_icons must contain params: defaultIconPack");
	            
	            // The icon pack id is stored before the emptiness check, so an empty value stays
	            // set on the theme.
	            unloadedTheme.setdefaultIconPackId((String) components.get("weather_icons").paramsMap.get("defaultIconPack"));
	            
	            // Verify non empty default icon string
	            if(unloadedTheme.getDefaultIconPackId() == null || unloadedTheme.getDefaultIconPackId().equals(""))
	            	throw new Exception("defaultIconPackId cannot be null or empty");
          }
          catch( Exception e )
          {
        	  L.e("weather_icons component required, not defined in %s", unloadedTheme.getUniqueId());
          }
          
          // set the load complete flag here
          unloadedTheme.setAreWidgetsLoaded(true);
          
          // broadcast theme load complete
          Util.announceLocalIntent(mAppCtx, THEME_LOAD_COMPLETE);
          
          // let the caller know this is loaded
          if (mmListener != null)
          {
            // Called on the loader thread; loadThemes passes no listener, so for that path only
            // the broadcasts notify.
            mmListener.onThemeLoaded(unloadedTheme);
          }
          
          // Calculate total load variable
          long totalTime = System.currentTimeMillis() - startLoadTime;
          
          // debug
          L.d("theme: %s:%s", unloadedTheme.getUniquePackageName(), unloadedTheme.getId());
          // Per-stage timings in milliseconds, logged for each theme that loaded without throwing.
          L.d("stringLoadTime:    %s", stringLoadTime);
          L.d("yamlLoadTime:      %s", yamlTime);
          L.d("basicsLoadTime:    %s", basicsTime);
          L.d("widgetsLoadTime:   %s", widgetsTime);
          L.d("componentLoadTime: %s", componentsTime);
          L.d("totalLoadTime:     %s", totalTime);
        }
        catch (YAMLVersionOutOfDateException oote)
        {
          // flash a message
          Util.makeToast(mAppCtx, R.string.error_theme_out_of_date, Toast.LENGTH_LONG);
        }
        catch (Exception e)
        {
          // Any other error, such as a parse, cast or reflection failure, skips only this theme:
          // it is never marked loaded and no THEME_LOAD_COMPLETE is sent for it.
          L.e("Could not read themes for - packageName: %s", unloadedTheme.getUniquePackageName());
          ExceptionLogger.log(e);
        }
      }
      
      // broadcast all themes loaded
      Util.announceLocalIntent(mAppCtx, ALL_THEMES_LOADED);
      // Sent after the local ALL_THEMES_LOADED, through announceIntent rather than the local
      // variant.
      Util.announceIntent(mAppCtx, "dorrarix.hdwidgets.WIDGET_CHANGED");
    }
  }
  
  /**
   * Callback for per-theme load progress; the loader in this class calls only onThemeLoaded.
   */
  public interface ThemesListener
  {
    public void onThemeLoaded( WidgetTheme theme );
    public void onActiveThemesLoaded();
  }
  
  /**
   * Parsed form of one entry in a theme's components section; the field initialisers are the
   * values used for keys the YAML leaves out.
   */
  private static class YMLWidgetComponent
  {
    public String                    id;
    /**
     * Class resolved from the entry's base name; createWidgetComponent instantiates it by
     * reflection.
     */
    public Class<?>                  klass;
    public ArrayList<WidgetOption> options;
    
    public String                    menuGroup = null;
    public boolean                   global = false;
    public String                    iconTheme = null;
    public boolean                   useCustomColors = false;
    public Map<String, ?>			 paramsMap = null;
  }
  
  /**
   * Caught by the loader, which shows a toast for that theme instead of logging an error.
   */
  public static class YAMLVersionOutOfDateException extends Exception
  {
    private static final long serialVersionUID = 126998026563428106L;
  }

}
