/*
 * Shows the weather for every saved location as swipeable pages, with the default location first,
 * and a horizontal picker strip above them that follows the current page. onStart loads the
 * current weather, registers a receiver for the weather-updated broadcast, and then calls
 * initSwipeUI. initSwipeUI rebuilds the location list, both adapters and the page listener. The
 * picker adapter and the pager adapter hold the same $locations list, so inserting the default
 * location at index 0 shows in both. $selectedItem is shared state that picker taps, page swipes
 * and the picker's row marker all read or write, and the action-bar list switches the weather
 * source.
 */
package dorrarix.hdwidgets.deprecated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.fragments.weather.WeatherPage;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.hdwidgets.util.HDWUtil;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import java.util.List;

public class MultiWeatherActivityPager extends CoreActivity {
    protected HorizontialListView $locationPicker;
    protected ViewPager $pager;
    protected LocationPickerAdapter $locationPickerAdapter;
    protected int $selectedItem = 0;
    protected ViewPager.OnPageChangeListener $onPageChangeListener;

    protected Weather $weather;
    protected BroadcastReceiver $onWeatherUpdated;
    protected List<WeatherLocation> $locations;

    public void onCreate(Bundle savedInstanceState) {
        L.d();

        setContentView(R.layout.fragment_weather);
        // The pager is looked up before super.onCreate, so the field is already set while the
        // parent's onCreate runs.
        $pager = (ViewPager) findViewById(R.id.pager);

        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.weather));
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        Context context = getSupportActionBar().getThemedContext();
        ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(
                context, R.array.weather_source_array,
                R.layout.sherlock_spinner_item);
        list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        getSupportActionBar().setListNavigationCallbacks(list,
                new ActionBar.OnNavigationListener() {
                    @Override
                    public boolean onNavigationItemSelected(int itemPos, long itemId) {
                        // The values array is read at the same position as the display array, so
                        // both resources must list the sources in the same order; picking row 1
                        // saves the second value.
                        String[] weatherSources = getResources().getStringArray(R.array.weather_source_values);
                        WeatherPrefsUtil.saveWeatherSource(weatherSources[itemPos]);
                        // After a source change only the default location is refreshed.
                        WeatherManager.refreshWeatherForDefaultLocation(getApplicationContext());
                        Util.makeToast(getApplicationContext(), R.string.refreshing, Toast.LENGTH_SHORT);
                        return true;
                    }
                });
        HDWAnalyticsUtil.logWeatherActivityOpen(HDWUtil.isLicensed(getApplicationContext()));
    }

    @Override
    public void onStart () {
        L.d();
        super.onStart();
        final WeatherModelManager wmm = new WeatherModelManager();
        $weather = wmm.getCurrentWeather();
        // onStart runs on every return to the foreground, so the receiver from an earlier start is
        // unregistered before a new one is made, keeping a single registration.
        if ($onWeatherUpdated != null) {
            Util.unregisterSafe (this, $onWeatherUpdated);
        }
        $onWeatherUpdated = new BroadcastReceiver () {
            public void onReceive (Context context, Intent intent) {
                if (intent.getAction ().equals ("dorrarix.hdwidgets.WEATHER_UPDATED")) {
                    $weather = wmm.getCurrentWeather();
                    if($weather != null) {
                        // Index 0 of $locations holds the default location because initSwipeUI
                        // inserts it there, so the stale entry is swapped for the fresh one and
                        // the saved locations after it keep their positions.
                        $locations.remove(0);
                        $locations.add(0, $weather.getDefaultLocation());
                        if($locationPickerAdapter != null) {
                            $locationPickerAdapter.notifyDataSetChanged();
                        }
                    } else {
                        L.e("Could not add default location after weather update. Something is wrong");
                    }
                }
            }
        };
        registerReceiver ($onWeatherUpdated, new IntentFilter ("dorrarix.hdwidgets.WEATHER_UPDATED"));

        initSwipeUI();
    }

    protected void initSwipeUI() {
        WeatherModelManager wmm = new WeatherModelManager();
        $locations = wmm.getAllLocation();
        // Each rebuild resets the selection to the first page, which is the default location.
        $selectedItem = 0;
        // The picker view and its click listener are set up only once; later calls swap in a fresh
        // adapter over the new list and recenter the strip.
        if($locationPicker == null) {
            $locationPickerAdapter = new LocationPickerAdapter(getApplicationContext(), R.layout.weather_menu_item, $locations);
            $locationPicker = (HorizontialListView) findViewById(R.id.thumbMenu);
            $locationPicker.setAdapter($locationPickerAdapter);
            $locationPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // A tap moves the pager, and redrawing the picker moves the selector marker to
                    // the tapped row.
                    $pager.setCurrentItem(position);
                    $selectedItem = position;
                    $locationPickerAdapter.notifyDataSetChanged();
                }
            });
        } else {
            $locationPickerAdapter = new LocationPickerAdapter(getApplicationContext(), R.layout.weather_menu_item, $locations);
            $locationPicker.setAdapter($locationPickerAdapter);
            $locationPicker.scrollToPositionCentered($selectedItem);
        }

        if($pager != null) {
            // Page views left over from a previous adapter are cleared before the new adapter is
            // attached.
            $pager.removeAllViews();
        }
        if($weather != null) {
            // The picker adapter built above holds this same list object, so the default location
            // inserted here also becomes the picker's first row.
            $locations.add(0, $weather.getDefaultLocation());
        } else {
            // Without current weather, a placeholder location that carries only a localized name
            // fills slot 0, so the first page always exists.
            WeatherLocation defaultLocation = new WeatherLocation();
            defaultLocation.name = getString(R.string.default_location);
            $locations.add(0, defaultLocation);
        }
        $pager.setAdapter(new WeatherPagerAdapter(MultiWeatherActivityPager.this, $locations));

        // With only the default location (size 1) there is nothing to pick, so the strip is
        // hidden; two saved locations give size 3 and a visible strip.
        if($locations.size() <= 1) {
            $locationPicker.setVisibility(View.GONE);
        } else {
            $locationPicker.setVisibility(View.VISIBLE);
            // The listener is attached once and reused; it reads $locations through the field, so
            // it follows later rebuilds.
            if($onPageChangeListener == null) {
                $onPageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int newPage) {
                        // Ignores a page index past the end of the list, for example page 3 when
                        // $locations has 3 entries.
                        if($locations == null || newPage >= $locations.size()) {
                            L.w("can't change page newPage will be out of bounds");
                            return;
                        }
                        $selectedItem = newPage;
                        $locationPicker.scrollToPositionCentered($selectedItem);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                };
                $pager.setOnPageChangeListener($onPageChangeListener);
            }
            $pager.setCurrentItem($selectedItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_weather, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        if (item.getItemId() == R.id.refreshWeather) {
            Util.makeToast(this, R.string.refreshing, Toast.LENGTH_SHORT);
            WeatherManager.refreshWeatherForDefaultLocation(getApplicationContext());

        } else if (item.getItemId() == R.id.addBtn) {
            startActivityForResult(new Intent(this, WeatherLocationsListActivity.class), 0);
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return (ret);
    }

    public void onResume () {
        super.onResume();
        HDWAnalyticsUtil.onResume();
    }

    public void onPause () {
        super.onPause ();
        HDWAnalyticsUtil.onPause();
    }

	public void onDestroy () {
        L.d();
        Util.unregisterSafe (this, $onWeatherUpdated);
        super.onDestroy ();
	}

    /**
     * Builds the picker rows. Each row shows a location name and marks the row at $selectedItem,
     * reading the activity's field directly so that notifyDataSetChanged is enough to move the
     * marker.
     */
    protected class LocationPickerAdapter extends ArrayAdapter<WeatherLocation> {

        protected int layout;
        protected List<WeatherLocation> locations;
        protected Context ctx;

        public LocationPickerAdapter(Context ctx, int resource, List<WeatherLocation> locations) {
            super(ctx, resource, locations);
            layout = resource;
            this.locations = locations;
            this.ctx = ctx;
        }

        /**
         * Replaces only the list that getView reads; ArrayAdapter's count still comes from the
         * list passed to the constructor.
         */
        public void setLocations(List<WeatherLocation> locations) {
            this.locations = locations;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Rows are inflated without a parent, so layout params from the row's root element
                // are not applied.
                v = vi.inflate(layout, null);
            }
            WeatherLocation location = locations.get(position);

            View selector = v.findViewById(R.id.selector);

            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(location.name);
            if(position == $selectedItem) {
                selector.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the marker's space, so the row size does not
                // change with the selection.
                selector.setVisibility(View.INVISIBLE);
            }
            return v;
        }
    }

    /**
     * Builds one WeatherPage view per location and uses that view itself as the page key, through
     * the View-based callback overloads.
     */
    protected class WeatherPagerAdapter extends PagerAdapter {
        private Context ctx;
        private List<WeatherLocation> locations;
        public WeatherPagerAdapter(Context ctx, List<WeatherLocation> locations) {
            this.ctx = ctx;
            this.locations = locations;
        }

        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            WeatherLocation location = locations.get(position);
            // A fresh page view is created whenever the pager asks for a position; it is added to
            // the pager and returned as the key that isViewFromObject compares by identity.
            View v = new WeatherPage(MultiWeatherActivityPager.this, location);
            ((ViewPager) collection).addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // No page state is saved, so pages are rebuilt from the list rather than restored.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void finishUpdate(View container) {
        }

    }
}
