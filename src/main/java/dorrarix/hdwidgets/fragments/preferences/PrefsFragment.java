/*
 * Builds the top-level settings screen, which shows the weather location and the GPS toggle and
 * opens child settings screens from its rows. updateValues fills the location title and GPS box
 * after the listeners are set, and runs again whenever the WEATHER_UPDATED broadcast arrives while
 * the receiver is registered. A location picked through LocationSearchDialog comes back through
 * onActivityResult, which turns GPS off and refreshes the weather for the chosen place. The GPS
 * toggle goes through setWeatherEnableGPSPref, which saves the choice and starts or stops
 * LocationLibrary.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorrarix.hdwidgets.dialogs.LocationSearchDialog;
import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.model.Weather;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

public class PrefsFragment extends CoreFragment {
	/**
	 * Refreshes the location title and GPS box when the weather-updated broadcast arrives, for
	 * instance after NotificationWidgetsPrefs enables the weather notification.
	 */
	BroadcastReceiver mWeatherReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateValues();
		}
	};

	public PrefsFragment() {
		mType = FragmentType.PARENT;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_prefs, container, false);
	}

	@Override
	public void setActionBar() {
		super.setActionBar();
		setTitle(getString(R.string.settings));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initSettings();
		// This can run after initSettings because the GPS box reacts only to clicks, so setChecked
		// here does not save the setting or restart location tracking.
		updateValues();
	}

	@Override
	public void onVisible() {
		super.onVisible();
		// Registered each time the screen becomes visible and removed in onPause, so updates
		// arrive only while the screen is shown.
		Util.registerReceiver(getActivity(), mWeatherReceiver, "dorrarix.hdwidgets.WEATHER_UPDATED");
	}

	@Override
	public void onPause() {
		super.onPause();
		Util.unregisterSafe(getActivity(), mWeatherReceiver);
	}

	protected void initSettings() {
		LinearLayout weatherLocationPref = (LinearLayout) getView().findViewById(R.id.weatherLocationPref);
		weatherLocationPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity().getApplicationContext(), LocationSearchDialog.class);
				// onActivityResult does not check the request code, so any OK result is taken as a
				// new location.
				startActivityForResult(i, 1);
			}
		});

		final CheckBox weatherEnableGPSPrefCheck = (CheckBox) getView().findViewById(R.id.weatherEnableGPSPrefCheck);
		LinearLayout weatherEnableGPSPref = (LinearLayout) getView().findViewById(R.id.weatherEnableGPSPref);
		// The row flips the box itself and then applies the new state, because setChecked does not
		// fire the box's click listener.
		weatherEnableGPSPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weatherEnableGPSPrefCheck.setChecked(!weatherEnableGPSPrefCheck.isChecked());
				setWeatherEnableGPSPref(weatherEnableGPSPrefCheck.isChecked());
			}
		});

		weatherEnableGPSPrefCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWeatherEnableGPSPref(weatherEnableGPSPrefCheck.isChecked());
			}
		});

		// Each of these rows opens a new instance of its child screen through the hosting core
		// activity.
		LinearLayout weatherServicesScreen = (LinearLayout) getView().findViewById(R.id.weatherServiceScreen);
		weatherServicesScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFragment(new WeatherServicesPrefs());
			}
		});

		LinearLayout timeMetricsScreen = (LinearLayout) getView().findViewById(R.id.timeMetricsScreen);
		timeMetricsScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFragment(new MetricsPrefs());
			}
		});

		LinearLayout notificationWidgetsScreen = (LinearLayout) getView().findViewById(R.id.notificationWidgets);
		notificationWidgetsScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFragment(new NotificationWidgetsPrefs());
			}
		});

		LinearLayout hotspotsScreen = (LinearLayout) getView().findViewById(R.id.hotspotsScreen);
		hotspotsScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFragment(new HotspotsPrefs());
			}
		});

		LinearLayout switchesScreen = (LinearLayout) getView().findViewById(R.id.switches);
		switchesScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFragment(new SwitchesPrefs());
			}
		});

		LinearLayout widgetSizesScreen = (LinearLayout) getView().findViewById(R.id.widgetSizes);
		widgetSizesScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFragment(new FilterWidgetsPrefs());
			}
		});

		LinearLayout batterySaverScreen = (LinearLayout) getView().findViewById(R.id.batterySaverScreen);
		batterySaverScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFragment(new BatterySaversPrefs());
			}
		});

		LinearLayout SupportScreen = (LinearLayout) getView().findViewById(R.id.SupportScreen);
		SupportScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFragment(new SupportUpdatesPrefs());
			}
		});

		LinearLayout OtherPrefScreen = (LinearLayout) getView().findViewById(R.id.OtherPrefScreen);
		OtherPrefScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFragment(new AboutLegalPrefs());
			}
		});
	}

	protected void setFragment(CoreFragment fragment) {
		getCoreActivity().setFragment(fragment);
	}

	protected void updateValues() {
		WeatherModelManager modelManager = new WeatherModelManager();
		Weather weather = modelManager.getCurrentWeather();

		String location = null;

		// With GPS off, the last manually chosen city is used first. With GPS on it is skipped, so
		// the title comes from the cached weather's city, or from the no-location text if that is
		// null or empty.
		if (!WeatherPrefsUtil.getWeatherEnableGPS()) {
			location = modelManager.getLastManualCity();
		}

		if (location == null && weather != null) {
			location = weather.city;
		}

		if (location == null || location.equals("")) {
			location = getString(R.string.no_location);
		}

		TextView weatherLocationTitle = (TextView) getView().findViewById(R.id.weatherLocationTitle);
		weatherLocationTitle.setText(location);

		CheckBox weatherEnableGPSPrefCheck = (CheckBox) getView().findViewById(R.id.weatherEnableGPSPrefCheck);
		boolean enableGPS = WeatherPrefsUtil.getWeatherEnableGPS();
		weatherEnableGPSPrefCheck.setChecked(enableGPS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on an OK result: it marks the location weather dirty, switches GPS off so the
		// manual location is used, refreshes the weather for the default location and shows a
		// refreshing toast.
		if (resultCode == Activity.RESULT_OK) {
			WeatherModelManager modelManager = new WeatherModelManager();
			modelManager.setCurrentLocationWeatherDirtyBit(true);

			setWeatherEnableGPSPref(false);
			WeatherManager.refreshWeatherForDefaultLocation(getActivity().getApplicationContext());
			Util.makeToast(getActivity().getApplicationContext(), R.string.refreshing, Toast.LENGTH_LONG);
		}
	}

	protected void setWeatherEnableGPSPref(boolean enable) {
		// Saved first; updateValues later reads the choice back from WeatherPrefsUtil to set the
		// box.
		WeatherPrefsUtil.saveWeatherEnableGPS(enable);

		if (enable) {
			WeatherModelManager modelManager = new WeatherModelManager();
			modelManager.setCurrentLocationWeatherDirtyBit(true);

			WeatherManager.refreshWeatherForDefaultLocation(getActivity().getApplicationContext());
			Util.makeToast(getActivity().getApplicationContext(), R.string.refreshing, Toast.LENGTH_LONG);
			// LocationLibrary starts only when WeatherPrefsUtil allows it and location permission
			// is held; stopping it also requires the permission check to pass.
			if (WeatherPrefsUtil.shouldStartLocationLibrary() && Util.checkLocationPermission(getContext())) {
				LocationLibrary.start(getActivity().getApplicationContext());
			}
		} else {
			if (Util.checkLocationPermission(getContext())) {
				LocationLibrary.stop(getActivity().getApplicationContext());
			}
		}
	}
}
