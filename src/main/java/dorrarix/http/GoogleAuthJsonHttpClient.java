/*
 * Fetches a Google OAuth token on a new thread before every request, then sends the request
 * through the parent client with the token as the basic-auth password and the package name as the
 * username. The path is doRequest, then getToken's thread, then onSuccess, which sets credentials,
 * replaces the Authorization header and calls super.doRequest. Token failures go to the listener.
 * A Play Services error dialog or a recoverable-auth intent is launched only when the context is
 * an Activity.
 */
package dorrarix.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import dorrarix.async.AsyncCallback;
import dorrarix.errors.ErrorListeners;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * This client asynchronously handles a GoogleAuthUtil.getToken() request for authentication before each request.
 */
public class GoogleAuthJsonHttpClient extends JsonHttpClient {

	private static final String LOG_TAG = GoogleAuthJsonHttpClient.class.getSimpleName();
	
	private final Context applicationContext;
	private final String scope;
	private final String accountName;
	private final String username;
	/**
	 * Defaults to false, which suppresses the Play Services error dialog.
	 */
	boolean showDialog = false;
	
	public GoogleAuthJsonHttpClient(Context applicationContext, HttpClient client, String scope, String accountName) {
		super(client);
		this.applicationContext = applicationContext;
		this.scope = scope;
		this.accountName = accountName;
		this.username = applicationContext.getPackageName();
	}
	
	@Override
	protected void doRequest(final HttpRequestBase request, final AsyncCallback<JSONObject> listener) {
		
		getToken(accountName, new AsyncCallback<String>(){

			@Override
			public void onSuccess(String value) {
				// The credentials field is shared by concurrent requests, so setting it and
				// building the header must happen together. Otherwise another thread's token could
				// end up in this request.
				synchronized (GoogleAuthJsonHttpClient.this) {
					setCredentials(username, value);
					// Drops any Authorization header built earlier from older credentials in
					// setRequestHeaders, so only the fresh token is sent.
					request.removeHeaders("Authorization");
					setCredentialsRequestHeaders(request);
				}
				
				// Runs outside the lock, because the parent only queues the request on its
				// executor.
				GoogleAuthJsonHttpClient.super.doRequest(request, listener);
			}

			@Override
			public void onFailure(Throwable t) {
				if (listener != null){
					listener.onFailure(t);
				}
			}
		
		});
	}

	
	protected void getToken(final String accountName, final AsyncCallback<String> listener) {
		// Only a context that is itself an Activity can show UI. An application context gives
		// null, which skips the dialog and the intent.
		final Activity activity = applicationContext instanceof Activity ? (Activity) applicationContext : null;
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// This call blocks, which is why it runs on its own thread.
					String token = GoogleAuthUtil.getToken(applicationContext, accountName, scope);
					if (listener != null) {
						listener.onSuccess(token);
					}
				} catch (final GooglePlayServicesAvailabilityException e) {
						Log.e(LOG_TAG, "Google play services not available", e);
						if (listener != null) {
							listener.onFailure(e);
						}
// if dialog is not not supposed to be shown (due to a background service), return.	
						if (!showDialog) {
							return;
						}
// if activity is not a reference to a running activity, return
						if (activity == null) {
							return;
						}	
						
// get here only if activity is the reference of a visible activity							
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Dialog d = GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), 
								activity, 1);
								d.show();
							}
						});
				} catch (final UserRecoverableAuthException e) {
					try{
						if (listener != null) {
							listener.onFailure(e);
						}
						if (e != null){
							Intent in = e.getIntent();
							if (activity != null){
								// Starts the recovery screen returned by the exception, with
								// request code 0. The listener was already notified of the failure
								// before this.
								activity.startActivityForResult(in, 0);
							}
						}
					} catch (Exception ex) {
						ErrorListeners.handleSilentException(applicationContext, ex);
					}
				}  catch (GoogleAuthException e) {
					Log.e(LOG_TAG, "Error authenticating with Google", e);
					if (listener != null) {
						listener.onFailure(e);
					}
				} catch (IOException e) {
					Log.i(LOG_TAG, "transient error encountered: " + e.getMessage());
					if (listener != null) {
						listener.onFailure(e);
					}
				} catch (Exception e) {
					// Any other exception goes to handleSilentException, and the listener gets no
					// callback.
					ErrorListeners.handleSilentException(applicationContext, e);
				}
			}
		};
		
		thread.start();
	}
}
