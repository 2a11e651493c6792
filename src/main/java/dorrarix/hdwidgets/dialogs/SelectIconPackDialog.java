/*
 * Shows the installed weather icon packs as a single-choice list with the saved pack checked. A
 * tap saves that pack, closes the dialog, and then tells the listener. The context and listener
 * arrive only through newInstance. The public no-argument constructor leaves both null, and then
 * no listener is told of the choice.
 */
package dorrarix.hdwidgets.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.WeatherIconPacksManager;
import dorrarix.util.L;
import dorrarix.weather.model.WeatherIconPack;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the weather icon pack among the installed ones. The choice is saved as the selected pack
 * before the listener hears of it. All state is set through the constructor, not fragment
 * arguments.
 */
@SuppressLint("ValidFragment")
public class SelectIconPackDialog extends DialogFragment {

	public interface OnIconPackSelectedListener {
		public void onIconPackSelected(WeatherIconPack iconPack);
	}

	protected Context mContext;
	protected OnIconPackSelectedListener mListener;

	public SelectIconPackDialog() {
	}

	protected SelectIconPackDialog(Context context, OnIconPackSelectedListener listener) {
		mContext = context;
		mListener = listener;
	}

	public static SelectIconPackDialog newInstance(Context context, OnIconPackSelectedListener listener) {
		return new SelectIconPackDialog(context, listener);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The packs are copied into a list of their own, so a null from the manager gives an empty
		// list, and the click handler indexes the same list the titles were built from.
		final List<WeatherIconPack> packs = new ArrayList<WeatherIconPack>();
		List<WeatherIconPack> installed = WeatherIconPacksManager.get(getActivity());
		if (installed != null) {
			packs.addAll(installed);
		}

		String[] titles = new String[packs.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = packs.get(i).getTitle();
		}
		// The saved pack is found with WeatherIconPack.equals; if it is not among the installed
		// packs, indexOf gives -1 and no row starts checked.
		int checked = packs.indexOf(WeatherIconPacksManager.getSelectedWeatherIconPack(getActivity()));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.select_icon_pack_title)
				.setSingleChoiceItems(titles, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WeatherIconPack pack = packs.get(which);
						L.d("iconPack: %s", pack.getUniqueId());
						WeatherIconPacksManager.saveSelectedWeatherIconPack(mContext, pack);
						dialog.dismiss();
						if (mListener != null) {
							mListener.onIconPackSelected(pack);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}
}
