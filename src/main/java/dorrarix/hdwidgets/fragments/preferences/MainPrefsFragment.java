/*
 * Builds the settings menu screen: a list of rows such as weather, time metrics, switches and
 * support, each of which opens its own preferences fragment. In a layout that has a details
 * container, the chosen child is shown beside the list and its row is highlighted. Otherwise a tap
 * replaces this screen with the child. The current choice lives in a static field shared by all
 * instances, so `setFragment`, `getFragment` and `selectLayout` all work from that one value.
 * `onCreateView` and `applyConfigurationChanges` both inflate the layout, then call `initView`
 * (which wires the rows), then `setFragment`.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.util.L;

public class MainPrefsFragment extends CoreFragment {
   	/**
   	 * Root of the inflated layout. `getView()` returns it, so row lookups work inside
   	 * `onCreateView` before the platform has attached the fragment's view.
   	 */
   	protected View mSettingsView;     
   	/**
   	 * True when the inflated layout contains `R.id.details`, meaning a details pane sits next to
   	 * the menu list.
   	 */
   	protected boolean mDualPane;
   	/**
   	 * Row currently painted with the highlight colour, so it can be reset to transparent when
   	 * another row is chosen.
   	 */
   	protected View mSelectedView;

    /**
     * Static, so the choice is shared by every instance; each constructor call resets it to the
     * weather row.
     */
    protected static int mSelectedLayout;
    
    public MainPrefsFragment() {
    	mType = FragmentType.PARENT;
    	mSelectedLayout = R.id.weatherScreen;
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_prefs, container, false);
		// The activity drops the detail fragment tied to this one before a fresh child is chosen
		// below.
		getCoreActivity().removeDetailFragment(this);
		
		initView(view);
		// With `force` false, a dual-pane layout fills the details pane with the remembered
		// choice, while a single-pane layout stays on the menu list.
		setFragment(false);
		
		return view;
	}

	protected void applyConfigurationChanges(LayoutInflater inflater, ViewGroup container) {
		getCoreActivity().removeDetailFragment(this);
		// The container is emptied and refilled with a newly inflated menu, so the views and
		// listeners bound earlier are replaced.
		container.removeAllViews();
	    container.setBackgroundResource(R.color.transparent);
	    View mainView = inflater.inflate(R.layout.fragment_prefs, null);
	    container.addView(mainView);
        initView(mainView);
        // Here `force` is true, so in single-pane mode the remembered child screen is opened
        // straight away instead of leaving the menu showing.
        setFragment(true);
        
        super.applyConfigurationChanges(inflater,container);
    }

	protected void initView(View view) {
		mSettingsView = view;
		
        // Dual-pane mode is decided by the layout alone: only a layout that has a details
        // container enables side-by-side children.
        mDualPane = (view.findViewById(R.id.details) != null);
        if (!mDualPane) {
    		// In dual-pane mode, `mType` keeps whatever value it already had.
    		mType = FragmentType.PARENT;
        } 
    	setHasOptionsMenu(true);    	
    	
    	initSettings();
	}

	public void setActionBar() {
		super.setActionBar();
		setTitle(getString(R.string.settings));
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Listeners are reattached to the rows of the current `mSettingsView` each time the screen
		// resumes.
		initSettings();
	}

	@Override
	public View getView() {
		return mSettingsView;
	}	
	
	protected void initSettings() {
		LinearLayout weatherScreen = (LinearLayout) getView().findViewById(R.id.weatherScreen);
		weatherScreen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each row handler stores its own id as the selection and passes `force` true, so
				// a tap opens the child in either mode.
				setFragment(R.id.weatherScreen, true);
			}
		});
		
		LinearLayout timeMetricsScreen = (LinearLayout) getView().findViewById(R.id.timeMetricsScreen);
		timeMetricsScreen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFragment(R.id.timeMetricsScreen, true);
			}
		});

		LinearLayout notificationWidgets = (LinearLayout) getView().findViewById(R.id.notificationWidgets);
		notificationWidgets.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFragment(R.id.notificationWidgets, true);
			}
		});
		
		LinearLayout hotspotsScreen = (LinearLayout) getView().findViewById(R.id.hotspotsScreen);
		hotspotsScreen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFragment(R.id.hotspotsScreen, true);
			}
		});
		
		LinearLayout switches = (LinearLayout) getView().findViewById(R.id.switches);
		switches.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFragment(R.id.switches, true);
			}
		});
		
		LinearLayout widgetSizes = (LinearLayout) getView().findViewById(R.id.widgetSizes);
		widgetSizes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFragment(R.id.widgetSizes, true);
			}
		});    		
		
		LinearLayout batteryScreen = (LinearLayout) getView().findViewById(R.id.batterySaverScreen);
		batteryScreen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFragment(R.id.batterySaverScreen, true);
			}
		});		

		LinearLayout supportNupdatesScreen = (LinearLayout) getView().findViewById(R.id.SupportScreen);
		supportNupdatesScreen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFragment(R.id.SupportScreen,true);
			}
		});		
		
		LinearLayout OtherPrefScreen = (LinearLayout) getView().findViewById(R.id.OtherPrefScreen);
		OtherPrefScreen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFragment(R.id.OtherPrefScreen,true);
			}
		});				

	}

	protected void setFragment(boolean force) {
		L.d();
		// In dual-pane mode, the details pane is refreshed whether or not `force` is set. In
		// single-pane mode, only a forced call navigates away from the menu.
		if (mDualPane) {
        	CoreFragment f = getFragment(mSelectedLayout, mDualPane);
        	L.d("DualPane fragName: %s ", f.getClass().getCanonicalName());
    		getCoreActivity().setDetailsFragment(this, f);
		} else if (force) {
    		CoreFragment f = getFragment(mSelectedLayout, mDualPane);
    		L.d("fragment.getClass().getCanonicalName(): %s", f.getClass().getCanonicalName());
    		getCoreActivity().setFragment(f);
		}
	}

	protected void setFragment(int mSelectedLayout, boolean force) {
		// Qualified with the class name because the parameter shadows the static field of the same
		// name.
		MainPrefsFragment.mSelectedLayout = mSelectedLayout;
		setFragment(force);
	}
	
	protected CoreFragment getFragment(int resId, boolean mDualPane) {
		CoreFragment f = null;
		// The field `this.mDualPane`, not the parameter, decides whether the row is highlighted.
		if (this.mDualPane) {
			selectLayout(resId);
		}
		// Each line overrides `f` only when its id matches, so the last match wins. An id matching
		// none of them returns null. For example, `R.id.switches` yields a new `SwitchesPrefs`.
		f = (resId==R.id.weatherScreen?new WeatherPrefs():null);
		f = (resId==R.id.timeMetricsScreen?new MetricsPrefs():f);
		f = (resId==R.id.notificationWidgets?new NotificationWidgetsPrefs():f);
		f = (resId==R.id.hotspotsScreen?new HotspotsPrefs():f);		
		f = (resId==R.id.switches?new SwitchesPrefs():f);
		f = (resId==R.id.widgetSizes?new FilterWidgetsPrefs():f);		
		f = (resId==R.id.batterySaverScreen?new BatterySaversPrefs():f);
		f = (resId==R.id.SupportScreen?new SupportUpdatesPrefs():f);
		f = (resId==R.id.OtherPrefScreen?new AboutLegalPrefs():f);
		
		return f;
	}
	
	protected void selectLayout(int resId) {
		// The previous highlight is cleared first, so only one row is ever highlighted at a time.
		if (mSelectedView != null) {
			mSelectedView.setBackgroundColor(getResources().getColor(R.color.transparent));
		}

		// Only positive ids are looked up, so passing zero or a negative value just clears the
		// highlight.
		if (resId>0) {
			View layout = mSettingsView.findViewById(resId);
			layout.setBackgroundColor(getResources().getColor(R.color.bg_ics_blue_highlight));
			mSelectedView = layout;
		}
	}  
}
