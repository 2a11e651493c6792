/*
 * Reacts to a broadcast whose data URI names a package belonging to this app's add-ons. The
 * package scheme is stripped to get the package name. The app's own package is ignored, the extras
 * package triggers an extras-updated broadcast, and any other match reloads themes before
 * broadcasting a themes-updated action that carries the package name.
 */
package dorrarix.hdwidgets.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dorrarix.hdwidgets.themes.ThemesManager;
import dorrarix.util.L;
import dorrarix.util.Util;

public class UninstallReceiver extends BroadcastReceiver {

  public UninstallReceiver() {
  }

  @Override
  public void onReceive(Context ctx, Intent intent) {


    L.d("Received uninstall: " + intent.getAction());
    android.net.Uri uri = intent.getData();

    L.d("Detected uninstall for: " + uri);

    // Only package URIs containing dorrarix.hd are handled; all others are ignored.
    if (uri != null && uri.toString() != null && uri.toString().contains("dorrarix.hd")) {
      L.d("Found HD Addon: " + uri);

      // e.g. package:dorrarix.hdextras becomes dorrarix.hdextras.
      String packageName = uri.toString().replace("package:","");
      if (ctx.getPackageName().equals(packageName)) {
        L.d("Ignoring intent because coming from self");
        return;
      }

      if ("dorrarix.hdextras".equals(packageName)) {
        L.d("Found extra");
        Util.announceIntent(ctx, new Intent("dorrarix.hdwidgets.EXTRAS_UPDATED"));
      } else {
        L.d("Found theme");
        // Themes are reloaded before the announcement so the reload has run before listeners are
        // told.
        ThemesManager.loadThemes(ctx);
        Intent updatedIntent = new Intent("dorrarix.hdwidgets.THEMES_UPDATED");
        updatedIntent.putExtra("package",packageName);
        Util.announceIntent(ctx, updatedIntent);
      }


    }
  }
}
