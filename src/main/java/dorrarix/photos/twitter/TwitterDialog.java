/*
 * Runs the Twitter OAuth sign-in inside a full-screen translucent dialog and reports the outcome
 * to a DialogListener. The constructor builds a twitter4j client from the consumer key and secret,
 * then starts a background task that fetches a request token and authorization URL while a spinner
 * shows. On success the task builds a web view for that URL with a close button over it. When the
 * web view is redirected to the callback URL, a worker thread trades the oauth_verifier for an
 * access token and passes the token, secret, user id and screen name to the listener. Cancelling
 * the dialog or the spinner, or tapping the close button, calls onCancel.
 */
package dorrarix.photos.twitter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorrarix.lib.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Shows itself from its constructor, so creating an instance starts the whole sign-in without a
 * separate show call.
 */
public class TwitterDialog extends Dialog {

    static final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
    static final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;
    static final String DISPLAY_STRING = "touch";

    /**
     * Authorization URL, set on the background thread before onPostExecute loads it.
     */
    private String mUrl;
    private DialogListener mListener;
    /**
     * Current spinner. It is set in onPreExecute before any page loads, so the web-view callbacks
     * can read it without a null check; onPageStarted replaces it once the previous one has been
     * dismissed.
     */
    private ProgressDialog mSpinner;
    private ImageView mCrossImage;
    private FrameLayout mContent;
    private WebView mWebView;

    Context ctx;
    private String consumerKey;
    private String consumerSecret;
    private String callbackUrl;
    private Twitter twitter = null;
    /**
     * Request token from the background task, kept so the same token is exchanged together with
     * the verifier later.
     */
    private RequestToken requestToken = null;
    ConfigurationBuilder confbuilder;
    Configuration conf;

    public TwitterDialog(final Context context, final DialogListener listener, String consumer_key,
                         String consumer_secret, String callback_url) {
        // The translucent no-title theme lets the caller's screen show around the web view.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        ctx = context;
        // This must come before any content is added, which happens later in onPostExecute;
        // Android rejects window features requested after content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mListener = listener;

        // Clears WebView cookies so the sign-in page does not reuse a session left from an earlier
        // login.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        callbackUrl = callback_url;
        consumerKey = consumer_key;
        consumerSecret = consumer_secret;
        mContent = new FrameLayout(getContext());
        confbuilder = new ConfigurationBuilder();
        conf = confbuilder.setOAuthConsumerKey(consumerKey).setOAuthConsumerSecret(consumerSecret)
                .build();
        twitter = new TwitterFactory(conf).getInstance();
        twitter.setOAuthAccessToken(null);
        // Cancelling the dialog itself, for example with the back key, reports onCancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.onCancel();
            }
        });

        // The network work runs off the UI thread, and show() follows at once so the dialog
        // appears while the token loads.
        new BackgroundAsyncTask().execute();
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the spinner but does not show it. Cancelling it reports onCancel and closes the whole
     * dialog, not just the spinner.
     */
    public ProgressDialog showSpinnerDialog() {
        ProgressDialog spinnerDialog = new ProgressDialog(getContext());
        spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinnerDialog.setMessage("Loading..");
        spinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                mListener.onCancel();
                TwitterDialog.this.dismiss();
            }
        });
        return spinnerDialog;
    }

    public void dismissSpinnerDialog(ProgressDialog spinnerDialog) {
        // Any exception from dismiss is printed and swallowed, so the error and finally paths that
        // call this keep going.
        try {
            spinnerDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The close button starts invisible and is revealed in onPageFinished together with the web
     * view.
     */
    private void createCrossImage() {
        mCrossImage = new ImageView(getContext());
        mCrossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancel();
                TwitterDialog.this.dismiss();
            }
        });
        Drawable crossDrawable = getContext().getResources().getDrawable(R.drawable.close);
        mCrossImage.setImageDrawable(crossDrawable);
        mCrossImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Places the web view in a LinearLayout padded by margin on all four sides. The page starts
     * loading at once but stays invisible until onPageFinished.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        mWebView = new WebView(getContext());

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TwitterWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // mUrl is already set here, because the background task assigns it before onPostExecute
        // calls this method.
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.INVISIBLE);


        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    private class TwitterWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("Twitter-WebView", "Redirect URL: " + url);
            if (url != null && url.toString().startsWith(callbackUrl)) {

                final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");

                // exchange the verifier for an access token off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses the request token kept from the background task.
                            AccessToken accessToken = twitter.getOAuthAccessToken(
                                    requestToken, verifier);
                            String strAccessToken = accessToken.getToken();
                            String serectKey = accessToken.getTokenSecret();
                            long userId = accessToken.getUserId();
                            String userName = String.valueOf(accessToken
                                    .getScreenName());

                            Bundle values = new Bundle();
                            values.putString("TwitterToken", strAccessToken);
                            values.putString("TwitterSecretKey", serectKey);
                            values.putLong("UserId", userId);
                            values.putString("UserName", userName);
                            // onComplete runs on this worker thread, not the UI thread, so any UI
                            // work in the listener has to be posted to the main thread.
                            mListener.onComplete(values);

                        } catch (Exception e) {
                            // Any failure in the exchange reports onCancel instead of onComplete.
                            e.printStackTrace();
                            dismissSpinnerDialog(mSpinner);
                            mListener.onCancel();
                        } finally {
                            // Runs on both success and failure, so the spinner and the dialog
                            // close either way.
                            dismissSpinnerDialog(mSpinner);
                            TwitterDialog.this.dismiss();
                        }
                    }
                }).start();

            }
            // Returning true for the callback URL stops the web view from loading it; every other
            // URL loads normally.
            return url != null && url.toString().startsWith(callbackUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v("Twitter-WebView", "Webview loading URL: " + url);
            super.onPageStarted(view, url, favicon);
            // A new spinner is created only when the previous one is no longer showing, so a chain
            // of redirects keeps a single spinner.
            if (!mSpinner.isShowing()) {
                mSpinner = showSpinnerDialog();
                mSpinner.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The page is done, so the spinner goes and the web view and close button, invisible
            // while loading, are revealed.
            dismissSpinnerDialog(mSpinner);
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
            mCrossImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callbacks to the creator; onComplete receives a Bundle with the keys TwitterToken,
     * TwitterSecretKey, UserId and UserName.
     */
    public interface DialogListener {
        public void onComplete(Bundle values);
        public void onCancel();
    }

    private class BackgroundAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so mSpinner exists before any web-view
            // callback fires.
            mSpinner = showSpinnerDialog();
            mSpinner.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Requests the token with the callback URL, so the redirect after sign-in comes
                // back to a URL that TwitterWebViewClient recognises.
                requestToken = twitter.getOAuthRequestToken(callbackUrl);
                mUrl = requestToken.getAuthorizationURL();
            } catch (TwitterException e) {
                e.printStackTrace();
                // false makes onPostExecute close the spinner and the dialog.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            if (isSuccess) {
                createCrossImage();
                // createCrossImage must run first because the padding comes from the close
                // drawable: a 40-pixel-wide drawable gives 20 pixels of padding around the web
                // view.
                int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
                setUpWebView(crossWidth / 2);
                // Added after the web view container, so the FrameLayout draws the close button
                // over the page's top corner.
                mContent.addView(mCrossImage, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                addContentView(mContent, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                dismissSpinnerDialog(mSpinner);
                // Dismissed only if still showing, since a cancel may already have closed the
                // dialog.
                if (isShowing()) {
                    TwitterDialog.this.dismiss();
                }
            }
        }
    }
}
