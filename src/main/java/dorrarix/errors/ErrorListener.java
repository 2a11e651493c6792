package dorrarix.errors;

import android.content.Context;

/**
 * Receives errors that are handled silently (not shown to the user).
 */
public interface ErrorListener {

    void handleSilentException(Context context, Exception exception);

}
