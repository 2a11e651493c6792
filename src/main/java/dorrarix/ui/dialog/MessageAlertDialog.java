/*
 * A cancelable message dialog whose title, body text and two button labels are given as resource
 * ids. getBuilder extends the base builder with the title, an inflated dialog_message view holding
 * the description, and positive, negative and cancel handlers. Each handler forwards to the
 * OnDialogClickListener when one is set. The handlers read mListener at the moment of the click,
 * so a listener set after show still receives the events.
 */
package dorrarix.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dorrarix.lib.R;
import dorrarix.ui.dialog.listeners.OnDialogClickListener;

public class MessageAlertDialog extends BaseAlertDialog {
    protected int mTitleRes;
    protected int mDescriptionRes;
    protected int mNegBtnRes;
    protected int mPosBtnRes;
    protected OnDialogClickListener mListener;

    /**
     * Same as the public constructor, but passes a theme to the base dialog.
     */
    protected MessageAlertDialog(Context context, int theme, int titleRes,
                                 int descriptionRes, int negBtnRes, int posBtnRes) {
        super(context, theme);
        mTitleRes = titleRes;
        mDescriptionRes = descriptionRes;
        mPosBtnRes = posBtnRes;
        // Note the parameter order: the negative label comes before the positive one.
        mNegBtnRes = negBtnRes;
    }

    public MessageAlertDialog(Context context, int titleRes,
                              int descriptionRes, int negBtnRes, int posBtnRes) {
        super(context);
        mTitleRes = titleRes;
        mDescriptionRes = descriptionRes;
        mPosBtnRes = posBtnRes;
        mNegBtnRes = negBtnRes;
    }

    public void setListener(OnDialogClickListener listener) {
        mListener = listener;
    }

    @Override
    protected AlertDialog.Builder getBuilder() {
        // super.getBuilder supplies a cancelable builder and sets the keyboard mode on this
        // instance's window.
        AlertDialog.Builder builder = super.getBuilder();
        builder.setTitle(getContext().getString(mTitleRes));

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_message, null);
        ((TextView) v.findViewById(R.id.text)).setText(mDescriptionRes);
        builder.setView(v);

        builder.setPositiveButton(getContext().getString(mPosBtnRes), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    // Each handler checks for null, so with no listener a button simply closes the
                    // dialog.
                    mListener.onPostiveClick(dialog, which);
                }
            }
        });
        // Fires on back press or an outside touch, not when either button is pressed.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancel(dialog);
                }
            }
        });

        builder.setNegativeButton(getContext().getString(mNegBtnRes), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onNegativeClick(dialog, which);
                }
            }
        });
        return builder;
    }

}
