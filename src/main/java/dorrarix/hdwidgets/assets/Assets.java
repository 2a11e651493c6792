/*
 * Opens an image file under the app's assets directory on disk, decodes it to a bitmap and wraps
 * it in a drawable; any exception is printed and the method then returns null.
 */
package dorrarix.hdwidgets.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import dorrarix.hdwidgets.global.HDEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Loads and returns assets
 */
public class Assets {
    /** Return a BitmapDrawable based on an asset path */
    public static BitmapDrawable getBitmapDrawable(Context ctx, String path) {
        BitmapDrawable result = null;

        try {
            String basePath = HDEnvironment.getAssetsPath(ctx);
            // The path is appended to the base path as is, so it must bring whatever separator the
            // base path lacks.
            InputStream is = new FileInputStream(basePath + path);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, null);
            is.close();
            result = new BitmapDrawable(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } 

        return result;
    }
}
