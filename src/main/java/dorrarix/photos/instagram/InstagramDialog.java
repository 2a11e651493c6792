/*
 * Runs a sign-in in a WebView. The constructor builds the authorization URL, onCreate builds the
 * views and starts loading it, and OAuthWebViewClient watches every navigation. A spinner dialog
 * covers each page load, and the web view and close cross stay hidden until a page finishes. A
 * load whose URL starts with the redirect URI closes everything and calls onComplete with the
 * parsed token, or with null. The cross, back on either dialog, or cancelling the spinner call
 * onCancel instead. Every path calls mListener without a null check, so a listener must be given.
 */
package dorrarix.photos.instagram;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorrarix.lib.R;

/**
 * Full-screen dialog that runs the Instagram OAuth sign-in in a WebView. The token comes back in
 * the fragment of the redirect URL ("#access_token=..."), as asked for by response_type=token.
 * The caller shows the dialog.
 */
public class InstagramDialog extends Dialog {

    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    static final String TOKEN_PARAM = "access_token=";

    private String mUrl;
    private String mRedirectUri;
    private DialogListener mListener;
    private ProgressDialog mSpinner;
    private ImageView mCrossImage;
    private FrameLayout mContent;
    private WebView mWebView;

    public InstagramDialog(Context context, DialogListener listener, String clientId, String redirectUri) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mListener = listener;
        mRedirectUri = redirectUri;
        // clientId and redirectUri fill the format's placeholders in that order.
        mUrl = String.format(InstagramUtil.REQUEST_URI, clientId, redirectUri);
        // Back on this dialog, or a call to cancel(), reports the cancellation to the listener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.onCancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The spinner must exist before setUpWebView starts the load, because onPageStarted calls
        // mSpinner.isShowing().
        mSpinner = showSpinnerDialog();
        mContent = new FrameLayout(getContext());
        createCrossImage();
        // The cross's drawable width sets the padding around the web view; a 48 px wide icon gives
        // 24 px on each side.
        int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
        setUpWebView(crossWidth / 2);
        // Added after the web view container, so the FrameLayout draws the cross on top, at its
        // top-left corner.
        mContent.addView(mCrossImage, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(mContent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Cancelling the spinner, for example with back, reports onCancel and closes this dialog.
     */
    public ProgressDialog showSpinnerDialog() {
        ProgressDialog spinnerDialog = new ProgressDialog(getContext());
        spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinnerDialog.setMessage("Loading..");
        spinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // The spinner closes first; then the listener hears of the cancel, and only after
                // that does the sign-in dialog close.
                dialog.dismiss();
                mListener.onCancel();
                InstagramDialog.this.dismiss();
            }
        });
        return spinnerDialog;
    }

    public void dismissSpinnerDialog(ProgressDialog spinnerDialog) {
        // Any exception from dismiss is printed and swallowed, so closing the spinner does not
        // stop the token from reaching the listener.
        try {
            spinnerDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createCrossImage() {
        mCrossImage = new ImageView(getContext());
        mCrossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancel();
                InstagramDialog.this.dismiss();
            }
        });
        Drawable crossDrawable = getContext().getResources().getDrawable(R.drawable.close);
        mCrossImage.setImageDrawable(crossDrawable);
        // Stays hidden until onPageFinished shows it, so it cannot be tapped during the first
        // load.
        mCrossImage.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        mWebView = new WebView(getContext());

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new OAuthWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Loading starts here, before the container is attached to the frame.
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.INVISIBLE);

        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    private class OAuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the redirect page itself; any other
            // URL returns false and loads normally.
            if (url != null && url.startsWith(mRedirectUri)) {
                // A redirect with no token (for example a denied request) completes with null
                // values, which the caller reads as not signed in.
                Bundle values = null;
                int start = url.indexOf(TOKEN_PARAM);
                if (start >= 0) {
                    // Takes the text after "access_token=" up to the next '&'. For example,
                    // "...#access_token=abc123&x=1" gives "abc123"; with no '&', the rest of the
                    // URL is taken.
                    String token = url.substring(start + TOKEN_PARAM.length());
                    int end = token.indexOf('&');
                    if (end >= 0) {
                        token = token.substring(0, end);
                    }
                    values = new Bundle();
                    values.putString(InstagramUtil.KEY_TOKEN, token);
                }
                // The spinner and the dialog are closed before onComplete runs.
                dismissSpinnerDialog(mSpinner);
                InstagramDialog.this.dismiss();
                mListener.onComplete(values);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page, including redirects within the sign-in, shows the spinner again if it
            // was dismissed.
            if (!mSpinner.isShowing()) {
                mSpinner.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Every finished load, not only the first, clears the frame's background and reveals
            // the web view and the cross.
            dismissSpinnerDialog(mSpinner);
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
            mCrossImage.setVisibility(View.VISIBLE);
        }
    }

    public interface DialogListener {
        public void onComplete(Bundle values);

        public void onCancel();
    }
}
