/*
 * Shared failure callback: an error code plus a readable message.
 */
package dorrarix.photos.callback;

public interface BaseListener{

	public void onFailure(int errorCode,String errorMessage);
}
