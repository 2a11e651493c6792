/*
 * Full-screen dialog that runs the OAuth2 authorization-code flow in a WebView and hands an access
 * token to its DialogListener. The constructor calls init, which builds the authorization URL on a
 * worker thread and then, on the UI thread, adds the web view and a close button and shows the
 * dialog. MyWebViewClient watches page starts. When a page begins at the redirect URI, it takes
 * the code parameter, exchanges it for a token on another thread and closes the dialog. A
 * ProgressDialog kept in mSpinner covers page loads, and closing, cancelling or an error each end
 * in mListener.onFailure.
 */
package dorrarix.photos.deviant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorrarix.lib.R;
import dorrarix.util.L;

import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.URLConnectionClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.apache.oltu.oauth2.common.message.types.GrantType;

public class DeviantDialog extends Dialog {

	private static final String AUTHORIZE_URL = "https://www.deviantart.com/oauth2/draft15/authorize";
	private static final String TOKEN_URL = "https://www.deviantart.com/oauth2/draft15/token";

	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	static final FrameLayout.LayoutParams FILL_PARENT = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	static final FrameLayout.LayoutParams WRAP_CONTENT = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	static final int MARGIN = 4;
	static final int PADDING = 2;
	static final String DISPLAY_STRING = "touch";
	static final String TAG = "DelvientDialog";

	/**
	 * Receives onComplete with the token Bundle, or onFailure; both can be called from a worker
	 * thread.
	 */
	private DialogListener mListener;
	/**
	 * Replaced whenever a new spinner is shown. The dismiss calls below pass this field, so they
	 * act on the most recent spinner.
	 */
	private ProgressDialog mSpinner;
	private ImageView mCrossImage;
	private FrameLayout mContent;
	private WebView mWebView;
	private String mClientId;
	private String mRedirectUri;
	/**
	 * Sent only in the token request, never in the URL loaded by the web view.
	 */
	private String mClientSecret;

