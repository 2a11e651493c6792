/*
 * Describes one add-on pack parsed from an entry of the add-on feed, and works out its store link,
 * promo text and image URLs when first asked. The constructor reads the JSON fields; toJSON writes
 * most of them back. hashCode is taken from that JSON text, and WidgetPackManager compares these
 * hashes to spot changed entries. Image URLs join the base image URL, passed through
 * WidgetPackManager.getRequestUrl, with a screen density folder and the pack id.
 */
package dorrarix.hdwidgets.models;

import android.util.DisplayMetrics;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.managers.WidgetPackManager;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetPack {

    public static final String BASE_IMAGE_URL = "https://widgetpacks.example/addons/images/";
    public static final String IMAGE_POSTFIX = "image.png";
    public static final String BG_POSTFIX = "bg.png";
    public static final String APP_ICON_POSTFIX = "app_icon.png";
    public static final String DESCRIPTION_POSTFIX = "promo_text";
    // screen densities that have their own set of addon images
    public static final int SUPPORTED_SCREEN_DENSITIES[] = {
    DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH,
    };

    protected String mId;
    protected String mTitle;
    protected String mType;

    protected String mDescription;
    protected String mPackageName;

    protected int mMinVersion;
    protected String mLink;

    protected String mDescriptionRes;
    protected String mBgUrl;
    protected String mImageUrl;
    protected String mAppIconUrl;

    protected boolean mFree;
    protected boolean mNew;
    protected boolean mAvailable;
    protected boolean mBeta;

    /**
     * Fields read with optString, optInt and optBoolean get "", 0 or false when missing;
     * description and link stay null unless present, so getDescription and getLink can tell that
     * they were absent.
     */
    public WidgetPack(JSONObject json) throws JSONException {
        mId = json.optString("id");
        mTitle = json.optString("title");
        mType = json.optString("type");
        if (json.has("description")) {
            mDescription = json.optString("description");
        }
        mPackageName = json.optString("packageName");
        mMinVersion = json.optInt("minVersion");
        if (json.has("link")) {
            mLink = json.optString("link");
        }
        mFree = json.optBoolean("free");
        mNew = json.optBoolean("new");
        mAvailable = json.optBoolean("available");
        if (json.has("beta")) {
            mBeta = json.optBoolean("beta");
        }
    }

    /**
     * link and the derived URLs are left out, and putOpt skips null values such as an absent
     * description, so two packs that differ only in link have the same hash.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", mId);
            json.putOpt("title", mTitle);
            json.putOpt("type", mType);
            json.putOpt("description", mDescription);
            json.putOpt("packageName", mPackageName);
            json.putOpt("minVersion", mMinVersion);
            json.putOpt("free", mFree);
            json.putOpt("new", mNew);
            json.putOpt("available", mAvailable);
            json.putOpt("beta", mBeta);
        } catch (JSONException e) {
            ExceptionLogger.log(e);
        }
        return json;
    }

    @Override
    public int hashCode() {
        return toJSON().toString().hashCode();
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    /**
     * The resource name is the id plus "_promo_text", e.g. id "clock" gives "clock_promo_text".
     */
    protected String getDescriptionRes() {
        if (mDescriptionRes == null) {
            mDescriptionRes = mId + "_" + DESCRIPTION_POSTFIX;
        }
        return mDescriptionRes;
    }

    /**
     * A bundled string resource with that name wins over the feed description; a resource id of 0
     * or less means none was found.
     */
    public String getDescription() {
        int id = Util.getStringResource(DorrarixAppImpl.getAppContext(), getDescriptionRes());
        if (id > 0) {
            return DorrarixAppImpl.getAppContext().getString(id);
        } else {
            return mDescription;
        }
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * A link from the feed is used as is. Otherwise a Google Play link is built once and cached;
     * the beta link is used only for a beta pack in a beta build of the app.
     */
    public String getLink() {
        if (mLink == null) {
            if (mBeta && Util.isAppBetaVersion(DorrarixAppImpl.getAppContext())) {
                mLink = Util.getGooglePlayBetaLink(mPackageName);
            } else {
                mLink = Util.getGooglePlayLink(mPackageName);
            }
        }
        return mLink;
    }

    public String getBgUrl() {
        if (mBgUrl == null) {
            mBgUrl = getImageUrl(BG_POSTFIX);
        }
        return mBgUrl;
    }

    public String getImageUrl() {
        if (mImageUrl == null) {
            mImageUrl = getImageUrl(IMAGE_POSTFIX);
        }
        return mImageUrl;
    }

    public String getAppIconUrl() {
        if (mAppIconUrl == null) {
            mAppIconUrl = getImageUrl(APP_ICON_POSTFIX);
        }
        return mAppIconUrl;
    }

    /**
     * The density string is picked from SUPPORTED_SCREEN_DENSITIES with DENSITY_HIGH as the
     * default, so for id "clock" and BG_POSTFIX the result is the base image URL followed by
     * "<density>/clock_bg.png".
     */
    protected String getImageUrl(String extension) {
        String deviceResolution = Util.getScreenDensityString(DorrarixAppImpl.getAppContext(),
                SUPPORTED_SCREEN_DENSITIES, DisplayMetrics.DENSITY_HIGH);
        return WidgetPackManager.getRequestUrl(BASE_IMAGE_URL) + deviceResolution + "/" + mId + "_" + extension;
    }

    public int getMinVersion() {
        return mMinVersion;
    }

    public boolean isFree() {
        return mFree;
    }

    public boolean isNew() {
        return mNew;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public boolean isBeta() {
        return mBeta;
    }

    /**
     * Installation is checked on every call rather than cached, so installs made after parsing are
     * reflected.
     */
    public boolean isInstalled() {
        return Util.isAppInstalled(DorrarixAppImpl.getAppContext(), mPackageName);
    }
}
