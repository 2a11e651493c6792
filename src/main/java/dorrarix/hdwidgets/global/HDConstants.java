package dorrarix.hdwidgets.global;

import android.net.Uri;

import dorrarix.global.DorrarixConstants;

/**
 * Fixed links of the app used by the update check.
 */
public class HDConstants {

    /**
     * Store page of this app, where an update is installed from.
     */
    public static final Uri MARKET_APP_UPGRADE_URI = DorrarixConstants.MARKET_HDWIDGETS_URI;
}