	public DeviantDialog(Context context, DialogListener listener,
			String clientID,String secret, String redirectUri) {

		// Translucent, title-less theme, so the web page appears over the calling screen.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mListener = listener;
		this.mClientId = clientID;
		this.mRedirectUri = redirectUri;
		this.mClientSecret = secret;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Starting init here means that constructing the dialog also shows it once the URL is
		// ready. Passing null skips the initialized callback.
		init(context,null);
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#onAttachedToWindow()
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * The authorization URL is built on a worker thread and the views on the UI thread. ctx must
	 * be an Activity because of the cast. If initAuth fails, mListener.onFailure has already been
	 * called, and only the spinner is closed here.
	 */
	public void init(final Context ctx, final DialogInitializedListener initListener) {
		// Cancelling this first spinner reports failure and closes this dialog, through the cancel
		// listener set in showSpinnerDialog.
		mSpinner = showSpinnerDialog();
		mSpinner.show();
		mSpinner.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url = initAuth();
				if (url == null) {
					((Activity)ctx).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissSpinnerDialog(mSpinner);
						}
					});
					return;
				}
				mContent = new FrameLayout(getContext());
				((Activity)ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The cross image's intrinsic width sets the web view's padding: half of
						// that width on every side.
						createCrossImage();
						int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
						if(url != null && url.length()>0)
							setUpWebView(crossWidth / 2,url);
						else{
							dismiss();
							dismissSpinnerDialog(mSpinner);
						}
						// The cross is added after the web view container, so the FrameLayout
						// draws it on top.
						mContent.addView(mCrossImage, WRAP_CONTENT);
						addContentView(mContent, FILL_PARENT);
						// The initialized callback fires before show, and only when a URL was
						// built.
						if(initListener != null) initListener.onSuccess();
						show();
					}
				});

			}
		}).start();
	}

	private String initAuth() {

		String url = null;
		try {
			OAuthClientRequest request = OAuthClientRequest.authorizationLocation(AUTHORIZE_URL)
			.setClientId(mClientId)
			.setRedirectURI(mRedirectUri)
			.buildQueryMessage(); 
			// response_type=code is appended by hand after the built query. It selects the
			// authorization-code grant that MyWebViewClient completes.
			url = request.getLocationUri() + "&response_type=code";
		} catch (Exception e) {
			e.printStackTrace();
			mListener.onFailure();
		}
		return url;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView(int margin,String url) {

		LinearLayout webViewContainer = new LinearLayout(getContext());
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(url);
		mWebView.setLayoutParams(FILL_PARENT);
		// Kept invisible until onPageFinished makes both it and the cross visible.
		mWebView.setVisibility(View.INVISIBLE);
		// Initial zoom of 85 percent.
		mWebView.setInitialScale(85);
		webViewContainer.setPadding(margin, margin, margin, margin);
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
		
	}

	private void createCrossImage() {
		mCrossImage = new ImageView(getContext());
		mCrossImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing with the cross counts as failure; DeviantPhotos maps this to its
				// auth-error code.
				mListener.onFailure();
				DeviantDialog.this.dismiss();
			}
		});
		
		Drawable crossDrDrawable  =  getContext().getResources().getDrawable(R.drawable.close);
		mCrossImage.setImageDrawable(crossDrDrawable);
		mCrossImage.setVisibility(View.INVISIBLE);
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returns the default, so the WebView itself loads every URL, the redirect included,
			// and onPageStarted sees it.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v("onPageStarted", url);
			
			// The superclass hook runs only for pages outside the redirect URI.
			if (url != null && !url.toString().startsWith(mRedirectUri)) {
				super.onPageStarted(view, url, favicon);
			}
			
			// Each new page brings back a spinner if onPageFinished dismissed the previous one.
			if(!mSpinner.isShowing())
			{
				mSpinner = showSpinnerDialog();
				mSpinner.show();
			}

			if(mRedirectUri != null){
				// A page starting with the redirect URI ends the flow: the code is taken from its
				// query, and the finally block closes the dialog whatever happens.
				if (url != null && url.toString().startsWith(mRedirectUri)) {
				try {
					
					Uri uri = Uri.parse(url);
					// If the redirect has no code, the token request throws inside the worker and
					// the error is printed. mListener.onFailure is then called.
					final String code = uri.getQueryParameter("code");
					L.d("Code :", code);
					 
					// Exchange the authorization code for an access token off the UI thread
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								OAuthClientRequest request = OAuthClientRequest.tokenLocation(TOKEN_URL)
								.setGrantType(GrantType.AUTHORIZATION_CODE)
								.setClientId(mClientId)
								.setClientSecret(mClientSecret)
								.setRedirectURI(mRedirectUri)
								.setCode(code)
								.buildBodyMessage();
								
								OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());
								OAuthJSONAccessTokenResponse oAuthResponse = oAuthClient.accessToken(request);
										
								//parse access oAuthResponse
								String token = oAuthResponse.getAccessToken();
								
								Bundle values = new Bundle();
								// ACCESS_TOKEN is the key DeviantPhotos reads in its onComplete.
								values.putString("ACCESS_TOKEN", token);
								mListener.onComplete(values);
							} catch (Exception e) {
								e.printStackTrace();
								mListener.onFailure();
							}
						}
					}).start();
					
					mWebView.stopLoading();
					
				} catch (Exception e) {
					e.printStackTrace();
					mWebView.stopLoading();
				}
				finally{
					// Runs on success and on error alike, so reaching the redirect always closes
					// the spinner and the dialog.
					dismissSpinnerDialog(mSpinner);
					DeviantDialog.this.dismiss();
				}
			}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The spinner is dismissed at every finished page. The web view and the cross become
			// visible at the first one and stay visible.
			dismissSpinnerDialog(mSpinner);
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
			mCrossImage.setVisibility(View.VISIBLE);
		}

	}

	public interface DialogListener {
		public void onComplete(Bundle values);

		public void onFailure();
	}
	

	public interface DialogInitializedListener {
		public void onSuccess();

		public void onFailure();
	}

	/**
	 * Built non-cancelable; init makes its first spinner cancelable afterwards. Cancelling reports
	 * onFailure and closes both dialogs.
	 */
	public ProgressDialog showSpinnerDialog() {
		ProgressDialog spinner = new ProgressDialog(getContext());
		spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner.setMessage("Loading..");
		spinner.setCancelable(false);
		spinner.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				mListener.onFailure();
				DeviantDialog.this.dismiss();
			}
		});
		return spinner;
	}

	/**
	 * 
	 * Dismiss spinner dialog
	 * 
	 * @param spinner
	 */
	public void dismissSpinnerDialog(ProgressDialog spinner) {
		// Any exception from dismissing is printed and ignored, so callers need not check the
		// spinner's state first.
		try {
			if (spinner.isShowing()) {
				spinner.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
