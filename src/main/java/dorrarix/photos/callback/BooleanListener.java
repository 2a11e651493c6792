/*
 * Adds a completion callback carrying a single success flag.
 */
package dorrarix.photos.callback;

public interface BooleanListener extends BaseListener {
	public void onComplete(boolean success);
}
