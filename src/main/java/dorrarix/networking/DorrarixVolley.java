package dorrarix.networking;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Builds Volley request queues with a disk cache of a chosen size in a chosen directory.
 */
public class DorrarixVolley {

    public DorrarixVolley() {
    }

    /**
     * @param context    any Context; the cache goes under its app's cache directory
     * @param stack      the HTTP stack, or null for HurlStack
     * @param cacheDir   name of the cache directory inside the app's cache directory
     * @param diskBytes  most bytes the disk cache may hold
     * @return a started RequestQueue
     */
    public RequestQueue newRequestQueue(Context context, BaseHttpStack stack, String cacheDir, int diskBytes) {
        File dir = new File(context.getCacheDir(), cacheDir);
        if (stack == null) {
            stack = new HurlStack();
        }
        Network network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(dir, diskBytes), network);
        queue.start();
        return queue;
    }
}
