/*
 * Base for widget components that draw either into a home-screen widget's RemoteViews or into an
 * in-app preview View. updateWidget and updatePreview both call update, passing null for whichever
 * target is absent. Each setter helper writes to the RemoteViews when one is given and otherwise
 * to the preview. View ids are looked up by name in the component's resource package, and saved
 * option values go through WidgetDataStore. The weather, location and icon-pack helpers fall back
 * to defaults when no global choice is returned. Bitmaps for remote widgets are written to cache
 * files, and the last file name per directory and component is kept in a shared static map.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherIconPack;
import dorrarix.weather.model.WeatherLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class WidgetComponent {
    public String id;
    public String menuGroup = null;
    public boolean global = false;
    public boolean useCustomColors = false;
    protected String[] mReleventIntents;
    protected String mThemeId; // Every component belongs to a theme

    /**
     * Action that setRelevantIntents appends to a component's relevant intents whenever the
     * component has options.
     */
    public static final String WIDGET_CHANGED = "dorrarix.hdwidgets.WIDGET_CHANGED";

    // Name of the last bitmap file written to the cache
    protected static String lastCachedFileId = "";
    // Name of the last bitmap file written, per cache directory and component
    private static final Map<String, String> sCachedFileIds = new ConcurrentHashMap<String, String>();
    /**
     * Read once when the class loads, so every component instance shares the same application
     * context.
     */
    protected static Context mAppCtx = DorrarixAppImpl.getAppContext();

    /**
     * Returned as-is by getOptions and null until a subclass fills it; whether it is null decides
     * how setRelevantIntents builds the intent list.
     */
    protected ArrayList<WidgetOption> mOptions;

    private String mPackageName;

    /**
     * Package name, theme id and id together make up getUniqueId, which is also part of the bitmap
     * cache key.
     */
    public WidgetComponent(String packageName, String themeId, String id) {
        mPackageName = packageName;
        mThemeId = themeId;
        this.id = id;

        String name = getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1).toUpperCase();

        if (name.equals("BITMAPCLOCK") || name.equals("COLOURFORMCLOCK")) {
        } else if (name.equals("ADVANCEDTEXTCLOCK")) {
        }
    }

    public String getResourcePackageName() {
        return mPackageName;
    }

    // This allows individual widgets to be updated which uses a RemoteViews
    // object
    public boolean updateWidget(Context ctx, RemoteViews rv, int widgetId, Intent intent, WidgetModel model) {
        // A widget update has no preview view, so null goes in the preview slot.
        return update(ctx, rv, null, widgetId, intent, model);
    }

    // This allows previews to be updated
    public boolean updatePreview(Context ctx, View v, WidgetModel model) {
        // A preview has no RemoteViews or intent; the widget id comes from the model.
        return update(ctx, null, v, model.getAppWidgetId(), null, model);
    }

    /*
     * Inheriting classes override update to refresh the preview or the remote
     * widget
     */
    public boolean update(Context ctx, RemoteViews rv, View previewView, int widgetId, Intent intent, WidgetModel model) {
        // The base version touches neither target and returns false; subclasses override it to
        // draw.
        return false;
    }

    /*
     * Sets the options this component offers.
     */
    public abstract void setOptions(ArrayList<WidgetOption> options);

    /*
     * Sets the parameters of this component.
     */
    public abstract void setParams(Map params);

    /*
     * Gets the options that this component can have. These are NOT the values
     * that the user chooses; options dictate the MENU that is shown.
     */
    public ArrayList<WidgetOption> getOptions() {
        return mOptions;
    }

    /*
     * Default value for an option; none unless a component overrides it.
     */
    public String getDefaultValue(String optionId) {
        return null;
    }

    /*
     * Class to forward to for a selection; none unless a component overrides it.
     */
    public Class<?> getSelectionClass() {
        return null;
    }

    /*
     * Idea here is to get the preview images. For example the colours that are
     * in the case of a color selection, or weather icon
     */
    public String[] getOptionPreviewResources(WidgetOption option) {
        return null;
    }

    public String getUniqueId() {
        // Slash-joined, e.g. package p, theme t and id clock give p/t/clock.
        return mPackageName + "/" + mThemeId + "/" + id;
    }

    public String[] getRelevantIntents(Context c, WidgetModel model) {
        return mReleventIntents;
    }

    /**
     * Only the first call builds the list; later calls ignore their argument and return the stored
     * array. With options, the input is copied into an array one slot longer whose last slot is
     * WIDGET_CHANGED, so {A, B} becomes {A, B, WIDGET_CHANGED}, and the argument must then be
     * non-null. Without options, the caller's array is stored as given.
     */
    protected String[] setRelevantIntents(String[] relevantIntents) {
        if (mReleventIntents == null) {
            if (getOptions() != null) {
                mReleventIntents = new String[relevantIntents.length + 1];
                for (int x = 0; x < relevantIntents.length; x++) {
                    mReleventIntents[x] = relevantIntents[x];
                }
                mReleventIntents[mReleventIntents.length - 1] = WidgetComponent.WIDGET_CHANGED;
            } else {
                mReleventIntents = relevantIntents;
            }
        }
        return mReleventIntents;
    }

    protected void addExternalImage(RemoteViews rv, File image, int viewId) {
        rv.setUri(viewId, "setImageURI", Uri.fromFile(image));
    }

    protected void addResourceImage(Context ctx, RemoteViews rv, View previewView, String resource, int viewId) {
        // The drawable is looked up by name in the Context's own package, not in
        // getResourcePackageName, and getIdentifier yields 0 when there is no such drawable.
        setImageViewResource(rv, previewView, viewId, ctx.getResources().getIdentifier(resource, "drawable", ctx.getPackageName()));
    }

    protected void setImageViewResource(Context ctx, RemoteViews rv, View previewView, String resourceName, int viewId, int colorFilter) {
        setImageViewResource(rv, previewView, Util.getIdResource(ctx, getResourcePackageName(), resourceName), viewId);
        setImageViewColorFilter(ctx, rv, previewView, resourceName, colorFilter);
    }

    protected void setImageViewResource(Context ctx, RemoteViews rv, View previewView, String resourceName, int viewId) {
        setImageViewResource(rv, previewView, Util.getIdResource(ctx, getResourcePackageName(), resourceName), viewId);
    }

    /**
     * Writes to rv when present, otherwise to the ImageView found in the preview; with both null
     * the call does nothing.
     */
    protected void setImageViewResource(RemoteViews rv, View previewView, int viewId, int resourceId) {
        if (rv != null) {
            rv.setImageViewResource(viewId, resourceId);
        } else if (previewView != null) {
            ImageView v = (ImageView) previewView.findViewById(viewId);
            if (v != null) {
                v.setImageResource(resourceId);
            } else {
                L.e("could not find viewId: %s for resource: %s", viewId, resourceId);
            }
        }
    }

    protected void setImageViewDrawable(Context ctx, RemoteViews rv, View previewView, String widgetViewId, String packageWithDrawable) {
        WidgetComponentUtil.setImageViewDrawable(ctx, getResourcePackageName(), rv, previewView, widgetViewId, packageWithDrawable, -1);
    }

    protected void setImageViewUri(Context ctx, RemoteViews rv, View previewView, String id, Uri uri) {
        WidgetComponentUtil.setImageViewUri(rv, previewView, Util.getIdResource(ctx, getResourcePackageName(), id), uri, -1);
    }

    protected void setImageViewUri(Context ctx, RemoteViews rv, View previewView, String packageName, String id, Uri uri) {
        WidgetComponentUtil.setImageViewUri(rv, previewView, Util.getIdResource(ctx, packageName, id), uri, -1);
    }

    protected void setImageViewUri(RemoteViews rv, View preview, int viewId, Uri uri) {
        WidgetComponentUtil.setImageViewUri(rv, preview, viewId, uri, -1);
    }

    protected void setViewAlpha(Context ctx, RemoteViews rv, View previewView, String packageName, String viewId, int alpha) {
        setViewAlpha(rv, previewView, Util.getIdResource(ctx, packageName, viewId), alpha);
    }

    protected void setViewAlpha(Context ctx, RemoteViews rv, View previewView, String viewId, int alpha) {
        setViewAlpha(ctx, rv, previewView, getResourcePackageName(), viewId, alpha);
    }

    /**
     * Same RemoteViews-first order as the other setters; alpha is an int in ImageView's 0–255
     * range.
     */
    protected void setViewAlpha(RemoteViews rv, View previewView, int viewId, int alpha) {
        if (rv != null) {
            //There is no direct alpha setter on a remote view so the alpha is set through setInt
            rv.setInt(viewId, "setAlpha", alpha);
        } else if (previewView != null) {
            ImageView v = (ImageView) previewView.findViewById(viewId);
            if (v != null) {
                v.setAlpha(alpha);
            } else {
                L.e("could not set alpha id: %s for alpha: %s", viewId, alpha);
            }

        }
    }

    protected void setImageBitmapLowMem(Context ctx, RemoteViews rv, View previewView, String packageName, String viewId, WidgetModel widgetModel, Bitmap bitmap, String fileName) {
        setImageBitmapLowMem(ctx, rv, previewView, Util.getIdResource(ctx, packageName, viewId), widgetModel, bitmap, fileName);
    }

    /**
     * For remote widgets the bitmap is not put into the RemoteViews itself. It is saved as a PNG
     * in the widget's cache directory, and the view gets a file Uri. For previews the bitmap is
     * set on the ImageView directly.
     */
    protected void setImageBitmapLowMem(Context ctx, RemoteViews rv, View previewView, int viewId, WidgetModel widgetModel, Bitmap bitmap, String fileName) {
        if (rv != null) {
            try {
                // write the bitmap to a cache file and hand its uri to the remote view
                File dir = getCacheDir(ctx, widgetModel);

                File image = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(image);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } finally {
                    // Closed in finally so a failed compress still releases the stream; the outer
                    // catch then handles the error.
                    fos.close();
                }

                rv.setImageViewUri(viewId, Uri.fromFile(image));

                // if the filename has changed then go ahead and delete the old file
                String cacheKey = dir.getPath() + "|" + getUniqueId();
                String lastFileId = sCachedFileIds.get(cacheKey);
                if (lastFileId == null) {
                    lastFileId = "";
                }
                File oldImage = new File(dir, lastFileId);
                // Deletes the previous file only when the name changed; writing the same name
                // again overwrites it in place, and deleting it would remove the image just
                // written.
                if (!fileName.equals(lastFileId) && oldImage.exists()) {
                    oldImage.delete();
                }

                // Recorded only after the write and the Uri assignment succeed, so a failure
                // leaves the previous name stored.
                sCachedFileIds.put(cacheKey, fileName);
                lastCachedFileId = fileName;
            } catch (Exception ex) {
                L.e("Could not cache and set image for widget");
                ExceptionLogger.log(ex);
            }
        } else if (previewView != null) {
            ImageView v = (ImageView) previewView.findViewById(viewId);
            if (v != null) {
                v.setImageBitmap(bitmap);
            } else {
                L.e("could not find view - id: %s for bitmap", viewId);
            }

        }
    }

    /**
     * With external storage mounted, each widget gets its own folder, e.g. widget 7 gives
     * .dorrarix/hdwidgets/cache/widgets/7/. Otherwise every widget shares the app's internal cache
     * directory. The directory is created if it is missing.
     */
    protected File getCacheDir(Context ctx, WidgetModel model) {
        File file = null;
        // if external is available
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(), "/.dorrarix/hdwidgets/cache/widgets/" + model.getAppWidgetId() + "/");
        }
        // otherwise use the app's internal cache
        else {
            file = ctx.getCacheDir();
        }
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    protected void setTextViewText(Context ctx, RemoteViews rv, View previewView, String id, String value) {
        WidgetComponentUtil.setTextViewText(rv, previewView, Util.getIdResource(ctx, getResourcePackageName(), id), value);
    }

    protected void setTextViewText(Context ctx, RemoteViews rv, View previewView, String id, String value, int color) {
        int viewId = Util.getIdResource(ctx, getResourcePackageName(), id);
        WidgetComponentUtil.setTextViewText(rv, previewView, viewId, value);
        WidgetComponentUtil.setTextViewColor(rv, previewView, viewId, color);
    }

    protected void setTextViewColor(Context ctx, RemoteViews rv, View previewView, String id, int color) {
        WidgetComponentUtil.setTextViewColor(rv, previewView, Util.getIdResource(ctx, getResourcePackageName(), id), color);
    }

    protected void setImageViewColorFilter(Context ctx, RemoteViews rv, View previewView, String id, int color) {
        WidgetComponentUtil.setImageViewColorFilter(rv, previewView, Util.getIdResource(ctx, getResourcePackageName(), id), color);
    }

    protected void setViewBackgroundColor(Context ctx, RemoteViews rv, View previewView, String id, int color) {
        int viewId = Util.getIdResource(ctx, getResourcePackageName(), id);
        L.d("id: %s", id);
        L.d("viewId: %s", viewId);
        setViewBackgroundColor(rv, previewView, viewId, color);
    }

    /**
     * RemoteViews has no direct background-color setter here, so the color is applied through
     * setInt with the method name.
     */
    protected void setViewBackgroundColor(RemoteViews rv, View preview, int viewId, int color) {
        if (rv != null) {
            rv.setInt(viewId, "setBackgroundColor", color);
        } else if (preview != null) {
            View v = preview.findViewById(viewId);
            if (v != null) {
                v.setBackgroundColor(color);
            } else {
                L.e("could not find previewView - id: %s for coloring", viewId);
            }

        }
    }

    protected void setViewVisibility(Context ctx, RemoteViews rv, View previewView, String id, int visibility) {
        int viewId = Util.getIdResource(ctx, getResourcePackageName(), id);

        // Only positive resolved ids are applied; any other value leaves the view untouched.
        if (viewId > 0) {
            WidgetComponentUtil.setViewVisibility(rv, previewView, viewId, visibility);
        }
    }

    /**
     * This overloads rather than overrides Object.equals, so it runs only when the argument's
     * static type is WidgetComponent. It compares class, package and theme but not id, so two
     * components of one class and theme count as equal.
     */
    public boolean equals(WidgetComponent component) {
        return (component != null) && (getClass() == component.getClass()) && mPackageName.equals(component.mPackageName) && mThemeId.equals(component.mThemeId);
    }

    public void saveOption(Context ctx, WidgetModel appWidget, WidgetOption componentOption, String value) {
        WidgetDataStore.saveOption(ctx, appWidget, componentOption, value);
    }

    // Save a selection by index
    public void saveOption(Context ctx, WidgetModel appWidget, WidgetOption componentOption, int optionIndex) {
        WidgetDataStore.saveOption(ctx, appWidget, componentOption, optionIndex);
    }

    // Gets the index of the saved value for an option
    public int getOptionIndex(Context ctx, WidgetModel appWidget, WidgetOption componentOption) {
        // Reads from WidgetDataStore only when the widget's style has this option. Otherwise,
        // including when appWidget is null, it returns index 0, and componentOption must be
        // non-null for that path.
        if ((appWidget != null) && (this != null) && appWidget.getStyle().hasOption(componentOption)) {
            return WidgetDataStore.getOptionIndex(ctx, this, appWidget, componentOption);
        }

        L.w("model does not have component, returning 0 - option.id: %s", componentOption.id);
        return 0;
    }

    // Gets the saved value for an option
    public String getOptionValue(Context ctx, WidgetModel appWidget, WidgetOption option) {
        // Same guard as getOptionIndex, but the fallback is null instead of 0.
        if ((appWidget != null) && (this != null) && appWidget.getStyle().hasOption(option)) {
            return WidgetDataStore.getOption(ctx, this, appWidget, option);
        }

        L.w("widget does not have option - option.id: %s, model.getUniqueType(): %s", option.id, appWidget != null ? appWidget.getUniqueType() : null);
        return null;
    }

    public void setIconResource(WidgetOption option, int iconResource) {
        option.iconResource = iconResource;
    }

    public void setTitleResource(WidgetOption option, int titleResource) {
        option.titleResource = titleResource;
    }

    public WeatherLocation getLocation(Context ctx, WidgetModel model) {
        // Prefers the globally chosen location for this widget and uses the weather manager's
        // default location when none is returned.
        WeatherLocation location = Location.getGlobalLocation(ctx, model);
        if (location == null) {
            // if no location is selected get the default one
            WeatherModelManager wmm = new WeatherModelManager();
            location = wmm.getDefaultLocation();
        }

        return location;
    }

    protected Weather getCurrentWeather(Context ctx, WeatherLocation location) {
        WeatherModelManager wmm = new WeatherModelManager();
        // A null or default location uses the manager's no-argument current weather instead of a
        // lookup by location.
        if (location != null && !location.isDefault) {
            return wmm.getCurrentWeather(location);
        }

        return wmm.getCurrentWeather();
    }

    protected WidgetTheme getTheme(Context c) {
        // Theme lookup key built from this component's package and theme id.
        return ThemesManager.getTheme(WidgetTheme.createUniqueId(mPackageName, mThemeId));
    }

    /**
     * Tries the global pack first, then the theme's default pack, then a built-in climacon pack
     * only when the theme id is colourform. Any other theme can end up with null. The theme must
     * be found by getTheme, because its result is used without a null check.
     */
    protected WeatherIconPack getIconPack(Context ctx, WidgetModel model) {
        // get the globally selected pack
        WeatherIconPack iconPack = WeatherIcons.getGlobalWeatherIconPack(ctx, model);

        if (iconPack == null) {
            // if that fails get the theme's default
            WidgetTheme theme = getTheme(ctx);
            L.d("getting default icon pack for theme: %s", theme.getUniqueId());
            iconPack = WeatherIconPack.createInstance(theme.getDefaultIconPackId());

            // fall back to climacon for colourform themes without a default pack
            if (iconPack == null) {
                L.w("iconPack is null, probably an old theme");
                if (theme.getId().equals("colourform")) {
                    L.d("theme is colourform, setting climacon as default pack");
                    iconPack = new WeatherIconPack("dorrarix.hdwidgets", "climacon", true);
                }
            }
        }

        return iconPack;
    }
}
