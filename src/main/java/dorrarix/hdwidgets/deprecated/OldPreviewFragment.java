/*
 * Shows one theme's widgets as swipeable previews, with a thumbnail strip, a size filter in the
 * action bar and per-option editors, and saves each widget's preview options on stop and before a
 * reload. Lifecycle callbacks drive setup: onActivityCreated and configuration changes call
 * initView, which loads the theme's WidgetModel list through initWidgets, builds the size spinner,
 * then the thumbnail strip, the swiper pages and the option views, in that order. The selected
 * page index is the shared state: the swiper, the strip and the option views all read it through
 * getSelectedItem. Page changes, thumbnail taps and option edits re-render previews through
 * setPreviewImage. Broadcast receivers rebuild everything when themes are updated or finish
 * loading, and recently visited pages are tracked so older previews can be released.
 */
package dorrarix.hdwidgets.deprecated;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.components.ComponentGroup;
import dorrarix.hdwidgets.components.WeatherIcons;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.fragments.widget.PreviewItem;
import dorrarix.hdwidgets.fragments.widget.colorpicker.ColorHelper;
import dorrarix.hdwidgets.fragments.widget.options.IBaseOptionView;
import dorrarix.hdwidgets.fragments.widget.options.OnOptionChangedListener;
import dorrarix.hdwidgets.fragments.widget.options.OptionPicker;
import dorrarix.hdwidgets.fragments.widget.options.OptionValuePicker;
import dorrarix.hdwidgets.fragments.widget.options.OptionValueSlider;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.notifications.HDWPromoNotifier;
import dorrarix.hdwidgets.slidingmenu.LeftDrawer;
import dorrarix.hdwidgets.util.InternalPrefsUtil;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.ui.HorizontalSwipeView;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.model.WeatherIconPack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 *   Purpose: Displays a theme and its widget options. Allows
 *            user to change options, if desired.
 */
public class OldPreviewFragment extends CoreFragment {

	/**
	 * Rows of background option ids for the colourform theme; random() picks one row, randomizes
	 * the bg options it names and resets the others among color, tile and texture. For example the
	 * row {"color", "tile"} randomizes color and tile and sets texture to index 0.
	 */
	protected static String[][] cfOptionsToSkip = new String[][]{
		{"color"},
		{"color", "tile"},
		{"color", "texture"},
		{"tile", "texture"}};
	protected WidgetTheme mSelectedTheme;
	/**
	 * Widgets shown as swiper pages and thumbnails; page i of mSwiper and thumbnail i are built
	 * from mWidgets.get(i), so every index-based lookup assumes the two stay in the same order.
	 */
	protected ArrayList<WidgetModel> mWidgets;
	protected HorizontalSwipeView mSwiper;
	protected HorizontialListView mQuickPickeMenu;
	protected OnOptionChangedListener mOptionListener;
	protected LinearLayout mOptionPickerHolder;
	protected RelativeLayout mOptionsHolder;
	protected OptionPicker mOptionPicker;
	protected QuickPickAdapter mQuickPickAdapter;
	/**
	 * Options that already have a view in mOptionsHolder, checked with equals so an option shared
	 * by several widgets gets a single view; nulled whenever the holder is rebuilt.
	 */
	protected List<WidgetOption> mAttachedOptions;
	/**
	 * Recently visited page indexes, oldest first and without duplicates; setSelectedItem moves a
	 * revisited index to the end and trims the list to five once it reaches ten.
	 */
	protected ArrayList<Integer> mSelectedItemList;
	protected View mView;
	protected OptionPicker.OptionSelectedListener mOptionSelectedListener;
	protected Handler mWritePreviewHandler;
	protected ColorHelper mColorObserver;
	protected int[] mGridSize;
	protected BroadcastReceiver mOnThemesUpdated;
	/**
	 * Index into mWidgets of the page on screen; getSelectedItem clamps it to the list before
	 * returning it.
	 */
	protected int mSelectedWidgetSizeArrayItemIndex = 0;
	protected boolean mInitialized = false;
	/**
	 * When set, the next showPopups call only clears it and shows nothing.
	 */
	protected boolean mOnActivityResultJustCalled = false;
	protected boolean mIsFirstLunch = true;
	protected boolean mFirstPreview = true;
	protected boolean mCancelled = true;
	/**
	 * Set when the theme-update receiver switched to the first theme of the updating package;
	 * initWidgets only logs it after a failed lookup.
	 */
	protected boolean mSelectedThemeUidChangedInThemeUpdatedReceiver = false;
	// set when mSelectedThemeUID was restored in initSelectedTheme()
	protected boolean mSelectedThemeUidChangedInInitSelectedTheme = false;
	protected String mSelectedThemeUID;
	protected LeftDrawer.WidgetSizeReference mWidgetSizeHandler;
	/**
	 * Widget list as last loaded by initWidgets; createWidgetSizeArray and filterWidgetBaseOnSize
	 * read from it, while mWidgets may be replaced by the size filter.
	 */
	protected ArrayList<WidgetModel> mAllWidgets;
	
	
	/**
	 * The platform re-creates fragments through this constructor, so a re-created instance has no
	 * theme UID or size holder until they are set again.
	 */
	public OldPreviewFragment() {
		mType = FragmentType.THEME;
	}
	
	/**
	 * Sets the theme to load and the shared size holder whose widgetSize initSizeSpinner reads and
	 * the spinner listener writes.
	 */
	public OldPreviewFragment(String selectedThemeUID, LeftDrawer.WidgetSizeReference sizeHandler) {
		this();
		mSelectedThemeUID = selectedThemeUID;
		mWidgetSizeHandler = sizeHandler;
	}
	
