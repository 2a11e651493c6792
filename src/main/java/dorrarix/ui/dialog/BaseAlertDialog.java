/*
 * A base for cancelable AlertDialogs whose contents come from getBuilder, which subclasses
 * override while calling super first. show does not display this instance; it builds a new
 * AlertDialog from getBuilder, asks for the soft keyboard, makes the dialog cancelable by back
 * press and outside touch, and shows it.
 */
package dorrarix.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * Subclass this dialog to create a dialog that is cancelable.
 */
public class BaseAlertDialog extends AlertDialog {
    protected BaseAlertDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(true);
    }

    protected BaseAlertDialog(Context context) {
        super(context);
        setCancelable(true);
    }

    @Override
    public void show() {
        AlertDialog dialog = getBuilder().create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Override this method to get an instance of the builder
     */
    protected AlertDialog.Builder getBuilder() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        return builder;
    }
}
