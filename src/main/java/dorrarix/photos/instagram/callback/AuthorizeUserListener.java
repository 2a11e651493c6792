/*
 * Reports the end of user authorization, either cancelled or completed with a flag.
 */
package dorrarix.photos.instagram.callback;

public interface AuthorizeUserListener extends BaseListener{
	void onCancel();
	void onUserAuthComplete(boolean flag);
}
