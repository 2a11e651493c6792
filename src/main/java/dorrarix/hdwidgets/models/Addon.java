/*
 * Models one add-on entry read from a JSON object, keeping the raw fields and deriving display
 * values on demand. The constructor copies the fields once. getDescription, getLink and the image
 * URL getters compute their values from the id, the package name and the app context reached
 * through DorrarixAppImpl, and the link and the URLs are cached in fields after the first call.
 * toJSON writes back the parsed fields, and hashCode is built from that JSON text.
 */
package dorrarix.hdwidgets.models;

import android.util.DisplayMetrics;

import dorrarix.DorrarixAppImpl;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A remote HD Widgets add-on.
 */
public class Addon {
    public static final String DESCRIPTION_POSTFIX = "promo_text";
    public static final String BG_POSTFIX = "bg.png";
    public static final String IMAGE_POSTFIX = "image.png";
    public static final String APP_ICON_POSTFIX = "app_icon.png";

    /**
     * Densities offered to Util.getScreenDensityString when it picks the image folder;
     * DENSITY_HIGH is passed there as the fallback.
     */
    public static final int[] SUPPORTED_SCREEN_DENSITIES = {
            DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH
    };
    public static final String BASE_IMAGE_URL = "https://images-host.example/addons/images/";

    protected String mId;
    protected String mTitle;
    protected String mPackageName;
    protected String mDescription;
    protected String mLink;
    protected int mMinVersion;
    protected boolean mFree;
    protected boolean mNew;
    protected boolean mAvailable;
    protected boolean mBeta;

    /**
     * Lazily filled caches for derived values; null means the value has not been computed yet.
     */
    protected String mDescriptionRes;
    protected String mBgUrl;
    protected String mImageUrl;
    protected String mAppIconUrl;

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
     * When a key is absent, optString yields an empty string and optInt and optBoolean yield 0 and
     * false. Description, link and beta are set only when present, so they stay null or false
     * otherwise, and a null link later makes getLink build a store link.
     */
    public Addon(final JSONObject json) throws JSONException {
        mId = json.optString("id");
        mTitle = json.optString("title");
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
     * putOpt skips null values, so an absent description is left out. The link and the cached URLs
     * are not written, so passing the output back through the constructor loses an explicit link.
     */
    public JSONObject toJSON() {
        final JSONObject json = new JSONObject();
        try {
            json.putOpt("id", mId);
            json.putOpt("title", mTitle);
            json.putOpt("description", mDescription);
            json.putOpt("packageName", mPackageName);
            json.putOpt("minVersion", mMinVersion);
            json.putOpt("free", mFree);
            json.putOpt("new", mNew);
            json.putOpt("available", mAvailable);
            json.putOpt("beta", mBeta);
        } catch(JSONException e) {
            ExceptionLogger.log(e);
        }
        return json;
    }

    /**
     * Hashes the serialized JSON text, so two addons with the same id, title, description,
     * package, version and flags hash alike, and changing any of these fields changes the hash.
     */
    @Override public int hashCode() {
        return toJSON().toString().hashCode();
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * For id clock this yields clock_promo_text, the string resource name that getDescription
     * looks up.
     */
    protected String getDescriptionRes() {
        if (mDescriptionRes == null) {
            mDescriptionRes = mId + "_" + DESCRIPTION_POSTFIX;
        }
        return mDescriptionRes;
    }

    public String getDescription() {
        // A positive resource id means the app bundles its own text for this add-on, and that text
        // takes priority; otherwise the JSON description is returned, which may be null.
        final int res = Util.getStringResource(DorrarixAppImpl.getAppContext(), getDescriptionRes());
        return res > 0
                ? DorrarixAppImpl.getAppContext().getString(res)
                : mDescription;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getLink() {
        // A link given in the JSON wins. Otherwise a beta add-on gets the beta store link only
        // when the running app is itself a beta build, and every other add-on gets the regular
        // store link. The result is cached, so this choice is made once per object.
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
     * With a density string d from Util and id clock, postfix image.png gives BASE_IMAGE_URL + d +
     * /clock_image.png.
     */
    protected String getImageUrl(final String postfix) {
        final String screenDensity = Util.getScreenDensityString(DorrarixAppImpl.getAppContext(), SUPPORTED_SCREEN_DENSITIES, DisplayMetrics.DENSITY_HIGH);
        return BASE_IMAGE_URL + screenDensity + "/" + mId + "_" + postfix;
    }

    /**
     * Checked live on each call rather than cached.
     */
    public boolean isInstalled() {
        return Util.isAppInstalled(DorrarixAppImpl.getAppContext(), mPackageName);
    }

}
