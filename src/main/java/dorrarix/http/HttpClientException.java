package dorrarix.http;

/**
 * Thrown when a server answers with an HTTP status other than 200.
 */
public class HttpClientException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public HttpClientException(int statusCode, String reasonPhrase) {
		super(statusCode + " " + reasonPhrase);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
