/*
 * A location search screen that queries Accuweather and either returns or applies the picked
 * location. The "action" extra chooses the mode. With "addNew", the chosen location goes back to
 * the caller serialized in a "result" extra. Otherwise it is saved as the last manual location,
 * and on newer SDKs GPS weather is switched off and a refresh starts. Search results reach the
 * screen through listener callbacks posted to the UI thread. The adapter field is replaced on
 * every search and read by the item click listener.
 */
package dorrarix.hdwidgets.preferences;

import android.app.Activity;
import android.app.ListActivity;
import android.app.Service;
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LocationSearchActivity extends ListActivity
{
	private Accuweather accuweather;

	private EditText searchBox;
	private Button searchButton;
	private TextView currentLocation;

	private LocationAdapter adapter;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// Read once and kept final so the click listener uses the mode the screen was opened with.
		final boolean isAddNewLocationRequest = "addNew".equals(getIntent()
				.getStringExtra("action"));

		// Closing without picking a row reports RESULT_CANCELED; only the item click sets
		// RESULT_OK.
		setResult(RESULT_CANCELED);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_location_search);

		accuweather = new Accuweather();

		searchBox = (EditText) findViewById(R.id.search_box);
		searchButton = (Button) findViewById(R.id.searchBtn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				search();
			}
		});
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					search();
				}

				// Returning false leaves the action unconsumed; action ids other than search are
				// ignored.
				return false;
			}
		});

		final WeatherModelManager wmm = new WeatherModelManager(
				getApplicationContext());

		final Activity activity = this;
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id)
			{
				// Rows exist only after a search has set adapter, so this reads the latest result
				// list.
				final WeatherLocation city = adapter.getItem(position);
				Intent resultIntent = new Intent();
				if (isAddNewLocationRequest)
				{
					resultIntent.putExtra("result", city.serialize());
				}
				else
				{
					wmm.saveLastManualLocation(city.name, city.country,
							city.latitude, city.longitude);
					Util.makeToast(activity, getString(R.string.location_set)+
							" " + city.name , Toast.LENGTH_LONG);
		
					// Only above API 10 is GPS weather turned off and a refresh started; older
					// versions just keep the saved manual location.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
					{
						PrefsUtil.saveWeatherEnableGPS(getApplicationContext(),
								false);
						WeatherManager.refreshWeather(getApplicationContext());
						Util.makeToast(getApplicationContext(), R.string.refreshing,
								Toast.LENGTH_LONG);
					}
				}
				// Both modes finish with RESULT_OK; outside add-new mode the intent carries no
				// extras.
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});

		currentLocation = (TextView) findViewById(R.id.currentLocation);
		if (isAddNewLocationRequest)
		{
			currentLocation.setVisibility(View.GONE);
			findViewById(R.id.prompt).setVisibility(View.GONE);
		}
		else
		{
			Weather weather = wmm.getCurrentWeather();

			// The manual city is shown only when GPS weather is off, with the current weather's
			// city as a fallback. If neither exists, the label is hidden and the keyboard is
			// opened for typing.
			String city = null;
			if (!PrefsUtil.getWeatherEnableGPS(getApplicationContext()))
			{
				city = wmm.getLastManualCity();
			}
			if (city == null && weather != null)
			{
				city = weather.city;
			}

			if (city != null)
			{
				currentLocation.setText(getString(R.string.current_location_label)
						+ " " + city);
			}
			else
			{
				currentLocation.setVisibility(View.GONE);
				showVirturalKeyboard();
			}
		}
	}

	private void search()
	{
		final Activity activity = this;
		// The box text is sent as typed, including empty text.
		accuweather.searchLocation(getApplicationContext(), searchBox.getText()
				.toString(), new Accuweather.AccuweatherSearchListener() {
			public void onStart()
			{
			}

			public void onComplete(final Context ctx,
					final ArrayList<WeatherLocation> cities)
			{
				// The listener's callbacks touch views only through runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run()
					{
						findViewById(R.id.resultsTitle)
								.setVisibility(View.VISIBLE);

						// A null list becomes an empty one, so the list is cleared and the
						// no-results toast shows while the keyboard stays up.
						adapter = new LocationAdapter(ctx,
								android.R.layout.simple_list_item_2,
								cities != null ? cities : new ArrayList<WeatherLocation>());
						getListView().setAdapter(adapter);
						if (cities != null && cities.size() != 0)
						{
							hideVirturalKeyboard();
						}
						else
						{
							Util.makeToast(activity,
									R.string.location_search_no_results,
									Toast.LENGTH_LONG, Gravity.TOP);
						}
					}
				});
			}

			public void onError()
			{
				runOnUiThread(new Runnable() {
					public void run()
					{
						// On error the results title is hidden, but the previous adapter and its
						// rows stay in the list.
						findViewById(R.id.resultsTitle).setVisibility(View.GONE);

						Util.makeToast(activity, R.string.location_search_error,
								Toast.LENGTH_LONG, Gravity.TOP);
					}
				});
			}
		});
	}

	private void showVirturalKeyboard()
	{
		// A short 100 ms delay before acting; toggleSoftInput flips the keyboard's state rather
		// than forcing it open.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run()
			{
				InputMethodManager m = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
				if (m != null)
				{
					m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			}
		}, 100);
	}

	private void hideVirturalKeyboard()
	{
		Timer timer = new Timer();
		// Runs 50 ms later on the timer thread and hides the keyboard using the search box's
		// window token.
		timer.schedule(new TimerTask() {
			public void run()
			{
				InputMethodManager m = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
				if (m != null)
				{
					m.hideSoftInputFromWindow(searchBox.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 50);
	}

	/**
	 * Renders each location as a single line of its toString, ignoring the second text line of the
	 * layout passed to the constructor.
	 */
	private class LocationAdapter extends ArrayAdapter<WeatherLocation>
	{
		private ArrayList<WeatherLocation> items;
		private Context ctx;

		public LocationAdapter(Context context, int textViewResourceId,
				ArrayList<WeatherLocation> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
			ctx = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			// Reuses a recycled row when the list offers one, and inflates only for new rows.
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(android.R.layout.simple_list_item_1, null);
			}

			WeatherLocation model = items.get(position);
			TextView line1 = (TextView) v.findViewById(android.R.id.text1);
			line1.setText(model.toString());
			return v;
		}
	}
}
