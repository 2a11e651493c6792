package dorrarix.photos.flickr.callback;

/**
 * Common failure callback that every listener shares; each subinterface adds its own typed
 * onSuccess.
 */
public interface BaseListener {
	/**
	 * @param errorCode - Error code given for failed request
	 * @param errorMsg - Error message for failed request
	 */
	void onFailure(int errorCode, String errorMsg);	
}
