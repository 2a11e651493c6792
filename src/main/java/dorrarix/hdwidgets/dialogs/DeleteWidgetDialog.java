/*
 * Shows a confirmation dialog for removing a ghost widget. Confirming deletes the instance's
 * stored keys through WidgetDataStore.removeInstance, releases the widget id through an
 * AppWidgetHost, then tells the listener. The model and listener are set only through newInstance,
 * so they must be supplied before the dialog is shown.
 */
package dorrarix.hdwidgets.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;

public class DeleteWidgetDialog extends DialogFragment {

	protected WidgetModel mWidgetModel;

	protected WidgetDeleteListener mListener;

	/**
	 * The framework uses this constructor when it recreates the fragment. The fields then stay
	 * null, so the remove button returns early and no listener is called.
	 */
	public DeleteWidgetDialog() {
	}

	protected DeleteWidgetDialog(Context context, WidgetModel model,
	                             WidgetDeleteListener listener) {
		mWidgetModel = model;
		mListener = listener;
	}

	public static DeleteWidgetDialog newInstance(Context context, WidgetModel model,
	                                             WidgetDeleteListener listener) {
		return new DeleteWidgetDialog(context, model, listener);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setIcon(null)
				.setTitle(null)
				.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mWidgetModel == null) {
							return;
						}
						int appWidgetId = mWidgetModel.getAppWidgetId();
						WidgetDataStore.removeInstance(getActivity(), mWidgetModel.getAppWidgetId(),
						                               mWidgetModel);
						// A host is created with id 0 only so that deleteAppWidgetId can release
						// this widget id.
						AppWidgetHost mAppWidgetHost = new AppWidgetHost(
								getActivity().getApplicationContext(), 0);
						mAppWidgetHost.deleteAppWidgetId(appWidgetId);

						// The listener is optional. Storage and id removal have already happened
						// whether or not one was given.
						if(mListener != null) {
							mListener.onWidgetDeleted(mWidgetModel);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null);
		builder.setTitle(getActivity().getString(R.string.ghost_widget));
		builder.setMessage(getActivity().getString(R.string.delete_widget_message));

		return builder.create();
	}

	public interface WidgetDeleteListener {
		public void onWidgetDeleted(WidgetModel model);
	}
}
