/*
 * Handles a package broadcast whose data names a package containing "dorrarix.hd", other than this
 * app itself. The exact package "dorrarix.hdextras" triggers an extras-updated broadcast. Any
 * other matching package reloads the themes and then broadcasts a themes update that carries the
 * package name.
 */
package dorrarix.hdwidgets.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dorrarix.hdwidgets.themes.ThemesManager;
import dorrarix.util.L;
import dorrarix.util.Util;

public class UninstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        L.d("Received uninstall: " + intent.getAction());

        Uri uri = intent.getData();
        L.d("Detected uninstall for: " + uri);

        // The data is a "package:<name>" URI. Only names containing "dorrarix.hd" are handled, and
        // dropping the scheme leaves the package name.
        if (uri != null && uri.toString() != null && uri.toString().contains("dorrarix.hd")) {
            L.d("Found HD Addon: " + uri);

            // E.g. "package:dorrarix.hdtheme.x" becomes "dorrarix.hdtheme.x".
            String packageName = uri.toString().replace("package:", "");

            // This app's own package name also contains "dorrarix.hd", so it is excluded here.
            if (ctx.getPackageName().equals(packageName)) {
                L.d("Ignoring intent because coming from self");
                return;
            }

            // Only this exact name counts as extras; every other matching package is treated as a
            // theme.
            if ("dorrarix.hdextras".equals(packageName)) {
                L.d("Found extra");
                Util.announceIntent(ctx, new Intent("dorrarix.hdwidgets.EXTRAS_UPDATED"));
            } else {
                L.d("Found theme");

                ThemesManager.loadThemes(ctx);

                Intent themesIntent = new Intent("dorrarix.hdwidgets.THEMES_UPDATED");
                themesIntent.putExtra("package", packageName);
                Util.announceIntent(ctx, themesIntent);
            }
        }
    }

}
