package dorrarix.photos.tumblr;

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
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorrarix.lib.R;
import dorrarix.util.L;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * The <i> TumblrDialog </i> class shows a custom dialog box with a webview
 * for the Tumblr OAuth authorization.
 * 
 */
public class TumblrDialog extends Dialog {

	/**
	 * OAuth 1.0a endpoints used by the signpost provider for the request token, the access token
	 * and user authorization.
	 */
	private static final String REQUEST_URL = "https://www.tumblr.com/oauth/request_token";
	private static final String ACCESS_URL = "https://www.tumblr.com/oauth/access_token";
	private static final String AUTHORIZE_URL = "https://www.tumblr.com/oauth/authorize";

	/** The m listener. */
	private DialogListener mListener;
	private ProgressDialog mSpinner;
	private ImageView mCrossImage;
	private WebView mWebView;
	private FrameLayout mContent;
	private String consumerKey;
	private String secretKey;

	private CommonsHttpOAuthConsumer consumer;
	private CommonsHttpOAuthProvider provider;
	private String redirectUri;

	/**
	 * Interface DialogListener.
	 */
	public interface DialogListener {

		/**
		 * Invoked with the access token and token secret once the user has
		 * authorized the app.
		 */
		void onComplete(Bundle values);

		/**
		 * Invoked when the authorization fails or is canceled by the user.
		 */
		void onFailure();
	}

	/**
	 * The Interface DialogInitializedListener.
	 */
	public interface DialogInitializedListener {

		/**
		 * Invoked when the dialog is initialized with success
		 */
		void onSuccess();

		/**
		 * Invoked when there is an error in dialog initialization.
		 */
		void onFailure();
	}

