package dorrarix.android.flashlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;

/**
 * Picks one flashlight implementation and caches its class name in shared preferences, so later
 * calls skip probing.
 */
public class FlashLightFactory {

    public static final String PREFS_NAME = "dorrarix-flashlight";

    /**
     * Get flashlight manager, if supported
     *
     * @param context application context
     * @return flashlight instance or null
     */
    public static IFlashLight getFlashLight(Context context) {

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // clear the cached type for old versions
            if (info.versionCode <= 1200172) {
                // Writing null stores "unsupported". getFlashlight maps that back to null, so the
                // probe below runs again and its result replaces the cached value.
                saveFlashlight(context, null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionLogger.log(e);
        }


        // A restored instance is returned without calling isSupported.
        IFlashLight flash = getFlashlight(context);

        // load from shared preferences
        if (flash != null) {
            return flash;
        }

        // quick test for known devices
        flash = detectFromBuild();

        if (flash == null) {
            // try all options one by one and find first supported
            for (int i = 0; i < 5; i++) {
                IFlashLight f = checkFlashlight(context, i);
                if (f != null) {
                    // Probing the Htc and Moto21 implementations briefly switches the LED on and
                    // off.
                    if (f.isSupported()) {
                        flash = f;
                        break;
                    }
                }
            }
        }

        if (flash == null) {
            L.w("FlashLight is not supported");
        }

        try {
            // Null is saved too, as "unsupported". That name maps back to null, so an unsupported
            // device is probed again on every call.
            saveFlashlight(context, flash);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }

        return flash;
    }

    /**
     * Save flashlight manager to shared preferences
     *
     * @param ctx   context to get shared preferences
     * @param flash flashlight instance
     */
    protected static void saveFlashlight(final Context ctx, final IFlashLight flash) {
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        // Class.toString() gives e.g. "class dorrarix.android.flashlight.HtcFlashLight", which is
        // why getFlashlight matches with endsWith. Renaming a class makes its cached value
        // unknown, and a fresh probe follows.
        editor.putString("type", (flash == null) ? "unsupported" : flash.getClass().toString());
        editor.commit();
    }

    /**
     * Extract flashlight manager from shared preferences
     *
     * @param ctx context to get shared preferences
     * @return flashlight instance
     */
    protected static IFlashLight getFlashlight(final Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, 0);
        final String name = preferences.getString("type", null);

        IFlashLight flash = null;

        // Names that match no case, including "unsupported", yield null.
        if (name == null) {
            return null;
        } else if (name.endsWith("HtcFlashLight")) {
            flash = new HtcFlashLight();
        } else if (name.endsWith("FroyoFlashLight")) {
            flash = new FroyoFlashLight();
        } else if (name.endsWith("Droid22FlashLight")) {
            flash = new Droid22FlashLight();
        } else if (name.endsWith("Moto21FlashLight")) {
            flash = new Moto21FlashLight(ctx);
        } else if (name.endsWith("Camera2FlashLight")) {
            flash = new Camera2FlashLight(ctx);
        }

        return flash;
    }

    /**
     * Get flashlight manager using build
     *
     * @return flashlight instance
     */
    protected static IFlashLight detectFromBuild() {
        // Matches these device or board names only on the given minimum SDK levels.
        if (Build.VERSION.SDK_INT >= 8 && ("sholes".equals(Build.DEVICE) || "shadow".equals(Build.BOARD) || "droid2".equals(Build.BOARD))) {
            return new Droid22FlashLight();
        } else if (Build.VERSION.SDK_INT >= 7 && ("U20a".equals(Build.DEVICE) || "E10a".equals(Build.DEVICE))) {
            return new FroyoFlashLight();
        } else {
            return null;
        }
    }

    /**
     * Try to create flashlight
     *
     * @param ctx application context
     * @param i   index
     * @return flashlight or null
     */
    private static IFlashLight checkFlashlight(final Context ctx, final int i) {
        IFlashLight flash;
        // Each constructor is wrapped so that a failure gives null and the caller moves on to the
        // next index.
        switch (i) {
            case 0:
                try {
                    flash = new Camera2FlashLight(ctx);
                } catch (Exception e) {
                    L.e("led not supported: %s", e);
                    ExceptionLogger.log(e);
                    return null;
                }
                break;

            case 1:
                try {
                    flash = new FroyoFlashLight();
                } catch (Exception e) {
                    L.e("led not supported: %s", e);
                    ExceptionLogger.log(e);
                    return null;
                }
                break;

            case 2:
                try {
                    flash = new Droid22FlashLight();
                } catch (Exception e) {
                    L.e("led not supported: %s", e);
                    ExceptionLogger.log(e);
                    return null;
                }
                break;


            case 3:
                try {
                    flash = new Moto21FlashLight(ctx);
                } catch (Exception e) {
                    L.e("led not supported: %s", e);
                    ExceptionLogger.log(e);
                    return null;
                }
                break;

            case 4:
                try {
                    flash = new HtcFlashLight();
                } catch (Exception e) {
                    L.e("led not supported: %s", e);
                    ExceptionLogger.log(e);
                    return null;
                }
                break;

            default:
                return null;
        }
        return flash;
    }

}
