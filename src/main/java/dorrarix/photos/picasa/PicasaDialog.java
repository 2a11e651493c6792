package dorrarix.photos.picasa;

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
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorrarix.lib.R;

/**
 * Extends Dialog to provide a simple OAuth WebView
 */
public class PicasaDialog extends Dialog {

	// Static members.
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	static final FrameLayout.LayoutParams FILL_PARENT = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
			FrameLayout.LayoutParams.FILL_PARENT);
	static final FrameLayout.LayoutParams WRAP_CONTENT = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);
	static final int MARGIN = 4;
	static final int PADDING = 2;
	static final String DISPLAY_STRING = "touch";
	static final String TAG = "PicasaDialog";

	// Api stuff
	private  String mClientId;
	private String mClientSecret;
	private  String mRedirectUri;
	private static final String SCOPE = "http://picasaweb.google.com/data/ https://www.googleapis.com/auth/userinfo.profile";

	// Instance members.
	private DialogListener mListener;
	private ProgressDialog mSpinner;
	private ImageView mCrossImage;
	private WebView mWebView;
	private FrameLayout mContent;

	Context mCtx;

	/**
	 * Instantiates a new Picasa dialog.
	 * 
	 * @param context
	 *            the context
	 * @param listener
	 *            the on init complete listener
	 * @param clientId
	 *            the client id
	 * @param clientSecret
	 *            the client secret
	 * @param redirectUri
	 *            the redirect uri
	 */
	public PicasaDialog(final Context context, final DialogListener listener, String clientId, String clientSecret,
			String redirectUri) {
		// A translucent theme with no title bar lets the spinner and page overlay the current
		// screen.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.mListener = listener;
		this.mCtx = context;
		this.mClientId = clientId;
		this.mRedirectUri = redirectUri;
		this.mClientSecret = clientSecret;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mListener.onFailure();
			}
		});

		// Construction already shows the spinner and starts the background build, so callers do
		// not call init themselves.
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
	 * Background task to initialize UI.
	 * 
	 * @param ctx
	 *            the context
	 * @param initListener
	 *            the listener notified once the dialog is initialized
	 */
	public void init(Context ctx, final DialogInitializedListener initListener) {

		this.mSpinner = showSpinnerDialog();
		this.mSpinner.show();
		// This overrides the false set in showSpinnerDialog, so only the first spinner can be
		// cancelled with back, which reports onFailure.
		this.mSpinner.setCancelable(true);

		new Thread(new Runnable() {
			public void run() {
				//build url
				final String url = initAuth();

				// A null url means initAuth has already called onFailure, so no UI is built.
				if (url != null) {
					mContent = new FrameLayout(getContext());
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {

							createCrossImage();
							int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();

							// Check that we got an auth url
							if (url != null && url.length() > 0) {
								// Half the cross width pads the web view, so the cross overlaps
								// its top-right corner.
								setUpWebView(crossWidth / 2, url);
							} else {
								dismiss();
								dismissSpinnerDialog(mSpinner);
							}

							mContent.addView(mCrossImage, WRAP_CONTENT);
							addContentView(mContent, FILL_PARENT);

							if (initListener != null) {
								initListener.onSuccess();
							}

							show();
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Runs on the background thread started by init, so onFailure may be delivered off the UI
	 * thread.
	 */
	private String initAuth() {
		String url = null;
		try {
			url = "https://accounts.google.com/o/oauth2/auth?" + "scope=" + SCOPE
					+ "&redirect_uri=" + mRedirectUri + "&" + "response_type=code&"
					+ "client_id=" + mClientId + "&" + "approval_prompt=force&" + "access_type=offline";

			// The whole assembled URL is decoded, so any percent-escapes in mRedirectUri or
			// mClientId reach loadUrl unescaped.
			url = Uri.decode(url);
		} catch (Exception e) {
			e.printStackTrace();
			mListener.onFailure();
			url = null;
		}

		return url;
	}

	/**
	 * Sets up web view.
	 * 
	 * @param margin
	 *            the margin
	 * @param url
	 *            the url to load
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView(int margin, String url) {
		LinearLayout webViewContainer = new LinearLayout(getContext());
		this.mWebView = new WebView(getContext());

		this.mWebView.setVerticalScrollBarEnabled(false);
		this.mWebView.setHorizontalScrollBarEnabled(false);
		this.mWebView.setWebViewClient(new MyWebViewClient());
		this.mWebView.getSettings().setJavaScriptEnabled(true);

		this.mWebView.loadUrl(url);

		this.mWebView.setLayoutParams(FILL_PARENT);
		// Kept hidden until onPageFinished, so the spinner is what shows while the page loads.
		this.mWebView.setVisibility(View.INVISIBLE);
		// The login page starts at 85 percent zoom.
		this.mWebView.setInitialScale(85);

		webViewContainer.setPadding(margin, margin, margin, margin);
		webViewContainer.addView(this.mWebView);
		this.mContent.addView(webViewContainer);
	}

	/**
	 * Creates the cross image shown at top right corner.
	 */
	private void createCrossImage() {
		this.mCrossImage = new ImageView(getContext());

		this.mCrossImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing with the cross is reported as a failure, not a silent dismiss.
				mListener.onFailure();
				PicasaDialog.this.dismiss();
			}
		});

		Drawable crossDrawable = getContext().getResources().getDrawable(R.drawable.close);

		this.mCrossImage.setImageDrawable(crossDrawable);
		// Shown together with the web view in onPageFinished.
		this.mCrossImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Gets the Spinner dialog.
	 * 
	 * @return the Spinner dialog
	 */
	public ProgressDialog showSpinnerDialog() {
		ProgressDialog spinner = new ProgressDialog(getContext());
		spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner.setMessage("Loading..");
		spinner.setCancelable(false);
		spinner.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				mListener.onFailure();
				PicasaDialog.this.dismiss();
			}
		});

		return spinner;
	}

	/**
	 * Dismiss the progress dialog.
	 * 
	 * @param spinner
	 *            the progress dialog
	 */
	public void dismissSpinnerDialog(ProgressDialog spinner) {
		try {
			if (spinner.isShowing()) {
				spinner.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Notify the parent when the dialog completes.
	 */
	public interface DialogListener {
		/**
		 * On complete.
		 * 
		 * @param values
		 *            the values
		 */
		void onComplete(Bundle values);

		/**
		 * On failure.
		 */
		void onFailure();
	}

	/**
	 * Notify the parent when the dialog is initialized or when an error occurs.
	 */
	public interface DialogInitializedListener {
		/**
		 * On success.
		 */
		void onSuccess();

		/**
		 * On failure.
		 */
		void onFailure();
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String,
		 * android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v("onPageStarted", url);
			// The redirect URL is not passed to super, since it is consumed below instead of being
			// treated as a normal page load.
			if (url != null && !url.toString().startsWith(mRedirectUri)) {
				super.onPageStarted(view, url, favicon);
			}

			// Check the spinner is still showing.
			if (!mSpinner.isShowing()) {
				// Every page start re-shows the spinner and onPageFinished hides it again. A
				// spinner made here stays non-cancelable, unlike the first one.
				mSpinner = showSpinnerDialog();
				mSpinner.show();
			}

			if (url != null && url.toString().startsWith(mRedirectUri)) {
				try {
					if (url.startsWith("?code=", mRedirectUri.length())) {
						// Skip the redirect uri and the "?code=" part
						String accessCode = url.substring(mRedirectUri.length() + 6, url.length());
						Bundle bundle = new Bundle();
						bundle.putString("ACCESS_CODE", accessCode);
						mListener.onComplete(bundle);
					} else {
						mListener.onFailure();
					}
					mWebView.stopLoading();
				} catch (Exception e) {
					e.printStackTrace();
					dismissSpinnerDialog(mSpinner);
					mWebView.stopLoading();
				} finally {
					dismissSpinnerDialog(mSpinner);
					PicasaDialog.this.dismiss();
				}
			}


		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Once our page is loaded, we hide our spinner.
			dismissSpinnerDialog(mSpinner);
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
			mCrossImage.setVisibility(View.VISIBLE);
		}
	}
}
