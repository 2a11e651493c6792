package dorrarix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * BaseDialogFragment creates Dialogs that are Cancelable when shown
 * in a fragment.
 */
public class BaseDialogFragment extends DialogFragment {

    /** Creates a cancelable dialog of builder **/
    protected Dialog createCancellableDialog(AlertDialog.Builder builder) {
        // Both the back key and a touch outside the dialog cancel it.
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /** Shows the fragment with the tag specified */
    public void show(FragmentTransaction transaction) {
        // Every dialog shown through these overloads shares the tag "dialog", so a lookup by tag
        // cannot tell them apart.
        String TAG = "dialog";

        show(transaction, TAG);
    }

    /** Shows the fragment on the fragment manager */
    public void show(FragmentManager manager) {
        // The new transaction is passed on, and show commits it.
        FragmentTransaction transaction = manager.beginTransaction();
        show(transaction);
    }
}
