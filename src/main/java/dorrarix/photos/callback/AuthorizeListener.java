package dorrarix.photos.callback;

/**
 * Reports whether the user was authorized. Failures go to onFailure.
 */
public interface AuthorizeListener extends BaseListener {
	public void onSuccess(boolean authorized);
}
