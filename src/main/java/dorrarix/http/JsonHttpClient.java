package dorrarix.http;

import android.util.Log;

import dorrarix.async.AsyncCallback;
import dorrarix.async.ThreadingServices;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.json.JSONObject;

/**
 *  Wrapper for basic HTTP requests that respond w/ a JsonObject.
 */
public class JsonHttpClient {

	private final static String LOG_TAG = JsonHttpClient.class.getSimpleName();
	
	private UsernamePasswordCredentials credentials;
	
	final HttpClient httpClient;
	
	/**
	 * <p>
	 * The requests are serialized on the http client, to prevent the responses from getting mixed up.
	 * </p>
	 * 
	 * @param httpClient http client
	 */
	public JsonHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}
	
	/**
	 * <p>
	 * Keeps track of the credentials and automatically sets the authorization headers during request.
	 * </p>
	 * 
	 * @param username username
	 * @param password password
	 */
	public void setCredentials(String username, String password) {
		this.credentials = new UsernamePasswordCredentials(username, password);
	}

	/**
	 * <p>
	 * Executes the request asynchronously and reports the JSON response to the listener.
	 * </p>
	 * 
	 * @param request http request
	 * @param listener response listener
	 */
	protected void doRequest(final HttpRequestBase request, final AsyncCallback<JSONObject> listener) {
		ThreadingServices.get().submit(new Runnable() {
			@Override
			public void run() {
				JSONObject obj;
				try {
					synchronized (httpClient) {
						obj = doRequest0(request);
					}
					if (listener != null) {
						listener.onSuccess(obj);
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onFailure(e);
					}
				}
			}
		});
	}
	
	/**
	 * @param request http request
	 * @return response payload
	 * @throws Exception http client exception
	 */
	private JSONObject doRequest0(HttpRequestBase request) throws Exception {
		if (Log.isLoggable(LOG_TAG, Log.INFO)) {
			Log.i(LOG_TAG, "JSON request: " + request.getMethod() + " " + request.getURI().toString());
		}

		HttpResponse response = null;
		InputStream responseStream = null;
		
		try {
			response  = httpClient.execute(request);	
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new HttpClientException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
			}
			
			Header encoding = response.getFirstHeader("Content-Encoding");
			responseStream = response.getEntity().getContent();
			if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
				responseStream = new GZIPInputStream(responseStream);
			}
			
			String responseString  = convertToString(responseStream);
			return new JSONObject(responseString);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error during HTTP call", e);
			throw e;
		} finally {
			close(responseStream);
			close(response);
		}
	}
	
	/**
	 * Consumes the remaining content of the response entity.
	 * 
	 * @param response http response
	 */
	static void close(HttpResponse response) {
		if (response != null) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (Exception e) {
					Log.w(LOG_TAG, "Error while consuming HTTP response", e);
				}
			}
		}
	}

	static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				Log.w(LOG_TAG, "Error during close", e);
			}
		}
	}
	
	/**
	 * @param requestUrl url
	 * @param listener response listener
	 */
	public void get(String requestUrl, AsyncCallback<JSONObject> listener) {
		HttpGet request = new HttpGet(requestUrl);
		setRequestHeaders(request);
		doRequest(request, listener);
	}

	/**
	 * @param requestUrl url
	 * @param body request payload
	 * @param listener response listener
	 */
	public void post(String requestUrl, String body, AsyncCallback<JSONObject> listener) {
		HttpPost request = new HttpPost(requestUrl);
		setRequestHeaders(request, body);
		doRequest(request, listener);
	}

	/**
	 * @param requestUrl url
	 * @param body payload
	 * @param listener response listener
	 */
	public void put(String requestUrl, String body, AsyncCallback<JSONObject> listener) {
		HttpPut request = new HttpPut(requestUrl);
		setRequestHeaders(request, body);
		doRequest(request, listener);
	}
	
	/**
	 * @param request request
	 * @param body body
	 */
	private void setRequestHeaders(HttpEntityEnclosingRequestBase request, String body) {
		setRequestHeaders(request);
		if (body != null) {
			try {
				request.setEntity(new StringEntity(body, "UTF-8"));
			} catch (UnsupportedCharsetException e) {
				throw new IllegalArgumentException("Error formatting POST body", e);
			}
		}
	}
	
	/**
	 * @param request request
	 */
	private void setRequestHeaders(HttpRequestBase request) {
		request.addHeader("Accept-Encoding", "gzip");
		request.addHeader("Content-Type", "application/json");	
		setCredentialsRequestHeaders(request);
	}
	
	/**
	 * Sets the credentials on the request headers, if provided.
	 * 
	 * @param request http request
	 */
	protected void setCredentialsRequestHeaders(HttpRequestBase request) {
		if (credentials != null) {
			request.addHeader(BasicScheme.authenticate(credentials, "UTF-8", false));	
		}
	}
	
	/**
	 * @param is input stream
	 * @return String value
	 * @throws IOException http client exception
	 */
	static String convertToString(InputStream is) throws IOException {
		StringBuilder builder = new StringBuilder();
		InputStreamReader reader = new InputStreamReader(is);
		char[] buffer = new char[1024];
		for (;;) {
			int read = reader.read(buffer);
			if (read == -1) {
				break;
			}
			builder.append(buffer, 0, read);
		}
		return builder.toString();
	}
}
