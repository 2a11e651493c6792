/*
 * Backs the weather-services preferences screen, a child of the preferences fragment, with three
 * rows: weather source, refresh interval and weather alerts. After the activity is created, click
 * handlers are attached and the rows are filled from WeatherPrefsUtil. Each dialog choice is saved
 * through WeatherPrefsUtil, and the row text is then redrawn. Changing the interval or the alert
 * flag broadcasts WEATHER_UPDATED and restarts WeatherManager; changing the source triggers a
 * refresh for the default location instead.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.constant.WeatherSource;

import java.util.ArrayList;
import java.util.List;

public class WeatherServicesPrefs extends CoreFragment {

	/**
	 * Code of the source last shown in the title row, after the WUnderground-to-AccuWeather
	 * mapping; the source dialog compares the newly stored code against it to decide whether
	 * anything changed.
	 */
	private String mOriginWeatherSource;

	public WeatherServicesPrefs(){
		super();
		mType = FragmentType.CHILD;
	}

	@Override
	public List<String> getParentFragments() {
		List<String> parentFragments = new ArrayList<String>();
		parentFragments.add(PrefsFragment.class.getSimpleName());
		return parentFragments;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_prefs_weather_services, container, false);
		return v;
	}

	public void setActionBar() {
		super.setActionBar();
		setTitle(getString(R.string.weather_services));
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initSettings();
		updateValues();
	}

	protected void initSettings(){
		((LinearLayout)getView().findViewById(R.id.weatherSourcePref)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWeatherSourceDialog();
			}
		});

		((LinearLayout)getView().findViewById(R.id.weatherRefreshIntervalPref)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWeatherRefreshIntervalDialog();
			}
		});

		final CheckBox weatherAlertPrefCheck = ((CheckBox)getView().findViewById(R.id.weatherAlertPrefCheck));
		((LinearLayout)getView().findViewById(R.id.weatherAlertPref)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				L.d("Sam test");
				weatherAlertPrefCheck.setChecked(!weatherAlertPrefCheck.isChecked());
				setWeatherAlertPref(weatherAlertPrefCheck.isChecked());
			}
		});
		// A direct tap has already toggled the CheckBox by the time this runs, so it only saves.
		weatherAlertPrefCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setWeatherAlertPref(weatherAlertPrefCheck.isChecked());
			}
		});
	}

	/**
	 * Also sets mOriginWeatherSource through setWeatherSourceTitle, which the source dialog relies
	 * on.
	 */
	protected void updateValues(){
		setWeatherSourceTitle();
		setWeatherRefreshIntervalTitle();
		((CheckBox)getView().findViewById(R.id.weatherAlertPrefCheck)).setChecked(WeatherPrefsUtil.getWeatherAlert());
	}

	protected void setWeatherSourceTitle(){
		WeatherSource weatherSource = getWeatherSource();
		((TextView) getView().findViewById(R.id.weatherSourceTitle)).setText(weatherSource.name());;
		mOriginWeatherSource = weatherSource.getCode();
	}

	/**
	 * A stored WUnderground code is shown and preselected as AccuWeather, so that choice is never
	 * displayed.
	 */
	protected WeatherSource getWeatherSource(){
		WeatherSource weatherSource = WeatherSource.getWeatherSourceFromCode(WeatherPrefsUtil.getWeatherSourceCode());
		if(weatherSource == WeatherSource.WUnderground) {
			weatherSource = WeatherSource.AccuWeather;
		}
		return weatherSource;
	}

	protected void setWeatherRefreshIntervalTitle(){
		((TextView) getView().findViewById(R.id.weatherRefreshIntervalTitle)).setText(getWeatherRefreshIntervalLabel(getActivity()));
	}

	protected void showWeatherSourceDialog(){
	    AlertDialog.Builder settingsDialog = new AlertDialog.Builder(getActivity());
	    settingsDialog.setTitle(getString(R.string.weather_source));
	    // Choosing the source that is already current leaves the dialog open and does no refresh;
	    // only a different code redraws the title, refreshes weather, shows a toast and dismisses.
	    // The position indexes weather_source_values, so that array must line up with
	    // weather_source_array.
	    settingsDialog.setSingleChoiceItems(R.array.weather_source_array, getWeatherSourceValue(), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int pos) {
	        	String weatherSourceCode = getResources().getStringArray(R.array.weather_source_values)[pos];
	        	WeatherPrefsUtil.saveWeatherSource(weatherSourceCode);
	        	if(!mOriginWeatherSource.equals(WeatherPrefsUtil.getWeatherSourceCode())) {
		        	setWeatherSourceTitle();
		        	WeatherManager.refreshWeatherForDefaultLocation(getActivity().getApplicationContext());
		        	Util.makeToast(getActivity().getApplicationContext(), R.string.refreshing, Toast.LENGTH_LONG);
		            dialog.dismiss();
	        	}
	        }
	    });
	    settingsDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
			}
		});
	    settingsDialog.show();
	}

	protected void showWeatherRefreshIntervalDialog(){
		AlertDialog.Builder settingsDialog = new AlertDialog.Builder(getActivity());
	    settingsDialog.setTitle(getString(R.string.refresh_interval));
	    settingsDialog.setSingleChoiceItems(R.array.refresh_interval_array, getWeatherRefreshIntervalIndex(getActivity()), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int pos) {
	        	// Values are minute counts stored as strings, parsed here; a non-numeric entry
	        	// would throw NumberFormatException.
	        	String minute = getResources().getStringArray(R.array.refresh_interval_values)[pos];
	        	WeatherPrefsUtil.saveWeatherRefreshInterval(Integer.parseInt(minute));
	        	setWeatherRefreshIntervalTitle();
		        Util.announceIntent(getActivity().getApplicationContext(), "dorrarix.hdwidgets.WEATHER_UPDATED");
		        WeatherManager.start(getActivity().getApplicationContext());
	            dialog.dismiss();
	        }
	    });
	    settingsDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
			}
		});
	    settingsDialog.show();
	}


	/**
	 * Linear search for the current source code in weather_source_values. If nothing matches, the
	 * loop runs to the end and the array length is returned, e.g. 3 for a three-entry array.
	 */
	protected int getWeatherSourceValue(){
    	String weatherSourceCode = getWeatherSource().getCode();
    	String[] weatherSourceValues = getResources().getStringArray(R.array.weather_source_values);
    	int i;
    	for(i = 0; i < weatherSourceValues.length; i++){
    		if(weatherSourceCode.equals(weatherSourceValues[i])){
    			break;
    		}
    	}
    	return i;
	}

	protected String getWeatherRefreshIntervalLabel(Context context){
		return getResources().getStringArray(R.array.refresh_interval_array)[getWeatherRefreshIntervalIndex(context)];
	}
	
	/**
	 * Falls back to index 0 when the stored interval matches no entry. For example, with values
	 * {"30","60"} and a stored 45, the first row is used for both the label and the dialog's
	 * preselection.
	 */
	protected int getWeatherRefreshIntervalIndex(Context context){
    	int interval = WeatherPrefsUtil.getWeatherRefreshInterval();
    	String[] intervalValues = context.getResources().getStringArray(R.array.refresh_interval_values);
    	for(int i = 0; i < intervalValues.length; i++){
    		if(Integer.parseInt(intervalValues[i]) == interval){
    			return i;
    		}
    	}
    	return 0;
	}

	/**
	 * Same save, broadcast and restart sequence as the refresh-interval dialog, so widgets pick up
	 * the change.
	 */
	protected void setWeatherAlertPref(boolean set){
		WeatherPrefsUtil.saveWeatherAlert(set);
        Util.announceIntent(getActivity().getApplicationContext(), "dorrarix.hdwidgets.WEATHER_UPDATED");
        WeatherManager.start(getActivity().getApplicationContext());
	}


}
