/*
 * A one-line text prompt built as a plain Dialog from the dialog_input layout. The constructors
 * chain so that the two-argument one fills the title, hint and button text from string resources,
 * and the longer ones overwrite those values. onCreate sizes the window, then init binds the views
 * and wires the buttons. OK trims the input and passes it to the listener only when it is
 * non-empty, while Cancel hides the keyboard and dismisses. An optional text watcher shows a toast
 * when the last character typed is not a letter or digit.
 */
package dorrarix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dorrarix.lib.R;
import dorrarix.util.Util;

/**
 * A Custom Dialog that contains one EditText along with a positive, and negative button.
 * When OK is clicked, an event is fired with user input in the Input Text.
 */
@Deprecated
public class InputDialog extends Dialog {
    /**
     * OK calls this with no null check, so it must be non-null before the user can press OK.
     */
    protected OnOKClickListener mOkClickListener;
    protected boolean mUseTextWatcher = false;
    protected EditText mUserInput;
    protected Button mPositive;
    protected Button mCancel;
    protected String mHintText;
    protected String mTitle;
    protected String mPositiveText;
    protected TextView mInputText;
    /**
     * init reads this once, so it takes effect only if set before onCreate runs.
     */
    protected String mInputTitleText;

    /**
     * An interface used to listen on Click event on OKButton.
     * If the EditText is not empty, pressing on OK will fire this event.
     */
    public interface OnOKClickListener {
        public void OnClick(Dialog dialog, String userText);
    }

    public InputDialog(Context context, OnOKClickListener mListener) {
        super(context);
        mOkClickListener = mListener;
        // The title and the positive button both default to the same search string.
        mTitle = context.getString(R.string.search);
        mHintText = context.getString(R.string.enter_search_term);
        mPositiveText = context.getString(R.string.search);
    }

    public InputDialog(Context context, String title, String hintText, String positiveText, OnOKClickListener mListener) {
        this(context, mListener);
        mTitle = title;
        mHintText = hintText;
        mPositiveText = positiveText;
    }

    public InputDialog(Context context, String title, String hintText, String positiveText, OnOKClickListener mListener, boolean useTextWatcher) {
        this(context, title, hintText, positiveText, mListener);
        // init reads this flag once, so it must be set before onCreate runs.
        mUseTextWatcher = useTextWatcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // For example, a display 1080 px wide gives a dialog 864 px wide; the height wraps its
        // content.
        double dialogWidth = .8 * width;
        getWindow().setLayout((int) (dialogWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // init looks up views by id, so it must come after setContentView.
        init(getContext());
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public Dialog setInputTitleText(String title) {
        mInputTitleText = title;
        return this;
    }

    /**
     * title is a string resource id, resolved through the dialog's context.
     */
    public Dialog setInputTitleText(int title) {
        String value = getContext().getString(title);
        return setInputTitleText(value);
    }

    private void init(final Context ctx) {
        mPositive = (Button) findViewById(R.id.ok);
        mPositive.setText(mPositiveText);
        mCancel = (Button) findViewById(R.id.cancel);
        mUserInput = (EditText) findViewById(R.id.userInput);
        mUserInput.setHint(mHintText);
        mInputText = (TextView) findViewById(R.id.inputText);
        setTitle(mTitle);
        Util.showVirtualKeyboard(getContext(), mUserInput);
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mUserInput.getText().toString();
                // Empty input keeps the dialog open and reopens the keyboard. The listener never
                // gets empty text. Whitespace-only input counts as empty.
                if (TextUtils.isEmpty(text.trim())) {
                    Toast.makeText(getContext(), getContext().getString(R.string.error_msg_empty_search_term),
                            Toast.LENGTH_SHORT).show();
                    Util.showVirtualKeyboard(getContext(), mUserInput);
                    return;
                }
                Util.hideVirtualKeyboard(getContext(), mUserInput);
                // The dialog is not dismissed here; the listener receives this dialog and decides
                // whether to close it.
                mOkClickListener.OnClick(InputDialog.this, text.trim());
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideVirtualKeyboard(getContext(), mUserInput);
                // The keyboard is hidden before dismissing, while mUserInput is still attached.
                dismiss();
            }
        });

        /** Start the Character bounds check after the passed in variable, it is false by default **/
        if (mUseTextWatcher) {
            mUserInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                /***
                 *To check the input data valid character bounds Listener reference added
                 */
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String temp = s.toString();
                    int tempLength = temp.length();
                    // Only the last character is checked, so the newest keystroke decides. No
                    // toast appears only when the whole text is a single '#'. "#" passes and "#a"
                    // passes because 'a' is a letter, while "a#", "##" and "ab!" each show the
                    // toast.
                    if ((tempLength > 0) && (!Character.isLetterOrDigit(temp.charAt(tempLength - 1)))) {
                        /***
                         *If input-data formatted with "#", then ignore toast displaying and pass to next method
                         */
                        if ((temp.charAt(tempLength - 1) == '#' && temp.lastIndexOf('#') != 0) ||
                                temp.charAt(tempLength - 1) != '#') {
                            Util.makeToast(ctx, R.string.invalid_characters, Toast.LENGTH_SHORT);
                        }
                    }
                    if (!s.toString().equals(temp)) {
                        mUserInput.setText(temp);
                        mUserInput.setSelection(temp.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

        }
        // A null or empty title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mInputTitleText)) {
            mInputText.setText(mInputTitleText);
        }
    }
}
