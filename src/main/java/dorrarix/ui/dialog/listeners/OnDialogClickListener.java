package dorrarix.ui.dialog.listeners;

import android.content.DialogInterface;

/**
 * Callbacks of MessageAlertDialog: one per button, and one when the dialog is cancelled.
 */
public interface OnDialogClickListener {

    public void onPostiveClick(DialogInterface dialog, int which);

    public void onNegativeClick(DialogInterface dialog, int which);

    public void onCancel(DialogInterface dialog);
}