	/**
	 * Here the dimensions of the seen dialog box is defined.
	 */
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };

	/** The Constant DIMENSIONS_DIFF_PORTRAIT. */
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };

	/** The Constant FILL_PARENT. */
	static final FrameLayout.LayoutParams FILL_PARENT = new FrameLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

	/** The Constant WRAP_CONTENT. */
	static final FrameLayout.LayoutParams WRAP_CONTENT = new FrameLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	/** The Constant MARGIN. */
	static final int MARGIN = 4;

	/** The Constant PADDING. */
	static final int PADDING = 2;

	/** The Constant DISPLAY_STRING. */
	static final String DISPLAY_STRING = "touch";

	/** The Constant TAG which is for Log. */
	static final String TAG = "TumblrDialog";

	/**
	 * Construction starts authorization right away. The dialog shows itself only after a request
	 * token has been fetched.
	 */
	public TumblrDialog(Context context, DialogListener listener,
			String consumerKey, String secretKey, String redirectUri) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mListener = listener;
		this.consumerKey = consumerKey;
		this.redirectUri = redirectUri;
		this.secretKey = secretKey;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mListener.onFailure();
			}
		});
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
	 * Sets up the web view and all views inside it. Shows dialog with spinner
	 * and custom drawable. Adds Custom Drawable to the dialog.
	 * 
	 * @param ctx
	 *            the ctx
	 * @param initListener
	 *            the init listener
	 */
	public void init(final Context ctx, final DialogInitializedListener initListener) {
		// The spinner is made cancelable here, so backing out calls onFailure and dismisses this
		// dialog.
		mSpinner = showSpinnerDialog();
		mSpinner.show();
		mSpinner.setCancelable(true);
		// Fetching the request token is network I/O, so it runs off the main thread. Views are
		// then built through runOnUiThread, which requires ctx to be an Activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url = initAuth();
				// A null url means initAuth has already called onFailure, and the dialog is never
				// shown.
				if (url != null) {
					mContent = new FrameLayout(getContext());
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {
							if (!mSpinner.isShowing()) {
								return;
							}
							createCrossImage();
							// The web view is padded by half the close icon's width, so the icon,
							// added later at the top-left, overlaps its edge.
							int crossWidth = mCrossImage.getDrawable()
									.getIntrinsicWidth();
							if (url != null && url.length() > 0) {
								setUpWebView(crossWidth / 2, url);
							} else {
								dismiss();
								dismissSpinnerDialog(mSpinner);
							}
							// Added after the web view container so FrameLayout draws the close
							// icon on top.
							mContent.addView(mCrossImage, WRAP_CONTENT);
							addContentView(mContent, FILL_PARENT);

							if (initListener != null) {
								initListener.onSuccess();
							}
							show();
						}
					});
				} else {
					dismissSpinnerDialog(mSpinner);
				}
			}
		}).start();

	}

	/**
	 * The same consumer and provider must be reused in onPageStarted, because the consumer holds
	 * the request token needed to exchange the verifier. Returns the authorize URL, or null after
	 * calling onFailure on this background thread.
	 */
	private String initAuth() {
		String responseURL = null;
		consumer = new CommonsHttpOAuthConsumer(consumerKey, secretKey);
		provider = new CommonsHttpOAuthProvider(REQUEST_URL, ACCESS_URL,
				AUTHORIZE_URL);
		try {
			// redirectUri is sent as the OAuth callback; onPageStarted watches for it.
			responseURL = provider.retrieveRequestToken(consumer, redirectUri);
		} catch (Exception e) {
			e.printStackTrace();
			mListener.onFailure();
		}
		return responseURL;
	}

	/**
	 * Sets the web view to the dialog with settings defined for it, like
	 * JavaScript enabled and the initial scale. This webView is used to open
	 * the Tumblr authorization page. Layouts are set to this webView at the
	 * end of this function.
	 * 
	 * @param margin
	 *            the margin
	 * @param url
	 *            the url
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView(int margin, String url) {
		LinearLayout webViewContainer = new LinearLayout(getContext());
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TumblrWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(url);
		mWebView.setLayoutParams(FILL_PARENT);
		// Kept hidden until onPageFinished, while the spinner covers the loading.
		mWebView.setVisibility(View.INVISIBLE);
		// Sets the initial zoom to 85 percent.
		mWebView.setInitialScale(85);
		webViewContainer.setPadding(margin, margin, margin, margin);
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	/**
	 * Creates the cross image to be placed on the dialog box. This method sets
	 * the image to the imageview and set a click listener which dismisses the
	 * dialog if user needs to close it.
	 */
	private void createCrossImage() {
		mCrossImage = new ImageView(getContext());
		// Dismiss the dialog when user click on the 'x'
		mCrossImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing by hand counts as a failed authorization for the listener.
				mListener.onFailure();
				dismiss();
			}
		});
		Drawable crossDrawable = getContext().getResources().getDrawable(
				R.drawable.close);
		mCrossImage.setImageDrawable(crossDrawable);
		mCrossImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns the object of {@link ProgressDialog} with the message "Loading".
	 * 
	 * @return the progress dialog
	 */
	public ProgressDialog showSpinnerDialog() {
		ProgressDialog pDialog = new ProgressDialog(this.getContext());
		pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pDialog.setMessage("Loading..");
		// Not cancelable by default. Only init enables cancel, so spinners recreated in
		// onPageStarted cannot be cancelled.
		pDialog.setCancelable(false);
		pDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				mListener.onFailure();
				TumblrDialog.this.dismiss();
			}
		});
		return pDialog;
	}

	/**
	 * Dismiss progress dialog.
	 * 
	 * @param progressDialog
	 *            the progress dialog
	 */
	public void dismissSpinnerDialog(ProgressDialog progressDialog) {
		// Exceptions from dismissing, e.g. when the window is already gone, are only printed.
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Class TumblrWebViewClient.
	 */
	private class TumblrWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Does not intercept, so the redirect URL still loads and reaches onPageStarted.
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Called by the webview when a page starts loading. When the url is
		 * the redirect uri, the OAuth verifier is read from it and the access
		 * token is retrieved on a background thread; the result is passed to
		 * the listener and the dialog is dismissed.
		 * 
		 * @param view
		 *            the webview
		 * @param url
		 *            the url
		 * @param favicon
		 *            the favicon
		 */

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			L.d("onPageStarted", url);

			// The redirect page is not passed to the default handling.
			if (url != null && !url.toString().startsWith(redirectUri)) {
				super.onPageStarted(view, url, favicon);
			}
			// A new spinner is shown for each navigation that starts after the previous one was
			// dismissed.
			if (!mSpinner.isShowing()) {
				mSpinner = showSpinnerDialog();
				mSpinner.show();
			}
			if (url != null && url.toString().startsWith(redirectUri)) {
				try {
					Uri uri = Uri.parse(url);
					final String oauthVerifier = uri
							.getQueryParameter("oauth_verifier");
					// The access-token exchange is network I/O, so it runs on its own thread.
					// onComplete is therefore called off the UI thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								provider.retrieveAccessToken(consumer,
										oauthVerifier);
								Bundle values = new Bundle();
								// Listeners read the results under the keys "ACCESS_TOKEN" and
								// "TOKEN_SECRET".
								values.putString("ACCESS_TOKEN",
										consumer.getToken());
								values.putString("TOKEN_SECRET",
										consumer.getTokenSecret());

								mListener.onComplete(values);
							} catch (Exception e) {
								e.printStackTrace();
								mListener.onFailure();
							}
						}
					}).start();
					// The callback page itself is never displayed.
					mWebView.stopLoading();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// In finally, so the dialog closes even if parsing the redirect fails. It
					// closes before the token thread finishes.
					dismissSpinnerDialog(mSpinner);
					TumblrDialog.this.dismiss();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The first finished page reveals the web view and the close icon.
			TumblrDialog.this.dismissSpinnerDialog(mSpinner);
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
			mCrossImage.setVisibility(View.VISIBLE);

		}

	}

}
