/*
 * Failure callback that carries an integer error code and a message.
 */
package dorrarix.photos.gallery.callback;

public interface BaseListener {
	void onFailure(int errorCode, String message);
}
