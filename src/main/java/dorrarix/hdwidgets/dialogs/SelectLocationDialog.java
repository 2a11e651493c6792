package dorrarix.hdwidgets.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.components.Location;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.fragments.LocationsFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the location a widget's "location" option shows: the current location or one of the
 * saved locations. The choice becomes the option's preview value (the sentinel
 * Location.DEFAULT_LOCATION or the location serialized), and WIDGET_CHANGED is broadcast locally so
 * the preview redraws. The last row opens the locations screen to add a location, which is then
 * chosen. All state is set through the constructor, not fragment arguments.
 */
@SuppressLint("ValidFragment")
public class SelectLocationDialog extends DialogFragment {

	protected Context mContext;
	protected WidgetModel mWidgetModel;
	protected WidgetOption mOption;

	public SelectLocationDialog() {
	}

	protected SelectLocationDialog(Context context, WidgetModel widgetModel, WidgetOption option) {
		mContext = context;
		mWidgetModel = widgetModel;
		mOption = option;
	}

	public static DialogFragment newInstance(Context context, WidgetModel widgetModel, WidgetOption option) {
		return new SelectLocationDialog(context, widgetModel, option);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final List<WeatherLocation> locations = new WeatherModelManager().getAllLocation();
		final List<String> values = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();

		values.add(Location.DEFAULT_LOCATION);
		labels.add(getString(R.string.current_location_label));
		if (locations != null) {
			for (WeatherLocation location : locations) {
				values.add(location.serialize());
				labels.add(location.name);
			}
		}
		final int addIndex = labels.size();
		labels.add(getString(R.string.select_location_add));

		int checked = mWidgetModel != null ? values.indexOf(getCurrentValue()) : -1;
		if (checked < 0) {
			checked = 0;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.select_location_title)
				.setSingleChoiceItems(labels.toArray(new String[labels.size()]), checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == addIndex) {
							openLocations();
						} else {
							select(values.get(which));
						}
					}
				})
				.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}

	/**
	 * The option's pending preview value, else its stored value.
	 */
	protected String getCurrentValue() {
		String value = mWidgetModel.getPreviewOptionValue(mOption);
		if (value == null) {
			WidgetComponent component = mWidgetModel.getStyle().getComponent(mOption);
			if (component != null) {
				value = component.getOptionValue(mContext, mWidgetModel, mOption);
			}
		}
		return value;
	}

	protected void select(String value) {
		if (mWidgetModel == null) {
			return;
		}
		L.d("value: %s", value);
		mWidgetModel.savePreviewOption(mOption, value);
		Util.announceLocalIntent(mContext, "dorrarix.hdwidgets.WIDGET_CHANGED");
	}

	/**
	 * Opens the locations screen with its search; the location added there is chosen.
	 */
	protected void openLocations() {
		if (!(getActivity() instanceof CoreActivity)) {
			return;
		}
		((CoreActivity) getActivity()).setFragment(new LocationsFragment(true, new LocationsFragment.OnLocationChangeListener() {
			@Override
			public void onLocationChanged(WeatherLocation location) {
				if (location != null) {
					select(location.serialize());
				}
			}
		}));
	}
}
