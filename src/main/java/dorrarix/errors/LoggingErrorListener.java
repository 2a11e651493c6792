package dorrarix.errors;

import android.content.Context;
import android.util.Log;

/**
 * Simple error listener that just logs errors out.
 */
public class LoggingErrorListener implements ErrorListener {
    static final String LOG_TAG = "LoggingErrorListener";

    @Override
    public void handleSilentException(Context context, Exception exception) {
        Log.w(LOG_TAG, "Error from context: " + context, exception);
    }

}
