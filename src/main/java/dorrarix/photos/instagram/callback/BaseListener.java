/*
 * Failure callback that carries an integer error code and a message.
 */
package dorrarix.photos.instagram.callback;

public interface BaseListener {
	void onFailure(int errorCode, String message);
}
