/*
 * Shows the widgets of one theme as a row of swipeable previews with a thumbnail strip and option
 * editors, and saves the user's option choices back to the widget models. onCreate runs a fixed
 * chain: restore the theme id, load the widget list and its option-bearing components, fill the
 * action bar theme spinner, pick the starting page, then build the thumbnail menu, the swiper
 * pages and the option views. All of these share $widgets and $selectedItem, and the swiper's
 * children are kept in the same order as $widgets so one index addresses both. An option change
 * re-renders the current page through the widget style's components. A theme switch goes through
 * reloadTheme, which saves the options, drops every view reference and rebuilds the UI lazily.
 */
package dorrarix.hdwidgets.activities.preview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.AddonsActivity;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.activities.preferences.FilterWidgetsPreference;
import dorrarix.hdwidgets.components.ComponentGroup;
import dorrarix.hdwidgets.components.Switch;
import dorrarix.hdwidgets.components.Switches;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.notifications.UpdateNotifier;
import dorrarix.hdwidgets.notifications.WeatherNotifier;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.util.HDAnalyticsUtil;
import dorrarix.hdwidgets.util.HDWidgetsDialogUtil;
import dorrarix.hdwidgets.util.InternalPrefsUtil;
import dorrarix.hdwidgets.util.LicenseUtil;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.ui.HorizontalSwipeView;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.Weather;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

public class PreviewActivity extends CoreActivity {
	
