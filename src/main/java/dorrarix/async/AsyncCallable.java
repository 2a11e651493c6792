package dorrarix.async;

/**
 * An asynchronous operation: runs and reports its result or failure to the
 * given {@link AsyncCallback}. Exceptions thrown by run() count as a failure.
 */
public interface AsyncCallable<V> {

	void run(AsyncCallback<V> callback) throws Exception;
}
