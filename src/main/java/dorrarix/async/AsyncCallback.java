package dorrarix.async;

/**
 * Receives the result of an asynchronous operation.
 */
public interface AsyncCallback<V> {

	void onSuccess(V result);

	void onFailure(Throwable cause);
}
