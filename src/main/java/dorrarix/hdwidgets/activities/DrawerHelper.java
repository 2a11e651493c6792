/*
 * Wraps the activity's navigation drawer. After the activity has set its layout, onCreate finds
 * the DrawerLayout and LeftDrawer views and attaches an ActionBarDrawerToggle that reports each
 * full close to an optional DrawerToggleListener. Every other instance method uses the fields that
 * onCreate sets, so onCreate must run first. Fragment lookups, lifecycle calls and open/close
 * requests are passed to the LeftDrawer and the DrawerLayout.
 */
package dorrarix.hdwidgets.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.slidingmenu.LeftDrawer;
import dorrarix.util.L;

public class DrawerHelper {
	
	/**
	 * Callback for when the drawer settles fully closed; register it with setDrawerToggleLisener.
	 */
	public static interface DrawerToggleListener {
		
		public void onClosed();
		
	}

	protected Activity mActivity;
	protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
	protected LeftDrawer mLeftDrawer;
	protected DrawerToggleListener mDrawerListener;
	
	public DrawerHelper(Activity activity) {
		mActivity = activity;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, true);
	}
	
	/**
	 * Needs the activity layout to be set already, because both views are found by id; with
	 * initDrawerItems false the LeftDrawer's items are left uninitialised.
	 */
	public void onCreate(Bundle savedInstanceState, boolean initDrawerItems) {
		mDrawerLayout = (DrawerLayout)mActivity.findViewById(R.id.drawer_layout);
		mLeftDrawer = (LeftDrawer)mActivity.findViewById(R.id.leftDrawer);		
		
		if(initDrawerItems) {
			mLeftDrawer.initDrawerItems();	
		}
		
		mDrawerToggle = new ActionBarDrawerToggle(mActivity, mDrawerLayout, R.drawable.ic_actionbar_menu, 0,0) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				
				// The listener is optional, so a close with none registered does nothing extra.
				if(mDrawerListener != null) {
					mDrawerListener.onClosed();
				}
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
			
		};
		// Registering the toggle as the layout's listener is what makes onDrawerClosed fire and
		// keeps the action bar icon in step with the drawer.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	
	
	/**
	 * Static, so it works on any activity that uses this layout without a helper or onCreate; when
	 * locked closed, the drawer cannot be swiped open.
	 */
	public static void lock(Activity activity) {
		DrawerLayout drawer = (DrawerLayout)activity.findViewById(R.id.drawer_layout);
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	
	public void clearFragments() {
		
	}
	
	public void onPause() {
		mLeftDrawer.onPause();
	}
	
	public void onResume() {
		mLeftDrawer.onResume();
    }
	
	public boolean isDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(mLeftDrawer);
    }
	
	public void setFragment(CoreFragment fragment) {
		mLeftDrawer.setFragment(fragment);
	}
	
	public CoreFragment getFragment(String themeUid) {
		L.d("themeUID: %s", themeUid);
		return mLeftDrawer.getFragment(themeUid);
	}
	
	public LeftDrawer getLeftDrawer() {
		return mLeftDrawer;
	}
	
	public DrawerLayout getDrawerLayout() {
		return mDrawerLayout;
	}
	
	public void setDrawerToggleLisener(DrawerToggleListener listener) {
		mDrawerListener = listener;
	}
	
	/** 
	 * only opens the drawer if it is closed
	 */
	public void openLeftDrawer() {
		if(!mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
			mDrawerLayout.openDrawer(mLeftDrawer);
		}
	}
	
	public void closeLeftDrawer() {
		if(mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
			mDrawerLayout.closeDrawer(mLeftDrawer);
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		mDrawerToggle.onConfigurationChanged(newConfig);	
	}

	/**
	 * Call after the activity state has been restored so the toggle icon matches the drawer's
	 * current open or closed state.
	 */
	public void syncState() {
		mDrawerToggle.syncState();
	}

	/**
	 * Used by the action bar home button; opens when closed and closes when open.
	 */
	public void toggle() {
		if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
		    mDrawerLayout.closeDrawer(mLeftDrawer);
		} else {
		    mDrawerLayout.openDrawer(mLeftDrawer);
		}
	}
	
}
