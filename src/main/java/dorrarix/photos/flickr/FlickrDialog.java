/*
 * Runs the Flickr OAuth login inside a full-screen dialog. Construction starts a background thread
 * that fetches a request token and builds a write-permission authorization URL. Back on the UI
 * thread it builds a WebView showing that page, adds a close image and shows the dialog. When the
 * WebView starts loading a URL that begins with the callback URI, the token and verifier are read
 * from it and exchanged for an access token on another thread, and the user's token, secret and
 * profile fields are passed to the listener's onComplete. Errors, the close image and spinner
 * cancellation report onFailure instead.
 */
package dorrarix.photos.flickr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorrarix.lib.R;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthInterface;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;

import java.net.URL;

public class FlickrDialog extends Dialog {

	static final String TAG = "FlickrDialog";
	static final String DISPLAY_STRING = "touch";
	static final int PADDING = 2;
	static final int MARGIN = 4;
	
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
	static final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
	static final FrameLayout.LayoutParams FILL_PARENT = new FrameLayout.LayoutParams(
			 FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
	static final FrameLayout.LayoutParams WRAP_CONTENT = new FrameLayout.LayoutParams(
			 FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	
	
	private String apiKey;
	private String apiSecret;
	private String callbackUri;
	/**
	 * Secret of the request token, saved by initAuth and sent with the verifier in the later
	 * access-token exchange.
	 */
	private String authTokenSecret;
	private DialogListener mListener;
	private ProgressDialog mSpinner;
    private ImageView mCrossImage;
    private FrameLayout mContent;
	private WebView mWebView;
	/**
	 * Created by initAuth on the worker thread and reused by the web client for the access-token
	 * call, so it is null until initAuth has run.
	 */
	Flickr flickr;
	
	/**
	 * onComplete receives the keys OAUTH_TOKEN, TOKEN_SECRET, USER_ID, USERNAME, PHOTOS_URL,
	 * MOBILE_URL and PROFILE_URL; both methods can be called from background threads as well as
	 * the UI thread.
	 */
	public interface DialogListener {
        public void onComplete(final Bundle values);
        public void onFailure();
	}
	
	public interface DialogInitializedListener {
		public void onSuccess();
		public void onFailure();
	}
	
	public FlickrDialog(Context context, DialogListener listener, 
    				String apiKey, String apiSecret, String callbackUri) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mListener = listener;
        this.apiKey = apiKey;
        this.callbackUri = callbackUri;
        this.apiSecret = apiSecret;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Passes no initialized-listener, so construction alone gives no success callback.
		init(context, null);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
	}
	
	/**
	 * The context is cast to Activity to post work back to the UI thread, so it must be an
	 * Activity. Network work runs on the new thread and all view and window changes run in the
	 * posted runnable.
	 */
	public void init(final Context ctx, final DialogInitializedListener initListener) {
		mSpinner = showSpinnerDialog();
		mSpinner.show();
        // The spinner is created non-cancelable and switched here, which enables its cancel
        // listener to report failure and dismiss this dialog.
        mSpinner.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				mContent = new FrameLayout(getContext());
				final String url = initAuth();
				((Activity) ctx).runOnUiThread(new Runnable() {														
					public void run() {
						// Only the spinner is closed here because initAuth has already reported
						// the failure.
						if (url == null) {
							dismissSpinnerDialog(mSpinner);
						}
						if (url != null) {
							createCrossImage();
					        // Half the close drawable's width becomes the padding on every side of
					        // the WebView, e.g. a 40-pixel drawable gives 20 pixels.
					        int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
					        if (url!=null && url.length() > 0) {
					        	setUpWebView(crossWidth / 2, url);
					        } else {
					        	dismiss();
							    dismissSpinnerDialog(mSpinner);
					        }
				            // Added after the WebView container, so the close image is drawn above
				            // it.
				            mContent.addView(mCrossImage, WRAP_CONTENT);
					        addContentView(mContent, FILL_PARENT);
					        if (initListener != null) {
					        	initListener.onSuccess();
					        }
				            FlickrDialog.this.show();
						}															
					}										
				});
			}
		}).start();
	}
	
	/*
	 * Do the initial auth setup - setup authTokenSecret to be used later,
	 * and return the authentication URL, return null in case of exception,
	 * in such cases there is no reason to load the url, and it should be abandoned.
	 */
	private String initAuth() {
		String url = null;
		try {
			flickr = new Flickr(apiKey, apiSecret);
		    // The callback URI sent here is where Flickr redirects after approval; the web client
		    // detects completion by matching this prefix.
		    OAuthToken t = flickr.getOAuthInterface().getRequestToken(callbackUri);
		    authTokenSecret = t.getOauthTokenSecret();

		    URL authorizationUrl = flickr.getOAuthInterface().buildAuthenticationUrl(
		    									Permission.WRITE,t);
		    url = authorizationUrl.toString();
		    
		} catch (Exception e) {
			e.printStackTrace();
			// Reported from the worker thread, before the null URL reaches the UI thread.
			mListener.onFailure();
		}
		
		return url;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView(int margin, String url) {
	    LinearLayout webViewContainer = new LinearLayout(getContext());
	    mWebView = new WebView(getContext());
	    mWebView.setVerticalScrollBarEnabled(false);
	    mWebView.setHorizontalScrollBarEnabled(false);
	    mWebView.setWebViewClient(new FlickrWebViewClient());
	    mWebView.getSettings().setJavaScriptEnabled(true);
	    mWebView.loadUrl(url);
	    mWebView.setLayoutParams(FILL_PARENT);
	    // Stays invisible until onPageFinished so a half-loaded page is not shown.
	    mWebView.setVisibility(View.INVISIBLE);
	    // 100 × 0.85 gives an initial scale of 85 percent.
	    mWebView.setInitialScale((int)((float)100 * (float)0.85));
	    webViewContainer.setPadding(margin, margin, margin, margin);
	    webViewContainer.addView(mWebView);
	    mContent.addView(webViewContainer);
	}
	
	private void createCrossImage() {			
	    mCrossImage = new ImageView(getContext());
	    // Dismiss the Dialog
	    mCrossImage.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	mListener.onFailure();
	            FlickrDialog.this.dismiss();
	        }
	    });
	    // Cross button Drawable
	    Drawable crossDrawable = getContext().getResources().getDrawable(R.drawable.close);
	    mCrossImage.setImageDrawable(crossDrawable);		  
	    /* 'x' should not be visible while webview is loading 
	     *  make it visible only after webview has fully loaded*/
	    mCrossImage.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Builds but does not show the spinner; its cancel listener runs only once cancelation is
	 * enabled, as init does.
	 */
	public ProgressDialog showSpinnerDialog() {
		final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage("Loading..");
        dialog.setCancelable(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
				mListener.onFailure();
				FlickrDialog.this.dismiss();
			}
		});
        
        return dialog;
	}
	
	/**
	 * The isShowing check skips spinners already closed, and any exception from dismiss is printed
	 * instead of thrown.
	 */
	public void dismissSpinnerDialog(ProgressDialog dialog) {
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private class FlickrWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url != null && !url.toString().startsWith(callbackUri)) {
	            super.onPageStarted(view, url, favicon);				
			}
			
			// Every page load, including the callback redirect, shows a fresh spinner if the
			// previous one is gone; mSpinner is replaced so later dismiss calls target the new
			// one.
			if (mSpinner.isShowing() == false) {				
				mSpinner = showSpinnerDialog();
	    		mSpinner.show();
			}			
			
			// Redirected to the callback url: exchange the token and verifier for an access token
			if (url!=null && url.toString().startsWith(callbackUri)) {
				try {
					// The whole URL is split on "&" and exactly two parts are expected, e.g.
					// "callback?oauth_token=abc&oauth_verifier=def" yields token "abc" and
					// verifier "def", each taken from after the first "=" in its part. Any other
					// count skips the exchange, yet the finally block still closes the dialog.
					String[] queryParams = url.split("&");
					if (queryParams != null && queryParams.length == 2) {
						final String oauthToken = queryParams[0].substring
												(queryParams[0].indexOf("=") + 1);
						final String oauthVerifier = queryParams[1].substring
												(queryParams[1].indexOf("=") + 1);
						final OAuthInterface oauthApi = flickr.getOAuthInterface();
						// The access-token request runs off the UI thread, so onComplete and
						// onFailure are called from this thread.
						new Thread(new Runnable() {							
							@Override
							public void run() {
								try {
									OAuth oAuth = oauthApi.getAccessToken
												(oauthToken, authTokenSecret, oauthVerifier);
									// When getAccessToken returns null, neither listener method is
									// called.
									if (oAuth != null) {
										User user = oAuth.getUser();
										OAuthToken accessToken = oAuth.getToken();
										Bundle bundle = new Bundle();
										bundle.putString("OAUTH_TOKEN", accessToken.getOauthToken());
										bundle.putString("TOKEN_SECRET", accessToken.getOauthTokenSecret());
										bundle.putString("USER_ID",user.getId());
										bundle.putString("USERNAME",user.getUsername());
										bundle.putString("PHOTOS_URL", user.getPhotosurl());
										bundle.putString("MOBILE_URL", user.getMobileurl());
										bundle.putString("PROFILE_URL", user.getProfileurl());
										mListener.onComplete(bundle);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									mListener.onFailure();
								}								
							}
						}).start();						
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
	    			// Runs right after the exchange thread is started, so the spinner and dialog
	    			// close without waiting for its result.
	    			dismissSpinnerDialog(mSpinner);
				    dismiss();
				}
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for each finished page, revealing the WebView and close image and clearing the
			// spinner.
			super.onPageFinished(view, url);
			dismissSpinnerDialog(mSpinner);
		    mContent.setBackgroundColor(Color.TRANSPARENT);
		    mWebView.setVisibility(View.VISIBLE);
		    mCrossImage.setVisibility(View.VISIBLE);
		}
	}
	
}
