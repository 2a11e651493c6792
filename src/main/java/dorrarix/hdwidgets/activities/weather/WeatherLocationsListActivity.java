/*
 * Manages the user's weather locations through two lists. The first is a fixed two-row list: the
 * current location, which opens a search, and a GPS checkbox. The second is a drag-reorderable
 * list of saved locations, each with a delete button. Searches started from the add button or the
 * first row report back through onActivityResult. A returned location is shown at once and stored
 * after a background timezone lookup; a result with no extras turns GPS off and refreshes the
 * weather. Weather-updated broadcasts rebuild the first list, and drops write the new order of the
 * saved list back to the model.
 */
package dorrarix.hdwidgets.activities.weather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.ui.TouchListView;
import dorrarix.ui.TouchListView.DropListener;
import dorrarix.ui.TouchListView.RemoveListener;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;
import dorrarix.weather.weatherbug.WeatherBugLocationModelManager;
import dorrarix.weather.wunderground.WUnderGroundLocationModelManager;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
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
import org.json.JSONObject;

public class WeatherLocationsListActivity extends SherlockListActivity
{
    private LocationAdapter adapter;
    private WeatherModelManager manager;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the current-location row tracks
     * weather updates for the whole life of the activity.
     */
    BroadcastReceiver weatherReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            populateDefaultList();
        }
    };

    private HttpClient httpClient;

    /**
     * Sets up the HTTP client used for timezone lookups: HTTP/1.1, 12-second connect and read
     * timeouts, plain http on port 80 only. A thread-safe connection manager is used because each
     * lookup runs on its own worker thread.
     */
    protected void init()
    {
        HttpParams parameters = new BasicHttpParams();

        HttpProtocolParams.setVersion(parameters, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(parameters, "ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(parameters, false);

        HttpConnectionParams.setTcpNoDelay(parameters, true);
        HttpConnectionParams.setSocketBufferSize(parameters, 8192);
        HttpConnectionParams.setConnectionTimeout(parameters, 12000);
        HttpConnectionParams.setSoTimeout(parameters, 12000);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        ClientConnectionManager tsccm = new ThreadSafeClientConnManager(parameters, schReg);

        httpClient = new DefaultHttpClient(tsccm, parameters);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // A new activity instance starts with a null client, so init runs once per instance.
        if (httpClient == null)
            init();

        manager = new WeatherModelManager(this);

        getSupportActionBar().setHomeButtonEnabled(true);
        
        setContentView(R.layout.activity_locations);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setTitle(R.string.my_locations);

        // Filled before the receiver is registered, so the current location shows before any
        // broadcast arrives.
        populateDefaultList();

        IntentFilter filter = new IntentFilter("dorrarix.hdwidgets.WEATHER_UPDATED");
        registerReceiver(weatherReceiver, filter);

        findViewById(R.id.addBtn).setOnClickListener(openLocationSearchActivityListener(this));

        // The adapter works on the list returned by the model. Adding, removing and inserting
        // through the adapter change that same list, which the drop handler later passes to
        // manager.update.
        adapter = new LocationAdapter(this, R.layout.list_item_location, manager.getAllLocation());

        final TouchListView tl = (TouchListView) getListView();
        tl.setAdapter(adapter);
        tl.setDropListener(onDrop);
        tl.setRemoveListener(onRemove);
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which is caught here.
            unregisterReceiver(weatherReceiver);
        }
        catch (IllegalArgumentException e)
        {
            L.w("Cannot unregister receiver for weather in prefrences, never registered");
        }

        super.onDestroy();
    }

    private void populateDefaultList()
    {
        ListView defaultList = (ListView) this.findViewById(R.id.defaultList);
        // A new adapter is built on each call, so the rows always reflect the latest preferences
        // and weather.
        defaultList.setAdapter(new DefaultLocationAdapter(WeatherLocationsListActivity.this, R.layout.list_item_preference, getDefaultList()));
    }

    /**
     * Returns two entries: the city for row 0 and a placeholder for the checkbox row, whose text
     * is never displayed.
     */
    private List<String> getDefaultList()
    {
        List<String> list = new ArrayList<String>();

        final WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
        final Weather weather = wmm.getCurrentWeather();

        // With GPS off, the manually chosen city comes first. Otherwise, or if none is stored, the
        // cached weather's city is used, and if that is also null or empty, the no_location
        // string. Example: GPS off, no manual city, cached city "Paris" gives ["Paris", " "].
        String city = null;
        if (!PrefsUtil.getWeatherEnableGPS(getApplicationContext()))
            city = wmm.getLastManualCity();

        if (city == null && weather != null)
            city = weather.city;

        if (city == null || city.equals(""))
            city = this.getString(R.string.no_location);

        list.add(city);
        list.add(" ");

        L.d("Data", "list0 : " + list.get(0));

        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds a single Save action. Changes are stored as they happen, so Save only closes the
        // screen.
        menu.add(getResources().getString(R.string.save)).setIcon(getResources().getDrawable(R.drawable.ic_navigation_accept))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Matches the item by its title text. Every item, including home, returns true, and only
        // Save closes the screen.
        if (item.getTitle().equals(getResources().getString(R.string.save)))
        {
            finish();
        }
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Handles results of any request code, from both the add button and the current-location
        // row.
        if (resultCode == RESULT_OK && intent != null)
        {
            final Bundle extras = intent.getExtras();
            if (extras != null)
            {
                if (extras.containsKey("result"))
                {
                    // The "result" extra is a string that WeatherLocation.getInstance turns into a
                    // location. The adapter shows it at once, while saveLocation stores it only
                    // after its timezone lookup finishes on another thread.
                    final WeatherLocation wLocation = WeatherLocation.getInstance(extras.getString("result"));
                    saveLocation(wLocation);
                    adapter.add(wLocation);
                    final WeatherModelManager wmm = new WeatherModelManager(this);
                    wmm.verifiyAndSaveWeatherLocationData(this, wLocation);
                }
            }
            else
            {
                // Reached when an OK result has no extras at all. GPS is turned off and the
                // weather refreshed; the broadcast that follows rebuilds the current-location row.
                // An OK result with extras but no "result" key does nothing.
                PrefsUtil.saveWeatherEnableGPS(getApplicationContext(), false);
                WeatherManager.refreshWeather(getApplicationContext());
            }
        }
    }

    private void saveLocation(final WeatherLocation wLocation)
    {
        // Asks a timezone web service for the UTC offset at the location's latitude and longitude.
        final StringBuilder url = new StringBuilder("http://api.geonames.org/timezoneJSON?");
        url.append("username=").append("YOUR_GEONAMES_USERNAME");
        url.append("&lat=").append(wLocation.latitude);
        url.append("&lng=").append(wLocation.longitude);

        final HttpGet get = new HttpGet(url.toString());
        L.d("URL: " + url.toString());

        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    HttpResponse response = httpClient.execute(get);

                    if (response.getStatusLine().getStatusCode() == 200)
                    {
                        final String responseStr = Util.getHttpResponseBody(response);
                        final JSONObject json = new JSONObject(responseStr);
                        String offset = null;
                        // dstOffset is preferred over rawOffset. The value is in hours and is
                        // converted to minutes, and the int cast drops fractions toward zero: 5.5
                        // gives 330, -3.5 gives -210.
                        if (json.has("dstOffset"))
                            offset = json.getString("dstOffset");
                        else if (json.has("rawOffset"))
                            offset = json.getString("rawOffset");
                        if (offset != null)
                        {
                            final Double offsetInHour = Double.valueOf(offset);
                            wLocation.offsetInMinutes = (int) (offsetInHour * 60);
                            L.d("Offset: " + offsetInHour);
                        }
                    }
                }
                catch (Exception e)
                {
                    L.e("Error in Getting Offset for Location:" + wLocation.toString());
                }
                finally
                {
                    // Runs whether or not the lookup succeeded. On a non-200 status or any
                    // exception, the location is still stored, with offsetInMinutes unchanged.
                    manager.addWeatherLocation(wLocation);
                }
            }

        }.start();
    }

    /**
     * Opens the location search with the extra "action" set to "addNew" and request code 0. The
     * result comes back through onActivityResult.
     */
    private OnClickListener openLocationSearchActivityListener(final Activity activity)
    {
        return new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Intent intent = new Intent(activity, LocationSearchActivity.class);
                intent.putExtra("action", "addNew");
                activity.startActivityForResult(intent, 0);
            }
        };
    }

    /**
     * Handles exactly two rows by position. Both branches set the visibility of the title, the
     * summary and the checkbox, so a recycled row from the other position is fully reset.
     */
    public class DefaultLocationAdapter extends ArrayAdapter<String>
    {

        private List<String> items;
        private Activity activity;

        public DefaultLocationAdapter(Activity activity, int layout, List<String> objects)
        {
            super(activity, layout, objects);
            this.activity = activity;
            this.items = objects;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View v = convertView;

            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_preference, null);
            }

            TextView title = (TextView) v.findViewById(R.id.title);
            TextView summary = (TextView) v.findViewById(R.id.summary);
            CheckBox chkbox = (CheckBox) v.findViewById(R.id.checkboxitem);

            if (position == 0)
            {
                String city = items.get(position);
                title.setText(city);
                title.setVisibility(View.VISIBLE);
                summary.setVisibility(View.VISIBLE);
                chkbox.setVisibility(View.GONE);
                summary.setText(R.string.current_location_summary);
                v.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Starts the search without the "addNew" extra. The result still goes
                        // through onActivityResult, and a returned location is added to the saved
                        // list.
                        final Intent intent = new Intent(activity, LocationSearchActivity.class);
                        activity.startActivityForResult(intent, 0);

                    }
                });
            }
            else if (position == 1)
            {
                title.setVisibility(View.GONE);
                summary.setVisibility(View.GONE);
                chkbox.setVisibility(View.VISIBLE);
                // The checkbox shows the stored preference each time the row is drawn.
                chkbox.setChecked(PrefsUtil.getWeatherEnableGPS(activity));
                chkbox.setText(R.string.weather_enable_gps);
                chkbox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final CheckBox enableGPS = (CheckBox) v;
                        // Checking saves the preference and starts a refresh. Unchecking only
                        // saves it.
                        PrefsUtil.saveWeatherEnableGPS(activity, enableGPS.isChecked());
                        if (enableGPS.isChecked())
                            WeatherManager.refreshWeather(activity);

                    }
                });

            }

            return v;
        }
    }

    public class LocationAdapter extends ArrayAdapter<WeatherLocation>
    {
        private List<WeatherLocation> items;
        private Activity ctx;
        /**
         * Starts at -1, and no code here changes it.
         */
        private int selectedRowIndex = -1;

        public LocationAdapter(Activity context, int layout, List<WeatherLocation> list)
        {
            super(context, layout, list);

            this.items = list;
            this.ctx = context;
        }

        public int getSelectedRowIndex()
        {
            return selectedRowIndex;
        }

        /**
         * Removes the location from the adapter, which also updates the list on screen, and then
         * from the general, WeatherBug and WUnderground model stores.
         */
        public void delete(WeatherLocation location)
        {
            remove(location);
            manager.deleteWeatherLocation(location);
            final WeatherBugLocationModelManager wBLmanager = new WeatherBugLocationModelManager(WeatherLocationsListActivity.this);
            wBLmanager.deleteWeatherLocation(location);
            final WUnderGroundLocationModelManager wULManager = new WUnderGroundLocationModelManager(WeatherLocationsListActivity.this);
            wULManager.deleteWeatherLocation(location);
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            final WeatherLocation weatherLocation = items.get(position);

            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_location, null);
            }

            ImageView deleteBtn = (ImageView) v.findViewById(R.id.deleteBtn);
            TextView label = (TextView) v.findViewById(R.id.city);
            View sortBtn = v.findViewById(R.id.sortBtn);
            // Forces the drag handle visible on every row, including recycled ones.
            sortBtn.setVisibility(View.VISIBLE);
            if (weatherLocation != null && position >= 0 && position < items.size())
            {
                label.setText(weatherLocation.name);
            }

            // A new listener is set on every bind, so a recycled row deletes the location it
            // currently shows and not the one it showed before.
            deleteBtn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    delete(weatherLocation);
                }
            });

            return v;
        }
    }

    private DropListener onDrop = new DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            // Removes the item and then inserts it at the target index of the shortened list.
            // Example: [A, B, C] with drop(0, 2) becomes [B, C] and then [B, C, A]. The full
            // reordered list is then passed to manager.update.
            WeatherLocation item = adapter.getItem(from);

            adapter.remove(item);
            adapter.insert(item, to);
            manager.update(adapter.items);
        }
    };

    /**
     * Swipe-remove events from the list view do nothing here; locations are removed only through
     * each row's delete button.
     */
    private RemoveListener onRemove = new RemoveListener()
    {
        @Override
        public void remove(int which)
        {
        }

    };

}
