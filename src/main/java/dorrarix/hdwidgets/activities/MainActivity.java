/*
 * Hosts the main screen and picks its first fragment. The choice depends on the intent action and
 * on whether any widgets are active: a weather fragment, the user guide, or the active theme
 * fragment. It uses the holder stack, fragment manager and drawer helper inherited from
 * CoreActivity. The home entry is checked again on resume and when a themes-updated broadcast
 * arrives. The activity also asks for location permission and starts location and weather work
 * once it is granted.
 */
package dorrarix.hdwidgets.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import dorrarix.hdwidgets.dialogs.BugAlertDialog;
import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.fragments.guide.UserGuideFragment;
import dorrarix.hdwidgets.fragments.widget.ActiveWidgetsFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.hdwidgets.util.HDWUtil;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.WeatherLocation;

import java.util.List;
import java.util.Set;

public class MainActivity extends CoreActivity {

	/**
	 * Request code that onRequestPermissionsResult matches.
	 */
	public static final int REQ_LOCATION_PERMISSION = 100;

	/**
	 * Action of the last handled intent; onNewIntent compares new actions against it to decide
	 * whether to clear the back stack.
	 */
	protected String mAction;
	/**
	 * Registered in onResume and unregistered in onPause, so it reacts only while in the
	 * foreground. If the single home entry is the user guide and widgets are now active, the guide
	 * is replaced by the active theme fragment.
	 */
	protected final BroadcastReceiver mOnThemesUpdatedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			L.d("intent.getAction(): %s", intent.getAction());

