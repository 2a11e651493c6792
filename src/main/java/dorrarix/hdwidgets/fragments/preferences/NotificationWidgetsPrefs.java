/*
 * Builds the notification-widget settings screen, where the user turns the weather and battery
 * notifications on or off, picks a priority for each, makes the battery notification expandable
 * and clears stored battery data. onActivityCreated first loads saved values into the check boxes
 * and priority titles through updateValues, then wires listeners in initSettings, so restoring
 * state does not trigger the enable or disable actions. Each toggle calls a set method that shows
 * or cancels its notifier and starts or cleans up WidgetUpdaterService. Priority changes go
 * through one shared dialog keyed by the row's view id. The battery expandable row acts only while
 * the battery notification is checked, and is dimmed otherwise.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.notifications.BatteryNotifier;
import dorrarix.hdwidgets.notifications.WeatherNotifier;
import dorrarix.hdwidgets.services.BatteryDataStore;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationWidgetsPrefs extends CoreFragment {

	/**
	 * Marked as a child screen, so it is placed under the screens named by getParentFragments.
	 */
	public NotificationWidgetsPrefs() {
		mType = FragmentType.CHILD;
	}

	@Override
	public List<String> getParentFragments() {
		// Parents are named by simple class name: the main preferences screen, and PrefsFragment,
		// which opens this screen from its notification widgets row.
		List<String> res = new ArrayList<>();
		res.add(MainPrefsFragment.class.getSimpleName());
		res.add(PrefsFragment.class.getSimpleName());

		return res;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_prefs_notification_widgets, container, false);
	}

	@Override
	public void setActionBar() {
		super.setActionBar();
		setTitle(getString(R.string.notification_widgets));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Values are loaded before listeners are attached because the weather box uses an
		// OnCheckedChangeListener; setting it after initSettings would show or cancel the weather
		// notification just by opening the screen.
		updateValues();
		initSettings();
	}

	protected void initSettings() {
		final CheckBox currentWeatherCheck = (CheckBox) getView().findViewById(R.id.currentWeatherCheck);
		final LinearLayout currentWeather = (LinearLayout) getView().findViewById(R.id.currentWeather);
		// Tapping anywhere on the row flips the check box, which then fires the checked-change
		// listener below.
		currentWeather.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentWeatherCheck.setChecked(!currentWeatherCheck.isChecked());
			}
		});

		// Fires on every checked change, whether it comes from the row tap or from the box itself,
		// so both paths end in setCurrentWeatherNotifier.
		currentWeatherCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCurrentWeatherNotifier(isChecked);
			}
		});

		final LinearLayout weatherNotificationPriority = (LinearLayout) getView().findViewById(R.id.weatherNotificationPriority);
		weatherNotificationPriority.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both priority rows share one dialog, and the row's view id tells it which
				// preference to read and write.
				showNotificationPriorityDialog(R.id.weatherNotificationPriority);
			}
		});

		final LinearLayout batteryNotificationPriority = (LinearLayout) getView().findViewById(R.id.batteryNotificationPriority);
		batteryNotificationPriority.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNotificationPriorityDialog(R.id.batteryNotificationPriority);
			}
		});

		final CheckBox batteryLevelStatusCheck = (CheckBox) getView().findViewById(R.id.batteryLevelStatusCheck);
		final CheckBox batteryExpandableCheck = (CheckBox) getView().findViewById(R.id.batteryExpandableCheck);

		final LinearLayout batteryLevelStatus = (LinearLayout) getView().findViewById(R.id.batteryLevelStatus);
		final LinearLayout batteryExpandable = (LinearLayout) getView().findViewById(R.id.batteryExpandable);

		// The battery boxes use click listeners, not checked-change listeners, so setChecked alone
		// does nothing; this row handler flips the box and then runs the same enable and dim steps
		// as a direct tap on the box.
		batteryLevelStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				batteryLevelStatusCheck.setChecked(!batteryLevelStatusCheck.isChecked());
				setBatteryNotification(batteryLevelStatusCheck.isChecked(), batteryExpandableCheck);
				setLayoutStyle(batteryExpandable, batteryLevelStatusCheck.isChecked());
			}
		});

		batteryLevelStatusCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setBatteryNotification(batteryLevelStatusCheck.isChecked(), batteryExpandableCheck);
				setLayoutStyle(batteryExpandable, batteryLevelStatusCheck.isChecked());
			}
		});

		// Ignored while the battery notification is off, so the expandable setting changes only
		// when there is a notification to reshape.
		batteryExpandable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (batteryLevelStatusCheck.isChecked()) {
					batteryExpandableCheck.setChecked(!batteryExpandableCheck.isChecked());
					setBatteryExpandable(batteryExpandableCheck.isChecked());
				}
			}
		});

		batteryExpandableCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (batteryLevelStatusCheck.isChecked()) {
					setBatteryExpandable(batteryExpandableCheck.isChecked());
				}
			}
		});

		LinearLayout clearBattery = (LinearLayout) getView().findViewById(R.id.clearBattery);
		clearBattery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(getActivity().getResources().getString(R.string.battery_clear_message), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only from the dialog's clear-data button; cancel dismisses the
						// dialog without touching the store.
						new BatteryDataStore(getActivity().getApplicationContext()).clear(getActivity().getApplicationContext());
					}
				});
			}
		});

		// Sets the initial dim state to match the saved battery toggle that updateValues loaded.
		setLayoutStyle(batteryExpandable, batteryLevelStatusCheck.isChecked());
	}

	protected void updateValues() {
		// Only sets check states and titles: on the first call no listeners exist yet, and the
		// battery boxes never react to setChecked.
		boolean currentWeatherEnable = WeatherPrefsUtil.isWeatherNotificationEnabled();
		CheckBox currentWeatherCheck = (CheckBox) getView().findViewById(R.id.currentWeatherCheck);
		currentWeatherCheck.setChecked(currentWeatherEnable);

		boolean batteryLevelStatus = PrefsUtil.getBatteryNotificationEnabled(getActivity());
		CheckBox batteryLevelStatusCheck = (CheckBox) getView().findViewById(R.id.batteryLevelStatusCheck);
		batteryLevelStatusCheck.setChecked(batteryLevelStatus);

		boolean batteryExpandable = PrefsUtil.getBatteryNotificationExpandable(getActivity().getApplicationContext());
		CheckBox batteryExpandableCheck = (CheckBox) getView().findViewById(R.id.batteryExpandableCheck);
		batteryExpandableCheck.setChecked(batteryExpandable);

		setWeatherNotificationPriorityTitle();
		setBatteryNotificationPriorityTitle();
	}

	protected void setWeatherNotificationPriorityTitle() {
		String priority = WeatherPrefsUtil.getWeatherNotificationPriority();
		TextView title = (TextView) getView().findViewById(R.id.weatherNotificationPriorityTitle);

		// Shows the stored priority value followed by the localized priority label.
		title.setText(priority + " " + getString(R.string.notification_priority));
	}

	protected void setBatteryNotificationPriorityTitle() {
		String priority = PrefsUtil.getBatteryNotificationPriority(getActivity().getApplicationContext());
		TextView title = (TextView) getView().findViewById(R.id.batteryNotificationPriorityTitle);

		title.setText(priority + " " + getString(R.string.notification_priority));
	}

	/**
	 * Enabling shows the weather notification, starts the updater service and broadcasts
	 * WEATHER_UPDATED, which PrefsFragment listens for to refresh its location title; it starts
	 * WeatherManager only when it is not already running. Disabling cancels the notification and
	 * cleans up the service.
	 */
	protected void setCurrentWeatherNotifier(boolean enabled) {
		if (enabled) {
			WeatherNotifier.show(getActivity().getApplicationContext());
			WidgetUpdaterService.start(getActivity().getApplicationContext());
			Util.announceIntent(getActivity().getApplicationContext(), "dorrarix.hdwidgets.WEATHER_UPDATED");
			if (!WeatherManager.isRunning()) {
				WeatherManager.start(getActivity().getApplicationContext());
			}
		} else {
			WeatherNotifier.cancel(getActivity().getApplicationContext());
			WidgetUpdaterService.cleanup(getActivity().getApplicationContext());
		}
	}

	protected void setBatteryNotification(boolean enabled, CheckBox batteryExpandableCheck) {
		if (enabled) {
			BatteryNotifier.show(getActivity().getApplicationContext());
			WidgetUpdaterService.start(getActivity().getApplicationContext());
			// The expandable box is enabled or disabled to follow the battery toggle only on Jelly
			// Bean (API 16) and later; on older releases its enabled state is left as is.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				batteryExpandableCheck.setEnabled(true);
			}
		} else {
			BatteryNotifier.cancel(getActivity().getApplicationContext());
			WidgetUpdaterService.cleanup(getActivity().getApplicationContext());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				batteryExpandableCheck.setEnabled(false);
			}
		}
	}

	/**
	 * Saves the flag, then shows the battery notification again so it is rebuilt with the new
	 * setting.
	 */
	protected void setBatteryExpandable(boolean expandable) {
		if (expandable) {
			PrefsUtil.saveBatteryNotificationExpandable(getActivity().getApplicationContext(), true);
		} else {
			PrefsUtil.saveBatteryNotificationExpandable(getActivity().getApplicationContext(), false);
		}
		BatteryNotifier.show(getActivity().getApplicationContext());
	}

	protected void showNotificationPriorityDialog(final int id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.notification_priority));
		// Preselects the entry whose value matches the stored priority, as found by
		// getPriorityValue.
		builder.setSingleChoiceItems(R.array.priority_array, getPriorityValue(id), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// The dialog shows labels from priority_array but stores the entry at the same
				// index in priority_values, so the two arrays must stay in the same order.
				String priority = getResources().getStringArray(R.array.priority_values)[which];
				if (id == R.id.weatherNotificationPriority) {
					WeatherPrefsUtil.saveWeatherNoficationPriority(priority);
					// showIfEnabled reposts the notification with the new priority, and the row
					// title is then refreshed from the saved value.
					WeatherNotifier.showIfEnabled(getActivity().getApplicationContext());
					setWeatherNotificationPriorityTitle();
				} else if (id == R.id.batteryNotificationPriority) {
					PrefsUtil.setBatteryNoficationPriority(getActivity().getApplicationContext(), priority);
					BatteryNotifier.showIfEnabled(getActivity().getApplicationContext());
					setBatteryNotificationPriorityTitle();
				}

				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		AlertDialog alertDialog = builder.create();
		showDialog(alertDialog);
	}

	/**
	 * Finds the index of the stored priority in priority_values for the dialog's preselection. An
	 * unknown id or a null stored value gives 0, and a stored value equal to the third entry gives
	 * 2.
	 */
	protected int getPriorityValue(int id) {
		String currentPriority = null;
		if (id == R.id.weatherNotificationPriority) {
			currentPriority = WeatherPrefsUtil.getWeatherNotificationPriority();
		} else if (id == R.id.batteryNotificationPriority) {
			currentPriority = PrefsUtil.getBatteryNotificationPriority(getActivity().getApplicationContext());
		}

		if (currentPriority == null) {
			return 0;
		}

		String[] labels = getResources().getStringArray(R.array.priority_values);

		for (int i = 0; i < labels.length; i++) {
			if (currentPriority.equals(labels[i])) {
				return i;
			}
		}

		return labels.length;
	}

	protected void showDialog(String message, DialogInterface.OnClickListener listener) {
		// Wraps the activity in MyAppTheme so this confirmation dialog takes that theme. Only the
		// positive clear-data button runs the listener; the cancel button has none.
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.MyAppTheme);
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.clear_data), listener);
		builder.setNegativeButton(getString(R.string.cancel), null);
		showDialog(builder.create());
	}

	/**
	 * Dims the layout to 40% opacity when its feature is off and restores full opacity when it is
	 * on; this changes only how the row looks, not whether it takes clicks.
	 */
	protected void setLayoutStyle(LinearLayout layout, boolean enable) {
		if (!enable) {
			layout.setAlpha((float) 0.4);
		} else {
			layout.setAlpha((float) 1.0);
		}
	}
}
