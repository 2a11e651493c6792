package dorrarix.auth;

/**
 * Thrown when the device has no Google account.
 */
public class NoGoogleAccountException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoGoogleAccountException() {
		super("No Google account on this device");
	}
}