			if(mHolderStack != null && mHolderStack.size() > 0 && mHolderStack.size() == 1) {
				CoreFragment frag = mHolderStack.get(0).getFragment();
				if(frag.isUserGuideFragment() && WidgetUtil.hasActiveWidgets(true)) {
					mHolderStack = null;
					// Pops every back stack entry, inclusive, so the guide is gone before the
					// theme fragment is set.
					mFragManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);					
					MainActivity.this.setFragment(mDrawerHelper.getFragment(ThemesManager.ACTIVE_THEME_UNIQUE_ID));

				}
			}

		}};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.d();
		super.onCreate(savedInstanceState);
		// The layout must be in place before the drawer helper looks up its views by id.
		setContentView(R.layout.activity_base);
		mDrawerHelper.onCreate(savedInstanceState);
		WidgetUpdaterService.startConditional(getApplicationContext());

		mAction = getIntent().getAction();

		// drop fragments restored by the fragment manager
		List<Fragment> frags = mFragManager.getFragments(); 
		if (frags != null && frags.size() > 0) {
			L.d("removing old fragments");
			final FragmentTransaction transaction = mFragManager.beginTransaction(); 
			for (Fragment frag : frags) {
				// The restored list can hold null slots, which are skipped.
				if (frag != null) {
					transaction.remove(frag);
				}
			}				
			transaction.commit();
		} else {
			L.d("no old fragments");	
		}

		setFirstFragment(getIntent());

		permissionRequest();
	}



	@Override
	public void onResume() {
		super.onResume();
		L.d();
		Util.registerLocalReceiver(this, mOnThemesUpdatedReceiver, "dorrarix.hdwidgets.THEMES_UPDATED");
		HDWAnalyticsUtil.onResume();

		// Checks only when just the home entry is showing. Example: a widget is added while
		// paused, so the user guide is on top but widgets are active; that counts as the wrong
		// home, and the stack is rebuilt.
		if(mHolderStack != null && mHolderStack.size() == 1) {	
			FragmentHolder holder = getTopAddedHolder();
			if(holder != null) {
				CoreFragment topFrag = holder.getFragment();
				// the home fragment no longer matches whether widgets are active
				boolean showsWrongHome = WidgetUtil.hasActiveWidgets(true) ? topFrag instanceof UserGuideFragment : topFrag instanceof ActiveWidgetsFragment;
				if(showsWrongHome) {
					hideTopFragment();
					clearBackstack();
					setFirstFragment(getIntent());
				}
			}

		} 
	}   

	public void permissionRequest() {    	
		if (!Util.checkLocationPermission(this)) { 
			Util.getLocationPermission(this, getString(R.string.location_permission_title), getString(R.string.location_permission_message), "never_ask_location");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		switch(requestCode) {
			case REQ_LOCATION_PERMISSION:
				// Checks the permission again rather than reading grantResults.
				if (Util.checkLocationPermission(this)) {		    	
					HDWUtil.startLocationService(getApplicationContext());
					WeatherManager.getWeatherForDefaultLocation(getApplicationContext());
				}
				break;		
		}	    	
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String action = intent.getAction();
		if (action != null) {
			L.d("intentAction :%s action:%s", action, mAction);
			// Only a changed action clears the back stack; a repeated action keeps existing
			// entries before setFirstFragment runs.
			if (!action.equals(mAction)) {
				mAction = action;
				clearBackstack();
			}
		}

		setFirstFragment(intent);		
	}

	protected void setFirstFragment(Intent intent) {	
		L.d("intent :%s",intent.getAction());
		if(intent == null || intent.getAction() == null) {

			String action;

			if(intent == null) {
				action = "intent is null";
			} else {
				action = intent.getAction();	
			}

			Set<String> cats = intent.getCategories();
			StringBuilder sb = new StringBuilder();

			if(cats != null) {

				for(String cat : cats) {
					sb.append("#").append(cat);	
				}

			}

			String categories = sb.toString();

			L.e("Action:%s categories:%s", action, categories);
		}

		// The literal string "null" also counts as no action, so such an intent falls through to
		// the widget-based branches.
		boolean hasAction = intent != null && intent.getAction() != null && !intent.getAction().equals("null");

		if(hasAction && intent.getAction().equals(WeatherUtil.SHOW_WEATHER_ACTIVITY)) {
			L.d("has weatherLocation extra :%s", intent.hasExtra(WeatherUtil.EXTRA_WEATHER_LOCATION));

			WeatherLocation location;
			// Location comes from the JSON extra when present, otherwise from the stored default.
			if(intent.hasExtra(WeatherUtil.EXTRA_WEATHER_LOCATION)) {
				String locationJson = intent.getStringExtra(WeatherUtil.EXTRA_WEATHER_LOCATION);
				location = WeatherLocation.getInstance(locationJson);
			} else {
				WeatherModelManager wmr = new WeatherModelManager();
				location = wmr.getDefaultLocation();
			} 

			CoreFragment frag = mDrawerHelper.getLeftDrawer().getWeatherFragment(location);
			// Marked as HOME and selected in the drawer so the drawer highlights the shown entry.
			frag.setType(FragmentType.HOME);
			mDrawerHelper.getLeftDrawer().setSelectedUid(frag.getUniqueId());
			setFragment(frag); 

		} else if (!WidgetUtil.hasActiveWidgets(true)) {

			// With no active widgets, any stack is cleared, the user guide becomes home and the
			// user is flagged as new.
			if(mHolderStack != null && mHolderStack.size() > 0) {
				clearBackstack();
			}
			CoreFragment frag = mDrawerHelper.getLeftDrawer().getFragment(UserGuideFragment.class);
			frag.setType(FragmentType.HOME);
			BugAlertDialog.setUserIsNew();
			mDrawerHelper.getLeftDrawer().setSelectedUid(frag.getUniqueId());
			setFragment(frag);
		} else {
			L.d("setting active fragment");
			setFragment(mDrawerHelper.getFragment(ThemesManager.ACTIVE_THEME_UNIQUE_ID));
		}
	}

	@Override
	public void onPause() {
		L.d();
		super.onPause();
		// Pairs with the registration in onResume.
		Util.unregisterLocalSafe(this, mOnThemesUpdatedReceiver);

		HDWAnalyticsUtil.onPause();		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		L.d("newConfig.orientation: %s", String.valueOf(newConfig.orientation));	    
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Run after restore so the drawer toggle icon reflects the drawer's actual state.
		mDrawerHelper.syncState();
	}    

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: 
				//handle open/close
				mDrawerHelper.toggle();
				//make sure to return true
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		L.d("System.currentTimeMillis(): %s", System.currentTimeMillis());		
		super.onStart();		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		L.d();
		super.onDestroy();

		// Drops the holder stack so no fragment holders outlive the activity.
		mHolderStack = null;
	}

}
