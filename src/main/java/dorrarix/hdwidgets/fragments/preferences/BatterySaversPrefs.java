/*
 * Shows the battery and bandwidth switches and keeps each one in step with its stored setting.
 * Every switch is a row paired with a CheckBox, and both the row and the box lead to the same
 * setter carrying the box's new state. The setters write through PrefsUtil, WeatherPrefsUtil or
 * the location library's own prefs. updateValues runs after the handlers are wired and loads the
 * stored values into the boxes. Some setters also act at once: they refresh weather, start or stop
 * the location library, or re-initialise exception logging.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherPrefsUtil;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.util.ArrayList;
import java.util.List;

public class BatterySaversPrefs extends CoreFragment {
    
    public BatterySaversPrefs(){
        super();
        mType = FragmentType.CHILD;
    }

    @Override
    public List<String> getParentFragments() {
        List<String> parents = new ArrayList<String>();
        parents.add(MainPrefsFragment.class.getSimpleName());
        parents.add(PrefsFragment.class.getSimpleName());
        return parents;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_prefs_battery_savers, container, false);
    }

    @Override
    public void setActionBar() {
        super.setActionBar();
        setTitle(getString(R.string.battery_bandwidth));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handlers are click listeners, so the setChecked calls in updateValues do not fire
        // them, and loading the values never writes anything back.
        initSettings();
        updateValues();
    }

    protected void initSettings() {

        //Play Location Provider OnClick
        final LinearLayout playLocationProviderEnabledPref = (LinearLayout) getView().findViewById(R.id.playLocationProviderEnabled);
        final CheckBox playLocationProviderEnabledCheck = (CheckBox) getView().findViewById(R.id.playLocationProviderEnabledCheck);

        playLocationProviderEnabledPref.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A tap on the row does not toggle the CheckBox, so the box is flipped here and
                // its new state is passed on; the rows below follow this same pattern.
                playLocationProviderEnabledCheck.setChecked(!playLocationProviderEnabledCheck
                        .isChecked());
                setPlayLocationProviderEnable(playLocationProviderEnabledCheck.isChecked());
            }
        });
        playLocationProviderEnabledCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // gives the new value here.
                setPlayLocationProviderEnable(playLocationProviderEnabledCheck.isChecked());
            }
        });

        // OnClick of Passive Clock
        final LinearLayout passiveClockPref = (LinearLayout) getView().findViewById(R.id.passiveClockPref);
        final CheckBox passiveClockPrefCheck = (CheckBox) getView().findViewById(R.id.passiveClockPrefCheck);

        passiveClockPref.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                passiveClockPrefCheck.setChecked(!passiveClockPrefCheck
                        .isChecked());
                setPassiveClockPref(passiveClockPrefCheck.isChecked());
            }
        });
        passiveClockPrefCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setPassiveClockPref(passiveClockPrefCheck.isChecked());
            }
        });

        // OnClick of Passive Weather Pref
        final LinearLayout passiveWeatherPref = (LinearLayout) getView().findViewById(R.id.passiveWeatherPref);
        final CheckBox passiveWeatherPrefCheck = (CheckBox) getView().findViewById(R.id.passiveWeatherPrefCheck);

        passiveWeatherPref.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                passiveWeatherPrefCheck.setChecked(!passiveWeatherPrefCheck
                        .isChecked());
                setPassiveWeatherPref(passiveWeatherPrefCheck.isChecked());
            }
        });
        passiveWeatherPrefCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setPassiveWeatherPref(passiveWeatherPrefCheck.isChecked());
            }
        });

        // OnClick of No GPS Pref
        final LinearLayout noGPSPref = (LinearLayout) getView().findViewById(R.id.noGPSPref);
        final CheckBox noGPSPrefCheck = (CheckBox) getView().findViewById(R.id.noGPSPrefCheck);

        noGPSPref.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                noGPSPrefCheck.setChecked(!noGPSPrefCheck
                        .isChecked());
                setNoGPSPref(noGPSPrefCheck.isChecked());
            }
        });
        noGPSPrefCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setNoGPSPref(noGPSPrefCheck.isChecked());
            }
        });

        // OnClick of No Passive Location Pref
        final LinearLayout noPassiveLocationPref = (LinearLayout) getView().findViewById(R.id.noPassiveLocationPref);
        final CheckBox noPassiveLocationPrefCheck = (CheckBox) getView().findViewById(R.id.noPassiveLocationPrefCheck);

        noPassiveLocationPref.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // This box is inverted: checked means the location library is turned off (see
                // setNoPassiveLocationPref).
                noPassiveLocationPrefCheck.setChecked(!noPassiveLocationPrefCheck
                        .isChecked());
                setNoPassiveLocationPref(noPassiveLocationPrefCheck.isChecked());
            }
        });
        noPassiveLocationPrefCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setNoPassiveLocationPref(noPassiveLocationPrefCheck.isChecked());
            }
        });

        // OnClick of Dev Reports Pref
        final View devReportsPref = getView().findViewById(R.id.devReportsPref);
        // This row is looked up as a plain View, not a LinearLayout; only setOnClickListener is
        // needed on it.
        final CheckBox devReportsCheck = (CheckBox) getView().findViewById(R.id.devReportsCheck);

        devReportsPref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                devReportsCheck.setChecked(!devReportsCheck.isChecked());
                onDevReportsUpdate(devReportsCheck.isChecked());

            }
        });

        devReportsCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDevReportsUpdate(devReportsCheck.isChecked());
            }
        });
    }

    protected void updateValues() {
        // The boxes are looked up again by id because the final locals in initSettings are not
        // visible here.
        final CheckBox playLocationProviderEnabledCheck = (CheckBox) getView().findViewById(
                R.id.playLocationProviderEnabledCheck);
        final CheckBox passiveClockPrefCheck = (CheckBox) getView().findViewById(
                R.id.passiveClockPrefCheck);
        final CheckBox passiveWeatherPrefCheck = (CheckBox) getView().findViewById(
                R.id.passiveWeatherPrefCheck);
        final CheckBox noGPSPrefCheck = (CheckBox) getView().findViewById(
                R.id.noGPSPrefCheck);
        final CheckBox noPassiveLocationPrefCheck = (CheckBox) getView().findViewById(
                R.id.noPassiveLocationPrefCheck);
        final CheckBox devReportsCheck = (CheckBox) getView().findViewById(R.id.devReportsCheck);

        playLocationProviderEnabledCheck
                .setChecked(WeatherPrefsUtil.isPlayLocationProviderEnabled());
        passiveClockPrefCheck.setChecked(PrefsUtil.isPassiveClock(getActivity()));
        passiveWeatherPrefCheck.setChecked(PrefsUtil.isPassiveWeather(getActivity()));
        noGPSPrefCheck.setChecked(PrefsUtil.isNoGPS(getActivity()));
        // Inverted because the stored flag says the library is enabled, while the box means
        // passive location is off; for example, library enabled gives an unchecked box.
        noPassiveLocationPrefCheck.setChecked(!LocationLibrary.Prefs.isLocationLibraryEnabled(getActivity()));
        devReportsCheck.setChecked(PrefsUtil.isDevReportsEnable(getCoreActivity()));
    }

    /**
     * The choice is saved first. The weather manager is then re-initialised and weather for the
     * default location is refreshed, both running after the new value is stored.
     */
    protected void setPlayLocationProviderEnable(boolean checked) {
        WeatherPrefsUtil.savePlayLocationProviderEnabled(checked);
        WeatherManager.init(getCoreActivity());
        WeatherManager.refreshWeatherForDefaultLocation(getActivity());
    }

    protected void setPassiveClockPref(boolean checked) {
        PrefsUtil.savePassiveClock(getActivity(), checked);
    }

    protected void setPassiveWeatherPref(boolean checked) {
        PrefsUtil.savePassiveWeather(getActivity(), checked);
    }

    /**
     * Saves the flag. Then, only while location permission is granted, it asks
     * shouldStartLocationLibrary (after the save) whether to start or stop the library. Without
     * permission the setting is stored and the library is left as it is.
     */
    protected void setNoGPSPref(boolean checked) {
        PrefsUtil.saveNoGPS(getActivity(), checked);
        if (Util.checkLocationPermission(getContext())) {
            if (WeatherPrefsUtil.shouldStartLocationLibrary()) {
                LocationLibrary.start(getActivity());
            } else {
                LocationLibrary.stop(getActivity());
            }
        }
    }

    /**
     * Stores the inverse of the box, then reads the stored flag back to choose start or stop,
     * again only with location permission. For example, a checked box stores enabled = false, and
     * the library is stopped.
     */
    protected void setNoPassiveLocationPref(boolean checked) {
        LocationLibrary.Prefs.setLocationLibraryEnabled(getActivity(), !checked);
        if (Util.checkLocationPermission(getContext())) {
            if (LocationLibrary.Prefs.isLocationLibraryEnabled(getActivity())) {
                LocationLibrary.start(getActivity());
            } else {
                LocationLibrary.stop(getActivity());
            }
        }

    }

    /**
     * ExceptionLogger.init is called again after the save, so its setup runs with the new value
     * already stored.
     */
    protected void onDevReportsUpdate(boolean checked) {
        PrefsUtil.setDevReportsEnable(getCoreActivity(), checked);
        ExceptionLogger.init(getCoreActivity());
    }

}
