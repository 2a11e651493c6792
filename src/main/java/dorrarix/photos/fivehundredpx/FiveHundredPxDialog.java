/*
 * Runs an OAuth sign-in inside a full-screen dialog that holds a WebView. The constructor calls
 * init, which gets a request token and authorization URL on a worker thread through initAuth, then
 * builds the WebView and close image on the UI thread and shows the dialog. MyWebViewClient
 * watches each page load. When a load starts at mRedirectUri, it reads the oauth_verifier query
 * parameter, exchanges it for an access token on another thread, and passes the token and secret
 * to DialogListener.onComplete. mProvider and mConsumer are shared by both token steps, so the
 * exchange uses the same objects that fetched the request token. Token errors, the close image and
 * cancelling the first spinner report onFailure.
 */
package dorrarix.photos.fivehundredpx;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorrarix.lib.R;
import dorrarix.util.L;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

public class FiveHundredPxDialog extends Dialog {
	static final String TAG = "FiveHundredPxDialog";
	private static final String REQUEST_URL = "https://api.500px.com/v1/oauth/request_token";
	private static final String ACCESS_URL = "https://api.500px.com/v1/oauth/access_token";
	private static final String AUTHORIZE_URL = "https://api.500px.com/v1/oauth/authorize";
	private CommonsHttpOAuthProvider mProvider;
	private CommonsHttpOAuthConsumer mConsumer;
	private DialogListener mListener;
	private String mConsumerKey;
	private String mConsumerSecretKey;
	private WebView mWebView;
	private ProgressDialog mSpinner;
	private ImageView mCrossImage;
	private FrameLayout mContent;
	private String mRedirectUri;

	static final String DISPLAY_STRING = "touch";

	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	static final FrameLayout.LayoutParams FILL_PARENT = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	static final int MARGIN = 4;
	static final int PADDING = 2;
	static final FrameLayout.LayoutParams WRAP_CONTENT = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFailure();
	}

	public interface DialogInitializedListener {
		public void onSuccess();

		public void onFailure();
	}

	/**
	 * The context must be an Activity, because init casts it to post UI work. Constructing the
	 * dialog starts the request-token call at once, with no initialized listener.
	 */
	public FiveHundredPxDialog(Context context, DialogListener listener,
			String consumerKey, String consumerSecretKey, String redirectUrl) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mListener = listener;
		mConsumerKey = consumerKey;
		mRedirectUri = redirectUrl;
		mConsumerSecretKey = consumerSecretKey;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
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
	 * Shows a cancelable spinner, then fetches the authorization URL off the UI thread. The views
	 * are assembled later on the UI thread. dlCb may be null; when set, it is told of success just
	 * before show().
	 */
	public void init(final Context ctx, final DialogInitializedListener dlCb) {
		mSpinner = showSpinnerDialog();
		mSpinner.show();
		mSpinner.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				final String url = initAuth();
				// On a null URL, initAuth has already called mListener.onFailure, so only the
				// spinner is closed here.
				if (url != null) {
					mContent = new FrameLayout(getContext());
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {
							createCrossImage();
							// Half the close image's intrinsic width becomes the WebView padding
							// on every side, so a 30 px drawable gives 15 px.
							int crossWidth = mCrossImage.getDrawable()
									.getIntrinsicWidth();

							if (url != null && url.length() > 0) {
								setUpWebView(crossWidth / 2, url);
							} else {
								dismiss();
								dismissSpinnerDialog(mSpinner);
							}
							// The close image is added after the WebView container, so the
							// FrameLayout draws it on top.
							mContent.addView(mCrossImage, WRAP_CONTENT);
							addContentView(mContent, FILL_PARENT);

							if (dlCb != null) {
								dlCb.onSuccess();
							}
							show();
						}

					});
				} else {
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {
							dismissSpinnerDialog(mSpinner);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Builds a fresh consumer and provider, then asks for a request token with mRedirectUri as the
	 * callback. Returns the authorization URL, or null on any exception after calling
	 * mListener.onFailure on the calling worker thread.
	 */
	private String initAuth() {
		String url = null;
		mConsumer = new CommonsHttpOAuthConsumer(mConsumerKey,
				mConsumerSecretKey);

		mProvider = new CommonsHttpOAuthProvider(REQUEST_URL, ACCESS_URL,
				AUTHORIZE_URL);
		try {
			url = mProvider.retrieveRequestToken(mConsumer, mRedirectUri);
		} catch (Exception e) {
			e.printStackTrace();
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
		mWebView.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.loadUrl(url);
		mWebView.setLayoutParams(FILL_PARENT);
		// The WebView stays invisible, like the close image, until onPageFinished reveals both, so
		// the spinner covers the first load.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.setInitialScale(85);
		webViewContainer.setPadding(margin, margin, margin, margin);
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	private void createCrossImage() {
		mCrossImage = new ImageView(getContext());
		mCrossImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mListener.onFailure();
				FiveHundredPxDialog.this.dismiss();
			}
		});
		Drawable crossDrawable = getContext().getResources().getDrawable(
				R.drawable.close);
		mCrossImage.setImageDrawable(crossDrawable);
		mCrossImage.setVisibility(View.INVISIBLE);

	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			Log.v("onPageStarted", url);
			// Only loads that are not the redirect go to the base class; the redirect is handled
			// below instead.
			if (url != null && !url.toString().startsWith(mRedirectUri))
				super.onPageStarted(view, url, favicon);
			// Every page start brings a spinner back if an earlier onPageFinished closed it, using
			// a new non-cancelable instance.
			if (!mSpinner.isShowing()) {
				mSpinner = showSpinnerDialog();
				mSpinner.show();
			}
			// The redirect carries the verifier needed to exchange for the access token
			if (url != null && url.toString().startsWith(mRedirectUri)) {
				try {
					Uri uri = Uri.parse(url);
					final String oauthVerifier = uri
							.getQueryParameter("oauth_verifier");
					L.d("oauthVerifier :", oauthVerifier);
					// The exchange is a network call, so it runs on its own thread; onComplete and
					// onFailure from it run off the UI thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								mProvider.retrieveAccessToken(mConsumer,
										oauthVerifier);
								Bundle bundle = new Bundle();
								bundle.putString("ACCESS_TOKEN", mConsumer
										.getToken());
								bundle.putString("TOKEN_SECRET", mConsumer
										.getTokenSecret());
								mListener.onComplete(bundle);
							} catch (Exception e) {
								e.printStackTrace();
								mListener.onFailure();
							}
						};
					}).start();
					// Loading stops and the finally block closes the dialog without waiting for
					// the exchange thread to finish.
					mWebView.stopLoading();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dismissSpinnerDialog(mSpinner);
					dismiss();
				}
				return;
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			dismissSpinnerDialog(mSpinner);

			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
			mCrossImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a spinner but does not show it, and makes it non-cancelable. The cancel listener
	 * still matters for the first spinner, which init makes cancelable: cancelling it reports
	 * onFailure and closes this dialog.
	 */
	public ProgressDialog showSpinnerDialog() {
		ProgressDialog pd = new ProgressDialog(getContext());
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage("Loading..");
		pd.setCancelable(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				mListener.onFailure();
				FiveHundredPxDialog.this.dismiss();
			}
		});
		return pd;
	}

	/**
	 * Dismisses the spinner only if it is showing. Any exception is printed and ignored, so
	 * callers in finally blocks carry on.
	 */
	public void dismissSpinnerDialog(ProgressDialog pd) {
		try {
			if (pd.isShowing())
				pd.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
