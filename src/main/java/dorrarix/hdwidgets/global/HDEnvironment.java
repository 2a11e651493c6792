package dorrarix.hdwidgets.global;

import android.content.Context;

import dorrarix.hdwidgets.util.HDWUtil;
import dorrarix.util.Util;

/**
 * Facts about the environment the app runs in: whether this is a development build, and where
 * downloaded assets are kept. init(Context) reads the development flag once, at application start;
 * before that each call reads it from the given context.
 */
public class HDEnvironment {

    private static Boolean sInDevelopment;

    public static void init(Context context) {
        sInDevelopment = Util.isInDevelopmentMode(context);
    }

    public static boolean inDevelopment(Context context) {
        if (sInDevelopment == null)
            return Util.isInDevelopmentMode(context);
        return sInDevelopment;
    }

    /**
     * Folder of the downloaded assets, ending in "/".
     */
    public static String getAssetsPath(Context context) {
        return HDWUtil.getAssetsPath(context);
    }
}
