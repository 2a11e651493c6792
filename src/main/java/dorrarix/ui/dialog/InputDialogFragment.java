package dorrarix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import dorrarix.lib.R;
import dorrarix.util.Util;

/**
 * A Custom Dialog that contains one EditText along with a positive, and negative button.
 * When OK is clicked, an event is fired with user input in the Input Text.
 */

public class InputDialogFragment extends BaseDialogFragment {
    protected OnOKClickListener mOkClickListener;
    protected boolean mUseTextWatcher = false;
    protected EditText mUserInput;
    protected String mHintText;
    protected String mTitle;
    protected String mPositiveText;

    /**
     * An interface used to listen on Click event on OKButton.
     * If the EditText is not empty, pressing on OK will fire this event.
     */
    public interface OnOKClickListener {
        public void OnClick(DialogFragment dialog, String userText);
    }

    public InputDialogFragment() {
        this(null);
    }

    /**
     * A null here means "use the default". Defaults are resolved in onCreateDialog, because
     * getString needs an attached fragment.
     */
    public InputDialogFragment(OnOKClickListener mListener) {
        super();
        mOkClickListener = mListener;
        mTitle = null;
        mHintText = null;
        mPositiveText = null;
    }

    public InputDialogFragment(String title, String hintText, String positiveText, OnOKClickListener mListener) {
        this(mListener);
        mTitle = title;
        mHintText = hintText;
        mPositiveText = positiveText;
    }

    public InputDialogFragment(String title, String hintText, String positiveText, OnOKClickListener mListener, boolean useTextWatcher) {
        this(title, hintText, positiveText, mListener);
        mUseTextWatcher = useTextWatcher;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mPositiveText == null) {
            mPositiveText = getString(R.string.search);
        }
        if (mTitle == null) {
            mTitle = getString(R.string.search);
        }
        if (mHintText == null) {
            mHintText = getString(R.string.enter_search_term);
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_input, null);
        mUserInput = (EditText) view.findViewById(R.id.userInput);
        mUserInput.setHint(mHintText);

        // The watcher is attached only when mUseTextWatcher is set, and before the dialog is
        // built.
        checkForBadCharacters();

        // Create the dialog itself
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(mTitle)
                .setView(view)
                // Add action buttons
                .setPositiveButton(mPositiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String text = mUserInput.getText().toString();
                                // Builder buttons dismiss the dialog once this handler returns.
                                // Empty input shows the toast, the dialog closes, and the listener
                                // is not called. Whitespace-only input counts as empty.
                                if (TextUtils.isEmpty(text.trim())) {
                                    Toast.makeText(getActivity(), getString(R.string.error_msg_empty_search_term),
                                            Toast.LENGTH_SHORT).show();
                                    Util.showVirtualKeyboard(getActivity(), mUserInput);
                                    return;
                                }
                                Util.hideVirtualKeyboard(getActivity(), mUserInput);
                                // The trimmed text is passed, so surrounding spaces never reach
                                // the listener.
                                if (mOkClickListener != null) {
                                    mOkClickListener.OnClick(InputDialogFragment.this, text.trim());
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Util.hideVirtualKeyboard(getActivity(), mUserInput);
                                // Dismissing the fragment also removes it from the fragment
                                // manager, not just the dialog window.
                                dismiss();
                            }
                        });

        // Makes the dialog cancelable by the back key and by an outside touch.
        return createCancellableDialog(builder);
    }


    /**
     * To check the input data valid character bounds Listener reference added
     */
    private void checkForBadCharacters() {
        /** Start the Character bounds check after the passed in variable, it is false by default **/
        if (mUseTextWatcher) {
            mUserInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String temp = s.toString();
                    int tempLength = temp.length();
                    // Same rule as the other input dialog: a lone leading '#' is silent, while
                    // "ab#" or "x?" shows the invalid-characters toast.
                    if ((tempLength > 0) && (!Character.isLetterOrDigit(temp.charAt(tempLength - 1)))) {
                        /***
                         *If input-data formatted with "#", then ignore toast displaying and pass to next method
                         */
                        if ((temp.charAt(tempLength - 1) == '#' && temp.lastIndexOf('#') != 0) || temp.charAt(tempLength - 1) != '#') {
                            Util.makeToast(getActivity(), R.string.invalid_characters, Toast.LENGTH_SHORT);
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
    }
}
