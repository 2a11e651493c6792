/*
 * Splits a list of Addon entries into installed and available groups and renders each group into
 * its own LinearLayout. onStart first shows the cached list from AddonsNotifier, then requests a
 * fresh list whose callback rebuilds the groups on the UI thread. Two broadcast receivers trigger
 * the same rebuild when themes or extras change. createAddons must run before addAddonsViews,
 * because addAddonsViews iterates the group lists that createAddons fills. Tapping a row opens an
 * installed theme in OldActiveWidgets or sends an available one to the store, and the high-res
 * extra gets a checkbox that toggles a preference.
 */
package dorrarix.hdwidgets.deprecated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.notifications.AddonsNotifier;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;

public class AddonsActivity extends CoreActivity {
	/**
	 * Source list from AddonsNotifier, either cached or fresh; when it is null, createAddons falls
	 * back to the themes from ThemesManager.
	 */
	protected ArrayList<Addon> $addons;
	protected ArrayList<WidgetTheme> $themes;

	/**
	 * Derived groups, replaced with new lists on every createAddons call.
	 */
	protected ArrayList<Addon> $installedAddons, $availableAddons;
	protected LinearLayout $installedList, $availableList;
	protected ImageLoader $imageLoader;
	/**
	 * Each receiver is created and registered at most once and unregistered in onDestroy.
	 */
	protected BroadcastReceiver $onThemesUpdated, $onExtrasUpdated;
	/**
	 * Uses the same store name as isHighResEnabled, so both read the same high-res flag.
	 */
	protected SharedPrefDataStore $prefs;
	public static final String HIGHRES_ENABLED_KEY = "dorrarix.hdextras.highres-enabled", ADDONS_PREF_KEY = "addons";
	/**
	 * Appended after an "&" to the store link in setClickEvent; the value is already URL-encoded.
	 */
	public static final String ANALYTICS_REFERER = "&referrer=utm_source%3Dhdwidgets%26utm_medium%3Daddons%26utm_campaign%3D3.9.4";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installs);
		setTitle(getString(R.string.themes_extras));
		$installedList = (LinearLayout) findViewById(R.id.installedList);
		$availableList = (LinearLayout) findViewById(R.id.availableList);

		$imageLoader = new ImageLoader(getApplicationContext());
		$prefs = new SharedPrefDataStore(getApplicationContext(), ADDONS_PREF_KEY);

	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		final AddonsNotifier addonsMngr = new AddonsNotifier();
		// Keeps a list already loaded on an earlier start instead of rereading the cache.
		if($addons==null){
			$addons = addonsMngr.getCachedAddons(getApplicationContext());
		}
		
		// Renders at once from whatever list is at hand, so the screen is filled while getAddons
		// works.
		createAddons();
		addAddonsViews();
		registerBroadcastReceivers();
		
		addonsMngr.getAddons(getApplicationContext(), true, new AddonsNotifier.ThemesUpdateListener() {
			
			// Errors are ignored, so the views built from the cached list stay in place.
			@Override
			public void onError() {
			}
			
			@Override
			public void onComplete(ArrayList<Addon> addons) {
				// Only the list is swapped here; the view rebuild is posted with runOnUiThread
				// because it touches views.
				$addons = addons;
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						createAddons();
						addAddonsViews();
						
					}});

				
			}
		});

	}
	
	
	protected void registerBroadcastReceivers(){

		// The null checks stop repeated onStart calls from registering the same receiver twice.
		if ($onThemesUpdated == null) {
			$onThemesUpdated = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							"dorrarix.hdwidgets.THEMES_UPDATED")) {
						createAddons();
						addAddonsViews();
					}
				}
			};
			registerReceiver(
					$onThemesUpdated,
					new IntentFilter(
							"dorrarix.hdwidgets.THEMES_UPDATED"));
		}
		
		if ($onExtrasUpdated == null) {
			$onExtrasUpdated = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							"dorrarix.hdwidgets.EXTRAS_UPDATED")) {
						createAddons();
						addAddonsViews();
					}
				}
			};
			registerReceiver(
					$onExtrasUpdated,
					new IntentFilter(
							"dorrarix.hdwidgets.EXTRAS_UPDATED"));
		}
	}
	
	
	/**
	 * Clears both containers and re-adds one row per addon, with a separator between rows but not
	 * after the last; e.g. three installed addons give five child views.
	 */
	protected void addAddonsViews() {
		$installedList.removeAllViews();
		for (int i = 0; i < $installedAddons.size(); i++) {
			Addon addon = $installedAddons.get(i);
			View view = getView(this, addon, R.layout.list_item_theme_picker,
					true);
			$installedList.addView(view);
			if (i < $installedAddons.size() - 1) {
				$installedList.addView(getSeparator(this));
			}
		}
		$availableList.removeAllViews();
		for (int i = 0; i < $availableAddons.size(); i++) {
			Addon addon = $availableAddons.get(i);
			View view = getView(this, addon, R.layout.list_item_theme_picker,
					false);
			$availableList.addView(view);
			if (i < $availableAddons.size() - 1) {
				$availableList.addView(getSeparator(this));
			}
		}
	}

	/**
	 * Builds a full-width view 2 pixels tall, coloured with R.color.separator.
	 */
	protected View getSeparator(Context ctx){
		View separator = new View(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 2);
		separator.setLayoutParams(params);
		separator.setBackgroundColor(getResources().getColor(R.color.separator));
		return separator;
	}
	/**
	 * With a source list, the built-in glass entry of this app's own package is always installed
	 * and gets a bundled icon. Other packages count as installed when Util.isAppInstalled finds
	 * them and take their app icon, and the rest go to the available group. With no source list,
	 * every ThemesManager theme becomes an installed entry marked available.
	 */
	protected void createAddons(){
		$installedAddons = new ArrayList<Addon>();
		$availableAddons = new ArrayList<Addon>();
		if($addons!=null){
			for (Addon addon : $addons) {
				if ("dorrarix.hdwidgets".equals(addon.packageName)
						&& "glass".equals(addon.id)) {
					// The icon set here feeds getView's priority order: iconDrawable, then
					// iconRes, then remoteIcon.
					addon.iconRes = R.drawable.glass_gems;
					$installedAddons.add(addon);
				} else if (Util.isAppInstalled(getApplicationContext(),
						addon.packageName)) {
					addon.iconDrawable = Util.getAppIcon(
							getApplicationContext(), addon.packageName);
					$installedAddons.add(addon);
				} else {
					$availableAddons.add(addon);
				}
			}
		}else{
			$themes = ThemesManager.getThemes();
			for (WidgetTheme widgetTheme : $themes) {
				Addon addon = new Addon();
				addon.title = widgetTheme.getTitle();
				addon.packageName = widgetTheme.getUniquePackageName();
				addon.available = true;
				addon.id=widgetTheme.getId();
				$installedAddons.add(addon);

			}
		}
	}

	/**
	 * Static so the flag can be read without this activity; it defaults to true when never
	 * written, matching the checkbox default.
	 */
	public static boolean isHighResEnabled(Context ctx) {
		return new SharedPrefDataStore(ctx, ADDONS_PREF_KEY).getBoolean(
				HIGHRES_ENABLED_KEY, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_installs, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		L.d();
		Util.unregisterSafe(this, $onThemesUpdated);
		Util.unregisterSafe(this, $onExtrasUpdated);
		// The loader exists only if onCreate got far enough to create it.
		if ($imageLoader != null) {
			$imageLoader.clearCache();
		}
		super.onDestroy();
	}
	
	/**
	 * Inflates a row and fills only the views the layout provides, since every findViewById result
	 * is null-checked.
	 */
	protected View getView(Context ctx, final Addon addon, int layout,
			boolean installed) {
		LayoutInflater inflater = ((LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View v = inflater.inflate(layout, null);

		if (addon != null) {
			TextView label = (TextView) v.findViewById(R.id.label);
			if (label != null) {
				label.setText(addon.title);
			}

			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			if (icon != null) {
				// Local app icon first, then bundled resource, then a non-empty remote URL loaded
				// by the ImageLoader; with none set, the layout's own image stays.
				if (addon.iconDrawable != null) {
					icon.setImageDrawable(addon.iconDrawable);
				} else if (addon.iconRes != 0) {
					icon.setImageResource(addon.iconRes);
				} else if (addon.remoteIcon != null
						&& !"".equals(addon.remoteIcon)) {
					$imageLoader.displayImage(addon.remoteIcon, icon);
				}
			}
			// Installed extras hide the action icon, and other installed rows show the expand
			// arrow. Rows that are not installed show the install icon when available and the
			// preview clock otherwise.
			ImageView actionIcon = (ImageView) v.findViewById(R.id.actionIcon);
			if (actionIcon != null) {
				if (installed) {
					if (addon.extra) {
						actionIcon.setVisibility(View.INVISIBLE);
					} else {
						actionIcon
								.setImageResource(R.drawable.ic_content_expand);
						actionIcon.setVisibility(View.VISIBLE);
					}
				} else {
					if (addon.available) {
						actionIcon.setVisibility(View.VISIBLE);
						actionIcon
								.setImageResource(R.drawable.ic_menu_install);
					} else {
						actionIcon.setVisibility(View.VISIBLE);
						actionIcon
								.setImageResource(R.drawable.ic_menu_preview_clock);
					}
				}
			}
			TextView description = (TextView) v
					.findViewById(R.id.description);
			if (description != null && addon.description != null) {
				description.setText(addon.description);
			}
			
			// Must run before the checkbox block, whose row listener replaces this one for the
			// high-res extra.
			setClickEvent(v, installed, addon);

			CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
			if (checkbox != null) {
				// Only the installed high-res extra shows a checkbox; every other row hides it
				// with GONE, so it takes no space.
				if (addon.extra && installed &&
						//special case logic for the high res module
						"dorrarix.hdextras.highres".equals(addon.packageName)) {
					checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
							// Stores the new state and announces a WEATHER_UPDATED intent.
							$prefs.putBoolean(HIGHRES_ENABLED_KEY, isChecked);
							Util.announceIntent(ctx, "dorrarix.hdwidgets.WEATHER_UPDATED");
						}
					});
					// Tapping anywhere in the row flips the checkbox, which in turn fires the
					// listener above.
					v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View vv) {
							checkbox.setChecked(!checkbox.isChecked());
						}
					});
					// The listener is attached first, so when the saved value is true this call
					// changes the state and fires it, rewriting the same value and announcing the
					// intent.
					checkbox.setChecked($prefs.getBoolean(HIGHRES_ENABLED_KEY, true));
					checkbox.setVisibility(View.VISIBLE);
					// The checkbox takes the place of the action icon in this row.
					if(actionIcon!=null){
						actionIcon.setVisibility(View.INVISIBLE);
					}
				}else{
					checkbox.setVisibility(View.GONE);
				}
			}
		}

		return v;
	}

	/**
	 * Installed non-extra rows open OldActiveWidgets on the theme keyed by getThemeUniqueId and
	 * close this screen. Available rows open the store page, log the click and close. Installed
	 * extras and unavailable entries ignore taps.
	 */
	protected void setClickEvent(View v, boolean installed, final Addon addon){
		if (installed) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!addon.extra) {
						Intent i = new Intent(AddonsActivity.this,
								OldActiveWidgets.class);
						i.putExtra("openTheme", true);
						i.putExtra("themeUniqueId",
								addon.getThemeUniqueId());
						startActivity(i);
						finish();	
					}
				}
			});
		} else {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (addon.available) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Builds a market URI from the package name followed by the referrer
						// parameters.
						intent.setData(Uri.parse("market://details?id="
								+ addon.packageName + "&" + ANALYTICS_REFERER));
						startActivity(intent);
						HDWAnalyticsUtil.logThemeClicked(addon.packageName);
						finish();
					}
				}
			});
		}
	}


}