	private final static String TAG = "PreviewActivity";
	protected OptionPicker $optionPicker;
	protected OptionPicker.OptionSelectedListener $optionSelectedListener; 
	protected HorizontalSwipeView $swiper;
	protected QuickPickAdapter $quickPickAdapter;
	/**
	 * Index of the shown page, used both in $widgets and in the swiper's child container;
	 * getSelectedItem clamps it when the list has shrunk.
	 */
	protected int $selectedItem = 0;
	/**
	 * Grid size from ThemesManager, handed to every PreviewItem; it is read again in onResume.
	 */
	protected int[] $gridSize;
	/**
	 * Components with options from all widgets in the list, one per unique id; built only while
	 * null, so reloadTheme nulls it to force a rebuild.
	 */
	protected ArrayList<WidgetComponent> $uniqueComponents;
	protected ArrayList<WidgetModel> $widgets;
	/**
	 * Holds the same list reference as $widgets, assigned in initWidgets.
	 */
	protected ArrayList<WidgetModel> $allWidgets;
	/**
	 * Null, the empty string and ThemesManager.ACTIVE_THEME_UNIQUE_ID all resolve to the active
	 * theme in initWidgets.
	 */
	protected String $selectedThemeUID;
	/**
	 * Created in initSwiper and passed to each PreviewItem and option view, so initSwiper has to
	 * run before the option views are built.
	 */
	protected IOptionListener $optionListener;
	protected Handler $writePreviewHandler;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	private SensorManager mSensorManager;
	/**
	 * Set as the last step of onCreate; until then, page changes do not centre the thumbnail menu.
	 */
	protected boolean $initialized = false;
	protected boolean $cancelled = true;
	protected LicenseUtil $licenseUtil = new LicenseUtil();
	protected boolean $widgetUIElementsInitialized = false;
	/**
	 * The first navigation callback only sets this flag, so the selection made while the spinner
	 * is being set up does not reload the theme.
	 */
	protected boolean $navigationListSelectedOnce = false;
	protected boolean $firstPreview = true;
	/**
	 * Pages in order of most recent visit, newest last, with no duplicates; at 10 entries the
	 * oldest pages are cleared, keeping 5.
	 */
	protected ArrayList<Integer> $selectedItemList;
	/**
	 * Created and registered at most once, and unregistered in onDestroy.
	 */
	protected BroadcastReceiver $onThemesUpdated;
	protected RelativeLayout $optionsHolder;
	protected HorizontialListView $quickPickeMenu;
	protected LinearLayout $optionPickerHolder;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only a successful result for a Switch or Switches component that carries an "id" is
		// saved. The preview is re-rendered in every case, including a cancelled result.
		Bundle data = intent != null ? intent.getExtras() : null;
		if (data != null && resultCode == RESULT_OK && data.containsKey("componentClass")) {
			String componentClassString = data.getString("componentClass");
			// The extra is compared with Class.toString(), which is the class name prefixed with
			// "class ", so the caller must send it in that form.
			if (componentClassString.equals(Switch.class.toString()) || componentClassString.equals(Switches.class.toString())) {
				if (data.containsKey("id")) {
					String id = data.getString("id");
					L.i("selected " + id);
					
					// The component is looked up by the same class string, and the id is stored as
					// the value of its first option.
					WidgetComponent wc = getCurrentWidgetModel().getStyle().getComponent(componentClassString);
					
					//if activity has a direct relation to component id, for now just assume there is only one option to retrieve
					wc.saveOption(getApplicationContext(), getCurrentWidgetModel(), wc.getOptions().get(0), id);
				}
			}
		}
		else {
			L.e("onActivityResult received intent with no ComponentClass extra: " + (intent != null ? intent.toString() : "null intent"));
		}
		setPreviewImage();
	}

	/**
	 * The order matters. The theme id is restored before initWidgets reads it, initWidgets returns
	 * the theme the spinner preselects, initSelectedItem checks bounds against the $widgets it
	 * loaded, and the UI is built last from both.
	 */
	public void onCreate(Bundle savedInstanceState) {
		L.d("PreviewActivity onCreate");
		FilterWidgetsPreference.filterWidgets(getApplicationContext());
		setSelectedItem(0);
		setWindowProperties();
		super.onCreate(savedInstanceState);
		
		initWeather();
		initLayout();
		initAnalyticsAndBugSense();
		initSelectedTheme(savedInstanceState);
		// This is null for the active theme, which leaves the spinner at index 0.
		WidgetTheme selectedTheme = initWidgets();
		initNavigationList(selectedTheme);
		initSelectedItem(savedInstanceState);
		initWidgetUIElements();
		registerBroadcastReceivers();

		HDWidgetsDialogUtil dialog = new HDWidgetsDialogUtil(PreviewActivity.this);
		dialog.showRateUsDialog(PreviewActivity.this,null);
		finishCreate();
		WidgetUpdaterService.startConditional(getApplicationContext());			
		WeatherNotifier.notifyPref(getApplicationContext());	
		$initialized = true;
		
		L.i("Mem size:" + Util.getMaxMemorySize());
	}
	
	/**
	 * Asks for a weather refresh only when no current weather is stored.
	 */
	public void initWeather() {
		WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
		Weather weather = wmm.getCurrentWeather();
		if (weather == null) {
			WeatherManager.refreshWeather(getApplicationContext());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_themes, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds the menu through the superclass only, skipping the themes menu that
	 * onCreateOptionsMenu inflates.
	 */
	public boolean onSkipPreviewOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	protected void initAnalyticsAndBugSense() {
		HDAnalyticsUtil.startGoogleSession(PreviewActivity.this);
	}

	/**
	 * With a null or empty widget list no thumbnail menu, swiper or options are built, and the
	 * flag stays false.
	 */
	protected void initWidgetUIElements() {
		if($widgets != null && $widgets.size() != 0){
			initQuickPickMenu();
			initSwiper();
			initOptions();
			$widgetUIElementsInitialized  = true;
		}
	}

	protected void registerBroadcastReceivers() {
		if ($onThemesUpdated == null) {
			$onThemesUpdated = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Reloads the theme list on every update, but broadcasts whose "package" extra
					// names this app are ignored after that.
					if (intent.getAction().equals("dorrarix.hdwidgets.THEMES_UPDATED")) {
						L.d("Got " + "dorrarix.hdwidgets.THEMES_UPDATED");
						ThemesManager.loadThemes(getApplicationContext());
						
						String packageName = "";
						if (intent.hasExtra("package")) {
							packageName = intent.getStringExtra("package");
						}
						
						if (getPackageName().equals(packageName)) {
							L.d("Skipping theme update: " + packageName);
						}
						else {
							// When the selected theme's id contains the updated package name, the
							// selection falls back to the active theme inside ConfigureActivity
							// and to the first theme in the list elsewhere, and the view is then
							// rebuilt.
							if ($selectedThemeUID != null && intent.hasExtra("package") && $selectedThemeUID.contains(intent.getStringExtra("package"))) {
								if (PreviewActivity.this.getClass().getName().contains("ConfigureActivity")) {
									$selectedThemeUID = ThemesManager.ACTIVE_THEME_UNIQUE_ID;
								}
								else {
									ArrayList<WidgetTheme> themes = ThemesManager.getThemes(getApplicationContext());
									$selectedThemeUID = themes.get(0).getUniqueId();
								}
							}
							reloadTheme($selectedThemeUID != null ? $selectedThemeUID : null);
						}
					}
				}
			};
			registerReceiver($onThemesUpdated, new IntentFilter("dorrarix.hdwidgets.THEMES_UPDATED"));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		HDAnalyticsUtil.startFlurrySession(getApplicationContext());
	}

	public void onLowMemory() {
		L.i("******* LOW MEMORY *********");
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys are read back by initSelectedItem and initSelectedTheme.
		outState.putInt("selectedItem", $selectedItem);
		outState.putString("selectedTheme", $selectedThemeUID);

		super.onSaveInstanceState(outState);
	}

	protected void initLayout() {
		setContentView(R.layout.activity_preview);
	}

	/**
	 * Creates the picker holder and the options holder only when they are missing, then syncs the
	 * visible option views with the current model.
	 */
	protected void initOptions() {
		if ($optionPickerHolder == null) {
			initOptionPickerHolder();
		}

		if ($optionsHolder == null) {
			initOptionHolder();
		}

		setOptionsState();
	}

	/**
	 * The listener treats an option with id "random" as a randomise request. Any other option is
	 * shown through setOptionsState(option).
	 */
	protected void initOptionPickerHolder() {
		$optionPickerHolder = (LinearLayout)findViewById(R.id.menu);

		if (getCurrentWidgetModel() != null) {
			$optionSelectedListener = new OptionPicker.OptionSelectedListener() { 
				@Override
				public void onOptionSelected(WidgetOption option) {
					L.i("OptionSelectedListener: " + option.id);

					if ("random".equals(option.id)) {
						random();
					} 
					else {
						setOptionsState(option);
					}
				}
			};

			setOptionPickerState();
		}
		else {
			L.e("Could not setup option picker because current model is null");
		}
	}

	/**
	 * Rebuilds the option views from $uniqueComponents. Each editor's update callback rebuilds the
	 * whole holder and syncs it again.
	 */
	protected void initOptionHolder() {
		$optionsHolder = (RelativeLayout)findViewById(R.id.options);
		
		if($optionsHolder != null) {
			$optionsHolder.removeAllViews();
		}
		for (WidgetComponent component : $uniqueComponents) {
			ArrayList<WidgetOption> options = component.getOptions();
			for (WidgetOption option : options) {

				// Options that cannot be chosen, or that have fewer than two values, get no view.
				// For example, an option whose valueList has length 1 is skipped.
				if (!option.selectable || option.valueList == null || option.valueList.length <= 1) {
					continue;
				}

				// The "alpha" option gets a slider, and every other option gets a value picker.
				if (option.id.equals("alpha")) {
					$optionsHolder.addView(new OptionValueSlider(this, getCurrentWidgetModel(), component, option, $optionListener));
				} else {
					$optionsHolder.addView(new OptionValuePicker(this, getCurrentWidgetModel(), component, option, $optionListener,new IOptionUpdate() {

						@Override
						public void onOptionsUpdate() {
							initOptionHolder();
							setOptionsState();
						}
					}));
				}
			}

		}
	}

	protected void initRandomButton() {
	}

	/**
	 * Randomises each option view whose option the current style has, except views of the
	 * component with id "sidebar". It then re-renders the preview, marks the picker as random and
	 * syncs the views.
	 */
	public void random() {
		WidgetModel widgetModel = getCurrentWidgetModel();

		for (int i = 0; i < $optionsHolder.getChildCount(); i++) {
			// Every child of the holder comes from initOptionHolder, and each one is cast to
			// IBaseOptionView.
			IBaseOptionView optionView = (IBaseOptionView)$optionsHolder.getChildAt(i);
			WidgetOption widgetOption = optionView.getOption();
			WidgetComponent widgetComponent = optionView.getComponent();
			

			if(widgetModel.getStyle().hasOption(widgetOption) && !"sidebar".equals(widgetComponent.id)) {
				
				optionView.setRandomState(getApplicationContext(), widgetModel);
			}
		}

		setPreviewImage();

		if ($optionPicker != null) {
			$optionPicker.setRandom();
		}

		setOptionsState();
	}

	/**
	 * Saves the preview options of every widget in the current list, then announces
	 * WIDGET_CHANGED. It runs on pause and before a theme reload, while $widgets still holds the
	 * old list.
	 */
	protected void savePreviewOptionValues() {
		for (WidgetModel wm : $widgets) {
			if (wm.savePreviewOptions(getApplicationContext())) {

			}
		}

		Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.WIDGET_CHANGED");
	}

	/**
	 * The first call creates the picker and adds it to its holder. It shows more entries only for
	 * the active theme. Later calls update the picker for the current model. The picker's selected
	 * option is returned either way.
	 */
	protected WidgetOption setOptionPickerState() {

		if ($optionPicker == null) {
			boolean showMore = ThemesManager.ACTIVE_THEME_UNIQUE_ID.equals($selectedThemeUID);
			$optionPicker = new OptionPicker(this, getCurrentWidgetModel(), showMore, $optionSelectedListener);
			$optionPickerHolder.addView($optionPicker);
		} 
		else {
			$optionPicker.setState(getApplicationContext(), getCurrentWidgetModel());
		}

		return $optionPicker.getSelectedOption();
	}

	/**
	 * When the holder is missing, initOptions builds it and calls back here. Otherwise the
	 * picker's selection decides which option view is shown.
	 */
	protected void setOptionsState() {
		if ($optionsHolder == null) {
			initOptions();

		} else {
			WidgetOption selectedOption = setOptionPickerState();
			setOptionsState(selectedOption);
		}
	}

	/**
	 * Refreshes the value of each option view that the current style supports. Only the view for
	 * the selected option is made VISIBLE, and the rest become INVISIBLE, so they keep their
	 * layout space. A null selection hides every view.
	 */
	protected void setOptionsState(WidgetOption selectedOption) {
		for (int i = 0; i < $optionsHolder.getChildCount(); i++) {
			IBaseOptionView optionView = (IBaseOptionView)$optionsHolder.getChildAt(i);
			WidgetOption option = optionView.getOption();
			WidgetModel currentModel = getCurrentWidgetModel();
			if (currentModel.getStyle().hasOption(option)) {
				optionView.setState(getApplicationContext(), getCurrentWidgetModel());
			}

			if (selectedOption != null && selectedOption.getUniqueId().equals(optionView.getOption().getUniqueId())) {
				((View)optionView).setVisibility(View.VISIBLE);
			}
			else {
				((View)optionView).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Builds the spinner entries: a synthetic "active" entry first, except in ConfigureActivity,
	 * followed by every loaded theme. For example, outside ConfigureActivity a selected theme that
	 * is second in the theme list gets index 2. A null theme leaves index 0.
	 */
	protected void initNavigationList(WidgetTheme selectedTheme) {
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		final ArrayList<WidgetTheme> themes = ThemesManager.getThemes(getApplicationContext());
		final ArrayList<WidgetTheme> spinnerThemes = new ArrayList<WidgetTheme>();
		if (!getClass().getName().contains("ConfigureActivity")) {
			WidgetTheme active = new WidgetTheme("dorrarix.hdwidgets", "active", "active");
			spinnerThemes.add(active);
		}

		for (WidgetTheme widgetTheme : themes) {
			spinnerThemes.add(widgetTheme);
		}

		int i = 0;
		int selectedIndex = 0;
		String[] spinnerThemesArray = new String[spinnerThemes.size()];
		for (WidgetTheme widgetTheme : spinnerThemes) {
			spinnerThemesArray[i] = widgetTheme.getTitle(getApplicationContext());

			if (selectedTheme != null && widgetTheme.getUniqueId().equals(selectedTheme.getUniqueId())) {
				selectedIndex = i;
			}
			i++;
		}

		Context context = getSupportActionBar().getThemedContext();
		ArrayAdapter<CharSequence> listAdapter = new ArrayAdapter<CharSequence>(context, R.layout.sherlock_spinner_item, spinnerThemesArray); 
		listAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

		getSupportActionBar().setListNavigationCallbacks(listAdapter, new ActionBar.OnNavigationListener() {

			@Override
			public boolean onNavigationItemSelected(int itemPosition,
					long itemId) {

				if ($navigationListSelectedOnce) {
					WidgetTheme theme = spinnerThemes.get(itemPosition);
					reloadTheme(theme.getUniqueId());
				}
				else {
					$navigationListSelectedOnce = true;
				}
				return true;
			}
		});		

		
		// Selects the entry only when it differs from the current one.
		if (getSupportActionBar().getSelectedNavigationIndex() != selectedIndex) {
			getSupportActionBar().setSelectedNavigationItem(selectedIndex);
		}		
		
	}
	
	/**
	 * Options are saved before anything is replaced, because savePreviewOptionValues walks the old
	 * $widgets. Every view reference and lazily built field is then nulled, so
	 * initUniqueComponents, initOptions and setOptionPickerState build fresh ones instead of
	 * reusing views from the old theme.
	 */
	protected void reloadTheme(String themeUniqueId) {
		L.d("Reloading theme: " + themeUniqueId);

		savePreviewOptionValues(); 

		$quickPickeMenu = null;
		$quickPickAdapter = null;
		if($swiper != null && $swiper.getChildContainer() != null) {
			// Clears the old pages so that new pages start at child index 0 and line up with the
			// new $widgets.
			$swiper.getChildContainer().removeAllViews();
		}
		$swiper = null;
		$uniqueComponents = null;
		if ($optionsHolder != null) {
			$optionsHolder.removeAllViews();
		}
		$optionsHolder = null;
		$optionPicker = null;
		if ($optionPickerHolder != null) {
			$optionPickerHolder.removeAllViews();
		}
		$optionPickerHolder = null;
		$optionSelectedListener = null; 
		$optionListener = null;
		$selectedItemList = null;

		initWidgets(themeUniqueId);
		// Resets the stored low-memory index. initSelectedItem then finds 0 and leaves
		// $selectedItem as it was, and getSelectedItem clamps it to the new list.
		InternalPrefsUtil.saveLowMemSelectedIndex(getApplicationContext(), 0);
		initSelectedItem(null);
		initWidgetUIElements();
	}
	
	@SuppressLint("NewApi")
	protected void initSelectedTheme(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The getString overload with a default exists from API 12 on. Both branches yield
			// null when the key is absent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				$selectedThemeUID = savedInstanceState.getString("selectedTheme", null);
			}
			else {
				$selectedThemeUID = savedInstanceState.getString("selectedTheme");
			}
		}	
	}
	
	/**
	 * Saved instance state takes priority. Otherwise the low-memory index stored by
	 * finishIfLowMemory is used only when it is between 1 and size-1. For example, a stored 3 with
	 * 5 widgets selects page 3, while a stored 7 is ignored.
	 */
	protected void initSelectedItem(Bundle savedInstanceState) {
	
		if (savedInstanceState != null) {
			setSelectedItem(savedInstanceState.getInt("selectedItem", 0));
		}
		else {
			int savedSelectedItem = InternalPrefsUtil.getLowMemSelectedIndex(getApplicationContext(), 60);
			if (savedSelectedItem > 0 && $widgets != null && savedSelectedItem < $widgets.size()) {
				setSelectedItem(savedSelectedItem);
			}
		}		
	}

	protected WidgetTheme initWidgets() {
		return initWidgets($selectedThemeUID);
	}
	
	protected WidgetTheme initWidgets(final String themeUniqueId) {
		WidgetTheme theme = null;
		
		Bundle data = getIntent() != null ? getIntent().getExtras() : null;
		
		// The launching intent's "themeUniqueId" extra is used only when no id is passed in.
		if (themeUniqueId == null && data != null && data.containsKey("themeUniqueId")) {
			$selectedThemeUID = data.getString("themeUniqueId");
			data.putString("themeUniqueId", null);
		}
		else {
			$selectedThemeUID = themeUniqueId;
		}

		// The active theme loads its widgets from ThemesManager and returns a null theme. Any
		// other id loads the enabled widgets of that theme.
		if ($selectedThemeUID == null || $selectedThemeUID.equals(ThemesManager.ACTIVE_THEME_UNIQUE_ID) || $selectedThemeUID.equals("")) {
			$selectedThemeUID = ThemesManager.ACTIVE_THEME_UNIQUE_ID;
			$widgets = ThemesManager.getWidgets(getApplicationContext());
		} 
		else {
			theme = ThemesManager.getTheme(getApplicationContext(), $selectedThemeUID);
			$widgets = theme.getEnabledWidgets(getApplicationContext());
		}

		$allWidgets = $widgets;
		initUniqueComponents();

		// The grid size is read again on every load, so rebuilt pages use the current value.
		$gridSize = ThemesManager.getGridSize(getApplicationContext());
		
		return theme;
	}

	/**
	 * Removes duplicate components by getUniqueId with a linear scan over the collected list,
	 * keeping the first occurrence. It does nothing while the list already exists.
	 */
	protected void initUniqueComponents() {
		if ($uniqueComponents == null) {
			$uniqueComponents = new ArrayList<WidgetComponent>();

			for(WidgetModel wm : $widgets) {

				ArrayList<WidgetComponent> components = wm.getStyle().getComponentsandSubComponentsWithOptions();


				for (WidgetComponent wc : components) {
					boolean contains = false;
					for (int i = 0; i < $uniqueComponents.size(); i++) {
						WidgetComponent uniqueComponent = $uniqueComponents.get(i);	
						if (uniqueComponent.getUniqueId().equals(wc.getUniqueId())) {
							contains = true;
							break;
						}
					}

					if (!contains) {
						$uniqueComponents.add(wc);
					}
				}

			}
			L.d("components set " + $uniqueComponents.size());
		} 
	}

	/**
	 * Creates a new adapter over the current $widgets on each call.
	 */
	protected QuickPickAdapter getQuickPickAdapter() {
		return new QuickPickAdapter(getApplicationContext(), R.layout.preview_menu_item, $widgets);
	}

	protected void initQuickPickMenu() {
		$quickPickAdapter = getQuickPickAdapter();

		$quickPickeMenu = (HorizontialListView)findViewById(R.id.thumbMenu);
		$quickPickeMenu.setAdapter($quickPickAdapter);	
		
		$quickPickeMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Scrolls the swiper, records the selection, then redraws the list so the selector
			// highlight moves to the new position.
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				$swiper.smoothScrollToPage(position);		

				setSelectedItem(position);

				$quickPickAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Moves i to the end of the recency list. For example, visiting pages 0 through 9 fills the
	 * list to 10, which clears the five oldest pages and leaves [5,6,7,8,9].
	 */
	protected void setSelectedItem(int i) {
		if($selectedItemList == null) {
			$selectedItemList = new ArrayList<Integer>();
		}

		$selectedItem = i;
		int index = $selectedItemList.indexOf(i);
		if (index > -1) {
			$selectedItemList.remove(index);
		}
		$selectedItemList.add(i);

		int size = $selectedItemList.size();
		L.d("mem", "Checking amount of pages for mem cleanup: " + size);
		if(size >= 10) {
			int amountToLeave = 5;
			clearPreviewItemMemory($selectedItemList, amountToLeave);
		}
	};

	protected void clearPreviewItemMemory(List<Integer> selectedList, int amountToLeave) {
		L.i("Clearing preview memory");

		// The bound is fixed at size - amountToLeave, because the list does not change in this
		// loop. With 10 entries, positions 0 to 4 are processed.
		for (int i = 0; (i < selectedList.size() && i != (selectedList.size() - amountToLeave)); i++) {
			int index = selectedList.get(i);
			// Page 0 and indexes outside the swiper's children are only logged.
			if (index > 0 && $swiper != null && $swiper.getChildContainer() != null && index < $swiper.getChildContainer().getChildCount()) {

				PreviewItem pi = (PreviewItem)$swiper.getChildContainer().getChildAt(index);
				if (pi.clearMemory(PreviewActivity.this)) {
					L.d("mem", "Cleared memory for: " + index);
				}
				else {
					L.w("mem", "Cloud not clear memory for: " + index);
				}

				// The page is replaced by a new PreviewItem at the same index, which keeps swiper
				// children aligned with $widgets.
				$swiper.getChildContainer().removeViewAt(index);
				$swiper.addView(createPreviewItem(index, $optionListener), index);
			}
			else {
				L.e("mem", "Could not clear memory of preview item because something is wrong with gr or index: " + index);
			}
		}

		// Removes list entries from index size - amountToLeave - 1 down to 0 inclusive. With 10
		// entries that is indices 4 through 0.
		for (int i = (selectedList.size() - amountToLeave - 1); i >= 0; i--) {
			selectedList.remove(i);
		}

		System.gc();
	}

	/**
	 * Clamps a stale index to the last widget. For example, a selection of 7 with 5 widgets
	 * becomes 4 and is recorded through setSelectedItem.
	 */
	protected int getSelectedItem() {

		if ($widgets != null && $selectedItem >= $widgets.size()) {
			setSelectedItem($widgets.size() - 1);
		}

		return $selectedItem;
	};

	protected void initSwiper() {
		$swiper = (HorizontalSwipeView) findViewById(R.id.swiper);

		View extra = findViewById(R.id.isTablet);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		Configuration config = getResources().getConfiguration();
		// In landscape on layouts without the isTablet view, each page is half the display width
		// minus 20 pixels. For example, a 1280-pixel display gives 620.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE && extra == null) {
			L.d("$swiper = " + $swiper.getWidth());
			$swiper.setPageWidth((display.getWidth() / 2) - 20);
		}

		$optionListener = new IOptionListener() {

			@Override
			public void onOptionChanged(WidgetComponent component, WidgetOption option) {
				setPreviewImage();
				if (component instanceof ComponentGroup) {
					setOptionsState();
				}
			}
		};

		// One page per widget, added in list order, so page i shows $widgets.get(i).
		for (int i = 0; i < $widgets.size(); i++) {
			$swiper.addView(createPreviewItem(i, $optionListener));
		}


		$swiper.setOnPageChangedListener(new HorizontalSwipeView.OnPageChangedListener() {
			@Override
			public void onPageChanged(int oldPage, int newPage) {
				// On a valid page change: record the selection, centre the thumbnail once set-up
				// is done, sync options, render the page if it has no image, and prepare the next
				// page.
				if ($widgets != null && newPage < $widgets.size()) {
					setSelectedItem(newPage);

					if ($initialized) {
						$quickPickeMenu.scrollToPositionCentered(getSelectedItem());
					}

					setOptionsState();

					if (!getCurrentPreviewItem().hasPreviewImage()) {
						setPreviewImage();
					}

					if ((getNextPreviewItem() != null) && !getNextPreviewItem().hasPreviewImage()) {
						setNextPreviewImage();
					}
				}
				else {
					L.w("can't change page newPage will be out of bounds");
				}

			}
		});
		// Opens on the selected page, renders it, prepares the neighbour and centres the thumbnail
		// strip.
		$swiper.scrollToPage(getSelectedItem());
		setPreviewImage();

		if ((getNextPreviewItem() != null) && !getNextPreviewItem().hasPreviewImage()) {
			setNextPreviewImage();
		}

		$quickPickeMenu.scrollToPositionCentered(getSelectedItem());
	}

	protected void setPreviewImage() {
		setPreviewImage(getCurrentWidgetModel(), getCurrentPreviewItem());
	}

	protected void setNextPreviewImage() {
		// The model and page are captured now, so a swipe during the delay still renders the
		// intended neighbour.
		final WidgetModel nextWidgetModel = getNextWidgetModel();
		final PreviewItem nextPreviewItem = getNextPreviewItem();

		if (nextWidgetModel != null) {
			// The Handler belongs to the calling thread's Looper, so the render runs on that
			// thread 250 ms later. Failures are reported to ACRA as silent exceptions instead of
			// propagating.
			Handler h = new Handler();
			int delay = 250; //milliseconds 

			h.postDelayed(new Runnable(){
				public void run(){
					try {
						setPreviewImage(nextWidgetModel, nextPreviewItem);
					}
					catch(Exception e) {
						e.printStackTrace();
						ACRA.getErrorReporter().putCustomData("silent", "true");
						ACRA.getErrorReporter().handleSilentException(e);
					}
				}
			}, delay);
		}
	}

	/**
	 * Each component of the style draws into the page's view, and a failing component is logged
	 * and skipped so the rest still draw. The page then builds its image.
	 */
	protected void setPreviewImage(WidgetModel widgetModel, PreviewItem previewItem) {
		WidgetComponent[] components = widgetModel.getStyle().getComponents();

		for (WidgetComponent component : components) {
			try {
				component.updatePreview(getApplicationContext(), previewItem.getView(), widgetModel);
			} catch (Exception e) {
				L.e("Something went wrong while updating components");
				e.printStackTrace();
			}

		}

		previewItem.setPreviewImage(this);
	}

	/**
	 * Any RuntimeException is logged and rethrown as an AssertionError. This includes an
	 * out-of-range index, where wm is still null.
	 */
	protected PreviewItem createPreviewItem(int index, IOptionListener optionL) {
		WidgetModel wm = null;
		try {
			wm = $widgets.get(index);
			return new PreviewItem(PreviewActivity.this,wm,index, optionL,$gridSize);
		}
		catch(RuntimeException e) {
			if (wm != null) {
				L.e("Something went wrong creating the preview for: " + wm.getUniqueType());
			} else {
				L.e("Something went wrong creating the preview. The widget model is null.");
			}

			e.printStackTrace();
			throw new AssertionError();
		}
	}

	protected void finishCreate() {
		// Uses the current $widgets, so it must follow initWidgets.
		WidgetUtil.deleteGhostWidgets(getApplicationContext(),$widgets);
		$licenseUtil = new LicenseUtil();
		$licenseUtil.checkLicense(getApplicationContext());
	}

	public void onResume() {
		super.onResume();

		Intent intent = getIntent();
		// A "fromTheme" launch reloads the themes, selects the theme whose package matches, and
		// rebuilds the view. When no theme matches, the active theme is used.
		if (intent != null && intent.hasExtra("fromTheme") && intent.getBooleanExtra("fromTheme", false)) {

			String packageName = intent.getExtras().getString("package");
			L.i("Reloading themes. Installed themes from: " + packageName);
			// clear the intent so this branch doesn't run again
			setIntent(null);

			ThemesManager.loadThemes(getApplicationContext());
			ArrayList<WidgetTheme> themes = ThemesManager.getThemes(getApplicationContext());

			WidgetTheme selectedWidgetTheme = null;
			for (WidgetTheme wt : themes) {
				if (wt.packageName.equals(packageName)) {
					selectedWidgetTheme = wt;
					break;
				}
			}

			initNavigationList(selectedWidgetTheme);
			reloadTheme(selectedWidgetTheme != null ? selectedWidgetTheme.getUniqueId() : null);
		} 
		else if (intent != null && intent.hasExtra("fromExtra") && intent.getBooleanExtra("fromExtra", false)) {
			// clear the intent so this branch doesn't run again
			setIntent(null); 

			// A "fromExtra" launch opens AddonsActivity once.
			Intent addonsIntent = new Intent(PreviewActivity.this,AddonsActivity.class);
			startActivity(addonsIntent);						
		}

		WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
		// Asks for a weather refresh only when nothing is cached.
		if (!wmm.hasWeatherInCache()) {
			WeatherManager.refreshWeather(getApplicationContext());
		}

		UpdateNotifier.checkServerForUpdates(this);

		$gridSize = ThemesManager.getGridSize(getApplicationContext());
	}

	protected WidgetModel getCurrentWidgetModel() {
		// Returns null when there are no widgets. The emptiness check runs first so
		// getSelectedItem is not called on an empty list.
		return ($widgets == null || $widgets.size() == 0) ? null : $widgets.get(getSelectedItem());
	}

	protected WidgetModel getPreviousWidgetModel() {
		return ($widgets == null || $widgets.size() == 0 || getSelectedItem() - 1 < 0) ? null : $widgets.get(getSelectedItem() - 1);
	}

	protected WidgetModel getNextWidgetModel() {
		return ($widgets == null || $widgets.size() == 0 || (getSelectedItem() + 1) >= $widgets.size()) ? null : $widgets.get(getSelectedItem() + 1);
	}

	protected PreviewItem getCurrentPreviewItem() {
		return (PreviewItem)$swiper.getChildContainer().getChildAt(getSelectedItem());
	}
	
	
	protected PreviewItem getPreviousPreviewItem() {
		return (getSelectedItem() - 1 < 0) ? null : (PreviewItem)$swiper.getChildContainer().getChildAt(getSelectedItem() - 1);
	}
	
	/**
	 * Returns null on the last page. It relies on swiper children matching $widgets by index.
	 */
	protected PreviewItem getNextPreviewItem() {
		return (getSelectedItem() + 1 >= $widgets.size()) ? null : (PreviewItem)$swiper.getChildContainer().getChildAt(getSelectedItem() + 1);
	}

	@Override
	public void onPause() { 
		super.onPause();

		// Saves options whenever the activity leaves the foreground, so choices survive a process
		// kill.
		savePreviewOptionValues();
	}


	/**
	 * Adapter for the thumbnail strip. It reuses convertView when one is given and reads the outer
	 * $selectedItem, so notifyDataSetChanged moves the highlight.
	 */
	protected class QuickPickAdapter extends ArrayAdapter<WidgetModel> {
		protected int layout;
		protected Context ctx;
		protected ArrayList<WidgetModel> items;

		public QuickPickAdapter(Context _ctx, int _layout, ArrayList<WidgetModel> _items) {
			super(_ctx, _layout, _items);

			layout = _layout;
			items = _items;
			ctx = _ctx;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layout, null);

			}

			WidgetModel wm = items.get(position);
			
			TextView size = (TextView) v.findViewById(R.id.size);
			View selector = v.findViewById(R.id.selector);

			TextView title = (TextView) v.findViewById(R.id.title);
			
			title.setText(wm.getStyle().getTitle());

			if(wm.isLockscreenWidget()) {
				size.setText(R.string.lockscreen_widget);	
			} else {
				// Shows the formatted size and theme tag, or a fixed lockscreen label for
				// lockscreen widgets.
				size.setText("("+wm.getFormattedSizeLabel()+") " + wm.getStyle().getThemeTag(ctx));
			}
			

			if (position == $selectedItem) {
				selector.setVisibility(View.VISIBLE);
			} else {
				selector.setVisibility(View.INVISIBLE);
			}


			return v;
		}
		
	}

	@Override
	public void onStop(){
		HDAnalyticsUtil.endFlurrySession(getApplicationContext());
		
		// Runs before super.onStop, while the view tree still exists.
		finishIfLowMemory();
		
		super.onStop();
	}

	protected void finishIfLowMemory() {

		// Finishes only when memory is low and the app is in the background. The stored index lets
		// the next onCreate reopen the same page through initSelectedItem.
		if  (isLowMemory() && Util.isApplicationBroughtToBackground(this)){
			L.w("finishing because heap is low");
		  
		    saveLowMemSelectedIndex();
			
			unbindDrawables(findViewById(R.id.previewRoot));					
			System.gc();	//let gcollector free some mem
			this.finish();
		
		}
	}

	protected void saveLowMemSelectedIndex() {
		InternalPrefsUtil.saveLowMemSelectedIndex(getApplicationContext(), getSelectedItem());
	}

	public void onDestroy(){
		L.d("onDestroy");

		// Lets each option view release its own resources before the drawables are unbound.
		if($optionsHolder != null) {
			for (int i = 0; i < $optionsHolder.getChildCount(); i++) {
				IBaseOptionView optionBase = (IBaseOptionView)$optionsHolder.getChildAt(i);

				if(optionBase != null)
					optionBase.destroy();
			}
		}

		Util.unregisterReceiverSafe(PreviewActivity.this, $onThemesUpdated);

		unbindDrawables(findViewById(R.id.previewRoot));					
		System.gc();
		HDAnalyticsUtil.endGoogleSession(PreviewActivity.this);
		
		super.onDestroy();
	}

	
	private void unbindDrawables(View view) {
		Util.unbindDrawables(view);
	}

	/**
	 * Computes the acceleration magnitude, then accumulates its change with a 0.9 decay. For
	 * example, a phone at rest reads about 9.8 twice in a row, giving a delta near 0, so mAccel
	 * shrinks. A jump from 9.8 to 13 adds 3.2, which passes the threshold of 2.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = (float) Math.sqrt((double) (x*x + y*y + z*z));
			float delta = mAccelCurrent - mAccelLast;
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter

			if (!isShaking && mAccel > 2) {

				// A shake is logged only while the current page is not building its preview image.
				if (!getCurrentPreviewItem().isCreatingPreviewImage()) {
					L.i("SHAKE!! " + mAccel);
					isShaking = true;

					isShaking = false;
				}

			}

		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};

	/**
	 * Read and written only by the sensor listener above.
	 */
	private boolean isShaking = false;


}
