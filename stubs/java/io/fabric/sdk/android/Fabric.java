package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric SDK initialiser (not served by Maven Central). It starts nothing and
 * only logs which kits were handed to it.
 */
public class Fabric {

    public static final String TAG = "Fabric";

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i(TAG, "with: " + (kit != null ? kit.getClass().getName() : "null"));
        }
    }
}
