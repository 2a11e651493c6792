package dorrarix.hdwidgets.fragments.preferences;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import dorrarix.hdwidgets.dialogs.SelectIconPackDialog;
import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.WeatherIconPacksManager;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherIconPack;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * WeatherPrefs creates the display for changing preferences for the weather section.
 */
public class WeatherPrefs extends CoreFragment {
    private String mOriginWeatherSource;

    public WeatherPrefs() {
        mType = FragmentType.CHILD;
    }

    @Override
    public List<String> getParentFragments() {
        // A new list is built on each call, containing only the simple class name of
        // MainPrefsFragment.
        List<String> parents = new ArrayList<>();
        parents.add(MainPrefsFragment.class.getSimpleName());
        return parents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prefs_weather, container, false);
        return view;
    }

    @Override
    public void setActionBar() {
        super.setActionBar();
        setTitle(getString(R.string.weather_prefs));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initSettings() and updateValues() both use getView(), which is available here because
        // onCreateView has already run.
        super.onActivityCreated(savedInstanceState);

        initSettings();
        updateValues();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The receiver is registered when the fragment becomes visible and removed in onPause, so
        // updateValues() runs only while the view exists.
        Util.registerReceiver(
            getActivity(),
            mWeatherReceiver,
            "dorrarix.hdwidgets.WEATHER_UPDATED"
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        Util.unregisterSafe(
            getActivity(),
            mWeatherReceiver
        );
    }

    protected void initSettings() {
        // Location button
        LinearLayout locationPref = (LinearLayout) getView().findViewById(R.id.weatherLocationPref);
        locationPref.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplicationContext(),
                        LocationSearchDialog.class);
                // The location search result comes back through onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        final CheckBox weatherEnableGPSPrefCheck = (CheckBox) getView().findViewById(R.id.weatherEnableGPSPrefCheck);
        LinearLayout weatherEnableGPSPref = (LinearLayout) getView().findViewById(R.id.weatherEnableGPSPref);
        weatherEnableGPSPref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the row does not toggle the checkbox itself, so it is flipped by hand
                // before the new state is saved.
                weatherEnableGPSPrefCheck.setChecked(!weatherEnableGPSPrefCheck.isChecked());
                setWeatherEnableGPSPref(weatherEnableGPSPrefCheck.isChecked());
            }
        });
        weatherEnableGPSPrefCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the checkbox has already toggled it, so its current state is saved as
                // is.
                setWeatherEnableGPSPref(weatherEnableGPSPrefCheck.isChecked());
            }
        });
        // Weather Source button
        LinearLayout weatherSourcePref = (LinearLayout) getView().findViewById(R.id.weatherSourcePref);
        weatherSourcePref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeatherSourceDialog();
            }
        });
        // Refresh Interval button
        LinearLayout weatherRefreshIntervalPref = (LinearLayout) getView().findViewById(R.id.weatherRefreshIntervalPref);
        weatherRefreshIntervalPref.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                showWeatherRefreshIntervalDialog();
            }
        });
        // Weather Alerts checkbox
        final CheckBox weatherAlertPrefCheck = (CheckBox) getView().findViewById(R.id.weatherAlertPrefCheck);
        LinearLayout weatherAlertPref = (LinearLayout) getView().findViewById(R.id.weatherAlertPref);
        weatherAlertPref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.d("Sam test");
                // Same row-versus-checkbox handling as the GPS preference above.
                weatherAlertPrefCheck.setChecked(!weatherAlertPrefCheck.isChecked());
                setWeatherAlertPref(weatherAlertPrefCheck.isChecked());
            }
        });
        weatherAlertPrefCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeatherAlertPref(weatherAlertPrefCheck.isChecked());
            }
        });
        // Icon pack button
        LinearLayout weatherIconPref = (LinearLayout) getView().findViewById(R.id.weatherIconPref);
        weatherIconPref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeatherIconDialog();
            }
        });
        // Temperature unit button
        LinearLayout tempUnitPref = (LinearLayout) getView().findViewById(R.id.tempUnitPref);
        tempUnitPref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTempUnitDialog();
            }
        });
        // Windspeed unit button
        LinearLayout windspeedUnitPref = (LinearLayout) getView().findViewById(R.id.windspeedUnitPref);
        windspeedUnitPref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWindspeedUnitDialog();
            }
        });
    }

    /**
     * An update to all the preference menu items.
     */
    protected void updateValues() {
        WeatherModelManager weatherModelManager = new WeatherModelManager();

        // Without GPS, show the last manually chosen city; otherwise fall back to the city of the current weather
        Weather weather = weatherModelManager.getCurrentWeather();
        // The manual city is consulted only with GPS off. With GPS on, the label comes from the
        // current weather, if any.
        String currentLocation = !WeatherPrefsUtil.getWeatherEnableGPS() ? weatherModelManager.getLastManualCity() : null;

        if (currentLocation == null && weather != null) {
            currentLocation = weather.city;
        }

        // A null or empty name shows the no_location text instead of a blank title.
        if (currentLocation == null || currentLocation.equals("")) {
            currentLocation = getString(R.string.no_location);
        }

        // Display selected city in locationTitle
        TextView locationTitle = (TextView) getView().findViewById(R.id.weatherLocationTitle);
        locationTitle.setText(currentLocation);

        // Set GPS checkbox
        final CheckBox weatherEnableGPSPrefCheck = (CheckBox) getView().findViewById(R.id.weatherEnableGPSPrefCheck);
        weatherEnableGPSPrefCheck.setChecked(WeatherPrefsUtil.getWeatherEnableGPS());

        // Set the display to have the currently selected weather source
        setWeatherSourceTitle();

        // Set the display to have the currently selected weather refresh interval
        setWeatherRefreshIntervalTitle();

        // Set Weather checkbox status
        CheckBox weatherSwitchCheck = (CheckBox) getView().findViewById(R.id.weatherAlertPrefCheck);
        weatherSwitchCheck.setChecked(WeatherPrefsUtil.getWeatherAlert());

        // Set temperature unit title
        setTempUnitTitle();

        // Set windspeed unit title
        setWindspeedUnitTitle();

        // Determine which icon pack is selected
        TextView iconTitle = (TextView) getView().findViewById(R.id.iconTitle);
        // The icon title is read from the selected pack on every refresh, so the icon-pack
        // callback only needs to call updateValues().
        iconTitle.setText(WeatherIconPacksManager.getSelectedWeatherIconPack(getCoreActivity()).getTitle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The switch is on the result code, so any result equal to LocationSearchDialog.RESULT_OK
        // takes this branch.
        switch (resultCode) {
            // if the response from the location search is OK, turn GPS off so we use the new location instead.
            case LocationSearchDialog.RESULT_OK:
                new WeatherModelManager().setCurrentLocationWeatherDirtyBit(true);
                // GPS is saved as off before the refresh, so the refresh uses the manually chosen
                // location.
                setWeatherEnableGPSPref(false);
                WeatherManager.refreshWeatherForDefaultLocation(getActivity().getApplicationContext());
                Util.makeToast(getActivity().getApplicationContext(), R.string.refreshing, Toast.LENGTH_LONG);
                break;
        }

    }

    /**
     * setWeatherEnableGPSPref saves whether GPS is used for the weather location. When enabled,
     * the weather is refreshed and the location library is started; otherwise it is stopped.
     *
     * @param val - boolean which is associated with a checkbox. This states if a specific pref
     *            is enabled or not.
     */
    protected void setWeatherEnableGPSPref(boolean val) {
        WeatherPrefsUtil.saveWeatherEnableGPS(val);

        if (val) {
            // The dirty bit is set before the refresh is requested, so the refresh runs with the
            // location marked as changed.
            new WeatherModelManager().setCurrentLocationWeatherDirtyBit(true);
            WeatherManager.refreshWeatherForDefaultLocation(getActivity().getApplicationContext());

            Util.makeToast(getActivity().getApplicationContext(), R.string.refreshing, Toast.LENGTH_LONG);

            // The location library starts only when the preferences allow it and location
            // permission is held.
            if (WeatherPrefsUtil.shouldStartLocationLibrary() && Util.checkLocationPermission(getContext())) {
                LocationLibrary.start(getActivity().getApplicationContext());
            }
        } else {
            // Stopping is also guarded by the permission check.
            if (Util.checkLocationPermission(getContext())) {
                LocationLibrary.stop(getActivity().getApplicationContext());
            }
        }
    }

    /**
     * setWeatherSourceTitle shows the name of the current weather source under weather source
     * and remembers its code.
     */
    protected void setWeatherSourceTitle() {
        WeatherSource weatherSource = getWeatherSource();
        TextView weatherSourceTitle = (TextView) getView().findViewById(R.id.weatherSourceTitle);
        weatherSourceTitle.setText(weatherSource.name());
        mOriginWeatherSource = weatherSource.getCode();
    }

    protected WeatherSource getWeatherSource() {
        return WeatherSource.getWeatherSourceFromCode(
            WeatherPrefsUtil.getWeatherSourceCode()
        );
    }

    protected void setWeatherRefreshIntervalTitle() {
        TextView weatherRefreshIntervalTitle = (TextView) getView().findViewById(R.id.weatherRefreshIntervalTitle);
        weatherRefreshIntervalTitle.setText(getWeatherRefreshIntervalLabel(getActivity()));
    }
    /**
     * showWeatherSourceDialog - A radio button dialog which will show all weather services
     * available to the end user. If the selected weather type is different than the previous
     * selected source, it will refresh the weather.
     */
    protected void showWeatherSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.weather_source));
        builder.setSingleChoiceItems(R.array.weather_source_array, getWeatherSourceValue(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The values array is indexed by the position in weather_source_array, so both
                // arrays must list the same sources in the same order.
                String selected = getResources().getStringArray(R.array.weather_source_values)[which];
                WeatherPrefsUtil.saveWeatherSource(selected);

                // mOriginWeatherSource was last set by setWeatherSourceTitle() when updateValues()
                // ran in onActivityCreated. The comparison is therefore against the source shown
                // on screen. Picking the source that is already active leaves the dialog open and
                // triggers no refresh.
                if (!mOriginWeatherSource.equals(WeatherPrefsUtil.getWeatherSourceCode())) {
                    // This also updates mOriginWeatherSource to the new code, so a later pick in
                    // the same dialog compares against it.
                    setWeatherSourceTitle();
                    WeatherManager.refreshWeatherForDefaultLocation(getActivity().getApplicationContext());

                    Util.makeToast(getActivity().getApplicationContext(), R.string.refreshing, Toast.LENGTH_LONG);

                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        showDialog(builder.create());
    }

    protected void showWeatherRefreshIntervalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.refresh_interval));
        builder.setSingleChoiceItems(R.array.refresh_interval_array, getWeatherRefreshIntervalIndex(getActivity()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] mins = getResources().getStringArray(R.array.refresh_interval_values);
                String selected = mins[which];
                // The value is stored as minutes in int form, so the chosen string must be
                // numeric.
                WeatherPrefsUtil.saveWeatherRefreshInterval(Integer.parseInt(selected));

                setWeatherRefreshIntervalTitle();
                // This broadcast is also delivered to mWeatherReceiver while this screen is
                // visible, which calls updateValues() again.
                Util.announceIntent(
                    getActivity().getApplicationContext(),
                    "dorrarix.hdwidgets.WEATHER_UPDATED"
                );
                // Called after the new interval is saved, so the restart reads the updated value.
                WeatherManager.start(getActivity().getApplicationContext());
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        showDialog(builder.create());
    }

    /**
     * Linear search for the stored source code. If the code is not in weather_source_values, this
     * returns list.length rather than a valid position.
     */
    protected int getWeatherSourceValue() {
        String originWeatherSource = getWeatherSource().getCode();
        String[] list = getResources().getStringArray(R.array.weather_source_values);
        int i = 0;
        while (i < list.length && !originWeatherSource.equals(list[i]))
            i++;
        // For example, with 3 values and an unlisted code, this returns 3, which matches no radio
        // item.
        return i;
    }

    protected String getWeatherRefreshIntervalLabel(Context context) {
        // Labels and values share positions: the index found among refresh_interval_values is used
        // to pick the label from refresh_interval_array.
        return getResources().getStringArray(R.array.refresh_interval_array)[getWeatherRefreshIntervalIndex(
            context
        )];
    }

    /**
     * getWeatherRefreshIntervalIndex looks up the stored refresh interval among the available
     * refresh interval values.
     *
     * @param context - The context used to read the resources.
     * @return The index of the stored weather refresh interval, or 0 if it is not listed.
     */
    protected int getWeatherRefreshIntervalIndex(Context context) {
        int minutes = WeatherPrefsUtil.getWeatherRefreshInterval();
        String[] mins = context.getResources().getStringArray(R.array.refresh_interval_values);

        for (int i = 0; i < mins.length; i++) {
            // Every entry in refresh_interval_values must parse as an integer, or this throws
            // NumberFormatException.
            int minsTemp = Integer.parseInt(mins[i]);
            if (minsTemp == minutes) {
                return i;
            }
        }

        return 0;
    }


    /**
     * setWeatherAlertPref function called when the weather alert option is toggled between off and on. It updates the
     * SharedPrefs of the weather alert status.
     * @param value -status of the weather alert option. true means it is on and false means it is off
     */

    protected void setWeatherAlertPref(boolean value){
        WeatherPrefsUtil.saveWeatherAlert(value);
        Util.announceIntent(
            getActivity().getApplicationContext(),
            "dorrarix.hdwidgets.WEATHER_UPDATED"
        );
        WeatherManager.start(getActivity().getApplicationContext());
    }

    /**
     * setTempUnitTitle sets the Title of the prefs menu based on the temperature unit prefernce selected
     */
    protected void setTempUnitTitle() {
        String unit = PrefsUtil.getTempUnit(getActivity());
        // Only the exact value "f" shows Fahrenheit. Any other value, including null, shows
        // Celsius.
        String title = "f".equals(unit) ? getString(R.string.fahrenheit) : getString(R.string.celsius);
        TextView tempUnitTitle = (TextView) getView().findViewById(R.id.tempUnit);
        tempUnitTitle.setText(title);
    }

    /**
     * setWindspeedUnitTitle sets the Title of the prefs menu based on the windspeed unit prefernce selected
     */
    protected void setWindspeedUnitTitle() {
        String unit = WeatherPrefsUtil.getWindspeedUnit();
        String title = null;

        // The mph, m/s and km/h labels are upper-cased, while the knots and Beaufort labels are
        // shown as stored.
        if ("mph".equals(unit)) {
            title = getString(R.string.mph).toUpperCase();
        } else if ("ms".equals(unit)) {
            title = getString(R.string.ms).toUpperCase();
        } else if ("kph".equals(unit)) {
            title = getString(R.string.kmh).toUpperCase();
        } else if ("knots".equals(unit)) {
            title = getString(R.string.knots);
        } else if ("beaufort".equals(unit)) {
            title = getString(R.string.beaufort);
        }

        // For an unrecognised unit, the previous text in the view is left unchanged.
        if (title != null ) {
            TextView windspeedUnit = (TextView) getView().findViewById(R.id.windspeedUnit);
            windspeedUnit.setText(title);
        }
    }

    /**
     * showTempUnitDialog creates a radio button display, which allows for a user to select the
     * unit of temperature that they want to use.
     */
    protected void showTempUnitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.temp_unit));
        builder.setSingleChoiceItems(R.array.temp_unit_array, getTempUnitIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] units = getResources().getStringArray(R.array.temp_unit_values);
                String selected = units[which];
                PrefsUtil.saveTempUnit(getActivity().getApplicationContext(), selected);
                setTempUnitTitle();
                // reset weather value and announce new value
                new WeatherModelManager().setWeatherDirtyBit(true);

                Intent intent = new Intent("dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
                // The unitChange extra tells receivers that this update comes from a unit switch.
                intent.putExtra("unitChange", true);
                Util.announceIntent(getActivity().getApplicationContext(), intent);

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        showDialog(builder.create());
    }

    /**
     * getTempUnitIndex will return the index of the saved temperature unit.
     *
     * @return the index of the saved temperature unit in the unit values.
     */
    protected int getTempUnitIndex() {
        String unit = PrefsUtil.getTempUnit(getActivity());
        String[] units = getResources().getStringArray(R.array.temp_unit_values);
        int i = 0;
        while (i < units.length && !unit.equals(units[i]))
            i++;
        return i;
    }

    /**
     * showWindspeedUnitDialog Window popup for the Windspeed.
     */
    protected void showWindspeedUnitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.windspeed_unit));
        builder.setSingleChoiceItems(R.array.windspeed_unit_array, getWindspeedUnitIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] units = getResources().getStringArray(R.array.windspeed_unit_values);
                String selected = units[which];
                WeatherPrefsUtil.saveWindspeedUnit(selected);
                setWindspeedUnitTitle();

                // Just announce intent for the update, no direct calls
                Intent intent = new Intent("dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
                intent.putExtra("unitChange", true);
                Util.announceIntent(getActivity().getApplicationContext(), intent);

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        showDialog(builder.create());
    }

    /**
     * getWindspeedUnitIndex Gets the currently selected (saved) Windspeed unit
     * @return The index of the array item that contains the saved unit
     */
    protected int getWindspeedUnitIndex() {
        String unit = WeatherPrefsUtil.getWindspeedUnit();
        String[] units = getResources().getStringArray(R.array.windspeed_unit_values);
        int i = 0;
        while (i < units.length && !unit.equals(units[i]))
            i++;
        return i;
    }

    /**
     * showWeatherIconDialog shows the icon pack picker; a selection updates the displayed values
     * and announces the change.
     */
    protected void showWeatherIconDialog() {
        SelectIconPackDialog dialog = SelectIconPackDialog.newInstance(getCoreActivity(), new SelectIconPackDialog.OnIconPackSelectedListener() {
            @Override
            public void onIconPackSelected(WeatherIconPack pack) {
                updateValues();
                Util.announceIntent(getCoreActivity().getApplicationContext(), "dorrarix.hdwidgets.WEATHER_ICON_PACK_CHANGED");
            }
        });

        dialog.show(getFragmentManager(), WeatherPrefs.class.getCanonicalName());
    }

    /**
     * This receiver is triggered by WEATHER_UPDATED broadcasts, including the ones sent from this
     * screen, and refreshes every displayed value.
     */
    BroadcastReceiver mWeatherReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateValues();
        }
    };
}
