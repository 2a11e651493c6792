package dorrarix.hdwidgets.models;

import android.net.Uri;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WidgetTheme
{
    /**
     * The unique package name where widget layouts can be found.
     */
    private String mUniquePackageName;

    /**
     * The id of the widget theme. Note that this is not unique! Multiple expansion packs
     * can produce identical widget themes.
     */
    private String mId;

    /**
     * The apk package name used for storage.
     */
    private String mPackageName;

    /**
     * The id of the widget theme that is not unique and can only be used for layouts.
     */
    private String mLayoutId;

    private ArrayList<WidgetModel> mWidgets;
    private Map<WidgetSize, List<WidgetModel>> mWidgetsMap;

    private boolean mAreWidgetsLoaded;

    /**
     * When this WidgetTheme has some sort of expansion.
     */
    private boolean mHasExpansion;

    /**
     * The expansion apk package name if there is one.
     */
    private String mExpansionPackageName;

    /**
     * When this WidgetTheme is an expansion itself.
     */
    private boolean mIsExpansion;

    private String mAbbreviation;

    /**
     * The default icon pack id.
     */
    private String mDefaultIconPackId;

    /**
     * A unique identifier for this widget theme - how other classes should refer to the widget theme.
     */
    private String mUniqueId;

    /**
     * This is the key by which widget information is stored by other classes.
     */
    private String mStorageId;

    public WidgetTheme(String uniquePackageName, String id, String packageName, boolean hasExpansion, String expansionPackageName, boolean isExpansion)
    {
        this.mUniquePackageName = uniquePackageName;
        this.mId = id;
        this.mPackageName = packageName;
        // The layout id starts equal to the theme id; setLayoutId changes only which layouts are
        // used.
        this.mLayoutId = id;
        this.mHasExpansion = hasExpansion;
        this.mExpansionPackageName = expansionPackageName;
        this.mIsExpansion = isExpansion;

        this.mAbbreviation = this.mId;

        // The unique id uses the resource package, the storage id the apk package, e.g.
        // "pkg/dark". Both are fixed here, so later setters do not change them.
        this.mUniqueId = createUniqueId(this.mUniquePackageName, this.mId);
        this.mStorageId = createUniqueId(this.getStoragePackageName(), this.mId);
    }

    public String getId()
    {
        return mId;
    }

    public void setLayoutId(String newLayoutId)
    {
        this.mLayoutId = newLayoutId;
    }

    public String getLayoutId()
    {
        return mLayoutId;
    }

    public String getResourcePackageName()
    {
        return mUniquePackageName;
    }

    public String getStoragePackageName()
    {
        return mPackageName;
    }

    public String getUniquePackageName() {
        return mUniquePackageName;
    }

    public String getAbbreviation()
    {
        return mAbbreviation;
    }

    public void setAbbreviation(String abbrev)
    {
        this.mAbbreviation = abbrev;
    }

    /**
     * Return the default icon pack id.
     */
    public String getDefaultIconPackId()
    {
        return this.mDefaultIconPackId;
    }

    public void setdefaultIconPackId(String defaultIconPackId)
    {
        this.mDefaultIconPackId = defaultIconPackId;
    }

    public void setAreWidgetsLoaded(boolean areWidgetsLoaded)
    {
        this.mAreWidgetsLoaded = areWidgetsLoaded;
    }

    public boolean areWidgetsLoaded()
    {
        return this.mAreWidgetsLoaded;
    }

    public ArrayList<WidgetModel> getWidgets()
    {
        return this.mWidgets;
    }

    public void setWidgets(ArrayList<WidgetModel> widgets)
    {
        this.mWidgets = widgets;
        // The map is rebuilt on every call, grouping widgets by size through WidgetSize equals and
        // hashCode; list order within a size is kept. A null list throws.
        this.mWidgetsMap = new HashMap<WidgetSize, List<WidgetModel>>();
        for (WidgetModel n : this.mWidgets)
        {
            List<WidgetModel> map;
            if (this.mWidgetsMap.containsKey(n.getSize()))
                map = this.mWidgetsMap.get(n.getSize());
            else
            {
                map = new ArrayList<WidgetModel>();
                this.mWidgetsMap.put(n.getSize(), map);
            }
            map.add(n);
        }
    }

    /**
     * @return True if this is an expansion pack itself.
     */
    public boolean isExpansionPack()
    {
        return mIsExpansion;
    }

    public String getTitle()
    {
        return Util.getStringResourceString(DorrarixAppImpl.getAppContext(), this.getResourcePackageName(), this.mId + "_theme_title");
    }

    public String getTag()
    {
        return Util.getStringResourceString(DorrarixAppImpl.getAppContext(), this.getResourcePackageName(), this.mId + "_theme_tag");
    }

    public Uri getSideMenuIconUri()
    {
        Uri uri = Util.getDrawableUri(DorrarixAppImpl.getAppContext(), this.getResourcePackageName(), "ic_sidemenu_" + this.mId);

        // Falls back to the app's own package only when the theme package has no such drawable;
        // resource id 0 means not found.
        if (uri.toString().endsWith("0") && Util.getDrawableResource(DorrarixAppImpl.getAppContext(), this.getResourcePackageName(), "ic_sidemenu_" + this.mId) == 0)
        {
            return Util.getDrawableUri(DorrarixAppImpl.getAppContext(), DorrarixAppImpl.getAppContext().getPackageName(), "ic_sidemenu_" + this.mId);
        }
        else
            return uri;
    }

    public String getUniqueId()
    {
        return this.mUniqueId;
    }

    public String getStorageId()
    {
        return mStorageId;
    }

    public static String createUniqueId(String uniquePackageName, String themeId)
    {
        return uniquePackageName + "/" + themeId;
    }

    /**
     * @return The enabled widgets for this theme.
     */
    public List<WidgetModel> getEnabledWidgets()
    {
        // Returns null when setWidgets was never called, otherwise a possibly empty list. Sizes
        // come back sorted, so widgets are grouped by size in that order.
        List<WidgetModel> result = new ArrayList<WidgetModel>();

        if (mWidgets == null || mWidgetsMap == null)
            return null;

        for (WidgetSize size : getEnabledWidgetSizes())
        {
            if (size.isEnabled())
                result.addAll(mWidgetsMap.get(size));
        }

        return result;
    }

    /**
     * @return The enabled widgets for the provided {@link WidgetSize} for this theme.
     */
    public List<WidgetModel> getEnabledWidgets(WidgetSize size)
    {
        // Returns null for a disabled size, or for a size that has no widgets in this theme.
        if (mWidgets == null || !size.isEnabled())
            return null;
        else
            return mWidgetsMap.get(size);
    }

    /**
     * @return The enabled widget sizes available in this theme, sorted.
     */
    public List<WidgetSize> getEnabledWidgetSizes()
    {
        List<WidgetSize> result = new ArrayList<WidgetSize>();

        if (mWidgetsMap == null)
            return result;

        for (WidgetSize s : mWidgetsMap.keySet())
        {
            if (s.isEnabled())
                result.add(s);
        }

        // Sorts by width, then height, via WidgetSize.compareTo.
        Collections.sort(result, new Comparator<WidgetSize>() {
            @Override
            public int compare(WidgetSize lhs, WidgetSize rhs) {
                int result = lhs.compareTo(rhs);
                return result;
            }
        });

        return result;
    }

    /**
     * @return true if this theme contains any widgets of the provided size, false otherwise.
     */
    public boolean containsWidgets(WidgetSize size)
    {
        if (mWidgets == null)
            return false;

        return mWidgetsMap.containsKey(size);
    }

    public String getConfigFilePath()
    {
        return "hdwidgets_theme_" + this.mId;
    }

    public boolean isActiveWidgets()
    {
        // The string has the same "package/themeId" form as createUniqueId builds.
        return this.isEqual(ThemesManager.ACTIVE_THEME_UNIQUE_ID);
    }

    /**
     * Accepts either id form; null never matches.
     */
    public boolean isEqual(String themeIdOrUid)
    {
        if (themeIdOrUid == null)
            return false;

        return (themeIdOrUid.equals(this.getUniqueId()) || themeIdOrUid.equals(this.getStorageId()));
    }
}
