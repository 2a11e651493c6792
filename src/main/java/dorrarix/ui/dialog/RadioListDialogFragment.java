/*
 * A cancelable single-choice list dialog whose items come either from a string array resource or
 * from a List of strings. Each newInstance factory stores the items and the preselected index in
 * the arguments Bundle under its own pair of keys, and onCreateDialog picks the source by which
 * pair is present. Choosing an item forwards it to the listener and dismisses the dialog, while
 * Cancel only dismisses.
 */
package dorrarix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import dorrarix.ui.dialog.listeners.OnListItemClickListener;
import dorrarix.util.L;

import java.util.List;

public class RadioListDialogFragment extends BaseDialogFragment {
    protected OnListItemClickListener mListener;
    protected List<String> mList;
    protected int mTitleRes = 0;

    /**
     * selectedItem is the index checked at first, stored under the key "selectedItemRes"; -1
     * leaves no item checked.
     */
    protected static RadioListDialogFragment newInstance(int arrayRes, int selectedItem, OnListItemClickListener
            listener) {
        RadioListDialogFragment frag = new RadioListDialogFragment();
        Bundle args = new Bundle();
        args.putInt("itemsArrayRes", arrayRes);
        args.putInt("selectedItemRes", selectedItem);
        frag.setArguments(args);
        frag.setListener(listener);
        return frag;
    }

    protected static RadioListDialogFragment newInstance(List<String> list, int selectedIndex,
                                               OnListItemClickListener
                                                       listener) {
        RadioListDialogFragment frag = new RadioListDialogFragment();
        Bundle args = new Bundle();
        // The list is copied into a CharSequence array for the Bundle, and onCreateDialog reads
        // the items from there. mList, set below, is only returned by getList.
        args.putCharSequenceArray("itemsArray", list.toArray(new CharSequence[list.size()]));
        args.putInt("selectedItemIndex", selectedIndex);
        frag.setArguments(args);
        frag.setList(list);
        frag.setListener(listener);
        return frag;
    }

    public void setListener(OnListItemClickListener listener) {
        mListener = listener;
    }

    public void setList(List<String> list) {
        mList = list;
    }

    public void setTitleRes(int titleRes) {
        mTitleRes = titleRes;
    }

    public List<String> getList() {
        return mList;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Without a listener, tapping an item neither reports the choice nor dismisses;
                // only the checked mark moves.
                if (mListener != null) {
                    mListener.onClick(dialog, which);
                    dialog.dismiss();
                }
            }
        };

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // 0, the default, means no title is set.
        if (mTitleRes > 0) {
            builder.setTitle(mTitleRes);
        }
        // The resource pair is checked first, so it wins if both pairs are ever present.
        if (getArguments().containsKey("itemsArrayRes") && getArguments().containsKey
                ("selectedItemRes")) {
            builder.setSingleChoiceItems(getArguments().getInt("itemsArrayRes"),
                    getArguments().getInt("selectedItemRes"),
                    listener);
        } else if (getArguments().containsKey("itemsArray") && getArguments().containsKey
                ("selectedItemIndex")) {
            builder.setSingleChoiceItems(getArguments().getCharSequenceArray("itemsArray"),
                    getArguments().getInt
                            ("selectedItemIndex"), listener);
        } else {
            L.e("Could not create dialog: wrong number of params");
            // When the arguments hold neither pair of keys, an error is logged and no dialog is
            // built.
            return null;
        }
        return createCancellableDialog(builder);
    }
}
