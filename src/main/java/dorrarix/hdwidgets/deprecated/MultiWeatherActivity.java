/*
 * Shows weather for a default location and each saved location as pages in a SwipeView, with a
 * horizontal picker of location names and an action bar dropdown for choosing the weather source.
 * onStart re-reads the stored current weather and registers a receiver for WEATHER_UPDATED
 * broadcasts. It then sets up the source dropdown and builds the swipe pages, each after a 50 ms
 * delay. getLocations puts the default location at index 0, so list positions, picker positions
 * and swiper pages share one index, tracked in $selectedItem. The default page is refreshed
 * through refreshDefaultLocation, which skips the request when data is under two minutes old and
 * not dirty; other pages refresh themselves through WeatherPage.
 */
package dorrarix.hdwidgets.deprecated;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import dorrarix.hdwidgets.fragments.weather.WeatherPage;
import dorrarix.hdwidgets.notifications.HDWPromoNotifier;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.hdwidgets.util.HDWUtil;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.jasonfry.android.tools.ui.SwipeView;

public class MultiWeatherActivity extends CoreActivity {

	/**
	 * Assigned in onCreateOptionsMenu and null until then, which is why both animation methods
	 * check it first.
	 */
	protected MenuItem $refreshItem;
	/**
	 * Latest stored weather for the default location; may be null, in which case getLocations uses
	 * a placeholder default entry.
	 */
	protected Weather $weather;
	/**
	 * Default location at index 0 followed by saved locations, in the same order as the swiper
	 * pages and picker items.
	 */
	protected List<WeatherLocation> $locations;
	protected SwipeView $swiper;
	protected HorizontialListView $locationPicker;
	protected LocationPickerAdapter $locationPickerAdapter;
	protected SwipeView.OnPageChangedListener $onPageChangeListener;
	protected BroadcastReceiver $onWeatherUpdated;
	/**
	 * Index of the page shown; restored from saved state, otherwise reset to 0 in onStart.
	 */
	protected int $selectedItem = 0;
	/**
	 * True after recreation from saved state; it suppresses the reset of $selectedItem and the
	 * automatic default refresh until addPagesToSwipe finishes adding pages and clears it.
	 */
	protected boolean $orientationSwitch = false;
	/**
	 * While true, the next dropdown selection callback is treated as coming from
	 * setSelectedNavigationItem rather than the user, and is consumed without action.
	 */
	protected boolean mIsNavigationBySystem = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.d();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_weather);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		// A non-null bundle means recreation, for example after rotation, so the previous page
		// index is kept.
		if (savedInstanceState != null) {
			$selectedItem = savedInstanceState.getInt("selectedItem", 0);
			$orientationSwitch = true;
		}else {
			$selectedItem = 0;
		}
		WidgetUpdaterService.startConditional(getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_weather, menu);
		$refreshItem = menu.findItem(R.id.refreshWeather);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.refreshWeather) {
			// Page 0 is the default location, refreshed with force; getViewAt can return null
			// before the pages are added, hence the check.
			if($selectedItem == 0){
				refreshDefaultLocation(true);
			}else{
				WeatherPage page = (WeatherPage) $swiper.getViewAt($selectedItem);
				if (page != null){					
					page.getWeatherAndRefreshInBackground(this, true);
				}
			}
		} else if (item.getItemId() == R.id.addBtn) {
			// Locations edited there are picked up when onStart runs again and initSwipeUI
			// compares the lists.
			startActivityForResult(new Intent(this, WeatherLocationsListActivity.class), 0);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onStart() {
		L.d();
		super.onStart();
		
		if (!$orientationSwitch) {
			$selectedItem = 0;
		}
		
		// Must be set before the delayed dropdown setup, whose preselection fires a callback that
		// this flag absorbs.
		mIsNavigationBySystem = true;
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				setWeatherSourceListNavigation();						
			}}, 50);
		final WeatherModelManager wmm = new WeatherModelManager();
		// Kept so a change of stored weather while the activity was stopped can be detected below.
		Weather oldWeather = $weather;
		$weather = wmm.getCurrentWeather();
		
		$onWeatherUpdated = new BroadcastReceiver(){@Override
			public void onReceive(Context context, Intent intent) {
				try {
					final String action = intent.getAction(); 
					L.d("intent.getAction(): %s", intent.getAction());
					if(action.equals("dorrarix.hdwidgets.WEATHER_UPDATED")){
						$weather = wmm.getCurrentWeather();
						if($locations == null){
							$locations = getLocations();
						}
						// Assumes index 0 holds the default entry; if $weather is now null it is
						// not re-added, leaving the list one entry shorter.
						$locations.remove(0);	//removes the default
						
						if($weather != null){
							$locations.add(0, $weather.getDefaultLocation());
							if($locationPickerAdapter != null){
								$locationPickerAdapter.notifyDataSetChanged();
							}
						}else{				
							L.e("Could not add default location after weather update. Something is wrong");
						}
						WeatherPage page = (WeatherPage) $swiper.getViewAt(0);
						if(page != null){
							// During recreation the pages are being rebuilt and addPagesToSwipe
							// handles the default page, so no refresh here.
							if(!$orientationSwitch){
								WeatherLocation location = getDefaultLocation();
								page.refresh(MultiWeatherActivity.this, location, true);
								finishRefreshAnimation();
							}
						}
					}
				}catch(Exception e){
					ExceptionLogger.log(e);
				}
			}};
		registerReceiver($onWeatherUpdated, new IntentFilter("dorrarix.hdwidgets.WEATHER_UPDATED"));
		// Compares object identity, not content; when it differs, the WEATHER_UPDATED broadcast
		// lets the receiver just registered redraw the default page.
		if(oldWeather != null && oldWeather != $weather){
			L.d("Weather has changed since the last time we were in the activity");
			Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.WEATHER_UPDATED");
		}
		
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				initSwipeUI();						
			}}, 50);
	}	

	/**
	 * Takes the weather's default location, or an empty one, and overwrites its coordinates with
	 * wmm.getLastLocation(); if that array is null or too short the error is logged and the
	 * coordinates stay as they were.
	 */
	protected WeatherLocation getDefaultLocation(){
		WeatherModelManager wmm = new WeatherModelManager();
		WeatherLocation location = ($weather != null) ? $weather.getDefaultLocation(): new WeatherLocation();
		double[] lastLocation = wmm.getLastLocation();
		try {
			location.latitude = String.valueOf(lastLocation[0]);
			location.longitude = String.valueOf(lastLocation[1]);
		}catch (Exception e) {ExceptionLogger.log(e);}
		return location;
	}
    
    @Override
    public void onResume() {
    	super.onResume();

    	new HDWPromoNotifier(this).attemptToShowPopup(this);

    	//Log event to analytics
		boolean licensed=true;   //default to true
		try{
			licensed = HDWUtil.isLicensed(getApplicationContext());
		}catch(Exception e){ExceptionLogger.log(e);}
		
		HDWAnalyticsUtil.logWeatherActivityOpen(licensed);
        HDWAnalyticsUtil.onResume();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        HDWAnalyticsUtil.onPause();
    }
	
    @Override
	public void onStop() {
		Util.unregisterSafe(this, $onWeatherUpdated);
		super.onStop();
	}
    
    @Override
    public void onDestroy() {
    	L.d();
        super.onDestroy();
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("selectedItem", $selectedItem);
	}
    
    /**
     * Replaces the refresh icon with a rotating ImageView; the null action-view test keeps
     * repeated calls from stacking a second spinner.
     */
    public void startRefreshAnimation() {
        if ($refreshItem != null && MenuItemCompat.getActionView($refreshItem) == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ImageView iv = (ImageView)inflater.inflate(R.layout.refresh_action_view, null);
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.clockwise_refresh);
            iv.startAnimation(rotation);
            MenuItemCompat.setActionView($refreshItem, iv);
        }
    }
    
    public void finishRefreshAnimation() {
        // Clearing the animation and the action view restores the plain refresh icon.
        if ($refreshItem != null && MenuItemCompat.getActionView($refreshItem) != null) {
            MenuItemCompat.getActionView($refreshItem).clearAnimation();
            MenuItemCompat.setActionView($refreshItem, null);

        }
    }
	
    
	/**
	 * On the first call it finds the swiper and adds every page. Later calls rebuild the pages
	 * only when areLocationsDifferent reports a change; otherwise they request a non-forced
	 * default refresh. The picker is always given a fresh adapter.
	 */
	protected void initSwipeUI(){
		// retrieve current locations
		List<WeatherLocation> oldLocations = $locations;
		$locations = getLocations();
		initLocationPicker($locations);
		boolean shouldAddViews = false;
		if($swiper == null){
			$swiper = (SwipeView) findViewById(R.id.swiper);
			shouldAddViews = true;
		}else if(WeatherModelManager.areLocationsDifferent($locations, oldLocations)){
			L.d("Locations are different. Removing views.");
			$swiper.getChildContainer().removeAllViews();
			shouldAddViews = true;
		}		
		if(shouldAddViews){
			addPagesToSwipe();
		}else{
			refreshDefaultLocation(false);
		}
		// One entry means only the default location, so the picker is hidden and no page listener
		// is installed.
		if($locations.size() <= 1){
			$locationPicker.setVisibility(View.GONE);
		}else{
			$locationPicker.setVisibility(View.VISIBLE);
			setSwipePageChangeListener();			
		}
	}
	
	protected List<WeatherLocation> getLocations(){
		WeatherModelManager wmm = new WeatherModelManager();
		List<WeatherLocation> locations = new ArrayList<WeatherLocation>();
		// The ArrayList allocated above is replaced by the manager's list before use.
		locations = wmm.getAllLocation();
		if($weather != null){
			locations.add(0, $weather.getDefaultLocation());
		}else{				
			// Without stored weather the placeholder has only a name from resources and no
			// coordinates.
			WeatherLocation defaultLocation = new WeatherLocation();
			defaultLocation.name = getString(R.string.default_location);
			locations.add(0, defaultLocation);
		}					
		return locations;
	}

	/**
	 * The first call looks up the view and attaches the click listener; later calls only swap the
	 * adapter and recenter on the selected item.
	 */
	protected void initLocationPicker(List<WeatherLocation> locations){
		if($locationPicker == null){
			$locationPickerAdapter = new LocationPickerAdapter(getApplicationContext(), R.layout.weather_menu_item, locations);
			$locationPicker = (HorizontialListView) findViewById(R.id.thumbMenu);			
			$locationPicker.setAdapter($locationPickerAdapter);
			$locationPicker.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id){
					$swiper.smoothScrollToPage(position);											
					$selectedItem = position;
					// Redrawing lets getView move the selector marker to the new $selectedItem.
					$locationPickerAdapter.notifyDataSetChanged();
				}
			});
		}else{
			$locationPickerAdapter = new LocationPickerAdapter(getApplicationContext(), R.layout.weather_menu_item, locations);
			$locationPicker.setAdapter($locationPickerAdapter);
			$locationPicker.scrollToPositionCentered($selectedItem);
		}
	}
	
	/**
	 * Runs on a worker thread but does all view work through runOnUiThread. The default page is
	 * added first and the remaining pages after a delay.
	 */
	protected void addPagesToSwipe(){
		Thread lt = new Thread(){public void run(){
			try {
				// An empty list is reloaded and reported, since page 0 must exist.
				if($locations != null && $locations.size() == 0){
					$locations = getLocations();
					ExceptionLogger.log(new Exception("Location size is 0"));
				}
				if($locations != null && $locations.size() > 0){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							WeatherPage defaultPage = new WeatherPage(MultiWeatherActivity.this, $locations.get(0));
							$swiper.addView(defaultPage);
							
							if(!$orientationSwitch){
								refreshDefaultLocation(false);
							}
							
							// Normally the other pages follow 700 ms later; when restoring a
							// non-zero page they follow after 100 ms, and the default page stays
							// invisible until the scroll to the restored page is done.
							int delay = 700;
							if($orientationSwitch && $selectedItem != 0){
								delay = 100;
								defaultPage.setVisibility(View.INVISIBLE);
							}
							final WeatherPage finalDefaultPage = defaultPage;
							Handler handler = new Handler();	
							handler.postDelayed(new Runnable(){@Override public void run() {
								final List<WeatherPage> pages = new ArrayList<WeatherPage>();
								int i = 0;
								for(WeatherLocation location: $locations){
									// Index 0 was already added as defaultPage, so the counter
									// skips it.
									if(i != 0){
										pages.add(new WeatherPage(MultiWeatherActivity.this, location));
									}
									i++;
								}	
								MultiWeatherActivity.this.runOnUiThread(new Runnable(){@Override public void run() {
									for(WeatherPage page: pages){
										$swiper.addView(page);
									}
									
									// Cleared only once every page is in place, so later
									// broadcasts and page changes act normally.
									$orientationSwitch = false;
									if($selectedItem != 0){
										Handler handler = new Handler();
										// A further 100 ms pause before jumping to the restored
										// page, after which the hidden default page is shown
										// again.
										handler.postDelayed(new Runnable() {@Override public void run() {
											$swiper.scrollToPage($selectedItem);
											finalDefaultPage.setVisibility(View.VISIBLE);
										}}, 100);
									}
								}});
							}}, delay);
						}});
				}
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}
		}};
		lt.start();
	}
	
	/**
	 * The listener is created once and reused; each call still scrolls to $selectedItem.
	 */
	protected void setSwipePageChangeListener(){
		if($onPageChangeListener == null){
			final Activity activity = this;
			$onPageChangeListener = new SwipeView.OnPageChangedListener(){
				@Override
				public void onPageChanged(int oldPage, int newPage) {
					// Page numbers past the end of $locations are logged and ignored.
					if($locations != null && newPage < $locations.size()){					
						$selectedItem = newPage;
						$locationPicker.scrollToPositionCentered($selectedItem);							
						WeatherPage page = (WeatherPage) $swiper.getViewAt($selectedItem);
						if(page != null){
							if($selectedItem == 0){
								boolean result = refreshDefaultLocation(false);
								
								final String sourceCode = ($weather != null) ? $weather.getAbbreviatedServiceName() : null;
								// If the default refresh was declined and the stored weather came
								// from a source other than the one now chosen, a WEATHER_UPDATED
								// broadcast is sent instead, provided the default location was
								// updated within two minutes.
								if(!result && sourceCode != null && !sourceCode.equals(WeatherPrefsUtil.getWeatherSourceCode()) && isUpdatedWithin2Min($locations.get(newPage))){
									announceWeatherUpdateWithoutPoll();
								}
							}else{
								// A location with no stored weather counts as dirty, which forces
								// a new fetch.
								if(isSelectedLocationWetherDirty($selectedItem)){
									page.getWeatherAndRefreshInBackground(activity, true);
								}else{
									page.getWeatherAndRefreshInBackground(activity, false);
								}
							}
						}
					}else{
						L.w("can't change page newPage will be out of bounds");
					}
				}
				
			};
			$swiper.setOnPageChangedListener($onPageChangeListener);
		}
		$swiper.smoothScrollToPage($selectedItem);
	}


	/**
	 * The dropdown lists weather_source_array, and a user pick saves the entry at the same index
	 * of weather_source_values, so the two arrays must stay parallel.
	 */
	public void setWeatherSourceListNavigation(){
		// Set up the action bar to show a dropdown list instead of tabs
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		
		final Context context = getSupportActionBar().getThemedContext();
		//Create the list to use for navigation in the dropdown
		ArrayAdapter<CharSequence> listAdapter = ArrayAdapter.createFromResource(context, R.array.weather_source_array, R.layout.sherlock_spinner_item);
		listAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		
		getSupportActionBar().setListNavigationCallbacks(listAdapter, new ActionBar.OnNavigationListener(){
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				if (mIsNavigationBySystem) {
					// Called by system, not user				
					mIsNavigationBySystem = false;						
				} else {
					//Called by user
					String[] sources = getResources().getStringArray(R.array.weather_source_values);
					WeatherPrefsUtil.saveWeatherSource(sources[itemPosition]);				
					// Asks for a weather update, marked as a source change, before the visible
					// page is refreshed.
					Intent updateWeatherIntent = new Intent("dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
					updateWeatherIntent.putExtra("sourceChange", true);
					Util.announceIntent(getApplicationContext(), updateWeatherIntent);
										
					if($selectedItem == 0){
						boolean result = refreshDefaultLocation(false);
						// When the default refresh was declined, for example because the data is
						// fresh or the network is down, a WEATHER_UPDATED broadcast is sent
						// instead.
						if(!result){
							announceWeatherUpdateWithoutPoll();							
						}						
					}else{
						WeatherPage page = (WeatherPage) $swiper.getViewAt($selectedItem);
						if(page != null){
							if(isSelectedLocationWetherDirty($selectedItem)){
								page.getWeatherAndRefreshInBackground(MultiWeatherActivity.this, true);
							}else{
								page.getWeatherAndRefreshInBackground(MultiWeatherActivity.this, false);
							}
						}
					}
				}
				return true;
			}});		
		
		//Find the index of selected weather source code
		String[] sources = getResources().getStringArray(R.array.weather_source_values);
		int i = 0;
		String weatherSourceCode = WeatherPrefsUtil.getWeatherSourceCode();
		for (String source : sources) {
			if (source.equals(weatherSourceCode)) {
				getSupportActionBar().setSelectedNavigationItem(i);
				break;
			}
			i++;
		}		
	}
	
	/**
	 * Sends WEATHER_UPDATED itself with skipSwitchPolling false, so this activity's receiver
	 * redraws the default page from stored data.
	 */
	protected void announceWeatherUpdateWithoutPoll(){
		Intent intent = new Intent("dorrarix.hdwidgets.WEATHER_UPDATED");
		intent.putExtra("skipSwitchPolling", false);
		Util.announceIntent(this, intent);
	}
	
	/**
	 * Returns true only when a refresh was requested. With no network, or with data updated under
	 * two minutes ago and not dirty (say 90 s ago, with no force), it stops the spinner started
	 * for it and returns false.
	 */
	protected boolean refreshDefaultLocation(boolean forceRefresh){
		WeatherModelManager wmm = new WeatherModelManager();
		//gets the default location weather
		boolean result = true;
		
		if (Util.isNetworkAvailable(getApplicationContext())) {
			startRefreshAnimation();
			if(forceRefresh){
				L.d("Forcefully refresh current/default location");
				WeatherManager.refreshWeatherForDefaultLocation(getApplicationContext());
			}else if(!isUpdatedWithin2Min(wmm.getLastCurrentLocation()) || wmm.isCurrentWeatherDirty()){
				L.d("Refresh current/default weather because updated time is > 2 min");
				WeatherManager.refreshWeatherForDefaultLocation(getApplicationContext());
			}else{
				finishRefreshAnimation();
				result = false;
			}
		}else { 
			L.d("skip current/default weather to update because of no network");
			finishRefreshAnimation();
			result = false;
		}
		return result;
	}	
	
	/**
	 * Reloads $locations as a side effect; a missing weather record counts as dirty.
	 */
	protected boolean isSelectedLocationWetherDirty(int selectedItem){
		$locations = getLocations();
		WeatherModelManager wmm = new WeatherModelManager();
		Weather weather = wmm.getCurrentWeather($locations.get(selectedItem));
		return (weather != null) ? weather.isDirty : true;
	}
	
	protected boolean isUpdatedWithin2Min(WeatherLocation location){
		try {
			WeatherModelManager wmm = new WeatherModelManager();
			WeatherLocation currentLocation = wmm.getLastCurrentLocation();
			Weather weather;
			// A location whose coordinates match the last current location is read as the current
			// weather, not by location.
			if(location.getLatitude() == currentLocation.getLatitude() && location.getLongitude() == currentLocation.getLongitude()){
				weather = wmm.getCurrentWeather();
			}else{
				weather = wmm.getCurrentWeather(location);
			}
			
			long now = new Date().getTime();
			// Missing weather or a missing timestamp counts as epoch 0, so the check below is
			// false.
			long lastUpdated = (weather != null && weather.lastUpdated != null) ? weather.lastUpdated.getTime(): 0; 
			final long twoMinInMilli = 2 * 60 * 1000;
			// Example: updated 100,000 ms ago gives 120,000 + (now - 100,000) > now, so true;
			// updated 130,000 ms ago gives false. Any exception, such as a null location, also
			// yields false.
			if(twoMinInMilli + lastUpdated > now){
				return true;
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		return false;
	}
	
	/**
	 * Draws each picker item as the location name plus a selector marker, shown only for the item
	 * at $selectedItem.
	 */
	protected class LocationPickerAdapter extends ArrayAdapter<WeatherLocation>{	
		protected List<WeatherLocation> locations;
		protected int layout;
		protected Context ctx;
		public LocationPickerAdapter(Context context, int layout, List<WeatherLocation> locations) {
			super(context, layout, locations);
			this.layout = layout;
			this.locations = locations;
			ctx = context;
		}
		/**
		 * getView reads this field, while the list passed to the ArrayAdapter constructor stays
		 * unchanged.
		 */
		public void setLocations(List<WeatherLocation> locations){
			this.locations = locations;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled view is reused; a new one is inflated from the layout only when none is
			// given.
			if (view == null) {
				LayoutInflater vi;
				vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(layout, null);
			}

			WeatherLocation location = locations.get(position);
			View selector = view.findViewById(R.id.selector);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(location.name);
			if(position == $selectedItem){
				selector.setVisibility(View.VISIBLE);
			}else{
				selector.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}
}
