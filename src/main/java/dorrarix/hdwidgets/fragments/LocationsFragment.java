/*
 * Shows the user's saved weather locations in a drag-sortable list, with a two-row section above
 * it for the current location name and a GPS toggle, and lets the user add, delete and reorder
 * locations. A location picked in the search dialog comes back through onActivityResult, is
 * checked against the stored locations, then saved through mManager and appended to mAdapter.
 * Deleting or reordering goes through the same manager and then broadcasts a locations-update
 * intent. A receiver registered in onStart and removed in onHidden rebuilds the default section on
 * each weather-updated broadcast. The Save menu item hands the last added location to the optional
 * listener and navigates back.
 */
package dorrarix.hdwidgets.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dorrarix.hdwidgets.dialogs.LocationSearchDialog;
import dorrarix.hdwidgets.fragments.weather.WeatherFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.ui.TouchListView;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;
import dorrarix.weather.openweathermap.OpenWeatherMapLocationModelManager;
import dorrarix.weather.weatherbug.WeatherBugLocationModelManager;
import dorrarix.weather.wunderground.WUnderGroundLocationModelManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class LocationsFragment extends CoreFragment {
    private LocationAdapter mAdapter;
    /**
     * Created in onCreate, which must run before initView, because initView reads the location
     * list from it.
     */
    private WeatherModelManager mManager;
    /**
     * Built once by init, with connection and read timeouts of 12 seconds each.
     */
    private HttpClient mHttpClient;
    protected View mView;
    /**
     * Last location added in this fragment; it stays null until an add succeeds, so the listener
     * can receive null on Save.
     */
    protected WeatherLocation mAddedLocation;
    /**
     * When true, the search dialog opens as soon as the host activity is created.
     */
    protected boolean mOpenSeachDialog;
    protected OnLocationChangeListener mListener;


    public interface OnLocationChangeListener {
        public void onLocationChanged(WeatherLocation location);
    }

    /**
     * Every other constructor chains here, so each instance is marked as a CHILD fragment.
     */
    public LocationsFragment() {
        mType = FragmentType.CHILD;
        mAddedLocation = null;
    }

    public LocationsFragment(boolean openSeachDialog) {
        this(openSeachDialog, null);
    }

    public LocationsFragment(OnLocationChangeListener listener) {
        this(false, listener);
    }

    public LocationsFragment(boolean openSearchDialog, OnLocationChangeListener listener) {
        this();
        mOpenSeachDialog = openSearchDialog;
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The client is built only when missing, so an instance that is created again keeps the
        // client it already has.
        if (mHttpClient == null) {
            init();
        }
        mManager = new WeatherModelManager();
    }

    @Override
    public List<String> getParentFragments() {
        List<String> list = new ArrayList<String>();
        list.add(WeatherFragment.class.getSimpleName());
        return list;
    }

    @Override
    protected void applyConfigurationChanges(LayoutInflater inflater, ViewGroup viewGroup) {
        super.applyConfigurationChanges(inflater, viewGroup);
        // Old children are cleared and the layout is inflated straight into viewGroup; initView
        // then rewires the new views and builds a fresh adapter.
        viewGroup.removeAllViewsInLayout();
        mView = inflater.inflate(R.layout.fragment_locations, viewGroup);
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        mView = inflater.inflate(R.layout.fragment_locations, null);
        initView();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate so that startActivityForResult has a host activity.
        if (mOpenSeachDialog) {
            openNewLocationSearch();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver();
    }

    @Override
    public void setActionBar() {
        super.setActionBar();
        getCoreActivity().setTitle(R.string.my_locations);
        getCoreActivity().showTitle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_accept, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by its title text, not its id. Every selection returns true,
        // including items that are not Save.
        if (item.getTitle().equals(getResources().getString(R.string.save))) {
            if (mListener != null)
                mListener.onLocationChanged(mAddedLocation);
            getCoreActivity().onBackPressed();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are told apart by their extras, not by requestCode. An OK result with extras
        // adds a location, and an OK result without extras falls to the GPS-off branch.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle b = data.getExtras();
            if (b != null) {
                L.d("Extras Location: %s", data.getStringExtra("result"));
                if (b.containsKey("result")) {
                    // The "result" extra is a serialized location string that
                    // WeatherLocation.getInstance turns back into an object.
                    WeatherLocation location = WeatherLocation.getInstance(b.getString("result"));
                    WeatherModelManager modelManager = new WeatherModelManager();

                    boolean foundLocation = false;
                    // Duplicates are found with equals() against every stored location, using a
                    // separate manager instance.
                    for (WeatherLocation wLoc : modelManager.getAllLocation()) {
                        if (wLoc.equals(location)) {
                            foundLocation = true;
                            break;
                        }
                    }
                    L.d("Found location :%s", foundLocation);

                    if (foundLocation == false) {
                        // The location is persisted before it is shown, so the adapter and storage
                        // agree. It is also remembered for Save, and its weather data is verified
                        // and stored.
                        saveLocation(location);
                        mAdapter.add(location);
                        mAddedLocation = location;
                        modelManager.verifiyAndSaveWeatherLocationData(location);
                    } else {
                        Util.makeToast(getCoreActivity(), R.string.location_exists, Toast.LENGTH_SHORT);
                    }
                }
            }
             else {
                // An OK result with no extras switches GPS off and refreshes weather for the
                // default location.
                WeatherPrefsUtil.saveWeatherEnableGPS(false);
                WeatherManager.refreshWeatherForDefaultLocation(getCoreActivity().getApplicationContext());
            }
        }
    }

    public void onHidden() {
        // Pairs with the registration in onStart so the receiver does not outlive the visible
        // fragment.
        unregisterReceiver();
        super.onHidden();
    }

    private View.OnClickListener getLocationSearchActivityListener(final Activity activity) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                openNewLocationSearch();
            }
        };
    }

    public void registerReceiver() {
        // Listens for the app's weather-updated broadcast; Util.registerReceiver does the
        // registration.
        IntentFilter intentFilter = new IntentFilter("dorrarix.hdwidgets.WEATHER_UPDATED");
        Util.registerReceiver(getActivity(), mWeatherReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        Util.unregisterSafe(getActivity(), mWeatherReceiver);
    }

    /**
     * Rebuilds only the default section, so the current-location row shows the latest city after
     * each weather update.
     */
    BroadcastReceiver mWeatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            populateDefaultList();
        }
    };

    /**
     * Sets up an HTTP/1.1 client with ISO-8859-1 content charset, no Expect-Continue, TCP_NODELAY,
     * an 8192-byte socket buffer and plain http on port 80. A thread-safe connection manager lets
     * several threads share the client.
     */
    protected void init() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setConnectionTimeout(params, 12000);
        HttpConnectionParams.setSoTimeout(params, 12000);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        mHttpClient = new DefaultHttpClient(cm, params);
    }

    protected void initView() {
        View addLocationView = mView.findViewById(R.id.addBtn);

        addLocationView.setOnClickListener(getLocationSearchActivityListener(getCoreActivity()));

        // The adapter wraps the list returned by getAllLocation directly, so adapter edits change
        // that same list object.
        mAdapter = new LocationAdapter(getCoreActivity(), R.layout.list_item_location, mManager
                .getAllLocation());
        TouchListView locationList = (TouchListView) mView.findViewById(android.R.id.list);
        locationList.setAdapter(mAdapter);
        // Items are dragged with the handle gravity TOP|RIGHT, where each row's sort button sits.
        locationList.setDropListener(onDropListener, Gravity.TOP | Gravity.RIGHT);

        populateDefaultList();
    }

    private void populateDefaultList() {
        if (mView != null) {
            ListView list = (ListView) mView.findViewById(R.id.defaultList);
            DefaultLocationAdapter adapter = new DefaultLocationAdapter(getCoreActivity(),
                    R.layout.list_item_preference,
                    getDefaultList());
            list.setAdapter(adapter);
        }
    }

    /**
     * Builds exactly two entries: the display name for row 0 and a " " placeholder for the
     * checkbox row, which DefaultLocationAdapter picks by position, not by text. For example, with
     * GPS on and current weather for "Paris" it returns ["Paris", " "]. With GPS off, no manual
     * city and no cached weather it returns [no_location text, " "].
     */
    private List<String> getDefaultList() {
        List<String> list = new ArrayList<String>();
        WeatherModelManager lWeatherModelManager = new WeatherModelManager();
        Weather currentWeather = lWeatherModelManager.getCurrentWeather();
        String defaultLocName = null;

        // With GPS on, the last manual city is ignored and only the current weather's city is
        // used.
        if (!WeatherPrefsUtil.getWeatherEnableGPS()) {
            defaultLocName = lWeatherModelManager.getLastManualCity();
        }

        if (defaultLocName == null && currentWeather != null) {
            defaultLocName = currentWeather.city;
        }
        // An empty city string is treated like null and shows the no_location text.
        list.add((defaultLocName != null && !defaultLocName.equals("")) ? defaultLocName
                : getString(R.string.no_location));
        list.add(" ");
        L.d("list.get(0): %s", list.get(0));
        return list;
    }

    // Moves the dragged location to its new position and persists the new order
    private TouchListView.DropListener onDropListener = new TouchListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // to is applied after the removal. For example, with [A,B,C], drop(0,2) removes A to
            // give [B,C], then inserts it at index 2 to give [B,C,A].
            WeatherLocation item = mAdapter.getItem(from);

            mAdapter.remove(item);
            mAdapter.insert(item, to);

            // items is the same list the ArrayAdapter edits, so it already holds the new order
            // when it is saved.
            mManager.update(mAdapter.items);
            announceLocationUpdate();
        }
    };

    /**
     * Renders one row per saved location with a name, a sort handle and a delete button. It reads
     * from items, which is the list backing the ArrayAdapter base.
     */
    public class LocationAdapter extends ArrayAdapter<WeatherLocation> {

        private List<WeatherLocation> items;
        private int selectedRowIndex = -1;
        private Activity ctx;

        public LocationAdapter(Activity ctx, int textViewResourceId,
                List<WeatherLocation> objects) {
            super(ctx, textViewResourceId, objects);
            this.items = objects;
            this.ctx = ctx;
        }

        public int getSelectedRowIndex() {
            return selectedRowIndex;
        }

        /**
         * Removes the location from the list, the main manager and each of the three
         * provider-specific location stores, then broadcasts the change.
         */
        public void delete(WeatherLocation location) {
            remove(location);
            mManager.deleteWeatherLocation(location);
            new WeatherBugLocationModelManager(getCoreActivity())
                    .deleteWeatherLocation(ctx.getApplicationContext(), location);
            new WUnderGroundLocationModelManager(getCoreActivity())
                    .deleteWeatherLocation(ctx.getApplicationContext(), location);
            new OpenWeatherMapLocationModelManager(getCoreActivity())
                    .deleteWeatherLocation(ctx.getApplicationContext(), location);
            announceLocationUpdate();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final WeatherLocation weatherLocation = items.get(position);
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) ctx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_item_location, null);
            }
            ImageView deleteBtn = (ImageView) convertView.findViewById(R.id.deleteBtn);
            TextView cityTv = (TextView) convertView.findViewById(R.id.city);
            View sortBtn = convertView.findViewById(R.id.sortBtn);
            // The drag handle is made visible on every bind, including recycled rows.
            sortBtn.setVisibility(View.VISIBLE);
            if (weatherLocation != null && position >= 0 && position < items.size()) {
                cityTv.setText(weatherLocation.name);
            }

            // The listener is replaced on every bind, so a recycled row deletes the location it
            // now shows rather than an earlier one.
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(weatherLocation);
                }
            });

            return convertView;
        }
    }

    /**
     * Renders the two fixed rows from getDefaultList, choosing each row's layout by position. Any
     * other position is returned as inflated, without changes.
     */
    public class DefaultLocationAdapter extends ArrayAdapter<String> {
        private Activity activity;
        private List<String> items;

        public DefaultLocationAdapter(Activity activity, int textViewResourceId,
                List<String> objects) {
            super(activity, textViewResourceId, objects);
            this.activity = activity;
            this.items = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_item_preference, null);
            }
            TextView titleText = (TextView) convertView.findViewById(R.id.title);
            TextView summaryText = (TextView) convertView.findViewById(R.id.summary);
            CheckBox checkBoxItem = (CheckBox) convertView.findViewById(R.id.checkboxitem);
            // Row 0 shows the location name with a summary; tapping it opens the search dialog
            // through the activity with request code 0 and no "action" extra.
            if (position == 0) {
                titleText.setText(items.get(position));
                titleText.setVisibility(View.VISIBLE);
                summaryText.setVisibility(View.VISIBLE);
                checkBoxItem.setVisibility(View.GONE);
                summaryText.setText(R.string.current_location_summary);
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, LocationSearchDialog.class);
                        activity.startActivityForResult(intent, 0);
                    }
                });
            } else if (position == 1) {
                titleText.setVisibility(View.GONE);
                summaryText.setVisibility(View.GONE);
                checkBoxItem.setVisibility(View.VISIBLE);
                checkBoxItem.setChecked(WeatherPrefsUtil.getWeatherEnableGPS());
                checkBoxItem.setText(R.string.weather_enable_gps);
                checkBoxItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox autoUpdateChkBox = (CheckBox) v;
                        // The new state is saved and current-location weather is marked dirty on
                        // every click, but an immediate refresh happens only when GPS is turned
                        // on.
                        WeatherPrefsUtil.saveWeatherEnableGPS(autoUpdateChkBox
                                .isChecked());
                        WeatherModelManager lWeatherModelManager = new WeatherModelManager();
                        lWeatherModelManager.setCurrentLocationWeatherDirtyBit(true);
                        if (autoUpdateChkBox.isChecked()) {
                            WeatherManager.refreshWeatherForDefaultLocation(activity);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    private void saveLocation(WeatherLocation location) {
        // Persists through the shared manager that the drop listener and delete also use.
        mManager.addWeatherLocation(location);
        L.d("saveLocations");
    }

    protected void openNewLocationSearch() {
        Intent i = new Intent(getCoreActivity(), LocationSearchDialog.class);
        // The "addNew" action and request code 2 mark this search as adding a location, unlike the
        // row-0 search, which uses code 0.
        i.putExtra("action", "addNew");
        startActivityForResult(i, 2);
    }

    public void announceLocationUpdate() {
        // Lets other components, such as widgets, reload after locations are added, reordered or
        // deleted.
        Util.announceIntent(getCoreActivity().getApplicationContext(), "dorrarix.hdwidgets.ACTION_LOCATIONS_UPDATE");
    }
}
