/*
 * Hands each silently handled exception to every registered listener, in the order they were
 * added. A LoggingErrorListener is registered when the class is first initialized.
 */
package dorrarix.errors;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of {@link ErrorListener}s; hands each silent exception on to all of them.
 */
public class ErrorListeners {

    private static final List<ErrorListener> sListeners = new CopyOnWriteArrayList<ErrorListener>();

    static {
        sListeners.add(new LoggingErrorListener());
    }

    public static void addListener(ErrorListener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(ErrorListener listener) {
        sListeners.remove(listener);
    }

    public static void handleSilentException(Context context, Exception exception) {
        // Iteration runs over a snapshot of the copy-on-write list, so listeners added or removed
        // meanwhile do not disturb this pass.
        for (ErrorListener listener : sListeners) {
            listener.handleSilentException(context, exception);
        }
    }

}
