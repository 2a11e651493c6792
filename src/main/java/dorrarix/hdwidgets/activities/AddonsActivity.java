/*
 * Screen that lists themes and extras in two lists, one for installed and one for available items.
 * onStart builds both lists from the cached addon list, registers the update receivers, and then
 * asks AddonsNotifier for a fresh list. The callback for that request replaces the addons field
 * and rebuilds the lists on the UI thread. Tapping an installed theme opens ActiveWidgets on that
 * theme, and tapping an available addon opens its market page. The installed high-res extra row
 * carries a checkbox whose state is stored in a preference that isHighResEnabled reads.
 */
package dorrarix.hdwidgets.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.active.ActiveWidgets;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.Addon;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.notifications.AddonsNotifier;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

import com.actionbarsherlock.view.Menu;
import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;

public class AddonsActivity extends CoreActivity {

    /**
     * Key for the high-res toggle in the "addons" preference store. The checkbox row and
     * isHighResEnabled both read it with a default of true.
     */
    public static final String HIGHRES_ENABLED_KEY = "dorrarix.hdextras.highres-enabled";
    public static final String ADDONS_PREF_KEY = "addons";
    protected BroadcastReceiver onThemesUpdated;
    protected BroadcastReceiver onExtrasUpdated;
    protected ListView installedList;
    protected ListView availableList;
    /**
     * Filled only when there is no addon list yet, as the source for the fallback entries built in
     * createAddons.
     */
    protected ArrayList<WidgetTheme> themes;
    protected ArrayList<Addon> addons;
    /**
     * Rebuilt on every createAddons call. The click handlers index into these two lists by row
     * position, so they must be the same lists the current adapters show.
     */
    protected ArrayList<Addon> installedAddons;
    protected ArrayList<Addon> availableAddons;
    protected AddonListAdapter installedAddonListAdapter;
    protected AddonListAdapter availabledAddonListAdapter;
    protected ImageLoader imageLoader;
    protected SharedPrefDataStore prefs;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_installs);

        setTitle(getString(R.string.themes_extras));

        installedList = (ListView) findViewById(R.id.installedList);
        installedList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes installedAddons, the same list the installed adapter wraps,
                // so the tapped row and the addon match.
                Addon addon = installedAddons.get(i);

                // Only themes open a screen; tapping an extra does nothing.
                if (!addon.extra) {
                    // Theme
                    Intent intent = new Intent(AddonsActivity.this, ActiveWidgets.class);
                    // These extras tell ActiveWidgets to open the theme identified by the addon's
                    // unique id.
                    intent.putExtra("openTheme", true);
                    intent.putExtra("themeUniqueId", addon.getThemeUniqueId());
                    startActivity(intent);
                    finish();
                }
            }
        });

        availableList = (ListView) findViewById(R.id.availableList);
        availableList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Addon addon = availableAddons.get(i);

                // Only addons marked available link to their store page. Rows shown with the
                // preview clock icon do nothing when tapped.
                if (addon.available) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(
                            Uri.parse("market://details?id=" + addon.packageName));
                    startActivity(intent);
                    finish();
                }
            }
        });

        imageLoader = new ImageLoader(getApplicationContext());
        // Same store name as isHighResEnabled uses, so the checkbox and the static reader see one
        // value.
        prefs = new SharedPrefDataStore(getApplicationContext(), ADDONS_PREF_KEY);
    }

    @Override
    public void onStart() {


        super.onStart();

        AddonsNotifier addonsMngr = new AddonsNotifier();

        // The cached list is loaded only when addons is still null. When onStart runs again, the
        // list from the last callback is kept.
        if (addons == null)
            addons = addonsMngr.getCachedAddons(getApplicationContext());


        // Lists are built at once from the cache so the screen has content before the fresh list
        // arrives.
        createAddons();
        createAddonsAdapters();
        registerBroadcastReceivers();


        addonsMngr.getAddons(getApplicationContext(), true,
                new AddonsNotifier.ThemesUpdateListener() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onComplete(ArrayList<Addon> addons) {
                        // Replacing the field means later rebuilds triggered by broadcasts use
                        // this fresh list.
                        AddonsActivity.this.addons = addons;
                        // Adapters and ListViews are updated through runOnUiThread because views
                        // must be changed on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createAddons();
                                createAddonsAdapters();
                            }
                        });
                    }
                });
    }

    protected void registerBroadcastReceivers() {
        // The null checks register each receiver once per activity instance, even though onStart
        // runs every time the screen returns. The receivers stay registered until onDestroy.
        if (onThemesUpdated == null) {
            onThemesUpdated = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("dorrarix.hdwidgets.THEMES_UPDATED")) {
                        // A themes update rebuilds both lists from the current addons field, which
                        // rechecks which packages are installed.
                        createAddons();
                        createAddonsAdapters();
                    }
                }
            };
            registerReceiver(onThemesUpdated, new IntentFilter("dorrarix.hdwidgets.THEMES_UPDATED"));
        }

        if (onExtrasUpdated == null) {
            onExtrasUpdated = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("dorrarix.hdwidgets.EXTRAS_UPDATED")) {
                        // An extras update triggers the same full rebuild as a themes update.
                        createAddons();
                        createAddonsAdapters();
                    }
                }
            };
            registerReceiver(onExtrasUpdated, new IntentFilter("dorrarix.hdwidgets.EXTRAS_UPDATED"));
        }
    }

    /**
     * Must run after createAddons, because it wraps the lists that method just created. Each call
     * sets new adapters rather than notifying the old ones.
     */
    protected void createAddonsAdapters() {
        installedAddonListAdapter = new AddonListAdapter(this,
                true,
                R.layout.list_item_theme_picker,
                installedAddons);
        installedList.setAdapter(installedAddonListAdapter);

        availabledAddonListAdapter = new AddonListAdapter(this,
                false,
                R.layout.list_item_theme_picker,
                availableAddons);
        availableList.setAdapter(availabledAddonListAdapter);
    }

    protected void createAddons() {
        installedAddons = new ArrayList<Addon>();
        availableAddons = new ArrayList<Addon>();

        if (addons != null) {
            for (Addon addon : addons) {
                // The glass theme ships inside this app's own package. It is always placed in the
                // installed list with a bundled icon, because there is no separate package to take
                // an icon from.
                if ("dorrarix.hdwidgets".equals(addon.packageName) &&
                        "glass".equals(addon.id)) {
                    addon.iconRes = R.drawable.glass_gems; // TODO: better logic than that
                    installedAddons.add(addon);
                } else if (Util.isAppInstalled(getApplicationContext(), addon.packageName)) {
                    addon.iconDrawable = Util.getAppIcon(getApplicationContext(), addon.packageName);
                    installedAddons.add(addon);
                } else {
                    availableAddons.add(addon);
                }
            }

        } else {
            // With no addon list, the locally known themes are shown as installed entries, each
            // marked available.
            themes = ThemesManager.getThemes(getApplicationContext());
            // Convert to addons
            for (WidgetTheme widgetTheme : themes) {
                Addon addon = new Addon();
                addon.title = widgetTheme.getTitle(getApplicationContext());
                addon.packageName = widgetTheme.packageName;
                addon.available = true;

                installedAddons.add(addon);
            }
        }

    }

    /**
     * Returns true when nothing has been saved.
     */
    public static boolean isHighResEnabled(Context ctx) {
        // A new store is built from the given context, so callers outside this activity can read
        // the flag.
        return new SharedPrefDataStore(ctx, ADDONS_PREF_KEY).getBoolean(
                HIGHRES_ENABLED_KEY, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getSupportMenuInflater().inflate(R.menu.menu_installs, menu);


        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onDestroy() {
        L.d("Destroying AddonsActivity");
        // Releases the receivers registered in onStart.
        Util.unregisterReceiverSafe(this, onThemesUpdated);
        Util.unregisterReceiverSafe(this, onExtrasUpdated);

        if (imageLoader != null) {
            // Drops the images the loader has cached for remote icons.
            imageLoader.clearCache();
        }
        super.onDestroy();
    }

    private class AddonListAdapter extends ArrayAdapter<Addon> {

        /**
         * The same list object is passed to super, so addons.get(position) matches the item count
         * the ArrayAdapter reports.
         */
        private ArrayList<Addon> addons;
        private Context ctx;
        private int layout;
        /**
         * Selects the action icon rules for the installed or available list and decides whether
         * the high-res checkbox can appear.
         */
        private boolean installed;
        private CompoundButton.OnCheckedChangeListener checkboxChangedListener;

        public AddonListAdapter(Context ctx, boolean installed,
                                int layoutResourceId, ArrayList<Addon> items) {
            super(ctx, layoutResourceId, items);
            this.installed = installed;
            this.addons = items;
            this.ctx = ctx;
            this.layout = layoutResourceId;

            // One listener is shared by every row. Toggling stores the flag and broadcasts
            // WEATHER_UPDATED so components listening for that action refresh with the new
            // setting.
            checkboxChangedListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // TODO: make this from Addon class.
                    prefs.putBoolean(HIGHRES_ENABLED_KEY, b);
                    Util.announceIntent(ctx, "dorrarix.hdwidgets.WEATHER_UPDATED");
                }
            };
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep the views set for their previous addon. That is why the branches
            // below set text and visibility explicitly instead of relying on the layout's
            // defaults.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layout, null);
            }
            Addon addon = addons.get(position);

            if (addon != null) {
                TextView label = (TextView) v.findViewById(R.id.label);
                if (label != null) {
                    label.setText(addon.title);
                }


                ImageView icon = (ImageView) v.findViewById(R.id.icon);
                if (icon != null) {
                    // Icon priority is the installed package's drawable, then the bundled
                    // resource, then a non-empty remote URL loaded by the ImageLoader.
                    if (addon.iconDrawable != null)
                        icon.setImageDrawable(addon.iconDrawable);
                    else if (addon.iconRes != 0)
                        icon.setImageResource(addon.iconRes);
                    else if (addon.remoteIcon != null && !"".equals(addon.remoteIcon))
                        imageLoader.displayImage(addon.remoteIcon, icon);
                }


                ImageView actionIcon = (ImageView) v.findViewById(R.id.actionIcon);
                if (actionIcon != null) {
                    // In the installed list, themes show an expand arrow and extras show no action
                    // icon. In the available list, the install icon marks addons marked available
                    // and the preview clock marks the rest.
                    if (installed) {
                        if (addon.extra) {
                            actionIcon.setVisibility(View.INVISIBLE);
                        } else {
                            actionIcon.setImageResource(R.drawable.ic_content_expand);
                            actionIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (addon.available) {
                            actionIcon.setVisibility(View.VISIBLE);
                            actionIcon.setImageResource(R.drawable.ic_menu_install);
                        } else {
                            actionIcon.setVisibility(View.VISIBLE);
                            actionIcon.setImageResource(R.drawable.ic_menu_preview_clock);
                        }

                    }
                }

                TextView description = (TextView) v.findViewById(R.id.description);
                if (description != null) {
                    if (addon.description != null) {
                        description.setText(addon.description);
                    } else {
                        // An empty string clears any description left from a recycled row.
                        description.setText("");
                    }
                }

                CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);

                if (checkbox != null) {
                    // The checkbox appears only for the installed extra whose package is the
                    // high-res add-on.
                    if (addon.extra &&
                            installed &&
                            "dorrarix.hdextras.highres".equals(addon.packageName)) {
                        checkbox.setOnCheckedChangeListener(checkboxChangedListener);
                        // The checked state comes from the stored flag with a default of true,
                        // matching isHighResEnabled.
                        checkbox.setChecked(prefs.getBoolean(HIGHRES_ENABLED_KEY, true));

                        checkbox.setVisibility(View.VISIBLE);
                        // The action icon is hidden so the checkbox takes its place in the row.
                        if (actionIcon != null) actionIcon.setVisibility(View.INVISIBLE);
                    } else {
                        // GONE rather than INVISIBLE, so rows without the checkbox do not reserve
                        // space for it.
                        checkbox.setVisibility(View.GONE);
                    }
                }
            }
            return v;
        }


    }


}
