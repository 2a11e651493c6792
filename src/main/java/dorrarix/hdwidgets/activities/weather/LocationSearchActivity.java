/*
 * Lets the user search for a location through Accuweather and pick one from the results list. When
 * started with action "addNew" the pick is handed back to the caller as a serialized result;
 * otherwise it becomes the saved manual location, the previous one is removed from the WeatherBug
 * and WUnderground location stores, and on newer SDKs GPS is turned off and weather refreshed. The
 * list adapter is replaced on every completed search, and the activity finishes with RESULT_OK
 * only after an item is tapped.
 */
package dorrarix.hdwidgets.activities.weather;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import dorrarix.hdwidgets.R;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.accuweather.Accuweather;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;
import dorrarix.weather.weatherbug.WeatherBugLocationModelManager;
import dorrarix.weather.wunderground.WUnderGroundLocationModelManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LocationSearchActivity extends ListActivity {

	private LocationAdapter adapter;
	private EditText searchBox;
	private Button searchButton;
	private Accuweather accuweather;
	private TextView currentLocation;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Comparing from the literal side gives false when the extra is missing.
		final boolean isAddNewLocationRequest = "addNew".equals(getIntent().getStringExtra("action"));  
		// Any exit other than tapping a result, such as back, reports cancelled.
		setResult(Activity.RESULT_CANCELED);
		
		// Must come before setContentView, as Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_location_search);

		accuweather = new Accuweather();
		searchBox = (EditText) findViewById(R.id.search_box);
		searchButton = (Button) findViewById(R.id.searchBtn);

		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LocationSearchActivity.this.search();
			}
		});

		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					LocationSearchActivity.this.search();
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});

		final WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
		final Activity activity = this;
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The adapter is set only when a search completes, so rows exist before any tap.
				WeatherLocation city = adapter.getItem(position);
				Intent resultIntent = new Intent();
				
				if(isAddNewLocationRequest){
					// In add-new mode nothing is saved here; the caller receives the serialized
					// location.
					resultIntent.putExtra("result", city.serialize());
				}else{
					// Done before saving the new city so it still reads the previous manual
					// location.
					deleteLastDefaultLocation();
					wmm.saveLastManualLocation(city.name, city.state, city.location, city.country, city.latitude, city.longitude);
					Util.makeToast(activity, activity.getString(R.string.location_set)+ " "+ city.name, Toast.LENGTH_LONG);
		
					WeatherModelManager manager  = new WeatherModelManager(LocationSearchActivity.this);
					manager.verifiyAndSaveWeatherLocationData(LocationSearchActivity.this, city);
					
					//turn off gps location
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						PrefsUtil.saveWeatherEnableGPS(getApplicationContext(), false); 
						WeatherManager.refreshWeather(getApplicationContext());
						Util.makeToast(getApplicationContext(), R.string.refreshing, Toast.LENGTH_LONG);
					}
				}
				
				setResult(Activity.RESULT_OK, resultIntent );
				finish();
			}

		});

		currentLocation = (TextView) findViewById(R.id.currentLocation);
		if(isAddNewLocationRequest){
			currentLocation.setVisibility(View.GONE);
			findViewById(R.id.prompt).setVisibility(View.GONE);
		}else{
			// The label prefers the saved manual city when GPS is off and falls back to the cached
			// weather city; if neither exists the label is hidden and the keyboard raised so the
			// user can type straight away.
			Weather weather = wmm.getCurrentWeather();
			String city = null;
			if(!PrefsUtil.getWeatherEnableGPS(getApplicationContext())){
				city = wmm.getLastManualCity();
			}
			if(city==null && weather!=null){
				city = weather.city;
			}
			
			if(city!=null) {
				currentLocation.setText(getString(R.string.current_location_label)+" "+ city);
			}else{
				currentLocation.setVisibility(View.GONE);
				showVirturalKeyboard();
			}
		}
	}
	
	private void deleteLastDefaultLocation(){
		WeatherLocation location = new WeatherLocation();
		WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
		try {	
			// If reading the last coordinates throws, the error is printed and the location keeps
			// its default latitude and longitude.
			double loc[] = wmm.getLastLocation();
			
			
			location.latitude = String.valueOf(loc[0]);
			location.longitude = String.valueOf(loc[1]);
		
		}catch(Exception e){
			e.printStackTrace();
		}
		location.name = wmm.getLastManualCity();
		location.country = wmm.getLastManualCountry();
		location.state = wmm.getLastManualState();
		
		// don't attempt to delete default location if one wasn't selected 
		if(location.name==null || location.country == null){
			return;
		}
		
		delete(location);
	}
	
	/**
	 * The same location is removed from both provider stores.
	 */
	private void delete(WeatherLocation location){
		WeatherBugLocationModelManager wBLmanager = new WeatherBugLocationModelManager(this);
		wBLmanager.deleteWeatherLocation(location);
		WUnderGroundLocationModelManager wULManager = new WUnderGroundLocationModelManager(this);
		wULManager.deleteWeatherLocation(location);
	}

	private void search() {
		final Activity activity = this;
		accuweather.searchLocation(getApplicationContext(), searchBox.getText().toString(), new Accuweather.AccuweatherSearchListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onError() {
				TextView titleBar = (TextView) findViewById(R.id.resultsTitle);
				titleBar.setVisibility(View.GONE);
				Util.makeToast(activity,  R.string.location_search_error , Toast.LENGTH_LONG ,Gravity.TOP);
			}

			@Override
			public void onComplete(final Context ctx, final ArrayList<WeatherLocation> cities) {
				// Views are touched only on the UI thread because the callback is run inside
				// runOnUiThread.
				LocationSearchActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView titleBar = (TextView) findViewById(R.id.resultsTitle);
						titleBar.setVisibility(View.VISIBLE);
						// A null result becomes an empty list so the adapter always has a list to
						// show.
						adapter = new LocationAdapter(ctx, android.R.layout.simple_list_item_2, cities != null ? cities : new ArrayList<WeatherLocation>());
						getListView().setAdapter(adapter);

						// No results shows a toast and leaves the keyboard up; any result hides it
						// so the list is visible.
						if(cities == null  || cities.size() == 0){
							Util.makeToast(activity, R.string.location_search_no_results , Toast.LENGTH_LONG ,Gravity.TOP);
						}else{
							hideVirturalKeyboard();
						}

					}
				});

			}
		});
	}

	private void showVirturalKeyboard(){
		// The Timer runs the task once after 100 ms on its own thread, and cancelling inside run
		// ends that thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (m != null)  
					m.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
				timer.cancel();
			}
		}, 100);
	}

	private void hideVirturalKeyboard(){
		// Same single-run pattern as showVirturalKeyboard, with a 50 ms delay.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (m != null){
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				timer.cancel();
			}
		}, 50);
	}

	private class LocationAdapter extends ArrayAdapter<WeatherLocation> {
		private ArrayList<WeatherLocation> items;
		private Context ctx;

		public LocationAdapter(Context context, int textViewResourceId,ArrayList<WeatherLocation> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.ctx = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when possible and filled from the location's toString; the
			// simple_list_item_2 id passed to the constructor is not used for these rows.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(android.R.layout.simple_list_item_1, null);
			}
			WeatherLocation model = items.get(position);
			TextView line1 = (TextView) v.findViewById(android.R.id.text1);
			line1.setText(model.toString());
			return v;
		}
	}
}
