package dorrarix.hdwidgets.global;

import android.net.Uri;

import dorrarix.global.DorrarixConstants;

/**
 * Fixed links of the app. The developer, homepage, Day Frame and Cloudskipper links are the shared
 * ones in DorrarixConstants.
 */
public class HDWConstants {

    public static final Uri MARKET_DORRARIX_URI = DorrarixConstants.MARKET_DORRARIX_URI;

    public static final Uri DORRARIX_URI = DorrarixConstants.DORRARIX_URI;

    public static final Uri MARKET_DAYFRAME_URI = DorrarixConstants.MARKET_DAYFRAME_URI;

    public static final Uri MARKET_CLOUDSKIPPER_URI = DorrarixConstants.MARKET_CLOUDSKIPPER_URI;

    /**
     * Link to the online user guide.
     */
    public static final Uri GUIDE_URI = Uri.parse("http://vendor.example/hdwidgets/guide/");

    /**
     * Link to the frequently asked questions.
     */
    public static final Uri FAQ_URI = Uri.parse("http://vendor.example/hdwidgets/faq/");

    /**
     * Link to the beta testers' community.
     */
    public static final Uri BETA_COMMUNITY_URL = Uri.parse("https://community.example/hdwidgets-beta");
}