	/**
	 * Registered in onResume and removed in onPause, so a widget change re-renders the current
	 * page only while the fragment is resumed.
	 */
	protected final BroadcastReceiver mOnWidgetChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setPreviewImage();
		}
	};
	
	
	protected boolean mWidgetUIElementsInitialized = false; 
	
	/**
	 * Also paired with onResume and onPause; rebuilds widgets and views once the theme data they
	 * need reports loaded, and ignores the broadcast otherwise.
	 */
	protected BroadcastReceiver mThemeLoadCompleteReceiver = 
	        new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            	L.d("intent.getAction(): %s", intent.getAction());
            	
            	// For the active pseudo-theme it waits until WidgetUtil reports the themes of
            	// active widgets loaded; for any other UID, until that theme's widgets are loaded.
            	if("dorrarix.hdwidgets/active".equals(mSelectedThemeUID)) {
            		if(WidgetUtil.areThemesForActiveWidgetsLoaded()) {
            			L.d("all active themes loaded, reloading...");
        		        initWidgets(mSelectedThemeUID);
        		        initView();
            		}
            	}
            	else {
            		L.d("loading theme, mSelectedThemeUID: %s", mSelectedThemeUID);
            		WidgetTheme theme = ThemesManager.getTheme(mSelectedThemeUID);
            		if(theme.areWidgetsLoaded()) {
            			initWidgets(mSelectedThemeUID);
            			initView();
        			}
	            }
        }
    };

    
	
	/**
	 * Re-inflates the layout into the given container and rebuilds every view, because the old
	 * holders and pages belong to the previous layout.
	 */
	@Override
    protected void applyConfigurationChanges(LayoutInflater inflater, ViewGroup viewGroup) {
		super.applyConfigurationChanges(inflater, viewGroup);
		viewGroup.removeAllViewsInLayout();
		mView = inflater.inflate(R.layout.fragment_preview, viewGroup);
		initView();
	}
	
	// note: this is also called from applyConfigurationChanges
	protected void initView() {
		// Holders are nulled after their children are removed so initOptions finds them missing
		// and re-binds them to the views inside the current mView.
		if(mOptionsHolder != null) mOptionsHolder.removeAllViews();
		if(mOptionPickerHolder != null) mOptionPickerHolder.removeAllViews();
		mOptionPickerHolder = null;
        mOptionPicker = null;
        mOptionsHolder = null;
        mAttachedOptions = null;
        mColorObserver = new ColorHelper();
        init();
        // Clearing the flag makes the spinner's first selection callback after setup only record
        // the position instead of refiltering mWidgets.
        mIsSizeSpinnerLoaded = false;
        initSizeSpinner();
        initWidgetUIElements();
        initSelectedItem(null);
        mIsFirstLunch = true;
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.i("System.currentTimeMillis(): %s", System.currentTimeMillis());
		// Inflates without a parent and builds nothing; onActivityCreated does the setup, because
		// it needs getActivity() as well as this view.
		mView = inflater.inflate(R.layout.fragment_preview, null);
		return mView;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
	    initView();
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        if(mSelectedTheme != null) {
        	getCoreActivity().setTitle(mSelectedTheme.getTitle());
        }
        
        mIsFirstLunch = false;
        Util.registerLocalReceiver(getActivity(), mOnWidgetChanged, "dorrarix.hdwidgets.WIDGET_CHANGED");
        mIsSizeSpinnerLoaded = false;
        // Rebuilt on every resume because onStop detaches the spinner's item listener.
        initSizeSpinner();
        Util.registerLocalReceiver(getActivity(), mThemeLoadCompleteReceiver, "dorrarix.hdwidgets.THEME_LOAD_COMPLETE");
    }
    
    /**
     * mInitialized is set last; it gates the thumbnail-strip scrolling in mOnPageChangeListener.
     */
    public void init() {
        mSelectedTheme = initWidgets();    
        registerBroadcastReceivers();
        finishCreate();
        mInitialized = true;
        L.i("Mem size - Util.getMaxMemorySize(): %s", Util.getMaxMemorySize());
	}
    
    @Override
    public String getUniqueId() {
    	// Returns the theme UID, so two fragments showing the same theme report the same id.
    	return mSelectedThemeUID;
    }
    
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
    public void onSkipPreviewOptionsMenu (Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
    protected void initWidgetUIElements() {
        // With no widgets nothing is built and mWidgetUIElementsInitialized keeps its value.
        if(mWidgets == null || mWidgets.size() == 0) { return; }
        // Order matters: initSwiper scrolls the thumbnail strip made here, and it creates
        // mOptionListener, which the option views built by initOptions receive.
        initQuickPickMenu();
        initSwiper();
        initOptions();
        mWidgetUIElementsInitialized = true;
    }
    
    protected void registerBroadcastReceivers() {
    	// Registered once per view, with the activity rather than locally, so broadcasts from other
    	// packages arrive. onDestroyView unregisters it and clears the field for the next view.
    	if(mOnThemesUpdated == null) {
        	mOnThemesUpdated = new WeakThemeUpdatedReceiver(this);
        	getActivity().registerReceiver(
        		      mOnThemesUpdated,
        		      new IntentFilter("dorrarix.hdwidgets.THEMES_UPDATED"));
        }
    }
    
    /*
     * onLowMemory() Callback to your application if the operating 
     * system has determined that the currently running processes 
     * are consuming too many resources causing degrade performance.
     */
    @Override
    public void onLowMemory() {
    	L.i();
    }
    
    
    protected void initOptions() {
    	
		// The picker holder is kept across option rebuilds; only initView and reloadTheme null it
		// so it gets re-bound.
		if(mOptionPickerHolder == null) {
			initOptionPickerHolder();
		}
		
		initOptionHolder();
    }
    
    
    protected void initOptionPickerHolder() {
    	// get the layout
    	mOptionPickerHolder = (LinearLayout)mView.findViewById(R.id.menu);
    	// Without a current model no picker is created and mOptionPicker stays null.
    	if(getCurrentWidgetModel() != null) {
    		mOptionSelectedListener = new WeakOptionSelectedListener(this);
    		setOptionPickerState();
    	}
    	else {
    		L.e("Could not setup option picker because current model is null");
    	}
    }
    
    @SuppressLint("InlinedApi")
    protected void initOptionHolder() {
    // get the layout we are to put our options in
	    mOptionsHolder = (RelativeLayout)mView.findViewById(R.id.options);
		
    	if(mOptionsHolder != null) { 
    		mOptionsHolder.setVisibility(View.VISIBLE); 
    	}
	    
		// Kept across calls so a second build only adds views for options not yet attached.
		if(mAttachedOptions == null) { mAttachedOptions = new ArrayList<WidgetOption>(); };
		
		// build the option views after a short delay
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {		
				// Runs about 250 ms after the call on the calling thread's looper; it reads
				// mOptionsHolder and mOptionListener at that time, not when posted.
				int counter = 0;
				//iterate through components and add needed options
				for(WidgetComponent component : getUniqueComponents()) {
					//iterate through their options
					ArrayList<WidgetOption> options = component.getOptions();
					for(WidgetOption option : options) {
						if(mAttachedOptions.contains(option)) { continue; }
						// Counts every option seen for the first time, including ones that get no
						// view.
						counter++;
						// Only options the user can change and that offer at least two values get
						// a view; an option with a single value is left out.
						if(option.selectable && option.values != null && option.values.length > 1) {
							// The alpha option gets a slider filling the holder; every other
							// option gets a picker sharing mColorObserver.
							if(option.id.equals("alpha")) {
								ViewGroup.LayoutParams params;
								// FILL_PARENT and MATCH_PARENT hold the same value; the branch
								// only picks the constant name by API level.
								if(android.os.Build.VERSION.SDK_INT >= 
										android.os.Build.VERSION_CODES.HONEYCOMB) {
									params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                                    		ViewGroup.LayoutParams.MATCH_PARENT);
								}
								else{
									params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
                                    		ViewGroup.LayoutParams.FILL_PARENT);
								}
								mOptionsHolder.addView(new OptionValueSlider(getActivity(), 
										getCurrentWidgetModel(), component, option, 
										mOptionListener), params);
							}
							else {
								//or add a regular option
								OptionValuePicker picker = 
									new OptionValuePicker(null, getCurrentWidgetModel(), 
										component, option, mOptionListener, mColorObserver);
								mOptionsHolder.addView(picker);
							}
							
							mAttachedOptions.add(option);
						}
					}	
					// Runs after each component, so the picker and the visibility of the views
					// added so far are refreshed as they appear.
					setOptionsState();
				}
		
				L.d("New created options count: %s", counter);
		    }
    }, 250);
    }
    
    /*
     * random()
     * 
     * randomize the options of the current widget
     */
    public void random() {
    	L.d();
    	WidgetModel wm = getCurrentWidgetModel();
    	// colourform background options get special handling below; other themes randomize every
    	// option view except the skipped components.
    	boolean isColourForm = "colourform".equals(wm.getStyle().getTheme().getId());
    	String[] optionsToRandomize = null;
    	if(isColourForm) {
    		optionsToRandomize = cfOptionsToSkip[Util.getRandom(4)];
    	}
    	
    	// Index picked for color_hour, reused for color_min in colourform so both land on the same
    	// entry; it stays -1 until color_hour has been seen, so color_min is randomized if its
    	// view comes first.
    	int colorHourIndex = -1;
    	
    	WeatherIconPack iconPack = WeatherIcons.getGlobalWeatherIconPack(getActivity(),wm);
    	for(int i = 0; i < mOptionsHolder.getChildCount(); i++) {
    		IBaseOptionView optionView = (IBaseOptionView)mOptionsHolder.getChildAt(i);
    		WidgetOption option = optionView.getOption();
    		WidgetComponent component = optionView.getComponent();
    		// Weather icon choices are never randomized, and icon colors only when the global icon
    		// pack is colorable.
    		if("weather_icons".equals(component.id)) {
    			continue;
    		}
    		if("icon_color".equals(component.id) && iconPack != null) {
    			if(!iconPack.colorable) { continue; } 
    		}
    		if(isColourForm) {
    			// In colourform, bg options other than color, tile and texture are left unchanged.
    			if("bg".equals(option.componentId)) {
    	    		if(	"color".equals(option.id) 
    	    			|| "tile".equals(option.id)
    	    			|| "texture".equals(option.id)) {

	    				// Below Honeycomb the tile option is left as it is.
	    				if(android.os.Build.VERSION.SDK_INT < 
	    					android.os.Build.VERSION_CODES.HONEYCOMB
	    					&& "tile".equals(option.id)) { continue; }
	    				
	    				boolean skipOption = false;
	    				for(String optionId : optionsToRandomize) {
	    					if(optionId.equals(option.id)){ skipOption = true; }
	    				}

	    				// Not in the chosen row: color goes to the "bg_none" entry and tile or
	    				// texture to index 0, then the loop moves on.
	    				if(!skipOption) {
	    					L.d("resetting option - widgetOption.id: %s", option.id);
	    					if("color".equals(option.id)) {
	    						optionView.setState(getActivity(), wm, "bg_none");
	    					}
	    					else{
	    						optionView.setState(getActivity(), wm, 0);
	    					}
	    				
    	    				continue;	
	    				}
	    			}
    	    		else {
    	    			continue;
    	    		}
	    		}
        		if("color_min".equals(option.id) && colorHourIndex != -1){
        	    	optionView.setState(getActivity(), wm, colorHourIndex);
        			continue;
        		}
    		}
    		// Sidebar components keep their state, and selectedItemIndex stays 0 for them.
    		int selectedItemIndex = 0;
    		if(!"sidebar".equals(component.id)) {
    			selectedItemIndex = optionView.setRandomState(getActivity(), wm);    			
    		}
    		
    		if("color_hour".equals(option.id)) {
	    		colorHourIndex = selectedItemIndex;
    		}
    	}

    	// One re-render after all options change, then the picker is told a random pick happened.
    	setPreviewImage();
    	if(mOptionPicker != null){
    		mOptionPicker.setRandom();
    	}
	}
    
    
    /**
     * Persists preview option values of every widget in mWidgets; called before a reload and on
     * stop so edits are stored in both cases.
     */
    protected void savePreviewOptionValues() {
    	if(mWidgets != null) {
    		for(WidgetModel wm : mWidgets) {
    			if(wm.savePreviewOptions(getActivity().getApplicationContext())){
    				// log callback here if desired
    			}
    		}
    	}
    }
    
    
    /**
     * Creates the picker on first use and attaches it to mOptionPickerHolder, which must be bound
     * by then; later calls only move it to the current model. Returns the picker's selected
     * option, which decides the option view shown.
     */
    protected WidgetOption setOptionPickerState() {
    	
        // create the option picker
        if(mOptionPicker == null) {
            boolean isActiveTheme = "dorrarix.hdwidgets/active".equals(mSelectedThemeUID);
            mOptionPicker = 
                new OptionPicker(getCoreActivity(), getCurrentWidgetModel(),
                    isActiveTheme, false, mOptionSelectedListener, null);
            mOptionPickerHolder.addView(mOptionPicker);
        }
        else {
            mOptionPicker.setState(getActivity().getApplicationContext(), getCurrentWidgetModel());
        }
        return mOptionPicker.getSelectedOption();
    }
    
    
    protected void setOptionsState() {
    	
    	if(mOptionsHolder == null) {
    		L.d();
    		// hasn't been made yet so don't try to set its state;
    		// it needs to be created before
    		initOptions();
    		return;		
    	}
    	
    	
    	// The picker is refreshed first because its selected option chooses which option view
    	// stays visible.
    	WidgetOption selectedOption = setOptionPickerState();
    	
    	setOptionsState(selectedOption);

    }
    
    protected void setOptionsState(WidgetOption selectedOption) {
    	
        // Refreshes each view whose option the current style has, and makes only the view matching
        // selectedOption by unique id visible; with a null selectedOption every view is hidden.
        for(int i = 0; i < mOptionsHolder.getChildCount(); i++) {
            IBaseOptionView optionView = (IBaseOptionView)mOptionsHolder.getChildAt(i);
            WidgetOption option = optionView.getOption();
            WidgetModel currentWidgetModel = getCurrentWidgetModel();
            if(currentWidgetModel.getStyle().hasOption(option)) {
                optionView.setState(getActivity().getApplicationContext(), getCurrentWidgetModel());
            }
            if(selectedOption != null && selectedOption.getUniqueId().equals(optionView.getOption().getUniqueId())) {
                ((View)optionView).setVisibility(View.VISIBLE);
            }
            else {
                ((View)optionView).setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /*
     * reloadTheme
     * 
     * when a theme is updated, attempts to reload the same
     * theme with the updated version
     * 
     * 
     */
    protected void reloadTheme(String themeUniqueId) {
    	reloadTheme(themeUniqueId, false);
    }
    
    
    /**
     * Tears down every view and listener tied to the old widget list, reloads widgets for
     * themeUniqueId and rebuilds the strip, pages and options.
     */
    protected void reloadTheme(String themeUniqueId, boolean isReloadNevigation) {

    	L.d("Reloading theme - themeUniqueId: %s", themeUniqueId);
    	
    	// Saved first, while mWidgets still holds the old models.
    	savePreviewOptionValues();
    	
    	mQuickPickeMenu = null;
    	mQuickPickAdapter = null;
    	if(mSwiper != null && mSwiper.getChildContainer() != null) 
    		mSwiper.getChildContainer().removeAllViews();
    	mSwiper = null;
    	if(mOptionsHolder != null) mOptionsHolder.removeAllViews();
    	mOptionsHolder = null;
    	mAttachedOptions = null;
    	mOptionPicker = null;
    	if(mOptionPickerHolder != null) mOptionPickerHolder.removeAllViews();
    	mOptionPickerHolder = null;
    	mOptionSelectedListener = null;
    	mOptionListener = null;
    	mSelectedItemList = null;
    	// With the active or empty UID initWidgets loads nothing, so mWidgets stays null and
    	// initWidgetUIElements builds nothing.
    	mWidgets = null;

    	mSelectedTheme = initWidgets(themeUniqueId);
    	// Stores index 0, so a restore from the stored index no longer moves to the page used
    	// before the reload.
    	InternalPrefsUtil.saveLowMemSelectedIndex(getActivity().getApplicationContext(), 0);
    	initSelectedItem(null);
    	
    	initWidgetUIElements();
    }
    
    /**
     * Restores the theme UID from saved state; the two-argument getString needs API 12, and the
     * one-argument form used before that also returns null for a missing key.
     */
    @SuppressLint("NewApi")
	protected void initSelectedTheme(Bundle savedInstanceState) {
	    if(savedInstanceState != null) {
	    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
	    		mSelectedThemeUID = savedInstanceState.getString("selectedTheme", null);
	    	}
	    	else{
	    		mSelectedThemeUID = savedInstanceState.getString("selectedTheme");
	    	}
	    	mSelectedThemeUidChangedInInitSelectedTheme = true;
	    }
	}
    
    protected void initSelectedItem(Bundle savedInstanceState) {

        // Saved state wins; otherwise the index stored by saveLowMemSelectedIndex is used only
        // when it is above 0 and inside mWidgets, so an out-of-range or default value leaves the
        // selection unchanged.
        if(savedInstanceState != null){
            setSelectedItem(savedInstanceState.getInt("selectedItem", 0));
        }
        else {
        	int selectedIndex = InternalPrefsUtil.getLowMemSelectedIndex(
        		getActivity().getApplicationContext(), 60);
        	if(selectedIndex > 0 && mWidgets != null && selectedIndex < mWidgets.size()) {
        		setSelectedItem(selectedIndex);
        	}
        }
    }
    
    
    protected WidgetTheme initWidgets() {
    	return initWidgets(mSelectedThemeUID);	
    }
    
    protected WidgetTheme initWidgets(String selectedThemeUID) {
    	L.d();    
        
        WidgetTheme wt = null;
        // A null UID falls back to the "themeUniqueId" extra of the activity's intent; any other
        // UID, including the active one, is used as given.
        Bundle extras = getActivity().getIntent().getExtras();
        if(selectedThemeUID == null && extras != null 
        	&& extras.containsKey("themeUniqueId")) {
        	
        	mSelectedThemeUID = extras.getString("themeUniqueId");
        	extras.putString("themeUniqueId", null);
        } 
        else {
        	mSelectedThemeUID = selectedThemeUID;
        }

        // The active pseudo-theme and the empty UID are not looked up, so mWidgets keeps whatever
        // it held and the returned theme is null.
        if(mSelectedThemeUID != null 
        	&& !(mSelectedThemeUID.equals("dorrarix.hdwidgets/active") 
        	|| mSelectedThemeUID.equals(""))) {
        	try {
        		wt = ThemesManager.getTheme(mSelectedThemeUID);
        		wt.areWidgetsLoaded();
        		// Copies the theme's list, so the size filter and reloads can replace mWidgets
        		// without touching the theme.
        		mWidgets = new ArrayList<WidgetModel>(wt.getWidgets());
        		setTitle(wt.getTitle());
        	}
        	catch(Exception e) {
        		// A failed lookup logs every source the UID could have come from, and the method
        		// returns null.
        		ExceptionLogger.log("$selectedThemeUID", mSelectedThemeUID + "");
        		ExceptionLogger.log("themeUniqueId", selectedThemeUID + "");
        		if(extras != null && extras.containsKey("themeUniqueId")) {
        			ExceptionLogger.log( 
        				"extras.getString(\"themeUniqueId\")", 
        				extras.getString("themeUniqueId"));
        		}
        		ExceptionLogger.log("mSelectedThemeUidChangedInInitSelectedTheme", mSelectedThemeUidChangedInInitSelectedTheme + "");
        		ExceptionLogger.log("mSelectedThemeUidChangedInThemeUpdatedReceiver", mSelectedThemeUidChangedInThemeUpdatedReceiver + "");
        		ExceptionLogger.log(e);
        	}
        }
        
        
        // mAllWidgets refers to the list just loaded, so it is set here, before any size filter
        // replaces mWidgets.
        mAllWidgets = mWidgets;
        
        return wt;
    }
    
    
    /*
     * getUniqueComponents
     * 
     * iterates through all widgets and returns
     * a unique set of components.
     */
    protected List<WidgetComponent> getUniqueComponents() {
        // Walks every widget's components and subcomponents that have options, keeping the first
        // component for each unique id in encounter order; the check is a linear scan, so cost
        // grows with the square of the component count.
        List<WidgetComponent> components = new ArrayList<WidgetComponent>();
        
        boolean alreadyAdded;
        WidgetComponent c2;
        for(WidgetModel wm : mWidgets){
        	ArrayList<WidgetComponent> comp = wm.getStyle().getComponentsandSubComponentsWithOptions();
			for(WidgetComponent c : comp) {
	        	alreadyAdded = false;
				for(int i = 0; i < components.size(); i++) {
					c2 = components.get(i);
					if(c2.getUniqueId().equals(c.getUniqueId())) {
                    	alreadyAdded = true;
                    	break;
                    }
				}       
				if(!alreadyAdded) components.add(c);
            }
        }
        
        L.d("components set - uniqueComponents.size(): %s", components.size());
        
        return components;
    }
    
    
    protected QuickPickAdapter getQuickPickAdapter() {
    	// Built on the application context and backed by mWidgets itself, so the strip shows that
    	// list.
    	return new QuickPickAdapter(
                getActivity().getApplicationContext(), 
                    R.layout.preview_menu_item, mWidgets);
    }
    
    
    /*
     * initQuickPickMenu
     * 
     * init the quick pick menu
     */
    protected void initQuickPickMenu() {
        
        mQuickPickAdapter = getQuickPickAdapter();
        
        mQuickPickeMenu = (HorizontialListView)mView.findViewById(R.id.thumbMenu);        
        mQuickPickeMenu.setAdapter(mQuickPickAdapter);
        
        // A thumbnail tap scrolls the swiper, records the page and redraws the strip so the
        // selector moves to it.
        mQuickPickeMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mSwiper.smoothScrollToPage(position);
                setSelectedItem(position);
                mQuickPickAdapter.notifyDataSetChanged();
            }
        });
    }
    
    
    /**
     * For example, with [3, 7, 5], selecting 7 gives [3, 5, 7]; when the list reaches ten entries,
     * clearPreviewItemMemory keeps the last five.
     */
    protected void setSelectedItem(int selectedIndex) {
        
        if(mSelectedItemList == null) mSelectedItemList = new ArrayList<Integer>();
        mSelectedWidgetSizeArrayItemIndex = selectedIndex;
        int position = mSelectedItemList.indexOf(selectedIndex);
        // remove if duplicate exists
        if(position > -1) mSelectedItemList.remove(position);
        // add to the end of the list
        mSelectedItemList.add(selectedIndex);
        
        int size = mSelectedItemList.size();
        
        L.d("Checking amount of pages for mem cleanup - size: %s", size);
        
        if(size >= 10) {
            clearPreviewItemMemory(mSelectedItemList, 5);
        }
    }
    
    
    /*
     * clearPreviewItemMemory
     * 
     * goes through passed list of indexes and clears previews
     * in mem, leaving the most recent ones.
     */
    protected void clearPreviewItemMemory(List<Integer> selectedItemList, int previousToKeep) {
        
        L.i("Clearing preview memory");
        
        // Processes entries from the front until only previousToKeep remain; with ten entries and
        // previousToKeep 5, positions 0 to 4 are cleared and then removed, leaving the five most
        // recent. An index outside the swiper's children is only logged but still dropped from the
        // list.
        int index = 0;
        for(int i = 0; i < selectedItemList.size(); i++) {
            if(i == (selectedItemList.size() - previousToKeep)) { break; }
            index = selectedItemList.get(i);
            
            // index 0 is never cleared
            if(index > 0 && mSwiper != null 
                && mSwiper.getChildContainer() != null 
                && index < mSwiper.getChildContainer().getChildCount()) {
                
                // Relies on swiper child i being the page for widget i, as initSwiper builds it.
                PreviewItem previewItem = (PreviewItem)mSwiper.getChildContainer().getChildAt(index);
                if(previewItem.clearMemory(getActivity())) {
                	L.d("Cleared memory for - index: %s", index);
                }
                else {
                	L.w("Cloud not clear memory for - index: %s", index);
                }
                
                // replace the old view with a fresh preview item
                mSwiper.getChildContainer().removeViewAt(index);
                // Put back at the same index so page indexes still line up with mWidgets.
                mSwiper.addView(createPreviewItem(index, mOptionListener), index);
            }
            else {
                L.e("Could not clear memory of preview item because something is wrong with gr or index: %s", index);
            }

        }
        
        // drop the cleared indices from the list
        for(int i = (selectedItemList.size() - previousToKeep) - 1; i >= 0; i--) {
            selectedItemList.remove(i);
        }
        
        System.gc();
    }

    
    protected int getSelectedItem() {
        // An index past the end, e.g. 5 with three widgets, is moved to the last page, 2; with an
        // empty non-null list it becomes -1.
        if(mWidgets != null && mSelectedWidgetSizeArrayItemIndex >= mWidgets.size()) 
            { setSelectedItem(mWidgets.size() - 1); }
        return mSelectedWidgetSizeArrayItemIndex;
    }
    
    
    /*
     * initSwiper
     * 
     * initialize the swiper (where preview widgets are located)
     * 
     */
    protected void initSwiper() {
    	L.d();
    	// Old pages are removed before new ones are added, so the child count matches mWidgets.
    	if(mSwiper != null) { mSwiper.getChildContainer().removeAllViews(); }
        mSwiper = (HorizontalSwipeView)mView.findViewById(R.id.swiper);
        
        boolean isLargeTablet = (getCoreActivity().getResources().getConfiguration().screenLayout 
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean isXLargeTablet = (getCoreActivity().getResources().getConfiguration().screenLayout 
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        
        // One weak listener is shared by all option views created afterwards.
        mOptionListener = new WeakOnOptionChangedListener(this);
        
        // Page i gets widget i, the ordering every index lookup depends on.
        for(int i = 0; i < mWidgets.size(); i++) {
        	mSwiper.addView(createPreviewItem(i, mOptionListener));
        }
        
        mSwiper.setOnPageChangedListener(mOnPageChangeListener);
        // Only the selected page is rendered now; the next one is rendered after a delay and the
        // rest when the user reaches them.
        mSwiper.scrollToPage(getSelectedItem());
        setPreviewImage();
        if(getNextPreviewItem() != null && !getNextPreviewItem().hasPreviewImage()) {
        	setNextPreviewImage();
        }
        
        mQuickPickeMenu.scrollToPositionCentered(getSelectedItem());
        
    }
    
    
    protected void setPreviewImage() {
    	L.d("using current model and preview item");
    	// Nothing to draw before the swiper exists or when there are no widgets.
    	if(mSwiper == null || getCurrentWidgetModel() == null) { return; }
    	setPreviewImage(getCurrentWidgetModel(), getCurrentPreviewItem());
    }
    
    
    protected void setNextPreviewImage() {
    	L.d();
    	
    	final WidgetModel nextWidgetModel = getNextWidgetModel();
    	final PreviewItem nextPreviewItem = getNextPreviewItem();
    	
    	// can't preview next if no more widgets
    	if(nextWidgetModel == null) { return; }
    	
    	// Delayed so the current page's render goes first; failures are logged with the index
    	// state instead of propagating.
    	Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	try {
        			// nextWidgetModel and its target item are both fixed when the runnable is posted.
        			setPreviewImage(nextWidgetModel, nextPreviewItem);
        		}
        		catch(Exception e) {
        			ExceptionLogger.log("getNextPreviewItem", getNextPreviewItem() + "");
        			ExceptionLogger.log("getSelectedItem", getSelectedItem() + "");
        			if(mWidgets != null) ExceptionLogger.log("mWidgets.size()", mWidgets.size() + "");
        			if(mSwiper != null && mSwiper.getChildContainer() != null) ExceptionLogger.log("mWidgets.size()", mSwiper.getChildContainer().getChildCount() + "");
            		ExceptionLogger.log(e);
        		}
            }
        }, 250);
    }
    
    
    /*
     * setPreviewImage
     * 
     * updates the passed preview item from the passed model.
     * 
     */
    protected void setPreviewImage(WidgetModel wm, PreviewItem pi) {
    	L.d();
        // Each component draws onto the item's view in turn; one failing component is logged and
        // the rest still draw. With a null item every component call fails and is logged, and no
        // image is set.
        WidgetComponent[] components = wm.getStyle().getComponents();
        for(WidgetComponent c : components) {
        	try {
        		c.updatePreview(getActivity().getApplicationContext(), pi.getView(), wm);
        	}
        	catch(Exception e) {
        		L.e("Something went wrong while updating components");
        		ExceptionLogger.log(e);
        	}
        }
        if(pi != null) {pi.setPreviewImage(getActivity()); } 
    }
    
    
    protected PreviewItem createPreviewItem(int i, OnOptionChangedListener optionListener) {
    	
    	WidgetModel widgetModel = null;
    	
        try {
            // A bad index or a failed construction is logged, with the widget type when known,
            // then turned into an AssertionError, which is an Error rather than a
            // RuntimeException.
            widgetModel = mWidgets.get(i);
            PreviewItem item = new PreviewItem(getActivity(), widgetModel, i);
            return item;
        }
        catch(RuntimeException e) {
        	if(widgetModel != null) { L.e("Something went wrong creating the preview for: %s", widgetModel.getUniqueType()); }
            else { L.e("Something went wrong creating the preview. The widget model is null."); }
            ExceptionLogger.log(e);
            throw new AssertionError();
        }
    }
    
    
    protected void finishCreate() {
        // remove any ghost widgets left over in appwidget manager
        WidgetUtil.deleteGhostWidgets();
    }
    
    
    protected void showPopups() {
        // A result just delivered to the activity suppresses one popup attempt.
        if(mOnActivityResultJustCalled) {
            mOnActivityResultJustCalled = false;
            return;
        }
        new HDWPromoNotifier(getActivity()).attemptToShowPopup(getActivity());
    }

    
    /*
     * item retrieval
     * 
     */
    protected WidgetModel getCurrentWidgetModel() {
        // These three return null for a missing or empty list; previous and next also return null
        // at the ends.
        return (mWidgets == null || mWidgets.size() == 0) ? null : mWidgets.get(getSelectedItem());
    }
    
    protected WidgetModel getPreviousWidgetModel() {
        return (mWidgets == null || mWidgets.size() == 0) ? null : 
        	((getSelectedItem() - 1 >= 0) ? mWidgets.get((getSelectedItem() - 1)) : null);
    }
    
    protected WidgetModel getNextWidgetModel() {
        return (mWidgets == null || mWidgets.size() == 0) ? null : 
        	((getSelectedItem() + 1 < mWidgets.size()) ? mWidgets.get((getSelectedItem() + 1)) : null);
    }
    
    protected PreviewItem getCurrentPreviewItem() {
        // Needs mSwiper built; the child index equals the widget index.
        return (PreviewItem)mSwiper.getChildContainer().getChildAt(getSelectedItem());
    }
    
    
    protected PreviewItem getPreviousPreviewItem() {
        // return null if prior to first item
        if((getSelectedItem() - 1 < 0 )) { return null;} 
        else{ 
        	return (PreviewItem)mSwiper.getChildContainer().getChildAt(getSelectedItem() - 1); } 
    }
    
    protected PreviewItem getNextPreviewItem() {
        // return null if past the last item
        if((getSelectedItem() + 1 >= mWidgets.size())) 
        	return null; 
        else 
        	return (PreviewItem)mSwiper.getChildContainer().getChildAt(getSelectedItem() + 1);
    }

    
    @Override
    public void onPause() {
        super.onPause();
        L.i();
        // Pairs with the registrations in onResume.
        Util.unregisterLocalSafe(getActivity(), mOnWidgetChanged);
        Util.unregisterLocalSafe(getActivity(), mThemeLoadCompleteReceiver);
    }
    
    @Override
    public void onStop() {
    	// only acts below Jelly Bean
        finishIfLowMemory();
        super.onStop();
        L.i();
        // Saved on every stop so option edits are stored whether or not the fragment comes back.
        savePreviewOptionValues();        
        
        // destroy the option views
        if(mOptionsHolder != null) {
	        IBaseOptionView optionBase;
	        // Each option view is destroyed but stays attached; initView or reloadTheme removes
	        // them later.
	        for(int i = 0; i < mOptionsHolder.getChildCount(); i++) {
	            optionBase = (IBaseOptionView)mOptionsHolder.getChildAt(i);
	            if(optionBase != null){ optionBase.destroy(); };	            
	        }
        }
        Spinner spinner = getCoreActivity().getActionbarSpinnerView();
        if(spinner != null) {
			// Detached so selections made while stopped don't refilter this fragment; onResume
			// sets a new listener.
			spinner.setOnItemSelectedListener(null);
        }
    }
    
    @Override
    public void onDetach() {
      super.onDetach();
      L.i();
    }
    
    
    
    /*
     * finishIfLowMemory()
     * 
     * frees the widgets and drawables if memory is low and the app is in the background
     */
    protected void finishIfLowMemory() {
    	
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) return;	
    	
    	// Only when the heap is low and the app is in the background: the selected page is stored
    	// so initSelectedItem can return to it, then both widget lists are dropped and drawables
    	// unbound.
    	if(isLowMemory() && Util.isApplicationBroughtToBackground(getActivity())) {
    		L.w("finishing because heap is low");
    		saveLowMemSelectedIndex();
    		mWidgets = null;
    		mAllWidgets = null;
    		unbindDrawables(mView.findViewById(R.id.previewRoot));
    		System.gc();
    	}
    }
    
    protected void saveLowMemSelectedIndex() {
    	InternalPrefsUtil.saveLowMemSelectedIndex(
			getActivity().getApplicationContext(), getSelectedItem());
    }
    
    @Override
    public void onDestroyView() {
    	// getActivity() can be null here
    	if(getActivity() == null) { return; }
        super.onDestroyView();
        L.i();
        // Unregisters the activity-level receiver and clears the field so the next view's
        // registerBroadcastReceivers registers a fresh one.
        Util.unregisterSafe(getActivity(), mOnThemesUpdated);
        mOnThemesUpdated = null;
        unbindDrawables(mView.findViewById(R.id.previewRoot));
                
        System.gc();
    }
    
    @Override
    public void onDestroy() {
        L.i();
        super.onDestroy();
    }
    
    
    private void unbindDrawables(View view) {
    	Util.unbindDrawables(view);
    }
    
    
    protected List<WidgetTheme> removeThemesWithoutSize(List<WidgetTheme> themes, int height, int width) {
    	L.d();
    	List<WidgetTheme> res = new ArrayList<WidgetTheme>();
    	
    	for(WidgetTheme theme : themes) {
    		res.add(theme);
    	}
    	
    	for(WidgetTheme theme: themes) {
    		
    	}
    	
    	return res;
    }
    
    
    
    
    protected void initSizeSpinner() {
        Spinner spinner = getCoreActivity().getActionbarSpinnerView();
        
        // With the size spinner turned off, it is hidden and mWidgets keeps the unfiltered list.
        if(mHasSizeSpinner == false) {
        	if(spinner != null) { spinner.setVisibility(View.GONE); } 
        	return;
        }
 
        
        final String[] widgetSizes = createWidgetSizeArray();
        ArrayAdapter<CharSequence> adapter = getWidgetSizeAdapter(widgetSizes);
        
        
        // From here on mWidgetSizeHandler and the spinner must be non-null; the previous index is
        // kept to tell whether the restored size moved the selection.
        int previousWidgetSizeSelectedIndex = mWidgetSizeSelectedIndex;
        
    	// The shared size holder's value picks the entry; an unmatched or null size keeps the
    	// current index.
    	mWidgetSizeSelectedIndex = getWidgetSizeSelectedIndex(mWidgetSizeHandler.widgetSize, widgetSizes);

    	mWidgets = filterWidgetBaseOnSize(mWidgetSizeSelectedIndex, widgetSizes);
    	
       	
    	// Previews are rebuilt only when the restored index changed, e.g. from 0 to 2.
    	if(previousWidgetSizeSelectedIndex != mWidgetSizeSelectedIndex) {
    		resetPreviews();
    	}
    	
        spinner.setVisibility(View.VISIBLE);
        
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	
            	// Records the chosen entry in the shared holder without its count, so a later
            	// initSizeSpinner can match it again.
            	mWidgetSizeSelectedIndex = position;
            	mWidgetSizeHandler.widgetSize = getSizeWithoutCounter(position, widgetSizes);
            	
				// call once initialized
            	if(mIsSizeSpinnerLoaded) {
            		mWidgets = filterWidgetBaseOnSize(position, widgetSizes);
            		resetPreviews();
            	}
            			
            	mIsSizeSpinnerLoaded = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        spinner.setSelection(mWidgetSizeSelectedIndex);
    }
    
    
    
    protected void resetPreviews() {
        // Returns to the first page and rebuilds the strip, pages and options for the filtered
        // mWidgets, then syncs the option views and picker.
        setSelectedItem(0);
        initWidgetUIElements();
        setOptionsState();
        setOptionPickerState();
    }
    
    
    /**
     * Strips the count suffix: "A (3)" gives "A". Returns null for a missing array or an index out
     * of range; each entry must contain a space, as the entries built by createWidgetSizeArray do.
     */
    protected String getSizeWithoutCounter(int position, String[] widgetSizes) {
		if(widgetSizes == null || widgetSizes.length <= 0 || 
				position < 0 || position >= widgetSizes.length) { return null; }
		String w = widgetSizes[position];
		return w.substring(0, w.indexOf(" "));
    }
    
    /**
     * The first entry containing widgetSize wins, so a size that is a substring of another matches
     * whichever comes first.
     */
    protected int getWidgetSizeSelectedIndex(String widgetSize, String[] widgetSizes) {
    	if(widgetSize  == null || widgetSizes == null) { return mWidgetSizeSelectedIndex; }
    	
    	int i = 0;
    	for(String s : widgetSizes) {
    		if(s.contains(widgetSize)) {
    			return i;
    		}
    		i++;
    	}
    	
    	return mWidgetSizeSelectedIndex;
    }
    
    protected ArrayAdapter<CharSequence> getWidgetSizeAdapter(String[] widgetSize) {
        // Uses the action bar's themed context so the spinner text is styled like the action bar.
        Context context = getCoreActivity().getSupportActionBar().getThemedContext();
         ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                 context, R.layout.sherlock_spinner_item, widgetSize);
            adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
            
        return adapter;
    }
    
    
    /**
     * Cached size entries; createWidgetSizeArray starts from it and rebuilds when it is null or
     * areWidgetSizesDifferent reports a change.
     */
    protected String[] mWidgetSizeArray = null;
    protected int mWidgetSizeSelectedIndex = 0;
    /**
     * False until the spinner's first selection callback after setup, which only records the
     * position.
     */
    protected boolean mIsSizeSpinnerLoaded = false;
    /**
     * Setting this false hides the size spinner and skips filtering in initSizeSpinner.
     */
    protected boolean mHasSizeSpinner = true;
    
    /*
     * createWidgetSizeArray
     * 
     * builds the size entries, each followed by its widget count
     */
    protected String[] createWidgetSizeArray() {
        String[] res = mWidgetSizeArray;
        
        if(res == null || areWidgetSizesDifferent(res)) {
        
        	// LinkedHashSet keeps sizes in first-seen order without duplicates, while sizeHit
        	// counts widgets per size.
        	Set<String> widgetSizes = new LinkedHashSet<String>();
        	
        	
        	HashMap<String, Integer> sizeHit = new HashMap<String, Integer>();
        	String s = null;
        	
        	
        	
            for(WidgetModel wm : mAllWidgets){
                if(s != null) {

                	// count how many widgets share each size
                	if(sizeHit.containsKey(s)) {
                		Integer i = sizeHit.get(s);
                		sizeHit.put(s, i + 1);
                	}
                	else {
                		sizeHit.put(s, 1);
                	}
                	
                	widgetSizes.add(s);

                }
            }
            
            List<String> listItems = new ArrayList<String>();
            
            
            
            // add amount
            String t = null;
            int c;
            // Each entry becomes the size followed by its count, e.g. "A" with 3 widgets gives "A
            // (3)", the format getSizeWithoutCounter splits.
            for(String v : widgetSizes) {
            t = v;
            c = sizeHit.get(v);
            t += " (" + c + ")";
            listItems.add(t);
            }
            
            
            
            res = new String[listItems.size()];
            listItems.toArray(res);
        }
        
        return res;
        
        
        
    }
    
    
    protected boolean areWidgetSizesDifferent(String[] res) {
    	// Reports a change when the current theme has a phone or tablet lockscreen widget whose
    	// label is missing from res; a change reloads the theme through initWidgets, replacing
    	// mWidgets and mAllWidgets, before returning true.
    	if(res == null || mSelectedTheme == null || mSelectedTheme.getWidgets() == null) { return false; }
    	boolean isChanged = false;
    	
    	ArrayList<String> items = new ArrayList<String>(Arrays.asList(res));
    	
		for(WidgetModel wm : mSelectedTheme.getWidgets()){
			if(wm.getSize().isPhoneLockscreenWidget()) {
				if(items.contains(getActivity().getString(R.string.phone_lockscreen)) == false)
				{
    	        	isChanged = true;
    	        	break;
				}
			}
            else if(wm.getSize().isTabletLockscreenWidget() && 
            		items.contains(getActivity().getString(R.string.tablet_lockscreen)) == false)
            {
            	isChanged = true;
            	break;
            }
		}
		
		if(isChanged) {
			mSelectedTheme = initWidgets();
			return true;
		}
    	
    	return false;
    }
    
    
        public ArrayList<WidgetModel> filterWidgetBaseOnSize(int pos, String[] widgetSizes) {
        
        // An index past the end uses the last entry, e.g. 4 with three entries gives 2;
        // widgetSizes must not be empty.
        String s = widgetSizes[(pos >= widgetSizes.length) ? widgetSizes.length - 1 : pos];
        
        ArrayList<WidgetModel> res = new ArrayList<WidgetModel>();

        for(WidgetModel wm : mAllWidgets){
        }
        
        return res;
    }
    
    
    /**
     *   Inner Classes
     */
    protected class QuickPickAdapter extends ArrayAdapter<WidgetModel> {
    
        /**
         * Same list the adapter was built with, read by getView for each row.
         */
        protected ArrayList<WidgetModel> items;
        protected int layout;
        protected Context ctx;
        
        public QuickPickAdapter(Context ct, int layout, ArrayList<WidgetModel> items) {
            super(ct, layout, items);
            this.layout = layout;
            this.items = items;         
            this.ctx = ct;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses the recycled row when offered and inflates one otherwise.
            if(view == null) {
                LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(layout, null);
            }
            
            WidgetModel wm = items.get(position);
            TextView sizeView = (TextView)view.findViewById(R.id.size);
            
            View selector = view.findViewById(R.id.selector);
            TextView title = (TextView)view.findViewById(R.id.title);
            

            title.setText(wm.getStyle().getTitle());
            
            // The row for the current page shows its selector; the thumbnail click handler redraws
            // the list so it moves.
            if(position == mSelectedWidgetSizeArrayItemIndex) {
                selector.setVisibility(View.VISIBLE);
            }
            else{
                selector.setVisibility(View.INVISIBLE);
            }
    return view;
        }
    }

    /*
     * Option Picker Listener which changes the type of options shown based on
     * what selection is made.
     */
    protected static class WeakOptionSelectedListener implements OptionPicker.OptionSelectedListener {
        /**
         * Weak so an option picker holding this listener does not keep the fragment alive; after
         * collection the callback does nothing.
         */
        private WeakReference<OldPreviewFragment> mmParent;
        
        public WeakOptionSelectedListener(OldPreviewFragment context) {
            mmParent = new WeakReference<OldPreviewFragment>(context);
        }

        @Override
        public void onOptionSelected(WidgetOption option) {
        	OldPreviewFragment parent = mmParent.get();
            if(parent != null) {
            	L.i("OptionSelectedListener - option.id: %s", option.id);
            	// The random entry hides the option views and randomizes all of them; any other
            	// entry shows the views and leaves only that option's view visible.
            	if("random".equals(option.id)) {
            		if(parent.mOptionsHolder != null) { parent.mOptionsHolder.setVisibility(View.INVISIBLE); }	
            	
	            	parent.random();
            	}
            	else {
            		if(parent.mOptionsHolder != null) { parent.mOptionsHolder.setVisibility(View.VISIBLE); }
            		parent.setOptionsState(option);
            	}
            }
        }
    }
    
    /*
     * Receivers
     *
     * Intent Receiver when new theme becomes available. Reloads widget preview
     * with new theme.
     */
    protected static class WeakThemeUpdatedReceiver extends BroadcastReceiver {
        /**
         * Held weakly because the receiver is registered with the activity and can outlive this
         * fragment.
         */
        protected WeakReference<OldPreviewFragment> mmParent;
        
        public WeakThemeUpdatedReceiver(OldPreviewFragment context) {
            mmParent = new WeakReference<OldPreviewFragment>(context);
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
        	OldPreviewFragment parent = mmParent.get();
            if(parent == null){ return; }
            
            if(intent.getAction().equals("dorrarix.hdwidgets.THEMES_UPDATED")) {
            	
            	L.d("Got intent.getAction(): %s", intent.getAction());
            	
            	// Without a package extra the name stays empty and the update is handled.
            	String packageName = "";
            	
            	if(intent.hasExtra("package")) {
    				packageName = intent.getStringExtra("package");
    			}
            	
            	// skip updates coming from our own package
            	if(parent.getActivity().getPackageName().equals(packageName)) {
            		L.d("Skipping theme update - packageName: %s", packageName);
            		return;
            	}
            	
            	
        		// need to make sure its valid
            	if(parent.mSelectedThemeUID != null && parent.mSelectedThemeUID.contains("active")) {
            		parent.mSelectedThemeUID = "dorrarix.hdwidgets/active";
            	}
            	else if(ThemesManager.hasTheme(parent.mSelectedThemeUID) == false) {
            		if(parent.getActivity().getClass().getName().contains("ConfigureActivity") == false) {
            			parent.mSelectedThemeUID = "dorrarix.hdwidgets/active";
            		}
            		else {
	            		// use the first theme of the updated package
	            		WidgetTheme t = ThemesManager.getFirstTheme(packageName);
	            		parent.mSelectedThemeUID = t.getUniqueId();
	            		parent.mSelectedThemeUidChangedInThemeUpdatedReceiver = true;
            		}
            	}
            	
            	// get and init the new theme
            	parent.reloadTheme((parent.mSelectedThemeUID != null) ? parent.mSelectedThemeUID : null, true);
            }
        }
    }
    

    /*
     * onPageChangeListener fires an event any time our swiper changes pages. 
     * allows us to reset pagers which controll widget options
     */
    protected final HorizontalSwipeView.OnPageChangedListener mOnPageChangeListener = new HorizontalSwipeView.OnPageChangedListener() {
        @Override
        // tell other pager what page we just switched to.
        public void onPageChanged(int oldPage, int newPage) {
        	L.d();
            // Ignores pages past the widget list, and any page while mWidgets is null.
            if(mWidgets == null || newPage >= mWidgets.size()) {
                L.w("can't change page newPage will be out of bounds");
                return;
            }
            
            setSelectedItem(newPage);
            
            // Before init completes, the strip is not scrolled.
            if(mInitialized){
                mQuickPickeMenu.scrollToPositionCentered(getSelectedItem());
            }
            
            // reset to new widget
            setOptionsState();
	        
	        // Renders the new page only if it has no image yet, then renders the following one.
	        if(!getCurrentPreviewItem().hasPreviewImage()) {
	        	setPreviewImage();	        	
	        }
	        
	        if(getNextPreviewItem() != null && !getNextPreviewItem().hasPreviewImage()) {
	        	setNextPreviewImage();
	        }
	        
            // Shows the options again in case a random pick hid them.
            if(mOptionsHolder != null){
                mOptionsHolder.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void onPullDown() {
        	// open nav on pull down
            if(getActivity() instanceof MainActivity) {
            	((MainActivity)getActivity()).openSideMenu();
            }
        }
    }; 
    
    /**
     * Weak for the same reason as the other listeners; every option view shares the one instance
     * created in initSwiper.
     */
    protected static class WeakOnOptionChangedListener implements OnOptionChangedListener {
        
        protected WeakReference<OldPreviewFragment> mmParent;
        
        public WeakOnOptionChangedListener(OldPreviewFragment context) {
            mmParent = new WeakReference<OldPreviewFragment>(context);
        }
        
        @Override
        public void onOptionChanged(WidgetComponent component, WidgetOption option) {
            OldPreviewFragment parent = mmParent.get();
            if(parent == null){ return; }
            
            // Every change re-renders the current page; a ComponentGroup change also refreshes the
            // state and visibility of all option views.
            parent.setPreviewImage();
            
            if(component instanceof ComponentGroup) {
                parent.setOptionsState();
            }
        }
    }
    
    


}
