package dorrarix.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Cache of Typefaces created from asset fonts, so each font file is loaded only once per package.
 */
public class Typefaces {

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/**
	 * The font at assetPath in the assets of the context's package, or null when it cannot be
	 * loaded.
	 */
	public static Typeface get(Context c, String assetPath) {
		String key = c.getPackageName() + "/" + assetPath;
		synchronized (cache) {
			if (!cache.containsKey(key)) {
				try {
					Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
					cache.put(key, t);
				} catch (Exception e) {
					L.e("Could not get typeface '" + assetPath + "' because " + e.getMessage());
					return null;
				}
			}
			return cache.get(key);
		}
	}
}
