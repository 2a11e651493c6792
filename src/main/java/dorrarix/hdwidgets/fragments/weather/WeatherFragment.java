package dorrarix.hdwidgets.fragments.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.fragments.LocationsFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.ui.HDWSwipeView;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.hdwidgets.util.HDWUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * 
 * WeatherFragment is a parent fragment class to display weather information.
 * Weather information includes current condition, hourly and day forecast for a location.
 * 
 */
public class WeatherFragment extends CoreFragment {

	protected View mView;
	protected List<WeatherPage> mWeatherPages;
	protected HDWSwipeView mSwiper;
	protected List<WeatherLocation> mLocations;
	protected Weather mWeather;
	protected WeatherModelManager mWMManager;
	protected int mSelectedItem = 0;
	protected boolean mOrientationSwitch = false;
	protected boolean mIsNavigationBySystem = true;
	protected ArrayAdapter<String> mWSSpinnerAdapter;//will set it on actionbar
	protected String [] mWSValues;
	protected MenuItem mRefreshItem;
	protected RefreshAnimationListener mAnimationListener;
	protected WeakReferenceHandler mHandler;
	private Thread mPageBuilder;

	/**
	 * Empty constructor of WeatherFragment.
	 * Should be used only when fragment needs to be replaced. 
	 */
	public WeatherFragment() {
		super();
		mType = FragmentType.PARENT ; 
	}


