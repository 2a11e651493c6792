/*
 * Shows a location-search dialog: the typed query goes to NewAccuweather, and the results fill a
 * list. Picking a result in add-new mode only reports it. Otherwise it becomes the new manual
 * default location, the previous one is cleared from the WeatherBug and WUnderground location
 * stores, and on API 11 and up GPS is turned off and a weather refresh starts. The mode travels in
 * the fragment arguments so it survives recreation, while the optional OnLocationUpdateListener
 * lives only in a field. Each search result replaces mAdapter, which the item-click handler reads,
 * and the dialog dismisses itself after a pick.
 */
package dorrarix.hdwidgets.deprecated;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dorrarix.hdwidgets.R;
import dorrarix.ui.dialog.BaseDialogFragment;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.accuweather.NewAccuweather;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;
import dorrarix.weather.weatherbug.WeatherBugLocationModelManager;
import dorrarix.weather.wunderground.WUnderGroundLocationModelManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OldLocationSearchDialog extends BaseDialogFragment {
    private Button mSearchButton;
    private EditText mSearchBox;
    private NewAccuweather mAccuweather;
    protected ListView mLocationList;
    private LocationAdapter mAdapter;
    protected OnLocationUpdateListener mListener;
    /**
     * True means the pick is only reported to the listener; false means it replaces the saved
     * manual location.
     */
    protected boolean mIsAddNewLocationRequest;
    protected View mView;
    private TextView mCurrentLocation;
    
    /**
     * Only this factory sets the arguments that onCreate reads the mode from.
     */
    public static OldLocationSearchDialog newInstance(boolean isAddNewLocationRequest, OnLocationUpdateListener listener) {
        return new OldLocationSearchDialog(isAddNewLocationRequest, listener);
    }
    
    /**
     * Used when the fragment manager recreates the dialog. The mode comes back from the arguments;
     * the listener, which is optional, does not.
     */
    public OldLocationSearchDialog() {
    }
    
    /**
     * The listener is kept only in the field, so it is null after the system recreates the dialog.
     */
    private OldLocationSearchDialog(boolean isAddNewLocationRequest, OnLocationUpdateListener listener) {
        Bundle args = new Bundle();
        args.putBoolean("isAddNewLocationRequest", isAddNewLocationRequest);
        setArguments(args);
        this.mListener = listener;
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // getBoolean returns false when the key is absent.
        mIsAddNewLocationRequest = getArguments().getBoolean("isAddNewLocationRequest");
        mAccuweather = new NewAccuweather();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_location_search, null);
        
        // The title feature is removed here because window features must be requested before the
        // dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        mSearchBox = (EditText) mView.findViewById(R.id.search_box);
        
        mSearchButton = (Button) mView.findViewById(R.id.searchBtn);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }               
        });
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false lets the
                // editor still run its default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    search();
                return false;
            }
        });
        

        // Shared by the click handler and the current-location label below.
        final WeatherModelManager wmm = new WeatherModelManager();
        mLocationList = (ListView) mView.findViewById(android.R.id.list);
        
        mLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {                         
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {                                    
                    // mAdapter is the adapter set on the list by the latest result, so the
                    // position indexes the rows currently shown.
                    WeatherLocation city = mAdapter.getItem(position);
                    
                    if(mIsAddNewLocationRequest) {
                        L.d("IF - mIsAddNewLocationRequest: %s", String.valueOf(mIsAddNewLocationRequest));
                    } else {
                        L.d("ELSE - mIsAddNewLocationRequest: %s", String.valueOf(mIsAddNewLocationRequest));
                        // The old default is deleted before the new one is saved because
                        // deleteLastDefaultLocation reads the last manual city, country and state;
                        // saving first would make it delete the new pick.
                        deleteLastDefaultLocation();
                        
                        wmm.saveLastManualLocation(city.name, city.state, city.location, city.country, city.countryCode, city.latitude, city.longitude);                                                
                        Util.makeToast(OldLocationSearchDialog.this.getActivity(), new StringBuilder(getActivity().getString(R.string.location_set)).append(" ").append(city.name).toString(), Toast.LENGTH_LONG);
                        
                        WeatherModelManager savingManager = new WeatherModelManager();
                        savingManager.verifiyAndSaveWeatherLocationData(city);                
                        savingManager.setCurrentLocationWeatherDirtyBit(true);
                                    
                        // Only on API 11 and above is GPS switched off and a
                        // refresh started. Older versions keep the GPS setting.
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                            WeatherPrefsUtil.saveWeatherEnableGPS(false);
                            WeatherManager.refreshWeatherForDefaultLocation(OldLocationSearchDialog.this.getActivity().getApplicationContext());
                            Util.makeToast(OldLocationSearchDialog.this.getActivity().getApplicationContext(), R.string.refreshing, Toast.LENGTH_LONG);
                        }
                    }
                    
                    // Null when the dialog was recreated by the system or built without a
                    // listener; the pick is then still saved in replace mode but not reported.
                    if(mListener != null) {
                        mListener.onLocationUpdate(mIsAddNewLocationRequest, city);
                    }
                    
                    // Dismisses in both modes once the pick is handled.
                    OldLocationSearchDialog.this.dismiss();
                }
        });
        
        
        mCurrentLocation = (TextView) mView.findViewById(R.id.currentLocation);                
        // Add-new mode hides both the current-location label and the prompt.
        if(mIsAddNewLocationRequest) {
            mCurrentLocation.setVisibility(View.GONE);    
            mView.findViewById(R.id.prompt).setVisibility(View.GONE);
        } else {
            Weather w = wmm.getCurrentWeather();
            String currentLocation;
            // With GPS on, the label uses the city of the current weather. With GPS off, it uses
            // the last manual city and falls back to the weather city when none is saved, so GPS
            // off with no manual city still shows the weather's city.
            if (WeatherPrefsUtil.getWeatherEnableGPS()) {
                currentLocation = null;
            } else {
                currentLocation = wmm.getLastManualCity();
            }
            if (currentLocation == null && w != null) {
                currentLocation = w.city;
            }
            if(currentLocation != null) {
                mCurrentLocation.setText(new StringBuilder(String.valueOf(getString(R.string.current_location_label))).append(" ").append(currentLocation).toString());
            } else {
                // With no known location the label is hidden and the keyboard is raised so the
                // user can type at once.
                mCurrentLocation.setVisibility(View.GONE);
                
                showVirturalKeyboard();
            }
        }
        return mView;
    }    
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {        
        super.onResume();
    }
    
    private void deleteLastDefaultLocation()
    {
        WeatherLocation location = new WeatherLocation();
        WeatherModelManager wmm = new WeatherModelManager();
        try{
        	// The coordinates are read as [latitude, longitude]; if that throws, the error is
        	// logged and only name, country and state are filled.
        	double data[] = wmm.getLastLocation();
        	location.latitude  = String.valueOf(data[0]);
        	location.longitude = String.valueOf(data[1]);
        }
        catch(Exception e){
        	ExceptionLogger.log(e);
        }
        location.name = wmm.getLastManualCity();
        location.country = wmm.getLastManualCountry();
        location.state = wmm.getLastManualState();

        // Nothing is deleted unless both a manual city and a country were saved.
        if (location.name != null && location.country != null) {
            delete(location);
        }
    }
    
    /**
     * The same location is removed from both the WeatherBug and the WUnderground location stores.
     */
    private void delete(WeatherLocation location){
    	WeatherBugLocationModelManager wBLmanager = new WeatherBugLocationModelManager(getActivity());
    	wBLmanager.deleteWeatherLocation(getActivity().getApplicationContext(), location);
    	WUnderGroundLocationModelManager wULManager = new WUnderGroundLocationModelManager(getActivity());
    	wULManager.deleteWeatherLocation(getActivity().getApplicationContext(), location);
    }
    
    private void search() {
        // The box text is sent as typed, with no trimming or empty check.
        mAccuweather.searchLocation(getActivity().getApplicationContext(), mSearchBox.getText().toString(), new NewAccuweather.AccuweatherSearchListener() {            
            @Override
            public void onStart() {
            }
            
            @Override
            public void onError() {
                // Callbacks can arrive after the dialog has left its activity; getActivity() is
                // then null and the result is dropped.
                if (getActivity() == null) return;
                TextView resultsTitle = (TextView) mView.findViewById(R.id.resultsTitle);
                resultsTitle.setVisibility(View.GONE);
                Util.makeToast(getActivity(), R.string.location_search_error, Toast.LENGTH_LONG, Gravity.TOP);
            }
            
            @Override
            public void onComplete(final Context ctx, final ArrayList<WeatherLocation> cities) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // View changes are posted to the UI thread; runOnUiThread runs at once if the
                // callback is already on it.
                activity.runOnUiThread(new Runnable() {  
                    @Override
                    public void run() {
                        TextView resultsTitle = (TextView) mView.findViewById(R.id.resultsTitle);
                        resultsTitle.setVisibility(View.VISIBLE);
                        
                        // A new adapter is built for each result, and the click handler reads that
                        // adapter through mAdapter.
                        mAdapter = new LocationAdapter(ctx, android.R.layout.simple_list_item_2, cities);
                        mLocationList.setAdapter(mAdapter);
                        // Non-empty results hide the keyboard so the list can be seen; null or
                        // empty results show a no-results toast instead.
                        if (cities != null && cities.size() != 0) {
                            hideVirturalKeyboard();
                        } else {
                            Util.makeToast(activity, R.string.location_search_no_results, Toast.LENGTH_LONG, Gravity.TOP);
                        }
                    }
                });                               
            }          
        });
    }    
    
    /**
     * Shows each WeatherLocation as one line of its toString() text; items is the same list given
     * to the base ArrayAdapter, so positions agree with getItem.
     */
    private class LocationAdapter extends ArrayAdapter<WeatherLocation> {

        private ArrayList<WeatherLocation> items;
        private Context ctx;
        
        public LocationAdapter(Context context, int textViewResourceId, ArrayList<WeatherLocation> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.ctx = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused, and only a fresh row is inflated.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(android.R.layout.simple_list_item_1, null);
            }
            
            WeatherLocation model = items.get(position);
            
            // line 1
            TextView line1 = (TextView) v.findViewById(android.R.id.text1);
            line1.setText(model.toString());
            
            return v;
        }           
    }
    
    private void showVirturalKeyboard() {
        // The Timer runs the task once on its own background thread after 100 ms, and cancel then
        // ends that thread. toggleSoftInput flips the keyboard's state, so here it shows the
        // keyboard when it is hidden.
        final Timer timer = new Timer();
        
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (m != null) {
                    m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY); 
                }
                timer.cancel();
            }
        }, 100);
    }
    
    private void hideVirturalKeyboard() {
       // Same one-shot timer with a 50 ms delay; after results arrive, the toggle hides the
       // keyboard when it is showing.
       final Timer timer = new Timer();
        
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (m != null) {
                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
                }
                timer.cancel();
            }
        }, 50);
    }
    
    /**
     * Called once per pick, before the dialog dismisses; the boolean repeats the dialog's mode, so
     * the receiver can tell whether the location was already saved as the default.
     */
    public interface OnLocationUpdateListener{
    	public void onLocationUpdate(boolean mIsAddNewLocationRequest, WeatherLocation selectedLocation);
    }
}
