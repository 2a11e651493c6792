/*
 * Shows weather for several locations as swipeable pages, with a horizontal location picker kept
 * in step with the pager and an action-bar list for choosing the weather source. onCreate sets up
 * the layout and the source list. onStart loads the current weather, registers a receiver for
 * weather-updated broadcasts and then calls initSwipeUI, which reloads the saved locations, puts
 * the default location at index 0 and wires the pager and the picker to that list. The one
 * locations list is shared by both adapters and the receiver, and selectedItem links the picker's
 * highlight to the pager's current page.
 */
package dorrarix.hdwidgets.activities.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.util.HDAnalyticsUtil;
import dorrarix.hdwidgets.util.LicenseUtil;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.L;
import dorrarix.hdwidgets.preferences.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;
import java.util.List;

public class MultiWeatherActivityPager extends CoreActivity 
{
	public static String SHOW_WEATHER_ACTIVITY =  "dorrarix.hdwidget.weather.SHOW_WEATHER_ACTIVITY";

	protected Weather weather;
	protected BroadcastReceiver onWeatherUpdated;
	protected List<WeatherLocation> locations;
	protected HorizontialListView locationPicker;
	protected ViewPager pager;
	protected ViewPager.OnPageChangeListener onPageChangeListener;
	protected LocationPickerAdapter locationPickerAdapter;
	/**
	 * Index of the page being shown. The page listener and picker clicks write it, and
	 * LocationPickerAdapter.getView reads it to place the highlight.
	 */
	protected int selectedItem = 0;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		L.d("WeatherActivity onCreate");
		setContentView(R.layout.activity_weather_new);
		pager = (ViewPager) findViewById(R.id.pager);
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.weather));

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		Context context = getSupportActionBar().getThemedContext();

		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(context, R.array.weather_source_array, R.layout.sherlock_spinner_item);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

		getSupportActionBar().setListNavigationCallbacks(list, new ActionBar.OnNavigationListener() 
		{
			public boolean onNavigationItemSelected(int itemPosition, long itemId) 
			{
				// The values array matches the displayed weather_source_array by position, so
				// itemPosition picks the stored value for the chosen label.
				String[] values = getResources().getStringArray(R.array.weather_source_values);
				// The list also calls back for the saved source when it first shows; that changes
				// nothing.
				if (values[itemPosition].equals(PrefsUtil.getWeatherSource(getApplicationContext())))
					return true;
				PrefsUtil.saveWeatherSource(getApplicationContext(), values[itemPosition]);

				WeatherManager.refreshWeather(getApplicationContext());
				Util.makeToast(getApplicationContext(), R.string.refreshing, Toast.LENGTH_SHORT);

				return true;
			}
		});
		// The list starts at the saved source, not at the first entry.
		int saved = Arrays.asList(getResources().getStringArray(R.array.weather_source_values)).indexOf(PrefsUtil.getWeatherSource(getApplicationContext()));
		// indexOf gives -1 when the saved source is not among the values; the list then stays on
		// its first entry.
		if (saved >= 0)
			getSupportActionBar().setSelectedNavigationItem(saved);

		HDAnalyticsUtil.logWeatherActivityOpen(LicenseUtil.isLicensed(getApplicationContext()));
	}

	@Override
	public void onStart() 
	{
		L.d("WeatherActivity onStart");
		super.onStart();

		// Kept final so the receiver below can reuse the same manager to reread the weather on
		// each broadcast.
		final WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
		weather = wmm.getCurrentWeather();

		onWeatherUpdated = new BroadcastReceiver() 
		{
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("dorrarix.hdwidgets.WEATHER_UPDATED")) 
				{
					weather = wmm.getCurrentWeather();
					// Index 0 holds the default location (see initSwipeUI), so it is swapped for
					// the freshly loaded one. If weather is null, the old entry is dropped and
					// nothing takes its place.
					locations.remove(0); // remove the default location

					if (weather != null)
					{
						locations.add(0, weather.getDefaultLocation()); // add the new default location
						if (locationPickerAdapter != null)
							locationPickerAdapter.notifyDataSetChanged();
					}
					else
						L.e("Could not add default location after weather update. Something is wrong");
				}
			}
		};

		// Registered on every start and unregistered in onStop, so each visible period has one
		// registration.
		registerReceiver(onWeatherUpdated, new IntentFilter("dorrarix.hdwidgets.WEATHER_UPDATED"));
		// Runs after weather is loaded, because initSwipeUI uses it to build the default location
		// entry.
		initSwipeUI();
	}
	
	protected void initSwipeUI() 
	{
		WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
		// A new list is read from the model on every call and then changed in place by the
		// insertion below.
		locations = wmm.getAllLocation();

		// Reset so that each start shows the first page, the default location.
		selectedItem = 0;
		// The first call creates the picker and its click listener. Later calls only swap in a new
		// adapter over the new list.
		if (locationPicker == null) 
		{
			locationPickerAdapter = new LocationPickerAdapter(getApplicationContext(), R.layout.weather_menu_item, locations);
			locationPicker = (HorizontialListView) findViewById(R.id.thumbMenu);
			locationPicker.setAdapter(locationPickerAdapter);
			locationPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
				{
					// A tap moves the pager and records the selection. The redraw then moves the
					// selector marker to the tapped item.
					pager.setCurrentItem(position);
					selectedItem = position;
					locationPickerAdapter.notifyDataSetChanged();
				}
			});
		}
		else
		{
			// Built on the same list object before the default location is inserted at 0, so the
			// picker shows that entry too once it redraws.
			locationPickerAdapter = new LocationPickerAdapter(getApplicationContext(), R.layout.weather_menu_item, locations);
			locationPicker.setAdapter(locationPickerAdapter);
			locationPicker.scrollToPositionCentered(selectedItem);
		}

		if (pager != null)
		{
			// Clears the pages of the previous adapter before the new one is set.
			pager.removeAllViews();
		}
		
		// add the default location to the beginning of our list of locations
		if (weather != null)
			locations.add(0, weather.getDefaultLocation());
		else
		{
			// Used when no weather is cached: a placeholder location that carries only a display
			// name.
			WeatherLocation defaultLocation = new WeatherLocation();
			defaultLocation.name = getString(R.string.default_location);
			locations.add(0, defaultLocation);
		}
		
		pager.setAdapter(new WeatherPagerAdapter(this, locations));

		// With at most one entry there is only the default location, so the picker is hidden.
		if (locations.size() <= 1) 
		{
			locationPicker.setVisibility(View.GONE);
		} 
		else 
		{
			locationPicker.setVisibility(View.VISIBLE);

			// Created once per activity and reused across restarts, so listeners do not pile up on
			// the pager.
			if (onPageChangeListener == null) 
			{
				onPageChangeListener = new ViewPager.OnPageChangeListener() 
				{
					public void onPageSelected(int newPage) 
					{
						// Guards against a page index beyond the current list, for example after
						// the receiver removes the default entry.
						if (locations != null && newPage < locations.size()) 
						{
							selectedItem = newPage;
							locationPicker.scrollToPositionCentered(selectedItem);
						} 
						else
						{
							L.w("can't change page newPage will be out of bounds");
						}
					}

					public void onPageScrolled(int position, float offset, int pixel) {}
					public void onPageScrollStateChanged(int scrollState) {}
				};
				
				pager.setOnPageChangeListener(onPageChangeListener);
			}

			// selectedItem is 0 here because of the reset above, so the pager opens on the default
			// location.
			pager.setCurrentItem(selectedItem);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getSupportMenuInflater().inflate(R.menu.menu_weather, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The refresh finishes later; the new data reaches this screen through the weather-updated
		// broadcast.
		if (item.getItemId() == R.id.refreshWeather)
		{
			Util.makeToast(this, R.string.refreshing, Toast.LENGTH_SHORT);
			WeatherManager.refreshWeather(getApplicationContext());
		}
		else if (item.getItemId() == R.id.addBtn) 
		{
			startActivityForResult(new Intent(this, WeatherLocationsListActivity.class), 0);
		} 
		else
		{
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onStop() 
	{
		HDAnalyticsUtil.endFlurrySession(this);
		Util.unregisterReceiverSafe(this, onWeatherUpdated);
		super.onStop();
	}

	@Override
	public void onDestroy() 
	{
		L.d("Destroying WeatherActivity");
		
		Util.unregisterReceiverSafe(this, onWeatherUpdated);
		
		super.onDestroy();
	}
	
	/**
	 * Builds a new WeatherActivityPage for each location when the pager asks for it and removes it
	 * when the page is destroyed. Nothing is kept between uses.
	 */
	protected class WeatherPagerAdapter extends PagerAdapter 
	{
		private List<WeatherLocation> locations;
		private Context ctx;

		public WeatherPagerAdapter(Context ctx, List<WeatherLocation> locations) 
		{
			this.ctx = ctx;
			this.locations = locations;
		}

		@Override
		public int getCount() 
		{
			return locations.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) 
		{
			WeatherLocation location = locations.get(position);
			// The page receives the activity itself, not ctx, as its context.
			View view = new WeatherActivityPage(MultiWeatherActivityPager.this, location);

			((ViewPager) collection).addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) 
		{
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			// instantiateItem returns the page view itself, so identity is the match.
			return view == (object);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves and restores no page state.
			return null;
		}

		@Override
	    public void startUpdate(View collection) {}

	    @Override
	    public void finishUpdate(View collection) {}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

	}
	
	/**
	 * Draws each location's name in the horizontal picker. The selector is visible only on the row
	 * at the outer selectedItem.
	 */
	protected class LocationPickerAdapter extends ArrayAdapter<WeatherLocation> 
	{
		protected List<WeatherLocation> locations;
		protected int layout;
		protected Context ctx;

		public LocationPickerAdapter(Context context, int layout, List<WeatherLocation> locations) 
		{
			super(context, layout, locations);
			this.layout = layout;
			this.locations = locations;
			this.ctx = context;
		}
		
		/**
		 * Replaces only this field, which getView reads. The list given to the ArrayAdapter
		 * constructor, which supplies the item count, is unchanged.
		 */
		public void setLocations(List<WeatherLocation> locations)
		{
			this.locations = locations;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;

			// Reuses a recycled row when the list supplies one and inflates only otherwise.
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layout, null);
			}

			WeatherLocation location = locations.get(position);
			View selector = v.findViewById(R.id.selector);

			TextView title = (TextView) v.findViewById(R.id.title);
			title.setText(location.name);

			// INVISIBLE rather than GONE keeps the selector's space, so rows keep the same size
			// whether or not they are selected.
			if (position == selectedItem) 
			{
				selector.setVisibility(View.VISIBLE);
			} 
			else 
			{
				selector.setVisibility(View.INVISIBLE);
			}

			return v;
		}

	}
}