	/**
	 * Constructor to use when this fragment is created initially.
	 */
	public WeatherFragment(Context context, WeatherLocation initialLocation) {
		this();
		mWMManager = new WeatherModelManager();
		// mLocations is still null here, so getLocationIndex loads the list before searching.
		mSelectedItem = getLocationIndex(context, initialLocation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		this.mAnimationListener = new WeakRefreshAnimationListener(this);
		this.mHandler = new WeakReferenceHandler(this);
		
		mWSSpinnerAdapter = new WeatherSourceAdapter(getActivity(), R.layout.weather_source_spinner_item, getResources().getStringArray(R.array.weather_source_values));
		mWSSpinnerAdapter.setDropDownViewResource(R.layout.weather_source_spinner_dropdown_item);
		// Holds the same array as the adapter, so a spinner position indexes a source code
		// directly.
		mWSValues = getResources().getStringArray(R.array.weather_source_values);
	}

	protected void removeHandlerCallbacks() {
		mHandler.removeCallbacksAndMessages(null);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.d();
		mView = inflater.inflate(R.layout.fragment_weather, null);
		// Drops runnables queued against the previous view before new pages are built.
		removeHandlerCallbacks();
		initSwiper();
		createSwipePages();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.d();

		WidgetUpdaterService.startConditional(DorrarixAppImpl.getAppContext());
		
	}


	@Override
	public void onVisible() {
		super.onVisible();
		
		L.d();
		HDWAnalyticsUtil.onResume();
		
		boolean isLicensed;
		try{
			isLicensed = HDWUtil.isLicensed(getActivity());
		}catch (Exception e) {
			ExceptionLogger.log(e);
			// A failing license check is logged as licensed. It affects only the analytics event.
			isLicensed = true;
		}
		HDWAnalyticsUtil.logWeatherActivityOpen(isLicensed);
		
		registerReceivers();
		
		refreshSwiper(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		L.d();
		L.d("isAdded: %s",  this.isAdded() );
		// Queued page work survives a pause while attached. It is cleared only once the fragment
		// is detached.
		if (!this.isAdded()) {
			removeHandlerCallbacks();
		}
		HDWAnalyticsUtil.onPause();
		finishRefreshAnimation();
		unregisterReceivers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.d();
		Util.unbindDrawables(mView);
	}


	@Override
	protected void applyConfigurationChanges(LayoutInflater inflater, ViewGroup container) {
		super.applyConfigurationChanges(inflater, container);

		L.d("mSelectedItem: %s", mSelectedItem);
		
		removeHandlerCallbacks();
		finishRefreshAnimation();

		// Empties the container and inflates straight into it. A new model manager and swiper are
		// then built, so pages are recreated from stored data.
		container.removeAllViewsInLayout();
		mView = inflater.inflate(R.layout.fragment_weather, container);

		mWMManager = new WeatherModelManager();

		initSwiper();
		createSwipePages();

		getCoreActivity().hideTitle();//takes care of the case where a new fragment needs to hide the title
	}

	//Action Bar items

	/**
	 * Implemented to include weather specific items for the ActionBar
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
		inflater.inflate(R.menu.menu_weather, menu);
		mRefreshItem = menu.findItem(R.id.refreshWeather);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Implemented to handle specific weather app menu action
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.refreshWeather)
		{
			L.d("selectedItem - mSelectedItem: %s", mSelectedItem);
			// Page 0 is always force-refreshed through the default-location path. Other pages
			// refresh on their own.
			if(mSelectedItem == 0){//always refresh current/default location
				//Meaning user clicks on refresh button while currently on current location page
				refreshDefaultLocation(true);//force-refresh
			}else{//refresh normally
				WeatherPage page = ((WeatherPage) mSwiper.getViewAt(mSelectedItem));
				if (page != null) {
					page.getWeatherAndRefreshInBackground(getCoreActivity(), true);
				}

			}
			return true;
		}
		else if(item.getItemId() == R.id.addBtn)
		{
			getCoreActivity().setFragment(new LocationsFragment(mLocationChangeListener));
			finishRefreshAnimation();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Utility method to save lines of code.
	 * Registers Receivers used by WeatherFragment
	 */
	protected void registerReceivers() {
			Util.registerReceiver(getActivity(), mOnWeatherUpdated, new IntentFilter("dorrarix.hdwidgets.WEATHER_UPDATED"));
			Util.registerReceiver(getActivity(), mLocationUpdated, new IntentFilter("dorrarix.hdwidgets.ACTION_LOCATIONS_UPDATE"));
			
	}
	/**
	 * Utility method to save lines of code.
	 * Unregisters Receivers used by WeatherFragment
	 */
	protected void unregisterReceivers(){
		Util.unregisterSafe(getActivity(),mOnWeatherUpdated );
		Util.unregisterSafe(getActivity(),mLocationUpdated);
	}


	/**
	 * Set proper icons and titles on Action Bar
	 */
	@Override
	public void setActionBar() {
		super.setActionBar();
		try{
			getCoreActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
			getCoreActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
			getCoreActivity().hideTitle(); // to make sure that title is hidden
			mIsNavigationBySystem = true;
			setWeatherSourceListNavigation();
		}catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}

	/**
	 * Reloads the current weather, re-initializes the pages if it is dirty,
	 * then calls updateSwiper()
	 */
	protected void refreshSwiper(boolean forceCallUI){
		if(mWMManager == null)
			mWMManager = new WeatherModelManager();
		mWeather = mWMManager.getCurrentWeather();
		// Pages are re-initialised only when the stored default weather is marked dirty.
		if(mWeather!=null && mWeather.isDirty){
			reInitPages();
		}
		updateSwiper(forceCallUI);
	}
	
	public void reInitPages() {
		if(mSwiper!=null && mSwiper.getChildContainer().getChildCount()>0){
			for(int i=0;i<mSwiper.getChildContainer().getChildCount();i++)
				((WeatherPage) mSwiper.getChildContainer().getChildAt(i)).initPage();
		}
	}

	/**
	 * 
	 * @param location
	 * @return index of the page for the given location, 0 if not found
	 */
	public int getLocationIndex(Context context, WeatherLocation location){
		// Returns 0 for a null or unknown location. The location list is loaded on first use.
		if(location!=null){
			if(mLocations==null)
				mLocations = getAllLocationsWithDefault(context);
			for( int i = 0; i < mLocations.size(); i++ ) {
				if( mLocations.get(i).equals(location) ) {
					return i;
				}
			}
		}
		return 0;
	}

	public List<WeatherLocation> getAllLocationsWithDefault(Context context){
		//get locations from weather manager
		if(mWMManager==null)
			mWMManager = new WeatherModelManager();

		return mWMManager.getAllLocationsWithDefault();
	}

	/**
	 * 
	 * @return default location with the last known latitude and longitude filled in
	 */
	protected WeatherLocation getDefaultLocation(){
		WeatherLocation location;
		if (mWeather != null){
			location = mWeather.getDefaultLocation();
		}else{
			location = new WeatherLocation();
		}

		double [] fetchedLatLng = mWMManager.getLastLocation();
		// If the last location array is missing or short, the exception is logged. The location
		// keeps whatever coordinates it already had.
		try {
			location.latitude = String.valueOf(fetchedLatLng[0]);
			location.longitude = String.valueOf(fetchedLatLng[1]);
		}catch (Exception e) {
			ExceptionLogger.log(e);
		}
		return location;
	}

	public void setSelectedItem( int selectedItem, boolean refreshUI ) {
		this.mSelectedItem = selectedItem;
		L.d("selected item :%s ", selectedItem);
		if( refreshUI ) {
			scrollToSelectedPage();
		}
	}

	public void setSelectedItem( WeatherLocation location, boolean refreshUI ) {
		if( getCoreActivity() != null ) {
			// check if list is same
			if( mWMManager.areLocationDifferent(mLocations)) {
				// if it's different, update the swiper
				mLocations = getAllLocationsWithDefault(getCoreActivity());
				mSelectedItem = getLocationIndex(getCoreActivity(), location);
				if(mView != null) {
					updateSwiper(true);
				}
			} else {
				//  if it's same, just update selection
				setSelectedItem(getLocationIndex(getCoreActivity(), location), refreshUI);
			}
		}
	}

	/**
	 * Initializes the dynamic swiper
	 */
	protected void initSwiper() {
		L.d();
		mSwiper = (HDWSwipeView) mView.findViewById(R.id.swiper);
		mSwiper.setChildId(R.id.graphScrollView, R.id.forecastScrollView);

		// implementing callback for page navigation
		mSwiper.setOnPageChangedListener(mOnPageChangeListener);
	}

	/**
	 * Rebuilds the swipe pages when forced or when the locations changed,
	 * otherwise just scrolls to the selected page
	 */
	protected void updateSwiper(boolean forceRefresh){
		L.d();
		if(mSwiper == null){
			initSwiper();
		}
		boolean areLocationDifferent = mWMManager.areLocationDifferent(mLocations);
		L.d("areLocationDifferent: %s", areLocationDifferent);
	
		if(forceRefresh || areLocationDifferent) {
			
			L.d("if(forceRefresh || wmm.areLocationDifferent(getCoreActivity(), mLocations))");
			// Pages are created from scratch only when none exist yet. Otherwise the existing
			// pages are reordered in place.
			if(mWeatherPages == null || mWeatherPages.size() == 0) {
				//no page is created yet. have to create new pages, unless a build is already running
				if (mPageBuilder == null || !mPageBuilder.isAlive()) {
					createSwipePages();
				}

			} else {
				updateSwipePages();
			}
		} else {
			// When locations are unchanged nothing is rebuilt. The scroll is posted so it runs
			// after pending work on the main queue.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollToSelectedPage();
				}
			}, 10);
		}
	}

	/**
	 * creates new swipe pages depending on number of locations user has, to dynamically add it to mSwiper
	 */
	protected void createSwipePages() {
		L.d();
		mPageBuilder = new Thread() {// Making it run on a background thread to avoid ANR
			public void run() {
				mLocations = getAllLocationsWithDefault(getActivity());
				mWeatherPages = new ArrayList<WeatherPage>();

				if(mLocations!=null && mWeatherPages!=null){
					// Flips to false after the first InflateException. From then on every
					// remaining page is built on the UI thread.
					boolean useWorkerThread = true;
					int locationSize = mLocations.size();
					for (int i = 0; i < locationSize; i++) {
						final WeatherLocation location = mLocations.get(i);
						// Stops building pages once the fragment is detached. The pages built so
						// far are then never handed to the swiper.
						if(!isAdded() || getCoreActivity() == null)
							return;

						try {
							if (useWorkerThread) {
								mWeatherPages.add(new WeatherPage(mHandler, getCoreActivity(), location, mAnimationListener));
								L.d("WeatherPage created using worker thread");
							}else{
								//once inflating on the worker thread failed, the remaining pages are created on the UI thread
								L.d("WeatherPage created using main thread");
								getCoreActivity().runOnUiThread(new Runnable() {
									public void run() {
										mWeatherPages.add(new WeatherPage(mHandler, getCoreActivity(), location, mAnimationListener));
									}
								});
								ExceptionLogger.log("Couldn't create WeatherPage using worker thread");
							}	
						}catch (InflateException iEx) {
							getCoreActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mWeatherPages.add(new WeatherPage(mHandler, getCoreActivity(), location, mAnimationListener));
								}
							});
							ExceptionLogger.log("Couldn't create WeatherPage using worker thread");
							ExceptionLogger.log(iEx);
							useWorkerThread = false;
						}catch (Exception e) {
							ExceptionLogger.log(e);
						}
					}

					//just for debugging
					L.d("locationSize:%d, pageCount:%d",locationSize,mWeatherPages.size());

					// mHandler was created in onCreate on the main thread, so this runs there. It
					// is queued after any runOnUiThread adds from this loop, so those pages are
					// already in the list.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							addPagesToSwipe();
						}
					});
				}
			}
		};
		mPageBuilder.start();
	}

	/**
	 * adds locations without changing user applied orders
	 */
	protected void updateSwipePages(){
		L.d();
		if( mLocations != null && mWeatherPages != null ) {
			List<WeatherPage> pages = new  ArrayList<WeatherPage>();
			mLocations = getAllLocationsWithDefault(getActivity());

			int locationSize = mLocations.size();
			//just for debugging
			L.d("locationSize:%d, pageCount:%d",locationSize,mWeatherPages.size());
			for( int i = 0; i < locationSize; i++ ) {
				WeatherLocation location = mLocations.get(i);
				L.d("location : %s", location.serialize());
				WeatherPage page = null;
				if (i < mWeatherPages.size()) {
					page = mWeatherPages.get(i);
				}

				// Reuses the existing page at this index when it already shows this location.
				// Otherwise it takes a matching page from the old list, or a new one, and inserts
				// it at i.
				if (page == null || !location.equals(page.getLocation())) {
					page = getPage(location, mWeatherPages);
					if (i < mSwiper.getPageCount()) {
						mSwiper.addView(page, i);
					} else {
						mSwiper.addView(page);
					}
				}
				pages.add(page);
			}

			// Removes trailing pages beyond the new location count. It runs backwards so the
			// remaining indexes stay valid while removing.
			for(int i=mSwiper.getPageCount()-1;i>=locationSize;i--){
				mSwiper.getChildContainer().removeViewAt(i);
			}
			scrollToSelectedPage();

			mWeatherPages = pages;//as the removed pages shouldn't be accessible to add back recalling getPage(loc,page) later
		}
	}
	
	/**
	 * Add views/pages to mSwiper
	 */
	protected void addPagesToSwipe(){
		L.d();
		if(mSwiper != null && mWeatherPages != null) {
			mSwiper.getChildContainer().removeAllViews();
			L.d("pageCount:%d", mWeatherPages.size());
			// Clamps the selection to 0..size-1. An empty list gives -1, which the next check
			// turns into 0, and then no page is added.
			if(mSelectedItem >= mWeatherPages.size()){
				mSelectedItem = mWeatherPages.size()-1;
			}
			if(mSelectedItem <= 0){
				mSelectedItem = 0;
			}

			if(mSelectedItem < mWeatherPages.size()){
				L.d("Page:%s, location:%s", String.valueOf(mSelectedItem), mWeatherPages.get(mSelectedItem).mLocation.toString());
				WeatherPage w = mWeatherPages.get(mSelectedItem); 
				mSwiper.addView(w);
			}

			// Clears runnables left over from an earlier build before queuing this one. Otherwise
			// a stale add could insert a page from a previous list.
			removeHandlerCallbacks();

			for( int i = 0; i < mWeatherPages.size(); i++ ) {
				//the selected page was already added in the previous step, so don't add it again
				if( i != mSelectedItem ) {
					final int index = i;
					// Pages other than the selected one are inserted 20 ms later, in ascending
					// index order. Before index i runs, every lower index is already present.
					// Example: selected 2 of 4 makes indexes 0, 1 and 3 insert at counts 1, 2 and
					// 3. So index never exceeds getPageCount() here.
					mHandler.postDelayed( new Runnable() {
						@Override
						public void run() {
							if(index <= mSwiper.getPageCount()){
								mSwiper.addView(mWeatherPages.get(index), index);
							}
						}
					}, 20);
				}
			}

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollToSelectedPage();
				}
			}, 20);
		}
	}

	/**
	 * scrolls the swipe view to user selected weather location
	 */
	protected void scrollToSelectedPage() {
		L.d( "mSelectedItem:%d", mSelectedItem );
		//onPageChanged is only called when the page actually changes, not when the current page is set manually
		if(mSwiper != null && mSelectedItem != mSwiper.getCurrentPage() && mSelectedItem >=0 && mSelectedItem < mSwiper.getPageCount()){
			mSwiper.scrollToPage( mSelectedItem );
			//ensures scroll position
			WeatherPage page = (WeatherPage)mSwiper.getViewAt(mSelectedItem);
			page.scrollToTop();
		}else if (mSwiper != null && mSelectedItem == mSwiper.getCurrentPage() && mOnPageChangeListener != null) {
			//ensures refresh
			mOnPageChangeListener.onPageChanged( mSelectedItem, mSelectedItem );//manually calling for the same position as mSwiper will not do it
		}
	}

	/**
	 * Reuses a page that shows the given location, otherwise creates a new one
	 * @param location
	 * @param pages
	 * @return WeatherPage
	 */
	public WeatherPage getPage( WeatherLocation location, List<WeatherPage> pages ) {
		for( WeatherPage page : pages ) {
			// Any default page matches any default location, even if its coordinates have changed.
			if( page.getLocation().equals(location) || (page.getLocation().isDefault && location.isDefault) ) {
				//a view cannot be added to another parent before it is removed from its current one
				mSwiper.getChildContainer().removeView(page);
				return page;
			}
		}
		return new WeatherPage(mHandler, getCoreActivity(), location, mAnimationListener);
	}


	/**
	 * Set SpinnerAdapter and OnNavigationListener for source switching
	 */
	protected void setWeatherSourceListNavigation() {
		ActionBar actionBar = getCoreActivity().getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(mWSSpinnerAdapter , mOnNavigationListener);
		
		String weatherSourceCode = WeatherPrefsUtil.getWeatherSourceCode();
		for (int i = 0; i < mWSValues.length; i++) {
			if (mWSValues[i].equals(weatherSourceCode)) {
				// Selects the entry matching the saved source code. If none matches, the selection
				// is left as set by setListNavigationCallbacks.
				actionBar.setSelectedNavigationItem(i);
				break;
			}
		}
	}

	/************************************************************************************************************************************/
	/** Listens for updated weather details */
	protected final BroadcastReceiver mOnWeatherUpdated = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			L.d("WeatherUpdatedReceiver onReceive start-intent:%s",intent.getAction());
			// The stored weather is read off the main thread. Page refreshes are posted back to
			// mHandler because they touch views.
			Thread refreshThread = new Thread() {
				public void run() {
					try{
						mWeather = mWMManager.getCurrentWeather();

						WeatherLocation location = null;
						if(intent.hasExtra(WeatherUtil.EXTRA_IS_DEFAULT_LOCATION)){
							location = getDefaultLocation();
						}else if(intent.hasExtra(WeatherUtil.EXTRA_WEATHER_LOCATION)){
							String strLoc = intent.getStringExtra(WeatherUtil.EXTRA_WEATHER_LOCATION);
							L.d("strLoc: %s", strLoc);
							location = WeatherLocation.getInstance(strLoc);
						}

						if(location != null){
							L.d("location: %s", location.serialize());
							final WeatherLocation weatherLocation = location;
							mHandler.postDelayed(new Runnable(){
								@Override
								public void run() {
									WeatherPage page = getWeatherPageByLocation(weatherLocation);
									if( page != null ) {
										page.refresh(getActivity(), weatherLocation, true);
										page.scrollToTop();
										L.d("WeatherLocation: %s is refreshed", (page.mWeather != null && page.mWeather.city != null )?page.mWeather.city:"City null");
										page.finishRefreshAnimation();
									}
								}
							}, 50);
						}else{
							if(mLocations!=null){
								for( int i = 0; i < mLocations.size(); i++ ){
									if(mSwiper.getPageCount()> i){
										final int index = i;
										// Refreshes pages in order of distance from the selected
										// page, 25 ms per step. Example: selected 2 gives page 2
										// at 0 ms, pages 1 and 3 at 25 ms, page 0 at 50 ms.
										int delay = Math.abs( mSelectedItem - i )*25;
										L.d("i=: %d, mSelectedItem: %d, delay: %d",index, mSelectedItem, delay);
										mHandler.postDelayed(new Runnable(){
											@Override
											public void run() {
												WeatherPage page = ((WeatherPage) mSwiper.getViewAt(index));
												
												if( page != null && index < mLocations.size()) {
													WeatherLocation loc = mLocations.get(index);
													L.d("WeatherLocation: %s is refreshed", (page.mWeather != null && page.mWeather.city != null )?page.mWeather.city:"City-Null");
													page.refresh(getActivity(), loc, true);
													page.scrollToTop();
													page.finishRefreshAnimation();
												}
											}
										}, delay);
									}
								}
							}
						}//default location check end
					}catch (Exception e) {
						ExceptionLogger.log(e);
					}
				}
			};
			refreshThread.start();
			L.d("WeatherUpdatedReceiver onReceive completed");
		}


		/**
		 * Returns the page showing the given location, or the first page if the location is the default one
		 */
		protected WeatherPage getWeatherPageByLocation(WeatherLocation weatherLoc){
			WeatherPage page = null;
			int len = 0;
			if(mWeatherPages!=null){
				len = mWeatherPages.size();
			}
			for(int i=0;i<len;i++){
				WeatherPage p = mWeatherPages.get(i);
				// A default-location update matches the first page in the list, whatever its
				// location.
				if( p.mLocation.equals(weatherLoc) || weatherLoc.isDefault ){
					page = p;
					break;
				}
			}
			return page;
		}
	};//end onWeatherUpdated receiver

	/** Listens for intents indicating Location Changes */
	protected final BroadcastReceiver mLocationUpdated = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent ) {
			L.d("mLocationUpdated - onReceive :%s", intent.getAction());
			
			// Cancels pending page work before scheduling a swiper update that reuses stored data.
			removeHandlerCallbacks();
			
			//locations were updated outside, update the swiper without pulling data from network
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					// Page inserts cancelled above are queued again, and the update then runs after them.
					if (mSwiper != null && mWeatherPages != null && mSwiper.getPageCount() < mWeatherPages.size()) {
						addPagesToSwipe();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								updateSwiper(false);
							}
						}, 20);
					} else {
						updateSwiper(false);
					}
				}
			});
		}
	};
	
	protected final SwipeView.OnPageChangedListener mOnPageChangeListener = new SwipeView.OnPageChangedListener() {
		@Override
		public void onPageChanged(int oldPage, int newPage) {
			L.d("newPage :%s", newPage);
			//set mSelectedItem for each page
			mSelectedItem = newPage;
			WeatherPage page = (WeatherPage) mSwiper.getViewAt(mSelectedItem);
			L.d( "WeatherPage is : %s",(page == null)?"null":"not null" );
			//scroll to top on every page change
			if( page != null ) {
				page.scrollToTop();
				// Index 0 is treated as the default location throughout this class. When it has no
				// stored weather, the refresh is forced.
				if( mSelectedItem == 0 ) {
					boolean result = refreshDefaultLocation(false);
					L.d("result:%s", String.valueOf(result));
					if( mWeather == null ) {
						L.d("if(mWeather == null)");
						result = refreshDefaultLocation(true);
						L.d("result: %s", String.valueOf(result));
					} else {
						String weatherSourceCode = mWeather.getAbbreviatedServiceName();
						// Re-announces stored data only if no refresh started, the shown source
						// differs from the saved one, and the data is under 2 minutes old.
						if (!result && !weatherSourceCode.equals(WeatherPrefsUtil.getWeatherSourceCode()) && isUpdatedWithin2Min(mLocations.get(newPage))) {
							announceWeatherUpdateWithoutPoll();
						}
					}
				} else {
					// A dirty or missing stored weather forces a download for this page. Otherwise
					// the page refreshes normally.
					boolean weatherDirty = isSelectedLocationWeatherDirty(page.getLocation());
					if( weatherDirty ){
						page.getWeatherAndRefreshInBackground(getActivity(), true);
					} else {
						page.getWeatherAndRefreshInBackground(getActivity(), false);
					}
				}
			}
		}
	};

	/**
	 * Spinner adapter to set layout a little differently for source names
	 */
	class WeatherSourceAdapter extends ArrayAdapter<String> {

		public WeatherSourceAdapter(Context context, int textViewResourceId, String[] strings) {
			super(context, textViewResourceId, strings);
		}

		/**
		 * Create custom view
		 */
		protected View createView(int position, View convertView, ViewGroup parent, int spinnerItem){

			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = inflater.inflate(spinnerItem, null);

			int resImage = 0;
			// An unknown source code leaves resImage at 0.
			if( WeatherSource.AccuWeather.getCode().equalsIgnoreCase(getItem(position) ) )
				resImage = R.drawable.logo_accuweather;
			else if( WeatherSource.WeatherBug.getCode().equalsIgnoreCase(getItem(position)) )
				resImage = R.drawable.logo_weatherbug;
			else if( WeatherSource.WUnderground.getCode().equalsIgnoreCase(getItem(position)) )
				resImage = R.drawable.logo_weatherunderground;
			else if(WeatherSource.OpenWeather.getCode().equalsIgnoreCase(getItem(position)) )
				resImage = R.drawable.logo_openweather;

			ImageView icon = (ImageView)view.findViewById(R.id.weatherSourceLogo);
			icon.setImageResource(resImage);

			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createView(position, convertView, parent, R.layout.weather_source_spinner_item);
		}@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return createView(position, convertView, parent, R.layout.weather_source_spinner_dropdown_item);
		}
	}//end WeatherSourceAdapter


	protected final ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			L.d();
			// setWeatherSourceListNavigation sets callbacks and a selection, which fires this
			// listener. The first call after setActionBar is treated as the app's own selection,
			// and no source is saved.
			if (mIsNavigationBySystem) {
				//the selection was set by the app itself, not by the user
				mIsNavigationBySystem = false;
			} else {
				if (itemPosition >= 0 && itemPosition < mWSValues.length) {
					WeatherPrefsUtil.saveWeatherSource(mWSValues[itemPosition]);
				}

				// When no refresh starts for the default page, a local broadcast makes
				// mOnWeatherUpdated redraw it from stored data under the new source.
				if (mSelectedItem == 0) {
					boolean isRefreshing = refreshDefaultLocation(false);
					if (!isRefreshing) {
						announceWeatherUpdateWithoutPoll();
					}

				} else {
					WeatherPage page = ((WeatherPage) mSwiper.getViewAt(mSelectedItem));
					if (page != null) {
						page.scrollToTop();

						if (isSelectedLocationWeatherDirty(page.getLocation())) {
							page.getWeatherAndRefreshInBackground(  getCoreActivity(), true);
						} else {
							page.getWeatherAndRefreshInBackground( getCoreActivity(), false);
						}
					}
				}
			}
			return true;
		}
	};//end mOnNavigationListener

	protected final LocationsFragment.OnLocationChangeListener mLocationChangeListener = new LocationsFragment.OnLocationChangeListener() {

		@Override
		public void onLocationChanged( WeatherLocation location ) {
			if( getCoreActivity() != null ) {
				// Only records the index. The swiper is updated when the locations broadcast or
				// visibility triggers refreshSwiper.
				mSelectedItem = getLocationIndex(getCoreActivity(),location);
				L.d("mSelectedItem: %d", mSelectedItem);
			}
		}
	};


	protected void announceWeatherUpdateWithoutPoll(){
		L.d();
		Intent intentWeatherUpdated = new Intent("dorrarix.hdwidgets.WEATHER_UPDATED");
		// EXTRA_IS_DEFAULT_LOCATION makes mOnWeatherUpdated refresh only the page found for the
		// default location.
		intentWeatherUpdated.putExtra(WeatherUtil.EXTRA_IS_DEFAULT_LOCATION, true);
		intentWeatherUpdated.putExtra("skipSwitchPolling", false);
		Util.announceIntent(getCoreActivity(), intentWeatherUpdated);
	}

	
	/**
	 * Refresh default location's weather if needed
	 * This checks network availability
	 * and weather source refresh time as well
	 * if forceRefresh is true, the refresh will be done by downloading weather data
	 * 
	 */
	protected boolean refreshDefaultLocation(boolean forceRefresh){
		boolean isRefreshingWeather 				= false;

		// Without a network the spinner is never started and false is returned.
		if(Util.isNetworkAvailable(DorrarixAppImpl.getAppContext())){
			startRefreshAnimation();
			if( forceRefresh ){
				L.d("Forcefully refresh current/default location");
				WeatherManager.refreshWeatherForDefaultLocation(DorrarixAppImpl.getAppContext());
				isRefreshingWeather=true;
			}
			else if( !(isUpdatedWithin2Min(mWMManager.getLastCurrentLocation())) || mWMManager.isCurrentWeatherDirty() ) {
				L.d("Refresh current/default weather because updated time is > 2 min");
				WeatherManager.refreshWeatherForDefaultLocation(DorrarixAppImpl.getAppContext());
				isRefreshingWeather=true;
			}else{
				isRefreshingWeather=false;
				finishRefreshAnimation();
			}
		}else{
			L.d("skip current/default weather to update because of no network");
		}
		return isRefreshingWeather;
	}


	protected boolean isSelectedLocationWeatherDirty(WeatherLocation loc){
		// A detached fragment reports not dirty, so no forced refresh starts.
		if(!this.isAdded() || getCoreActivity() == null){
			return false;
		}
		Weather weather = mWMManager.getCurrentWeather(loc);
		if (weather != null) {
			return weather.isDirty;
		}
		//no stored weather for the location counts as dirty
		return true;
	}

	/**
	 * Returns true if the selected location was updated within the last 2 minutes
	 * @param location location to be checked for last updated time
	 * @return true if location was updated within the last 2 minutes, false otherwise
	 */
	protected boolean isUpdatedWithin2Min(WeatherLocation location){
		boolean isUpdatedWithin2Min;
		try{
			long lastUpdatedMillis 	= 0;
			WeatherLocation defaultLocation 	= mWMManager.getLastCurrentLocation();
			// When the location has the coordinates of the last current location, the default
			// weather's timestamp is used instead of a per-location lookup.
			if(location.getLatitude() == defaultLocation.getLatitude()
					&& location.getLongitude() == defaultLocation.getLongitude()){//logic based on user's setting

				Weather currentWeather 							=  mWMManager.getCurrentWeather();
				lastUpdatedMillis 					= (currentWeather!=null && currentWeather.lastUpdated!=null)?currentWeather.lastUpdated.getTime():0;
			}else{//logic based on the location being checked
				Weather weather 	= mWMManager.getCurrentWeather(location);
				lastUpdatedMillis 					= (weather!=null && weather.lastUpdated!=null)?weather.lastUpdated.getTime():0;
			}


			long current = new Date().getTime();
			// Example: lastUpdated 1,000,000 ms plus 120,000 gives 1,120,000. That is true at a
			// current time of 1,100,000 and false at 1,130,000. With no stored timestamp the base
			// is 0, so the result is false.
			long freshUntil = lastUpdatedMillis+120*1000;
			isUpdatedWithin2Min = ( freshUntil > current);
		}catch (Exception ex) {
			ExceptionLogger.log(ex);
			isUpdatedWithin2Min = false;//can never predict if last update is within 2 min or not, trying for fresh refresh
		}
		return isUpdatedWithin2Min;
	}


	public void startRefreshAnimation() {
		L.d("startRefreshAnimation");
		// Sets the progress view only when none is shown, so a running spinner is not replaced.
		if (mRefreshItem != null && MenuItemCompat.getActionView(mRefreshItem) == null) {
			mRefreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			L.d("startRefreshAnimation - IF");
		}
	}

	public void finishRefreshAnimation() {
		L.d("finishRefreshAnimation");
		if (getCoreActivity() != null) {
			// May be called from background threads, so the action view is changed on the UI
			// thread.
			getCoreActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mRefreshItem != null && MenuItemCompat.getActionView(mRefreshItem) != null ) {
						mRefreshItem.setActionView(null);
					}
				}
			});
		}
	}

	/**
	 * Pages are given this listener, not the fragment, and hold the fragment only weakly. Calls
	 * are ignored once the fragment is collected or detached.
	 */
	protected class WeakRefreshAnimationListener implements RefreshAnimationListener{
		protected WeakReference<WeatherFragment> mmParent;

		public WeakRefreshAnimationListener(WeatherFragment parent) {
			super();

			this.mmParent = new WeakReference<WeatherFragment>(parent);
		}

		@Override
		public void startRefreshAnimation() {
			WeatherFragment parent = this.mmParent.get();

			if(parent != null && parent.isAdded()){
				parent.startRefreshAnimation();
			}
		}

		@Override
		public void finishRefreshAnimation() {
			WeatherFragment parent = this.mmParent.get();

			if(parent != null && parent.isAdded()){
				parent.finishRefreshAnimation();
			}
		}

	}
	
	public interface RefreshAnimationListener{
		void startRefreshAnimation();
		void finishRefreshAnimation();
	}
	
	/**
	 * Holds the fragment weakly so a queued message does not keep a closed fragment alive. Only
	 * plain messages are dropped once the fragment is detached. Runnables from post/postDelayed
	 * run through dispatchMessage without reaching handleMessage, so they still run.
	 */
	public static class WeakReferenceHandler extends Handler {
		private WeakReference<WeatherFragment> mmParent;
		public WeakReferenceHandler(WeatherFragment parent) {
			this.mmParent = new WeakReference<WeatherFragment>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			WeatherFragment parent = mmParent.get();

			if(parent != null && parent.isAdded()){
				super.handleMessage(msg);
			}
		}
		
	}
}
