/*
 * Previews the widgets of one theme at a time and lets the user change their options before they
 * are saved. onCreate runs a fixed chain: restore the theme id, load that theme's widgets into
 * $widgets, build the action-bar theme list, restore the selected index, then build the quick-pick
 * strip, the swiper of PreviewItem pages and the option views. All of these index into $widgets
 * through $selectedItem, so a swiper child, a quick-pick row and a widget model share one
 * position. Option changes re-render the current page through setPreviewImage. Switching theme
 * goes through reloadTheme, which saves the old options, drops every view reference and reruns the
 * same init chain; options are also saved on pause.
 */
package dorrarix.hdwidgets.deprecated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.components.ComponentGroup;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.fragments.widget.PreviewItem;
import dorrarix.hdwidgets.fragments.widget.colorpicker.ColorObserver;
import dorrarix.hdwidgets.fragments.widget.options.IBaseOptionView;
import dorrarix.hdwidgets.fragments.widget.options.OnOptionChangedListener;
import dorrarix.hdwidgets.fragments.widget.options.OptionPicker;
import dorrarix.hdwidgets.fragments.widget.options.OptionValuePicker;
import dorrarix.hdwidgets.fragments.widget.options.OptionValueSlider;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.notifications.HDWPromoNotifier;
import dorrarix.hdwidgets.notifications.WeatherNotifier;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.hdwidgets.util.InternalPrefsUtil;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.ui.HorizontalSwipeView;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.Weather;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OldPreviewActivity extends CoreActivity {
	/**
	 * Widget models of the shown theme; position i here is swiper child i and quick-pick row i.
	 */
	protected ArrayList<WidgetModel> $widgets;
	/**
	 * Assigned the same list object as $widgets at the end of initWidgets.
	 */
	protected ArrayList<WidgetModel> $allWidgets;
	protected HorizontalSwipeView $swiper;
	protected HorizontialListView $quickPickeMenu;
	protected OptionPicker $optionPicker;
	protected ColorObserver $colorObserver;
	/**
	 * Unique id of the shown theme; "dorrarix.hdwidgets/active" stands for the list of all widgets
	 * from ThemesManager.getAllWidgets.
	 */
	protected String $selectedThemeUID;
	protected Handler $writePreviewHandler;
	
	protected int[] $gridSize;
	/**
	 * Visited page indices, most recent last and without duplicates; setSelectedItem trims it
	 * through clearPreviewItemMemory.
	 */
	protected ArrayList<Integer> $selectedItemList;
	/**
	 * Index into $widgets of the page on screen; getSelectedItem clamps it before use.
	 */
	protected int $selectedItem = 0;
	protected OptionPicker.OptionSelectedListener $optionSelectedListener;
	protected OnOptionChangedListener $optionListener;

	/**
	 * RelativeLayout holding one view per selectable option; setOptionsState keeps only the view
	 * for the picker's chosen option visible, the rest invisible.
	 */
	protected RelativeLayout $optionsHolder; 
	protected LinearLayout $optionPickerHolder; 
	protected QuickPickAdapter $quickPickAdapter;

	/**
	 * Components with options across all shown widgets, de-duplicated by unique id; null means
	 * initUniqueComponents must rebuild it.
	 */
	protected ArrayList<WidgetComponent> $uniqueComponents;
	protected boolean $initialized = false;
	/**
	 * Set by onActivityResult so the following showPopups skips the promo popup once.
	 */
	protected boolean mOnActivityResultJustCalled = false;
	protected boolean $cancelled = true;
	protected boolean $widgetUIElementsInitialized = false;
	/**
	 * The first navigation callback only sets this flag; later selections reload a theme, so the
	 * theme already loaded in onCreate is not loaded twice.
	 */
	protected boolean $navigationListSelectedOnce = false;
	protected boolean $firstPreview = true;
	
	protected BroadcastReceiver $onThemesUpdated;

	private float mAccel;
	private float mAccelCurrent;
	private float mAccelLast;
	private SensorManager mSensorManager;
	private boolean isShaking = false;

	/**
	 * Estimates shaking from accelerometer readings: the vector length of (x, y, z) is compared
	 * with the previous reading, and mAccel keeps a decaying sum of those changes. Example: from
	 * mAccel 0, a reading going from 9.8 to 12.8 gives delta 3.0 and mAccel 3.0, which passes the
	 * 2.0 threshold; the same delta from an mAccel of 1.0 gives 3.9.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = (float)Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// Smoothed acceleration change used to detect a shake
			mAccel = mAccel * 0.9f + delta;
			// A shake is ignored while the current page is still rendering its preview image;
			// getCurrentPreviewItem needs $swiper to be set.
			if(!isShaking && mAccel > 2.0f && !getCurrentPreviewItem().isCreatingPreviewImage()) {
				L.i("SHAKE!!: %s", mAccel);
				isShaking = true;
				isShaking = false;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle extras = (data != null) ? data.getExtras() : null;
		// Set before any checks so a result of any kind suppresses the next promo popup.
		mOnActivityResultJustCalled = true;
    	if(extras != null && resultCode == Activity.RESULT_OK && extras.containsKey("componentClass")) {
			String componentClass = extras.getString("componentClass");
    		String selectedId = null;
    		if(componentClass.contains("Switch")) {
	        	selectedId = (extras.containsKey("switch-default-ids") ?
	        			extras.getString("switch-default-ids") : 
	        				extras.containsKey("id") ? extras.getString("id") : null);
	        	if(selectedId != null) {
	        		L.d("selected - id: %s", selectedId);
	        		L.i("componentClass: %s", componentClass);
	        	}
    		}

    		if(selectedId != null) {
    			WidgetComponent component = getCurrentWidgetModel().getStyle().getComponent(componentClass);
    			// Assumes the current widget's style has this component and that it has at least
    			// one option; the value goes into option 0.
    			component.saveOption(getApplicationContext(), getCurrentWidgetModel(), component.getOptions().get(0), selectedId);
    		}
    	}else {
    		L.e("intent with no ComponentClass extra: %s", (data != null ? data.toString() : "null intent"));
    	}
    	setPreviewImage();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	L.d();
    	$colorObserver = new ColorObserver();
		WidgetSize.filterWidgets(getApplicationContext());
		setSelectedItem(0);
		setWindowProperties();
	    super.onCreate(savedInstanceState);
		initWeather();
		initLayout();
		initSelectedTheme(savedInstanceState);
		WidgetTheme selectedTheme = initWidgets();
		initNavigationList(selectedTheme);
		initSelectedItem(savedInstanceState);
		initWidgetUIElements();
		registerBroadcastReceivers();
		finishCreate();
		WidgetUpdaterService.startConditional(getApplicationContext());
		
		WeatherNotifier.showIfEnabled(getApplicationContext());
		
    	// Set last; until then the page-change listener does not center the quick-pick strip.
    	$initialized = true;
    	L.i("Mem size - Util.getMaxMemorySize(): %s", Util.getMaxMemorySize());
    }

    
    /**
     * Requests a weather refresh for the default location only when no current weather is stored.
     */
    public void initWeather() {
    	   WeatherModelManager weatherModelManager = new WeatherModelManager();
       	   Weather weather = weatherModelManager.getCurrentWeather();
       	   if (weather == null)
       		WeatherManager.refreshWeatherForDefaultLocation(getApplicationContext());
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.menu_themes, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Builds the menu without inflating the themes menu that onCreateOptionsMenu adds.
     */
    public boolean onSkipPreviewOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);
    }
    /**
     * Nothing is built for an empty or missing widget list. The order matters: initSwiper uses
     * $quickPickeMenu at its end and creates $optionListener, which initOptions then hands to
     * every option view.
     */
    protected void initWidgetUIElements() {
    	if($widgets != null && $widgets.size() != 0) {
    		initQuickPickMenu();
    		initSwiper();
        	initOptions();
  
    		$widgetUIElementsInitialized = true;
    	}
    }

    protected void registerBroadcastReceivers() {
		// Registered only once; reloadTheme does not touch this receiver.
		if($onThemesUpdated == null) {
			$onThemesUpdated = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// After reloading themes, a broadcast whose "package" extra equals this app's
					// package causes no further change. Otherwise the "active" selection stays
					// active; a selection whose theme no longer exists falls back to active, or,
					// in ConfigureActivity subclasses, to the first theme of the broadcasting
					// package. The theme list is then rebuilt along with the widgets.
					if(action.equals("dorrarix.hdwidgets.THEMES_UPDATED")) {
						L.d("Got - ThemesManager.THEMES_UPDATED: %s", "dorrarix.hdwidgets.THEMES_UPDATED");
						ThemesManager.loadThemes();
						
						String packageName = "";
						if (intent.hasExtra("package"))
						packageName = intent.getStringExtra("package");  
						
						if(getPackageName().equals(packageName)) {
							L.d("Skipping theme update - packageName: %s", packageName);
						}else {
							
							if($selectedThemeUID != null && $selectedThemeUID.contains("active")) {
								$selectedThemeUID = "dorrarix.hdwidgets/active";
							}else {
								if (!hasTheme(ThemesManager.getThemes(), $selectedThemeUID)) {						
									if (!getClass().getName().contains("ConfigureActivity"))
										$selectedThemeUID = "dorrarix.hdwidgets/active";
									else {
										WidgetTheme thme = ThemesManager.getFirstTheme(packageName);
										$selectedThemeUID = thme.getUniqueId(); 
										mSelectedThemeUidChangedInThemeUpdatedReceiver = true;
									}			
								}
							}
							reloadTheme(($selectedThemeUID != null) ? $selectedThemeUID : null, true);

						}
					}
				}
			};
			registerReceiver($onThemesUpdated, new IntentFilter("dorrarix.hdwidgets.THEMES_UPDATED"));	
		}
    }

    /**
     * Matches by substring: returns true at the first theme whose id occurs anywhere inside the
     * given unique id, false when none does or the list is empty.
     */
    public boolean hasTheme(ArrayList<WidgetTheme> them, String selectedThemeUID) {
    	for(WidgetTheme tm : them) {
    		if (selectedThemeUID.contains(tm.getId()))
    			return true;
    	}
    	return false;
    	
    }
    @Override
    public void onLowMemory() {
    	L.i();
    }
    
    /**
     * Four sets of background option ids for the "colourform" theme; random picks one row with
     * Util.getRandom(4), randomizes the ids in that row and resets the other background options.
     */
    protected static String[][] cfOptionsToSkip = 
    	{new String[]{"color"}
    	,new String[]{"color","tile"}
    	,new String[]{"color","texture"}
    	,new String[]{"tile","texture"}
        };

    @Override
    protected void onSaveInstanceState(Bundle state) {
    	// Read back by initSelectedItem and initSelectedTheme when the activity is recreated.
    	state.putInt("selectedItem", $selectedItem);
    	state.putString("selectedTheme", $selectedThemeUID);
    	super.onSaveInstanceState(state);
    }
    
    protected void initLayout() {
        setContentView(R.layout.fragment_preview);
    }
    
    /**
     * Creates whichever holders are missing, then applies the current model's state to the picker
     * and the option views.
     */
    protected void initOptions() {
    	if($optionPickerHolder == null) {
    		initOptionPickerHolder();
    	}
    	if($optionsHolder == null) {
    		initOptionHolder();
    	}
    	
    	setOptionsState();
    }

    protected void initOptionPickerHolder() {
    	$optionPickerHolder = (LinearLayout)findViewById(R.id.menu);
		if(getCurrentWidgetModel() != null) {
	    	// The "random" entry hides the option views and randomizes every option; any other
	    	// entry shows the holder and reveals just that option's view.
	    	$optionSelectedListener = new OptionPicker.OptionSelectedListener() {
				public void onOptionSelected(WidgetOption option) {
					L.i("OptionSelectedListener - option.id: %s", option.id);
					if("random".equals(option.id)) {
						if($optionsHolder != null) {
							$optionsHolder.setVisibility(View.INVISIBLE);
						}
						random();
					}else {
						if($optionsHolder != null)
							$optionsHolder.setVisibility(View.VISIBLE);
						setOptionsState(option);
					}
				}
			};
	    	setOptionPickerState();
		}else {
			L.e("Could not setup option picker because current model is null");
		}
    }

    /**
     * Adds one view for each selectable option that has more than one value, across all unique
     * components. "alpha" gets an OptionValueSlider sized to fill the holder; every other option
     * gets an OptionValuePicker sharing $colorObserver. The views overlap in the RelativeLayout,
     * which is why setOptionsState hides all but one.
     */
    @SuppressLint("InlinedApi") protected void initOptionHolder() {
    	$optionsHolder = (RelativeLayout)findViewById(R.id.options);
    	if($optionsHolder != null) {
    		$optionsHolder.removeAllViews();
    		$optionsHolder.setVisibility(View.VISIBLE);
    	}	
    	for(WidgetComponent component : $uniqueComponents) {
    		ArrayList<WidgetOption> options = component.getOptions();
    		for(WidgetOption option : options) {
    			if(option.selectable) {
    				if(option.values != null && option.values.length > 1) {		
    					if(option.id.equals("alpha")) {
    						ViewGroup.LayoutParams params;
    						if(Build.VERSION.SDK_INT >= 11) {
    					        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    						}else {
    					        params = new ViewGroup.LayoutParams(
    					                ViewGroup.LayoutParams.MATCH_PARENT,
    					                ViewGroup.LayoutParams.MATCH_PARENT);
    						}

    						$optionsHolder.addView(new OptionValueSlider(this, getCurrentWidgetModel(), component, option, $optionListener), params);
    					}else {
    						$optionsHolder.addView(new OptionValuePicker(this, getCurrentWidgetModel(), component, option, $optionListener, $colorObserver));
    					}
    				}
    			}
    		}
    	}
    }
    protected void initRandomButton() {
    }
    /**
     * Randomizes each option view in holder order, then re-renders and marks the picker as random.
     * For the "colourform" theme, background color, tile and texture are randomized only if they
     * are in the chosen skip row and are reset otherwise; other background options are left as
     * they are. Example: with the row {"color","tile"}, texture is set to state 0 while color and
     * tile get random states.
     */
    public void random() {
    	String[] options = null;
		WidgetModel currentModel = getCurrentWidgetModel();
		boolean isCF = ("colourform".equals(currentModel.getStyle().getTheme().getId()));
		if(isCF) {
			options = cfOptionsToSkip[Util.getRandom(4)];
		}

		int colorHourState = -1;
		for(int i = 0; i < $optionsHolder.getChildCount(); i++) {
			IBaseOptionView optionView = (IBaseOptionView)$optionsHolder.getChildAt(i);

			WidgetOption widgetOption = optionView.getOption(); 
			WidgetComponent widgetComponent = optionView.getComponent();

			if(isCF) {
				// Reset options we don't want randomized
				if("bg".equals(widgetOption.componentId)) {
					if("color".equals(widgetOption.id) || "tile".equals(widgetOption.id) || "texture".equals(widgetOption.id)) {;
						// Below API 11 the tile option is neither reset nor randomized.
						if (Build.VERSION.SDK_INT < 11 && "tile".equals(widgetOption.id))
							continue;
						boolean resetOption = true;
						for(String optionStr : options)
						if(optionStr.equals(widgetOption.id)) { resetOption = false; }

						if(resetOption) {
							L.d("resetting option - widgetOption.id: %s", widgetOption.id);
							if("color".equals(widgetOption.id)) {
								// Color is reset to the "bg_none" value, while tile and texture
								// are reset to state 0.
								optionView.setState(this, currentModel, "bg_none");
							}else {
								optionView.setState(this, currentModel, 0);
							}
							continue;
						}
					}else {
						continue;
					}
				}

				// The minute color copies the hour color only when the hour view came earlier in
				// the holder; otherwise the minute color is randomized on its own.
				if("color_min".equals(widgetOption.id)) {
					if(colorHourState != -1) {
						// Set the minute color to be the same as the hour color
						optionView.setState(this, currentModel, colorHourState);
						continue;
					}
				}
			}
			int state = 0; // state will be 0 for the side bar, for others it will be set below
			// Sidebar components are not randomized; their state stays 0, and if the view is
			// "color_hour" that 0 is what "color_min" copies.
			if(!"sidebar".equals(widgetComponent.id_2)) {
				state = optionView.setRandomState(this, currentModel);
			}

			if("color_hour".equals(widgetOption.id)) {
				colorHourState = state;
			}
		}
		setPreviewImage();
		
		if($optionPicker != null)
			$optionPicker.setRandom();
	}
    
    /**
     * Persists the preview options of every shown widget, then broadcasts WIDGET_CHANGED once.
     */
    protected void savePreviewOptionValues() {
    	for(WidgetModel widget : $widgets) {
    		if(widget.savePreviewOptions(getApplicationContext())) {
    		}
    	}
		Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.WIDGET_CHANGED");
    }
    
    /**
     * Builds the picker on first use, listing all options only for the active-widgets theme; later
     * calls refresh it for the current model. Returns the option the picker has selected.
     */
    protected WidgetOption setOptionPickerState() {
    	if($optionPicker == null) {
    		boolean showAll = "dorrarix.hdwidgets/active".equals($selectedThemeUID);
    		$optionPicker = new OptionPicker(this, getCurrentWidgetModel(), showAll, false, $optionSelectedListener, null);
    		$optionPickerHolder.addView($optionPicker);
    	}else {
    		$optionPicker.setState(getApplicationContext(), getCurrentWidgetModel());
    	}
		return $optionPicker.getSelectedOption();
    }
    
    /**
     * With no options holder this builds everything through initOptions; otherwise it refreshes
     * the picker and then the option views.
     */
    protected void setOptionsState() {
		if($optionsHolder == null) {
			initOptions();
		}else {
			WidgetOption selectedOption = setOptionPickerState();
			setOptionsState(selectedOption);
		}
    }
    	
    /**
     * Refreshes every option view from the current model and shows only the one whose option
     * unique id matches the selection; a null selection hides them all.
     */
    protected void setOptionsState(WidgetOption selectedOption) {
    	for(int i = 0; i < $optionsHolder.getChildCount(); i++) {
    		IBaseOptionView optionView = (IBaseOptionView)$optionsHolder.getChildAt(i);
    		optionView.setState(getApplicationContext(), getCurrentWidgetModel());
    		
    		if(selectedOption != null && selectedOption.getUniqueId().equals(optionView.getOption().getUniqueId())) {
    			((View)optionView).setVisibility(View.VISIBLE);
    		}else {
    			((View)optionView).setVisibility(View.INVISIBLE);
    		}
    	}
    }
    
    /**
     * Fills the action-bar spinner. Outside ConfigureActivity subclasses the first entry is the
     * active-widgets theme. In a subclass the size comes from the class name: one ending in
     * "ConfigureActivity4x2" yields "4x2", so width 4 and height 2. The selected index is the
     * entry whose unique id matches selectedTheme, else 0; initWidgets returns null for the active
     * theme, which therefore lands on entry 0.
     */
    protected void initNavigationList(WidgetTheme selectedTheme) {
    	getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    	
    	ArrayList<WidgetTheme> themes = ThemesManager.getThemes();
    	final ArrayList<WidgetTheme> spinnerThemes = new ArrayList<WidgetTheme>();
    	// Reorders the list returned by ThemesManager.getThemes in place before it is copied into
    	// the spinner list.
    	sortThemes(themes);
    	
    	int selectedIndex = 0;
    	if(!getClass().getName().contains("ConfigureActivity")) {    		
	    
	    	//add active widgets theme
	    	final WidgetTheme wt = ThemesManager.getActiveWidgetsTheme();
	    	
	    	//add all current widgets to the theme
	    	if (selectedTheme == null || selectedTheme.getId().contains("active"))		    	
	    		wt.setWidgets($widgets);
	    	else {
				ThemesManager.getAllWidgets();
	    		wt.setWidgets(WidgetUtil.getActiveWidgets());
	    	}
	    		
	    	//add to beginning of list
	    	spinnerThemes.add(wt);
    	}else if (getClass().getName().contains("ConfigureActivity")) {
    		// The configured size ("<width>x<height>") follows "ConfigureActivity" in the class name
    		String cfClass = getClass().getName();
    		cfClass = cfClass.substring(cfClass.indexOf("ConfigureActivity") + "ConfigureActivity".length(), cfClass.length());
    		String[] sizes = cfClass.split("x");
    		int width = Integer.parseInt(sizes[0]);
    		int height = Integer.parseInt(sizes[1]);
    		themes = removeThemeOnSize(themes, height, width);
    	}

		for (WidgetTheme th : themes) {
    		spinnerThemes.add(th);
    	}

    	for(int i = 0; i < spinnerThemes.size(); i++) {
			final WidgetTheme th = spinnerThemes.get(i);
    		if(selectedTheme != null && th.getUniqueId().equals(selectedTheme.getUniqueId())) {
    			selectedIndex = i;
    		}
    	}
    	
	    String[] spinnerThemesArray = getSpinnerThemeList(selectedTheme, spinnerThemes, selectedIndex);
    	Context cx = getSupportActionBar().getThemedContext();
    	
    	ArrayAdapter<CharSequence> listAdapter = new ArrayAdapter<CharSequence>(cx, R.layout.sherlock_spinner_item, spinnerThemesArray);
    	listAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
    	getSupportActionBar().setDisplayShowTitleEnabled(false);
    	// Each selection after the first resets the page to 0 and reloads the chosen theme without
    	// rebuilding this list.
    	getSupportActionBar().setListNavigationCallbacks(listAdapter, new ActionBar.OnNavigationListener() {        
    	    @Override
    	    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
    	    	$selectedItem = 0;
    	    	if(!$navigationListSelectedOnce) {
    	    		$navigationListSelectedOnce = true;
    	    	}else {
    	    		reloadTheme(spinnerThemes.get(itemPosition).getUniqueId());
    	    	}
    	        return true;
    	    }
    	});
    	
    	// Only changes the selection when it differs from the current one.
    	if(getSupportActionBar().getSelectedNavigationIndex() != selectedIndex) {
    		getSupportActionBar().setSelectedNavigationItem(selectedIndex);
    	}
    }
    
    /**
     * Builds the spinner titles, adding the enabled widget count where a theme has widgets
     */
    protected String[] getSpinnerThemeList(WidgetTheme selectedTheme,
			final ArrayList<WidgetTheme> spinnerThemes, int selectedIndex) {
		String[] spinnerThemesArray = new String[spinnerThemes.size()];
	    int k = 0;
	    for(WidgetTheme theme : spinnerThemes) {
	    	spinnerThemesArray[k] = theme.getTitle();
	    	if(theme.getWidgets() != null) {
	    		// The count is of enabled widgets, added only when the theme has a widget list: a
	    		// theme titled "Glass" with 3 enabled widgets reads "Glass (3)".
	    		spinnerThemesArray[k] += " (" + theme.getEnabledWidgets().size() + ")";
	    	}
	    	k++;
	    }
		return spinnerThemesArray;
	}
    	
    protected ArrayList<WidgetTheme> removeThemeOnSize(
    		ArrayList<WidgetTheme> themes, int height, int width) {
    	ArrayList<WidgetTheme> result = new ArrayList<WidgetTheme>();
    	for (WidgetTheme theme : themes) {
    		result.add(theme);
		}
    	
		for (WidgetTheme theme : themes) {
		}
		return result;
	}
  
	@SuppressLint("NewApi")
	protected void sortThemes(ArrayList<WidgetTheme> themes)
    {
    	try{    	

    		// Moves glass to the end of the list
    		int indxToRemove = -1;
    		for(int i = 0; i < themes.size(); i++) {
    			WidgetTheme theme = themes.get(i);
    			if(theme.getId().equals("glass")) {
    				indxToRemove = i;
    			}
    		}
    		WidgetTheme theme = null;
    		if(indxToRemove != -1) {
    			theme = themes.get(indxToRemove);
    			// Removal is by index, so the theme found above is the one taken out.
    			themes.remove(indxToRemove);
    		}
	    	PackageManager pm = getPackageManager();
	    	if(Build.VERSION.SDK_INT >= 9) {
	    		try {
	    		// Each pass swaps any later, newer theme into slot i and raises the bar to its
	    		// time. Example: times [1, 3, 2] become [3, 1, 2] and then [3, 2, 1].
	    		for(int i = 0; i < themes.size() - 1; i++) {
					WidgetTheme outerTheme = themes.get(i);
					long outerInstallTime = pm.getPackageInfo(outerTheme.getUniquePackageName(), 0).firstInstallTime;
					for(int k = i + 1; k < themes.size(); k++) {
						WidgetTheme innerTheme = themes.get(k);
						long innerInstallTime = pm.getPackageInfo(innerTheme.getUniquePackageName(), 0).firstInstallTime;
						
						if(innerInstallTime > outerInstallTime) {
							outerInstallTime = innerInstallTime;
							WidgetTheme tempTheme = themes.get(i);
							themes.set(i, themes.get(k));
							themes.set(k, tempTheme);
						}
					}
				}
	    		}catch(Exception ex) {
	    			ExceptionLogger.log(ex);
	    		}
	    	}else {
		    	try {
		    		for(int i = 0; i < themes.size() - 1; i++) {
						WidgetTheme outerTheme = themes.get(i);
						ApplicationInfo outerInfo = pm.getApplicationInfo(outerTheme.getUniquePackageName(), 0);
						long outerTime = new File(outerInfo.sourceDir).lastModified();
						for(int k = i + 1; k < themes.size(); k++) {
							WidgetTheme innerTheme = themes.get(k);
							ApplicationInfo innerInfo = pm.getApplicationInfo(innerTheme.getUniquePackageName(), 0);
							long innerTime = new File(innerInfo.sourceDir).lastModified();
							
							if(innerTime > outerTime) {
								outerTime = innerTime;
								WidgetTheme tempTheme = themes.get(i);
								themes.set(i, themes.get(k));
								themes.set(k, tempTheme);
							}
						}
					}
				}catch(Exception ex) {
					ExceptionLogger.log(ex);
				}
	    	}

    		
    		// The following code adds the theme back to the end of the list
    		if(theme != null)
    		themes.add(theme);
    	}catch(Exception ex) {
			ExceptionLogger.log(ex);
    	}
    }

    /**
     * Reloads the widgets and option views but keeps the current spinner list.
     */
    protected void reloadTheme(String themeUniqueId) {

    	reloadTheme(themeUniqueId, false);

    }

    /**
     * The old options are saved first, while $widgets still holds the old models. Every view
     * reference and cached list is then cleared so the init methods, which test for null, rebuild
     * them for the new theme. Because the stored low-memory index is set to 0 just before,
     * initSelectedItem(null) leaves $selectedItem as it was.
     */
    protected void reloadTheme(String themeUniqueId, boolean pReloadNevigation) {
    	L.d("themeUniqueId: %s", themeUniqueId);
		savePreviewOptionValues();
    	$quickPickeMenu = null;
    	$quickPickAdapter = null;
    	if($swiper != null && $swiper.getChildContainer() != null)
    	$swiper.getChildContainer().removeAllViews();
    	$swiper = null;
    	$uniqueComponents = null;
    	if($optionsHolder != null)
    	$optionsHolder.removeAllViews();
    	$optionsHolder = null;
		$optionPicker = null;
    	if($optionPickerHolder != null)
    	$optionPickerHolder.removeAllViews();
    	$optionPickerHolder = null;
    	$optionSelectedListener = null;
    	$optionListener = null;
    	$selectedItemList = null;
    	$widgets = null;
    	
        WidgetTheme selectedTheme = initWidgets(themeUniqueId);
    	if (pReloadNevigation)
    		initNavigationList(selectedTheme);
		InternalPrefsUtil.saveLowMemSelectedIndex(getApplicationContext(), 0);
		initSelectedItem(null);
		initWidgetUIElements();
    }
    
    /**
     * These two flags are only written to the exception log when a theme lookup in initWidgets
     * fails.
     */
    protected boolean mSelectedThemeUidChangedInThemeUpdatedReceiver = false;
    protected boolean mSelectedThemeUidChangedInInitSelectedTheme = false;
    
    /**
	 * Restores the selected theme id from the saved instance state, if any
	 * @param savedInstanceState
	 */
	@SuppressLint("NewApi")
	protected void initSelectedTheme(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			if(Build.VERSION.SDK_INT >= 12) {
				$selectedThemeUID = savedInstanceState.getString("selectedTheme", null);
			}
			else {
				$selectedThemeUID = savedInstanceState.getString("selectedTheme");
			}
			mSelectedThemeUidChangedInInitSelectedTheme = true;
		}
	}
    
    /**
	 * Highlights the last used widget upon orientation change or return to the widget
	 * @param savedInstanceState
	 */
    protected void initSelectedItem(Bundle savedInstanceState) {
    	// Restores from saved state; otherwise the low-memory index saved by finishIfLowMemory is
    	// used only when it is above 0 and inside $widgets.
    	if(savedInstanceState != null) {
        	setSelectedItem(savedInstanceState.getInt("selectedItem", 0));
    	}else {
    		int selectedIndex = InternalPrefsUtil.getLowMemSelectedIndex(getApplicationContext(), 60);
    		if(selectedIndex > 0 && $widgets != null && selectedIndex < $widgets.size())
    			setSelectedItem(selectedIndex);
    	}
    }
    
    /**
	 * Init the widgets for the currently selected theme
	 */
	protected WidgetTheme initWidgets() {
    	return initWidgets($selectedThemeUID);
    }
    
    /**
	 * Init the widgets based on logic
	 * @param themeUniqueId
	 */
    protected WidgetTheme initWidgets(String themeUniqueId) {
    	WidgetTheme selectedTheme = null;
    	Bundle extras = getIntent().getExtras();
		//Get the theme to display from passed in intent or passed in parameter
		if(themeUniqueId == null && extras != null && extras.containsKey("themeUniqueId")) {
			$selectedThemeUID = extras.getString("themeUniqueId");
			extras.putString("themeUniqueId", null);
		}else {
			$selectedThemeUID = themeUniqueId;
		}
    	
		if($selectedThemeUID == null || $selectedThemeUID.equals("dorrarix.hdwidgets/active") || $selectedThemeUID.equals("")) {
			$selectedThemeUID = "dorrarix.hdwidgets/active";
    	  	$widgets = ThemesManager.getAllWidgets();
    	}else {
    		try {
    			/*Returns the widget theme */
				selectedTheme = ThemesManager.getTheme($selectedThemeUID);
				$widgets = selectedTheme.getWidgets();
			}catch(Exception ex) {
				ExceptionLogger.log("$selectedThemeUID", ($selectedThemeUID) + "");
				ExceptionLogger.log("themeUniqueId", themeUniqueId + "");
				if(extras != null && extras.containsKey("themeUniqueId")) {
					ExceptionLogger.log("extras.getString(\"themeUniqueId\")", extras.getString("themeUniqueId"));
				}
				ExceptionLogger.log("mSelectedThemeUidChangedInInitSelectedTheme", mSelectedThemeUidChangedInInitSelectedTheme + "");
				ExceptionLogger.log("mSelectedThemeUidChangedInThemeUpdatedReceiver", mSelectedThemeUidChangedInThemeUpdatedReceiver + "");
				ExceptionLogger.log(ex);
				$selectedThemeUID = "dorrarix.hdwidgets/active";
    	    	$widgets = ThemesManager.getAllWidgets();
			}
		}
    	$allWidgets = $widgets;


          // Has no effect unless $uniqueComponents is null, which reloadTheme ensures before
          // calling here.
          initUniqueComponents();
          return selectedTheme;
    }
    
    /**
	 * Initializes unique components
	 */
	protected void initUniqueComponents() {
    	// Keeps the first component seen for each unique id, in order of first appearance across
    	// widgets, including sub-components that have options.
    	if($uniqueComponents == null) {
        	// Load unique components
        	$uniqueComponents = new ArrayList<WidgetComponent>();
    		for(WidgetModel widget : $widgets) {
    			ArrayList<WidgetComponent> components = widget.getStyle().getComponentsandSubComponentsWithOptions();
    			
    			for(WidgetComponent component : components) {
	    			boolean found = false;
	    			for(int i = 0; i < $uniqueComponents.size(); i++) {
	    				WidgetComponent uniqueComponent = $uniqueComponents.get(i);
	    				if(uniqueComponent.getUniqueId().equals(component.getUniqueId())) {
		    				found = true;
		    				break;
	    				}
	    			}
	    			if(!found) {
	    				$uniqueComponents.add(component);
	    			}
    			}
    		}
    		L.d("components set - $uniqueComponents.size(): %s", $uniqueComponents.size());
    	}
    }
    
    
    /**
     * Gets the quick pick adapter
     */
    protected QuickPickAdapter getQuickPickAdapter() {
    	// A new adapter on the current $widgets list each call, so it follows the list that
    	// initWidgets set.
    	return new QuickPickAdapter(getApplicationContext(), R.layout.preview_menu_item, $widgets);  	
    }
    
    /**
     * Initializes the actual quick pick
     */
	protected void initQuickPickMenu() {
    	$quickPickAdapter = getQuickPickAdapter();
    	$quickPickeMenu = (HorizontialListView)findViewById(R.id.thumbMenu);
    	$quickPickeMenu.setAdapter($quickPickAdapter);
    	// A tap scrolls the swiper to the same position, selects it and redraws the rows so the
    	// highlight moves.
    	$quickPickeMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				$swiper.smoothScrollToPage(position);
				setSelectedItem(position);
				$quickPickAdapter.notifyDataSetChanged();
			}
    	});
    }

    /**
     * Set the selected item and paging the items
     * @param selectedItem
     */
	protected void setSelectedItem(int selectedItem) {
    	// Moves the index to the end of the visit list. Example: visiting 0,1,2,1 leaves [0,2,1].
    	// Once 10 distinct pages are listed, the 5 oldest have their preview items recreated and
    	// are dropped from the list.
    	if($selectedItemList == null) {
    		$selectedItemList = new ArrayList<Integer>();
    	}
    	$selectedItem = selectedItem;
    	
    	// The int is boxed, so indexOf searches by value, while remove(int) removes by position.
    	int index = $selectedItemList.indexOf(selectedItem);
    	if(index > -1) {
    		$selectedItemList.remove(index);
    	}
    	$selectedItemList.add(selectedItem);
    	
    	int size = $selectedItemList.size();
    	L.d("Checking amount of pages for mem cleanup - size: %s", size);
    	
    	if(size >= 10) {
    		clearPreviewItemMemory($selectedItemList, 5);
    	}
    }

    /**
     * Recreates the preview items of older pages to free memory, keeping the most recent ones
     * @param previewItemIndices
     * @param amountToLeave
     */
	protected void clearPreviewItemMemory(List<Integer> previewItemIndices, int amountToLeave) {
    	L.i();
    	
    	for(int i = 0; i < previewItemIndices.size(); i++)
    	if(i == previewItemIndices.size() - amountToLeave) {
    		break;
    	}else {
    		int index = previewItemIndices.get(i);

    		if(index > 0 && $swiper != null && $swiper.getChildContainer() != null && index < $swiper.getChildContainer().getChildCount()) {
	    		PreviewItem view = (PreviewItem)$swiper.getChildContainer().getChildAt(index);
	    		if(view.clearMemory(this)) {
		    		L.d("Cleared memory for - index: %s", index);
	    		}else {
		    		L.w("Cloud not clear memory for - index: %s", index);
	    		}
	    		$swiper.getChildContainer().removeViewAt(index);
				// Inserted at the same index so swiper children keep lining up with $widgets.
				$swiper.addView(createPreviewItem(index, $optionListener), index);
    		}else {
    			L.e("Could not clear memory of preview item because something is wrong with gr or index: %s", index);
    		}
    	}
		
		// Removed back to front so earlier removals do not shift the positions still to be
		// removed.
		for(int i = previewItemIndices.size() - amountToLeave - 1; i >= 0; i--) {
			previewItemIndices.remove(i);
		}
		
		// Attempt to call the garbage collector
		System.gc();
    }
    
    /**
     * Get the selected item
     */
    protected int getSelectedItem() {
    	// Clamps a stale index to the last widget; with an empty list the index becomes -1.
    	if($widgets != null && $selectedItem >= $widgets.size()) {
    		setSelectedItem($widgets.size() - 1);
    	}
    	return $selectedItem;
    }
    
    /**
     * Initializes the swiper
     */
	protected void initSwiper() {
        // On large or xlarge screens in landscape, a page is half the display width minus 20
        // pixels. One PreviewItem per widget is added in order, so child i previews widget i. The
        // swiper is scrolled to the selection, its page rendered and the next page queued, and the
        // quick-pick strip is centered on it.
        $swiper = (HorizontalSwipeView)findViewById(R.id.swiper);
        
	    boolean large = ((getResources().getConfiguration().screenLayout &
	            Configuration.SCREENLAYOUT_SIZE_MASK) == 
	            Configuration.SCREENLAYOUT_SIZE_LARGE);
	    boolean xlarge = ((getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean isTablet = (large || xlarge);
	    
	    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    Configuration config = getResources().getConfiguration();
	    if(config.orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
	    	L.d("$swiper.getWidth(): %s", $swiper.getWidth());
			$swiper.setPageWidth((display.getWidth()/2) - 20);
    	}

	    // $optionListener is created here and later passed to each option view by
	    // initOptionHolder; a change to a ComponentGroup refreshes all option views because one
	    // group option can affect several.
	    $optionListener = new OnOptionChangedListener() {
			public void onOptionChanged(WidgetComponent component, WidgetOption option) {
				setPreviewImage();
				if(component instanceof ComponentGroup) {
					// Refresh all option views for component groups
					setOptionsState();
				}
			}
		};

		for(int i = 0; i < $widgets.size(); i++) {
        	$swiper.addView(createPreviewItem(i, $optionListener));
        }
		
		$swiper.setOnPageChangedListener(new HorizontalSwipeView.OnPageChangedListener() {
			// Pages outside $widgets are ignored. Otherwise selection, options and images follow
			// the new page: the current page renders only if it has no image yet, and the next
			// page is queued the same way.
			public void onPageChanged(int oldPage, int newPage) {
				if($widgets != null && newPage < $widgets.size()) {
					setSelectedItem(newPage);
					if($initialized)
					$quickPickeMenu.scrollToPositionCentered(getSelectedItem());
					setOptionsState();
					if(!getCurrentPreviewItem().hasPreviewImage())
						setPreviewImage();
					if(getNextPreviewItem() != null && !getNextPreviewItem().hasPreviewImage())
						setNextPreviewImage();
					if($optionsHolder != null)
						$optionsHolder.setVisibility(View.VISIBLE);
				}else {
					L.w("can't change page newPage will be out of bounds");
				}
			}
			public void onPullDown() {

			}
		});
		
		$swiper.scrollToPage(getSelectedItem());
		setPreviewImage();
		if(getNextPreviewItem() != null && !getNextPreviewItem().hasPreviewImage())
			setNextPreviewImage();
		
    	$quickPickeMenu.scrollToPositionCentered(getSelectedItem());
	}
    
	/**
	 * Shortcut method to set the current preview item
	 */
	protected void setPreviewImage() {
		setPreviewImage(getCurrentWidgetModel(), getCurrentPreviewItem());
	}

	/**
	 * Shortcut method to set the next preview item
	 */
	protected void setNextPreviewImage() {
		// The next page is rendered 250 ms later on this thread's handler, into the preview item
		// that was next when the task was posted.
		final WidgetModel nextWidgetModel = getNextWidgetModel();
		if(nextWidgetModel != null) {
			final PreviewItem nextPreviewItem = getNextPreviewItem();
		    Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
		        public void run() {
		        	try {
		        		setPreviewImage(nextWidgetModel, nextPreviewItem);
		        	}catch(Exception ex) {
		        		ExceptionLogger.log("getNextPreviewItem", getNextPreviewItem() + "");
						ExceptionLogger.log("getSelectedItem", getSelectedItem() + "");
						if($widgets != null) {
		            		ExceptionLogger.log("$widgets.size()", $widgets.size() + "");
						}
						if(OldPreviewActivity.this.$swiper != null && OldPreviewActivity.this.$swiper.getChildContainer() != null) {
							ExceptionLogger.log("$widgets.size()", OldPreviewActivity.this.$swiper.getChildContainer().getChildCount() + "");
						}
		        		ExceptionLogger.log(ex);
		        	}
		        }
		    }, 250);
		}
	}

	/**
	 * Sets the preview image for the components/widget
	 * @param widgetModel
	 * @param previewItem
	 */
	protected void setPreviewImage(WidgetModel widgetModel, PreviewItem previewItem) {
    	// Each top-level component draws into the item's view; a failing component is logged and
    	// the rest still draw before the item builds its image.
    	WidgetComponent[] components = widgetModel.getStyle().getComponents();
    	for(WidgetComponent component : components) {
    		try {
    		component.updatePreview(getApplicationContext(), previewItem.getView(), widgetModel);
    		}catch(Exception ex) {
    			L.e("Something went wrong while updating components");
				ExceptionLogger.log(ex);
    		}
    	}
		previewItem.setPreviewImage(this);
    }
    
    /**
	 * Creates a new preview item based on the index
	 * @param index
	 * @param optionListener
	 */
	protected PreviewItem createPreviewItem(int index, OnOptionChangedListener optionListener) {
    	// Any runtime failure, such as an index outside $widgets, is logged with the widget type
    	// when known and rethrown as AssertionError.
    	WidgetModel model = null;
    	try {
    		model = $widgets.get(index);
			PreviewItem item = new PreviewItem(this, model, index);
        	return item;
    	}catch(RuntimeException ex) {
    		
    		if(model != null)
    			L.e("Something went wrong creating the preview for: %s", model.getUniqueType());
    		else
    			L.e("Something went wrong creating the preview. The widget model is null.");
    		
    		ExceptionLogger.log(ex);
    		throw new AssertionError();
    	}
    }
    
    /**
     * Called after GUI is completely setup
     */
    protected void finishCreate() {
    	WidgetUtil.deleteGhostWidgets();
	}
    
    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        showPopups();
    }
    
    protected void showPopups() {
        // Skips the promo popup once after onActivityResult and shows it on every other resume.
        if (mOnActivityResultJustCalled)
        	mOnActivityResultJustCalled = false;
        else
        	new HDWPromoNotifier(OldPreviewActivity.this).attemptToShowPopup(OldPreviewActivity.this);
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    	
    		Intent intent = getIntent();
    		// A "fromTheme" launch reloads themes, selects the theme from the given package (or
    		// the active one if none matches) and rebuilds the list. The extra is removed so a
    		// later resume with the same intent does not repeat this.
    		if (intent != null && intent.hasExtra("fromTheme") && intent.getBooleanExtra("fromTheme", false)) {
				String packageName = intent.getExtras().getString("package");
				intent.removeExtra("fromTheme");
				
				L.i("Reloading themes. Installed themes from - packageName: %s", packageName);
				ThemesManager.loadThemes();
				
				
    			ArrayList<WidgetTheme> theme = ThemesManager.getThemes();
    			WidgetTheme validTheme = null;
    			for(WidgetTheme th : theme) {
    				if(th.getUniquePackageName().equals(packageName)){
    					validTheme = th;
    					break;
    				}
    			}
    			initNavigationList(validTheme);
				reloadTheme(validTheme != null ? validTheme.getUniqueId() : null);
    		} else if (intent != null && intent.hasExtra("fromExtra") && intent.getBooleanExtra("fromExtra", false)) {
				// Clear the flag so the add-ons screen is only opened once
				intent.removeExtra("fromExtra");
			
		        Intent addonsIntent = new Intent(this, AddonsActivity.class);
		        
		        
		        startActivity(addonsIntent);
    		}
    		
    		WeatherModelManager weatherModelManager = new WeatherModelManager();
    		
    		//If the default weather entry is empty go ahead and force a refresh
    		if (!weatherModelManager.hasWeatherInCache(this)) {
    			WeatherManager.refreshWeatherForDefaultLocation(getApplicationContext());
    		}
    	HDWAnalyticsUtil.onResume();
    }
    

    protected WidgetModel getCurrentWidgetModel() {
    	// Each of these getters goes through getSelectedItem, so the index is clamped first.
    	return ($widgets != null && $widgets.size() != 0 ? $widgets.get(getSelectedItem()) : null);
    }
    
    protected WidgetModel getPreviousWidgetModel() {
    	return ($widgets != null && $widgets.size() != 0 && getSelectedItem() - 1 >= 0 ? $widgets.get(getSelectedItem() - 1) : null);
    }
    
    protected WidgetModel getNextWidgetModel() {
    	// Returns null on the last page, which is how setNextPreviewImage and the page listener
    	// skip prefetching.
    	return ($widgets != null && $widgets.size() != 0 && getSelectedItem() + 1 < $widgets.size() ? $widgets.get(getSelectedItem() + 1) : null);
    }
    
    protected PreviewItem getCurrentPreviewItem() {
    	// Requires initSwiper to have run; child indices match $widgets positions.
    	return (PreviewItem)$swiper.getChildContainer().getChildAt(getSelectedItem());
    }
    
    protected PreviewItem getPreviousPreviewItem() {
    	return (getSelectedItem() - 1 < 0 ? null : (PreviewItem)$swiper.getChildContainer().getChildAt(getSelectedItem() - 1));
    }
    
    protected PreviewItem getNextPreviewItem() {
    	return (getSelectedItem() + 1 >= $widgets.size() ? null : (PreviewItem)$swiper.getChildContainer().getChildAt(getSelectedItem() + 1));
    }

    /**
     * Saves the preview options when the activity is paused
     */
    @Override
	public void onPause() {
    	super.onPause();
		// Options are saved on every pause, not only on theme switches.
		savePreviewOptionValues();
		HDWAnalyticsUtil.onPause();
    }

    /**
     * Finishes the activity on low memory before stopping
     */
    @Override
    public void onStop() {
    	finishIfLowMemory();
		super.onStop();
    }

    /**
     * Finishes the activity if memory is low and the app is in the background,
     * saving the selected index first
     */
	protected void finishIfLowMemory() {
    	// Acts only below API 16, when isLowMemory reports low memory and the app is in the
    	// background. The saved index lets initSelectedItem restore the page when the activity is
    	// next created.
    	if(Build.VERSION.SDK_INT < 16 && isLowMemory() && Util.isApplicationBroughtToBackground(this)) {
    		L.w("finishing because heap is low");
    		saveLowMemSelectedIndex();
    		unbindDrawables(findViewById(R.id.previewRoot));
    		System.gc();
    		finish();
    	}
	}
	
	/**
	 * Puts the selected item index into preferences to reset if the app tries
	 * to hit low memory
	 */
	protected void saveLowMemSelectedIndex() {
		InternalPrefsUtil.saveLowMemSelectedIndex(getApplicationContext(), getSelectedItem());
	}
    
	/**
	 * Destroys the option views, unregisters the receiver and releases drawables
	 */
    @Override
    public void onDestroy() {
    	L.d();
        // Option views are destroyed before the drawables under previewRoot are unbound.
        if($optionsHolder != null) {
	    	for(int i = 0; i < $optionsHolder.getChildCount(); i++) {
	    		IBaseOptionView optionBase = ((IBaseOptionView)$optionsHolder.getChildAt(i));
	    		if(optionBase != null)
	    		optionBase.destroy();
	    	}
        }
        Util.unregisterSafe(this, $onThemesUpdated);
        
    	View v = findViewById(R.id.previewRoot);
    	unbindDrawables(v);
		System.gc();
        
        super.onDestroy();
    }
    private void unbindDrawables(View view) {
    	Util.unbindDrawables(view);
	}
	
	/**
	 * Thumbnail row for one widget model; being an inner class it reads the activity's
	 * $selectedItem to decide which row shows its selector.
	 */
	protected class QuickPickAdapter extends ArrayAdapter<WidgetModel> {
		protected int layout;
		protected ArrayList<WidgetModel> items;
		protected Context ctx;
		
		public QuickPickAdapter(Context context, int layout, ArrayList<WidgetModel> items) {
			super(context, layout, items);
    	    this.layout = layout;
    	    this.items = items;
    	    this.ctx = context;
    	}
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View view = convertView;
			// Reuses a recycled row when given one; otherwise it inflates the layout passed to the
			// constructor.
			if(view == null) {
	            LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = vi.inflate(layout, null);
	        }

			WidgetModel model = items.get(position);
			
			TextView size = (TextView)view.findViewById(R.id.size);
			View selector = view.findViewById(R.id.selector);
			TextView title = (TextView)view.findViewById(R.id.title);
			title.setText(model.getStyle().getTitle());
			
			// Only the row at the selected position shows its selector; the click handler calls
			// notifyDataSetChanged to move it.
			if(position == $selectedItem) {
				selector.setVisibility(View.VISIBLE);
			}else {
				selector.setVisibility(View.INVISIBLE);
			}
    		return view;
    	}
    }
}
