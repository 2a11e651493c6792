/*
 * Shows the weather for a default location and for each saved location as swipeable pages, with a
 * horizontal picker of location names kept in step with the swiper and an action-bar list for
 * choosing the weather source. The shared list `locations` always holds the default location at
 * index 0, followed by the saved locations, and `selectedItem` is the index of the visible page,
 * used by the picker highlight, the refresh button and source changes. Each start reads the
 * current weather, registers a receiver for the weather-updated broadcast that replaces entry 0
 * and redraws page 0, and then calls initSwipeUI to rebuild the list and, when needed, the pages.
 * Page 0 is refreshed through WeatherManager and its result arrives by that broadcast, while other
 * pages fetch their own data; the spinning refresh icon is started before the first kind of
 * refresh and stopped when the broadcast redraws page 0.
 */
package dorrarix.hdwidgets.activities.weather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.util.HDAnalyticsUtil;
import dorrarix.hdwidgets.util.HDWidgetsDialogUtil;
import dorrarix.hdwidgets.util.LicenseUtil;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.jasonfry.android.tools.ui.SwipeView;

public class MultiWeatherActivity extends CoreActivity {

    public static String SHOW_WEATHER_ACTIVITY = "dorrarix.hdwidget.weather.SHOW_WEATHER_ACTIVITY";

    /**
     * Latest weather snapshot from WeatherModelManager; onStart compares it by reference with the
     * previous one to notice new data since the last visit.
     */
    protected Weather weather;
    /**
     * Index 0 is the default location and the rest come from getAllLocation; the picker adapter is
     * given this same list object, so in-place edits show after notifyDataSetChanged.
     */
    protected List<WeatherLocation> locations;

    protected SwipeView swiper;
    protected SwipeView.OnPageChangedListener onPageChangeListener;

    protected HorizontialListView locationPicker;
    protected LocationPickerAdapter locationPickerAdapter;

    protected BroadcastReceiver onWeatherUpdated;
    protected BroadcastReceiver mClockReceiver;

    protected MenuItem refreshItem;

    /**
     * Index of the visible page, written to the saved state so it survives a configuration change.
     */
    protected int selectedItem = 0;
    /**
     * True only after a restore from saved state; it keeps selectedItem in onStart and holds back
     * the immediate default refresh until all pages have been added again.
     */
    protected boolean orientationSwitch = false;

    int index = 0;

    /**
     * Makes the source-list callback ignore its first call, so setting up the list neither saves a
     * source nor starts a refresh.
     */
    protected boolean firstSetWeatherSourceListNavigation = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        L.d("WeatherActivity onCreate");

        setContentView(R.layout.activity_weather_new);

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Show rate us dialog
        HDWidgetsDialogUtil dialogUtil = new HDWidgetsDialogUtil(this);
        dialogUtil.showRateUsDialog(this, null);

        // Restore the item if we have it
        if (savedInstanceState != null) {
            // A restored activity returns to the page it showed, and the flag tells onStart and
            // initSwipeUI not to reset it.
            selectedItem = savedInstanceState.getInt("selectedItem", 0);
            orientationSwitch = true;
        }
        else
            selectedItem = 0;

        setWeatherSourceListNavigation();
        HDAnalyticsUtil.logWeatherActivityOpen(LicenseUtil.isLicensed(getApplicationContext()));

