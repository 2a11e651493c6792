/*
 * Lets the user search for a place through NewAccuweather and pick one from a list of results,
 * running in one of two modes chosen by the "action" extra of the launching intent. With "addNew",
 * the tapped location is sent back to the caller as a serialized string. In any other case it
 * becomes the stored manual default: the previous default is first removed from the WeatherBug and
 * WUnderGround location stores, and then a weather refresh is started. search() can be started
 * from the button or from the keyboard's search key, and its callbacks move all view changes onto
 * the UI thread. mAdapter exists only after a search completes, and only then can a row be tapped.
 */
package dorrarix.hdwidgets.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

import dorrarix.hdwidgets.lib.R;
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

public class LocationSearchDialog extends Activity {
	protected ListView mList;
	private TextView mCurrentLocation;
	private LocationAdapter mAdapter;
	private NewAccuweather mAccuweather;
	private EditText mSearchBox;
	private Button mSearchButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A missing extra gives a null action, and calling equals on the literal turns that into
		// false, which selects default-location mode.
		String action = intent.getStringExtra("action");
		final boolean isAddNewLocationRequest = "addNew"
				.equals(action);

		// Leaving the screen by back or any other way reports a cancel; only a row tap changes the
		// result to RESULT_OK.
		setResult(RESULT_CANCELED);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_location_search);
		mList = (ListView) findViewById(R.id.locations_list);

		mAccuweather = new NewAccuweather();
		mSearchBox = (EditText) findViewById(R.id.search_box);
		mSearchButton = (Button) findViewById(R.id.searchBtn);
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});

		mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					LocationSearchDialog.this.search();
				}
				// Returning false lets the editor still run its own handling for the action, even
				// after a search was started.
				return false;
			}
		});

		final WeatherModelManager wmm = new WeatherModelManager();
		final LocationSearchDialog activity = this;

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows exist only once onComplete has installed mAdapter, so mAdapter is set
				// whenever this runs.
				WeatherLocation city = mAdapter.getItem(position);
				Intent data = new Intent();

				L.d("isAddNewLocationRequest: %s", isAddNewLocationRequest);
				// In add mode nothing stored is changed; the caller gets the location under
				// "result" and decides what to do with it.
				if (isAddNewLocationRequest) {
					L.d("city: %s", city.serialize());
					data.putExtra(
							"result",
							city.serialize());
				} else {
					// Must run before saveLastManualLocation, because deleteLastDefaultLocation
					// reads the last manual city, country and state, which the save below
					// overwrites.
					deleteLastDefaultLocation();

					wmm.saveLastManualLocation(city.name, city.state,
							city.location, city.country, city.countryCode,
							city.latitude, city.longitude);

					String message = activity.getString(R.string.location_set)
							+ " " + city.name;
					Util.makeToast(activity, message, Toast.LENGTH_LONG);

					WeatherModelManager weatherModelManager = new WeatherModelManager();
					weatherModelManager
							.verifiyAndSaveWeatherLocationData(city);
					// Marks the cached current-location weather as stale so it is reloaded for the
					// new place.
					weatherModelManager.setCurrentLocationWeatherDirtyBit(true);

					// Only on API 11 and later is GPS turned off, so the manual location is used,
					// and a refresh is started at once.
					if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						WeatherPrefsUtil.saveWeatherEnableGPS(false);
						WeatherManager
								.refreshWeatherForDefaultLocation(getApplicationContext());
						Util.makeToast(getApplicationContext(),
								R.string.refreshing, Toast.LENGTH_LONG);
					}
				}

				// In default-location mode the returned intent carries no extras, yet the result
				// is still RESULT_OK.
				setResult(RESULT_OK, data);
				finish();
			}
		});

		mCurrentLocation = (TextView) findViewById(R.id.currentLocation);

		if (isAddNewLocationRequest) {
			mCurrentLocation.setVisibility(View.GONE);
			findViewById(R.id.prompt).setVisibility(View.GONE);
		} else {
			// The label prefers the last manual city when GPS is off and falls back to the current
			// weather's city. For example, with GPS on and weather.city set, that city is shown;
			// if both are null, the label's visibility is not changed here.
			Weather weather = wmm.getCurrentWeather();
			String location = null;
			if (!WeatherPrefsUtil.getWeatherEnableGPS()) {
				location = wmm.getLastManualCity();
			}
			if (location == null && weather != null) {
				location = weather.city;
			}
			if (location != null) {
				mCurrentLocation.setText(getString(R.string.current_location_label)
						+ " " + location);
				mCurrentLocation.setVisibility(View.VISIBLE);
			}
		}
		showVirturalKeyboard();
	}

	/**
	 * Builds a WeatherLocation from the stored last coordinates and the manual city fields so it
	 * can be matched in the provider stores. If reading the coordinates throws, the error is
	 * logged and latitude and longitude keep their defaults. Nothing is deleted when the name or
	 * country is null.
	 */
	private void deleteLastDefaultLocation() {
		WeatherLocation loc = new WeatherLocation();
		WeatherModelManager wmm = new WeatherModelManager();
		try {
			double[] latlng;
			latlng = wmm.getLastLocation();
			loc.latitude = String.valueOf(latlng[0]);
			loc.longitude = String.valueOf(latlng[1]);
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}

		loc.name = wmm.getLastManualCity();
		loc.country = wmm.getLastManualCountry();
		loc.state = wmm.getLastManualState();

		if (loc.name == null || loc.country == null) {
			return;
		}

		delete(loc);
	}

	/**
	 * Removes the location from both the WeatherBug and the WUnderGround location stores, in that
	 * order.
	 */
	private void delete(WeatherLocation loc) {
		WeatherBugLocationModelManager wbmm = new WeatherBugLocationModelManager(
				this);
		wbmm.deleteWeatherLocation(getApplicationContext(), loc);

		WUnderGroundLocationModelManager wulmm = new WUnderGroundLocationModelManager(
				this);
		wulmm.deleteWeatherLocation(getApplicationContext(), loc);
	}

	private void search() {
		String q = mSearchBox.getText().toString();
		// An empty query shows a toast at the top of the screen and sends no request.
		if (TextUtils.isEmpty(q)) {
			Util.makeToast(this, R.string.error_search_location_null,
					Toast.LENGTH_LONG, Gravity.TOP);
			return;
		}

		final LocationSearchDialog activity = this;
		mAccuweather.searchLocation(getApplicationContext(), q,
				new NewAccuweather.AccuweatherSearchListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onError() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								TextView titleTV = (TextView) findViewById(R.id.resultsTitle);
								titleTV.setVisibility(View.GONE);

								Util.makeToast(activity,
										R.string.location_search_error,
										Toast.LENGTH_LONG, Gravity.TOP);
							}
						});
					}

					@Override
					public void onComplete(final Context ctx,
							final ArrayList<WeatherLocation> cities) {
						// Each completed search builds a new adapter, so the previous results are
						// replaced, not appended to.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								TextView titleTV = (TextView) findViewById(R.id.resultsTitle);
								titleTV.setVisibility(View.VISIBLE);

								mAdapter = new LocationAdapter(ctx,
										android.R.layout.simple_list_item_2,
										cities);
								mList.setAdapter(mAdapter);

								// The keyboard is hidden only when there are results, so after a
								// search with no hits the user can keep typing.
								if (cities == null || cities.size() == 0) {
									Util.makeToast(activity,
											R.string.location_search_no_results,
											Toast.LENGTH_LONG, Gravity.TOP);
								} else {
									hideVirturalKeyboard();
								}
							}
						});
					}
				});
	}

	/**
	 * Draws each WeatherLocation as a single white line of its toString() text, reusing
	 * convertView when the list supplies one.
	 */
	private class LocationAdapter extends ArrayAdapter<WeatherLocation> {
		private ArrayList<WeatherLocation> items;
		private Context ctx;

		public LocationAdapter(Context ctx, int textViewResourceId,
				ArrayList<WeatherLocation> objects) {
			super(ctx, textViewResourceId, objects);
			this.items = objects;
			this.ctx = ctx;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(android.R.layout.simple_list_item_1, null);
			}

			WeatherLocation city = items.get(position);
			TextView text1 = (TextView) v.findViewById(android.R.id.text1);
			text1.setTextColor(Color.WHITE);
			text1.setText(city.toString());

			return v;
		}
	}

	/**
	 * After a 100 ms delay on a Timer thread, toggles the soft keyboard with the
	 * HIDE_IMPLICIT_ONLY flag. The timer is cancelled after its one run so its thread ends.
	 */
	private void showVirturalKeyboard() {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMgr != null) {
					inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				timer.cancel();
			}
		};
		timer.schedule(task, 100L);
	}

	/**
	 * Hides the keyboard through the search box's window token, using the HIDE_NOT_ALWAYS flag.
	 */
	private void hideVirturalKeyboard() {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMgr != null) {
					inputMgr.hideSoftInputFromWindow(mSearchBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				timer.cancel();
			}
		};
		// Hides the keyboard after 50 ms; one already down stays down.
		timer.schedule(task, 50L);
	}
}
