package dorrarix;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * An Application that holds one Volley request queue and image loader for the whole app.
 */
public interface VolleyApp {

    public RequestQueue getRequestQueue();

    public ImageLoader getImageLoader();
}
