package dorrarix.global;

import android.net.Uri;

/**
 * Fixed links used by the apps, parsed once when the class loads. Uri.parse does not validate its
 * input, so a malformed string here only shows up when the link is opened.
 */
public class DorrarixConstants {
    /**
     * Link to the developer page in Google Play.
     */
    public static final Uri MARKET_DORRARIX_URI = Uri.parse("https://play.google.com/store/apps/developer?id=vendor.example");
    
    /**
     * Link to the homepage.
     */
    public static final Uri DORRARIX_URI = Uri.parse("http://vendor.example");

    /**
     * Link to the blog.
     */
    public static final Uri BLOG_DORRARIX_URI = Uri.parse("http://vendor.example/blog/");

    /**
     * Link to the privacy policy.
     */
    public static final Uri DORRARIX_PRIVACY_URI = Uri.parse("http://vendor.example/privacy-policy/");
    
    /**
     * Link to the Terms of Service.
     */
    public static final Uri DORRARIX_TOS_URI = Uri.parse("http://vendor.example/terms-of-service/");

    /**
     * Link to Cloudskipper's page in Google Play.
     */
    public static final Uri MARKET_CLOUDSKIPPER_URI = Uri.parse("https://play.google.com/store/apps/details?id=dorrarix.cloudskipper");
    
    /**
     * Link to HD Widgets's page in Google Play.
     */
    public static final Uri MARKET_HDWIDGETS_URI = Uri.parse("https://play.google.com/store/apps/details?id=dorrarix.hdwidgets");
    
    /**
     * Link to Day Frame's page in Google Play.
     */
    public static final Uri MARKET_DAYFRAME_URI = Uri.parse("https://play.google.com/store/apps/details?id=dorrarix.dayframe");

    /**
     * Link to AppStats's page in Google Play.
     */
    public static final Uri MARKET_NEW_APPSTATS_URI = Uri.parse("https://play.google.com/store/apps/details?id=com.appstats.android.goo");
}