        // Start the widget updater service
        WidgetUpdaterService.startConditional(getApplicationContext());


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_weather, menu);
        // Kept so the refresh animation methods can swap its action view; it stays null until the
        // menu exists, and both methods check for that.
        refreshItem = menu.findItem(R.id.refreshWeather);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == R.id.refreshWeather) {
            // The default page is refreshed through WeatherManager and redrawn by the broadcast;
            // other pages fetch their own data, with true forcing the request.
            if (selectedItem == 0) {
                refreshWeatherForDefaultLocation();
            }
            else {
                WeatherActivityPage page = (WeatherActivityPage) swiper.getViewAt(selectedItem);
                if (page != null) {
                    page.getNewWeatherDataAndRefresh(this, true);
                }

            }

            handled = true;
        }
        else if (item.getItemId() == R.id.addBtn) {
            // No result handling follows here; when this activity starts again, onStart rebuilds
            // the locations list from the model.
            startActivityForResult(new Intent(this, WeatherLocationsListActivity.class), 0);
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onStart() {

        L.d("WeatherActivity onStart");

        super.onStart();

        // Without a restore, each start goes back to the default page.
        if (!orientationSwitch)
            selectedItem = 0;

        final WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
        Weather oldWeather = weather;
        weather = wmm.getCurrentWeather();
        // A new receiver is built on every start and unregistered in onStop, so registrations stay
        // paired.
        onWeatherUpdated = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                L.d("WeatherActivity receieved intent: " + intent.getAction());

                if (intent.getAction().equals("dorrarix.hdwidgets.WEATHER_UPDATED")) {
                    weather = wmm.getCurrentWeather();

                    // Remove the entry for the default location
                    locations.remove(0);

                    if (weather != null) {
                        // Add the new default location to the beginning
                        locations.add(0, weather.getDefaultLocation());

                        if (locationPickerAdapter != null) {
                            locationPickerAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                        L.e("Could not add default location after weather update. Something is wrong");

                    WeatherActivityPage page = (WeatherActivityPage) swiper.getViewAt(0);
                    // Page 0 is redrawn in place only outside a restore and only when weather data
                    // exists.
                    if (page != null && !orientationSwitch && weather != null) {


                        WeatherLocation location = weather.getDefaultLocation();
                        // The last known coordinates are copied onto the location as strings; if
                        // this throws, the stack trace is printed and the page is still refreshed
                        // with the location as it is.
                        double[] lastLocation = wmm.getLastLocation();
                        try {
                            location.latitude = String.valueOf(lastLocation[0]);
                            location.longitude = String.valueOf(lastLocation[1]);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }


                        // At this point, it's already new data.  Just refresh
                        page.refresh(MultiWeatherActivity.this, location);
                        // Stops the spinner that refreshWeatherForDefaultLocation started.
                        finishRefreshAnimation();
                    }
                }
            }
        };
        registerReceiver(onWeatherUpdated, new IntentFilter("dorrarix.hdwidgets.WEATHER_UPDATED"));

        // Compared by reference: when a different object comes back, the same action the receiver
        // just registered for is announced, so page 0 and entry 0 get the new data.
        if (oldWeather != null && oldWeather != weather) {
            // New weather has shown up.  We need to refresh the default location
            L.d("Weather has changed since the last time we were in the activity");
            Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.WEATHER_UPDATED");
        }

        // Runs after the receiver is registered so a refresh started here can be received.
        initSwipeUI();
    }

    @Override
    public void onStop() {
        // Pairs with the registration made in onStart.
        Util.unregisterReceiverSafe(this, onWeatherUpdated);
        HDAnalyticsUtil.endFlurrySession(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedItem", selectedItem);
    }

    @Override
    public void onDestroy() {
        L.d("Destroying WeatherActivity");
        super.onDestroy();
    }

    public void startRefreshAnimation() {
        if (refreshItem != null) {

            // Checking for an existing action view keeps repeated calls from stacking a second
            // spinner.
            if (refreshItem.getActionView() == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ImageView iv = (ImageView) inflater.inflate(R.layout.refresh_action_view, null);
                Animation rotation = AnimationUtils.loadAnimation(this, R.anim.clockwise_refresh);
                iv.startAnimation(rotation);
                refreshItem.setActionView(iv);
            }
        }
    }

    public void finishRefreshAnimation() {
        if (refreshItem != null) {
            if (refreshItem.getActionView() != null) {
                // stop animation
                refreshItem.getActionView().clearAnimation();
                // Clearing the action view brings back the plain menu icon.
                refreshItem.setActionView(null);
            }
        }
    }

    /**
     * Any earlier clock receiver is unregistered first so only one is registered; the system sends
     * the time tick each minute, and each tick calls updateTimeLocation.
     */
    protected void initClock() {
        // Unregister first
        if (mClockReceiver != null) {
            Util.unregisterReceiverSafe(this, mClockReceiver);
        }

        mClockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateTimeLocation();
            }
        };

        registerReceiver(mClockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Empty here; being protected, subclasses can override it to react to each clock tick.
     */
    protected void updateTimeLocation() {

    }

    protected void initSwipeUI() {

        final WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
        List<WeatherLocation> oldLocations = locations;
        // A fresh list is read on every call; the old one is kept only to compare with.
        locations = wmm.getAllLocation();

        // Default location should be first
        if (weather != null) {
            // We've already got data
            locations.add(0, weather.getDefaultLocation());
        }

        else {
            // Without weather data, a placeholder with the localized default name and no
            // coordinates stands in at index 0.
            WeatherLocation defaultLocation = new WeatherLocation();
            defaultLocation.name = getString(R.string.default_location);
            locations.add(0, defaultLocation);
        }

        //Initialize the location picker
        if(locationPicker == null) {

            locationPickerAdapter = new LocationPickerAdapter(getApplicationContext(), R.layout.weather_menu_item, locations);
            locationPicker = (HorizontialListView) findViewById(R.id.thumbMenu);
            locationPicker.setAdapter(locationPickerAdapter);
            locationPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

                    swiper.smoothScrollToPage(position);
                    selectedItem = position;
                    // Notifying the adapter redraws items, so the highlight in getView moves to
                    // the clicked position.
                    locationPickerAdapter.notifyDataSetChanged();
                }
            });
        }
        else {
            // Just update the adapter
            locationPickerAdapter = new LocationPickerAdapter(getApplicationContext(), R.layout.weather_menu_item, locations);
            locationPicker.setAdapter(locationPickerAdapter);
            locationPicker.scrollToPositionCentered(selectedItem);
        }

        boolean shouldAddViews = false;
        // Pages are built only on the first call or when the location set has changed; otherwise
        // the existing pages stay.
        if (swiper == null) {
            swiper = (SwipeView) findViewById(R.id.swiper);
            shouldAddViews = true;
        }
        else {
            if (WeatherModelManager.areLocationsDifferent(locations, oldLocations)) {

                L.d("Locations are different. Removing views.");

                // The locations have changed.  Scrap the existing pages
                swiper.getChildContainer().removeAllViews();
                shouldAddViews = true;
            }
        }

        if (shouldAddViews) {

            // Build the default page on a background thread
            new Thread() {
                @Override
                public void run() {

                    WeatherActivityPage defaultPage = null;
                    try {
                        defaultPage = new WeatherActivityPage(MultiWeatherActivity.this, locations.get(0));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    final WeatherActivityPage finalDefaultPage = defaultPage;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Add the default location right away
                            WeatherActivityPage defaultPage = finalDefaultPage;
                            if(defaultPage == null){
                                defaultPage = new WeatherActivityPage(MultiWeatherActivity.this, locations.get(0));
                            }
                            // Added first, so the default page sits at index 0 to match the
                            // locations list.
                            swiper.addView(defaultPage);

                            // Refresh the default location right away so we have fresh weather
                            if (!orientationSwitch)
                                refreshWeatherForDefaultLocation();

                            // Other pages follow after 700 ms; on a restore to a non-default page
                            // the wait is 100 ms and page 0 is hidden. For example, with
                            // selectedItem 2 the other pages are added after 100 ms, and 100 ms
                            // later the swiper jumps to page 2 and page 0 is shown again.
                            int delay = 700;
                            if(orientationSwitch && selectedItem != 0){
                                delay = 100;
                                defaultPage.setVisibility(View.INVISIBLE);
                            }

                            final WeatherActivityPage finalDefaultPage2 = defaultPage;
                            // This handler is created on the UI thread, so the delayed runnable
                            // and the page building in it run there too.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    final List<WeatherActivityPage> pages = new ArrayList<WeatherActivityPage>();

                                    // Skip the first location; its page was added above
                                    int i = 0;
                                    // The counter skips index 0 because its page was already
                                    // added.
                                    for (WeatherLocation location : locations) {
                                        if (i != 0)
                                            pages.add(new WeatherActivityPage(MultiWeatherActivity.this, location));

                                        i++;
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Add all the pages
                                            for (WeatherActivityPage page : pages)
                                                swiper.addView(page);


                                            // Cleared once every page exists, so later broadcasts
                                            // and starts behave normally.
                                            orientationSwitch = false;
                                            if(selectedItem != 0){
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run(){
                                                        swiper.scrollToPage(selectedItem);
                                                        finalDefaultPage2.setVisibility(View.VISIBLE);
                                                    }
                                                },100);
                                            }
                                        }
                                    });
                                }
                            }, delay);
                        }
                    });
                }
            }.start();
        }

        // Throw out invalid requests
        // Skip the refresh if the weather is recent and from the same source
        else if(isTimeLessThen2Min() && isSourceEqual()){
            L.d("Skip update weather because of time is <2 min");
        }
        else {
            refreshWeatherForDefaultLocation();
        }

        // With only the default location there is nothing to pick, so the picker is hidden.
        if (locations.size() <= 1) {
            locationPicker.setVisibility(View.GONE);
        }
        else {
            locationPicker.setVisibility(View.VISIBLE);

            // Set once; it reads the fields at call time, so it stays valid after later rebuilds.
            if (onPageChangeListener == null) {
                final Activity activity = this;
                onPageChangeListener = new SwipeView.OnPageChangedListener() {
                    @Override
                    public void onPageChanged(int oldPage, int newPage) {
                        // The bound check keeps a page index beyond the current list from changing
                        // the selection.
                        if (locations != null && newPage < locations.size()) {
                            selectedItem = newPage;

                            locationPicker.scrollToPositionCentered(selectedItem);

                            WeatherActivityPage page = (WeatherActivityPage) swiper.getViewAt(selectedItem);
                            if (page != null) {
                                // Page 0 gets the same two-minute and same-source check; other
                                // pages fetch without forcing.
                                if (selectedItem == 0){
                                    // Throw out invalid requests
                                    if(isTimeLessThen2Min() && isSourceEqual()){
                                        L.d("Skip update weather because of time is <2 min");
                                    }
                                    else {
                                        refreshWeatherForDefaultLocation();
                                    }
                                }
                                else
                                    page.getNewWeatherDataAndRefresh(activity, false);
                            }
                        }
                        else {
                            // can't change page newPage will be out of bounds;
                            L.w("can't change page newPage will be out of bounds");
                        }
                    }
                };

                swiper.setOnPageChangedListener(onPageChangeListener);
            }

            // Shows the selected page after a rebuild or restart.
            swiper.smoothScrollToPage(selectedItem);
        }
    }

    public void setWeatherSourceListNavigation() {
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        Context context = getSupportActionBar().getThemedContext();
        ArrayAdapter<CharSequence> listAdapter = ArrayAdapter.createFromResource(context, R.array.weather_source_array,
                R.layout.sherlock_spinner_item);
        listAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        // Display names and stored values are paired by position in their two string arrays.
        getSupportActionBar().setListNavigationCallbacks(listAdapter, new ActionBar.OnNavigationListener() {

            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // Later selections save the chosen value and refresh the visible page.
                if (firstSetWeatherSourceListNavigation) {
                    firstSetWeatherSourceListNavigation = false;
                } else {
                    CharSequence ch[] = getResources().getStringArray(R.array.weather_source_values);
                    PrefsUtil.saveWeatherSource(getApplicationContext(), ch[itemPosition].toString());
                    if (selectedItem == 0) {
                        refreshWeatherForDefaultLocation();
                    }
                    else {
                        WeatherActivityPage page = (WeatherActivityPage) swiper.getViewAt(selectedItem);
                        if (page != null) {
                            page.getNewWeatherDataAndRefresh(MultiWeatherActivity.this, true);
                        }
                    }
                }

                return true;
            }
        });

        // Preselects the stored source; if no value matches, the list stays at its first entry.
        // For example, a stored code equal to the third value selects position 2.
        CharSequence ch[] = getResources().getStringArray(R.array.weather_source_values);
        int pos = 0;
        String sourceCode = PrefsUtil.getWeatherSourceCode(getApplicationContext());
        for (CharSequence c : ch) {

            if (c.equals(sourceCode)) {
                getSupportActionBar().setSelectedNavigationItem(pos);
                break;
            }
            pos++;
        }
    }

    /**
     * Refreshes weather for the default location
     */
    protected void refreshWeatherForDefaultLocation() {
        // The spinner started here is stopped when the weather-updated broadcast redraws page 0.
        startRefreshAnimation();
        WeatherManager.refreshWeather(getApplicationContext());
    }


    /**
     * Determine if less then 2 min since last update
     * @return true if less then 2 min
     */
    private boolean isTimeLessThen2Min(){
    	try{
            WeatherModelManager wmm = new WeatherModelManager(this);
            Weather weather = wmm.getCurrentWeather();
	    	long now = new Date().getTime();
	    	// True when lastUpdated + 120000 ms is still after now. For example, an update 90 s
	    	// ago gives true, while 150 s ago gives false. With no weather or no lastUpdated the
	    	// sum is 120000, which is far below any current clock time, so the result is false and
	    	// the refresh goes ahead. Any exception also gives false.
	    	if(120 * 1000 + ((weather != null && weather.lastUpdated != null) ? weather.lastUpdated.getTime() : 0) > now){
	    		return true;
	    	}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}

        return false;
    }


    /**
     * Determine if weather source hasn't changed
     * @return true if source has not changed and false if it has changed
     */
    private boolean isSourceEqual(){
        WeatherModelManager wmm = new WeatherModelManager(this);
        Weather weather = wmm.getCurrentWeather();

        // True when the stored weather's abbreviated service name equals the saved source code. At
        // both call sites it runs only after isTimeLessThen2Min returned true, which needs a
        // current weather with a lastUpdated.
        return weather.getAbbreviatedServiceName().equals(PrefsUtil.getWeatherSourceCode(this));
    }




    /**
     * Draws each location's name and shows the selector mark only at the outer activity's
     * selectedItem, so a notifyDataSetChanged call moves the highlight.
     */
    protected class LocationPickerAdapter extends ArrayAdapter<WeatherLocation> {

        protected int layout;
        protected List<WeatherLocation> locations;
        protected Context ctx;

        public LocationPickerAdapter(Context context, int layout, List<WeatherLocation> locations) {
            super(context, layout, locations);

            this.layout = layout;
            this.locations = locations;
            this.ctx = context;
        }

        public void setLocations(List<WeatherLocation> locations) {
            this.locations = locations;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // Recycled views are reused; a new one is inflated without a parent.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layout, null);
            }

            WeatherLocation location = locations.get(position);
            View selector = v.findViewById(R.id.selector);
            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(location.name);

            // INVISIBLE rather than GONE keeps the marker's space, so items don't change size when
            // the selection moves.
            if (position == selectedItem)
                selector.setVisibility(View.VISIBLE);
            else
                selector.setVisibility(View.INVISIBLE);

            return v;
        }
    }


}
