package dorrarix.ui.dialog.listeners;

import android.content.DialogInterface;

/**
 * Called with the index of the item picked in a list dialog.
 */
public interface OnListItemClickListener {

    public void onClick(DialogInterface dialog, int which);
}
