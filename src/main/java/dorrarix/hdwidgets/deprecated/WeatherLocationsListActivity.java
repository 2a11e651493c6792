/*
 * Shows the user's weather locations on one screen with two lists: a fixed two-row list for the
 * default location (its city name and a GPS toggle) and a drag-to-reorder list of saved locations
 * backed by WeatherModelManager. Adding a location goes through LocationSearchDialog; its result
 * comes back in onActivityResult, which shows the new location right away and starts a background
 * HTTP lookup of its UTC offset before storing it. Deleting, reordering and any accepted search
 * result send a locations-update broadcast. A receiver for the weather-updated broadcast rebuilds
 * the default list so the shown city stays current.
 */
package dorrarix.hdwidgets.deprecated;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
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

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.dialogs.LocationSearchDialog;
import dorrarix.ui.TouchListView;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;
import dorrarix.weather.weatherbug.WeatherBugLocationModelManager;
import dorrarix.weather.wunderground.WUnderGroundLocationModelManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class WeatherLocationsListActivity extends ActionBarActivity {
    
    /*=========================
     * Apache HttpClient Variables
     *======================*/
    private HttpClient mHttpClient;
    
    /**
     * Adapter for the saved locations; the drop listener reads its items list directly, so the
     * adapter and mManager.update work on the same list object.
     */
    private LocationAdapter mAdapter;
    /**
     * Shared by onCreate, the background save thread in saveLocation, delete and the drop
     * listener.
     */
    private WeatherModelManager mManager;
    
    /**
     * Builds the HTTP client on a thread-safe connection manager because the client is used from
     * the worker thread started in saveLocation. The 12-second connect and read timeouts bound how
     * long one lookup can hold that thread. Only plain http on port 80 is registered, which
     * matches the lookup URL.
     */
    protected void init(){
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpConnectionParams.setConnectionTimeout(params, 12000);
		HttpConnectionParams.setSoTimeout(params, 12000);


		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));


		ClientConnectionManager tsccm = new ThreadSafeClientConnManager(
				params, schReg);
		mHttpClient = new DefaultHttpClient(tsccm, params);
	}
    
    /**
     * Looks the list up by the platform id, so the layout must declare android.R.id.list; onCreate
     * also casts the result to TouchListView.
     */
    protected ListView getListView(){
		return (ListView)findViewById(android.R.id.list);
	}
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Builds the client only once per activity instance.
        if(mHttpClient == null) init();
        
        mManager = new WeatherModelManager();
        
        getSupportActionBar().setHomeButtonEnabled(true);
        
        // Must run before populateDefaultList and the findViewById calls below, because they look
        // up views in this layout.
        setContentView(R.layout.fragment_locations);
        // Forces the window to fill the screen in both dimensions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setTitle(R.string.my_locations);
        populateDefaultList();
        
        // Registered here and unregistered in onDestroy; each broadcast rebuilds the default list.
        IntentFilter weatherFilter = new IntentFilter("dorrarix.hdwidgets.WEATHER_UPDATED");
        registerReceiver(mWeatherReceiver, weatherFilter);
        
        findViewById(R.id.addBtn).setOnClickListener(openLocationSearchActivityListener(this));
            
        // The list from getAllLocation becomes the adapter's items field, which later reorders
        // pass back to mManager.update.
        mAdapter = new LocationAdapter(this, R.layout.list_item_location, 
                mManager.getAllLocation());
        
        TouchListView tl = (TouchListView) getListView();
        tl.setAdapter(mAdapter);
        tl.setDropListener(onDropListener);
    }
    
    
    @Override
    public void onDestroy(){
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets destruction still reach super.onDestroy.
        try{
            unregisterReceiver(mWeatherReceiver);
        }catch(IllegalArgumentException e){
            L.w("Cannot unregister receiver for weather in prefrences, never registered");
            ExceptionLogger.log(e);
        }
        super.onDestroy();
    }

    private void populateDefaultList() {
        ListView defaultList = (ListView) findViewById(R.id.defaultList);
        defaultList.setAdapter(
                new DefaultLocationAdapter(this, R.layout.list_item_preference, getDefaultList()));
    }
    
    
    /**
     * Returns exactly two entries, matching the two rows DefaultLocationAdapter knows how to draw.
     * The city is chosen in order: the last manual city when GPS is off, then the current
     * weather's city, then the no-location string if the result is null or empty. For example,
     * with GPS on and the current weather city "Oslo", the result is ["Oslo", " "].
     */
    private List<String> getDefaultList(){
        List<String> list = new ArrayList<String>();
        WeatherModelManager wmm = new WeatherModelManager();
        Weather weather = wmm.getCurrentWeather();
        
        String city = null;
        if (!WeatherPrefsUtil.getWeatherEnableGPS()) city = wmm.getLastManualCity();
        if (city == null && weather != null) city = weather.city;
        if (city == null || city.equals("")) city = getString(R.string.no_location);
        list.add(city);
        // Exists only so the adapter has a second row, which it uses for the GPS checkbox; the
        // text itself is never shown.
        list.add(" ");
        
        L.d("list.get(0): %s", list.get(0));
        return list;
    }
    
    BroadcastReceiver mWeatherReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			populateDefaultList();
		}
	};

        
    public boolean onCreateOptionsMenu(Menu menu) {
         MenuInflater inflater = getMenuInflater();
         inflater.inflate(R.menu.menu_accept, menu);         
         return super.onCreateOptionsMenu(menu);
    }
    
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matches the item by title text, not by id, so any item titled with the save string
        // closes the screen. Every item returns true and counts as handled, including the home
        // button.
        if(item.getTitle().equals(getResources().getString(R.string.save))){
            finish();
        }
        return true;
    }
    

    /**
     * Both search dialog launches use request code 0, so requestCode is not checked. Extras with
     * "result" add a saved location. Extras without it do nothing beyond the broadcast. No extras
     * at all turns GPS off and refreshes the default location.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        if (resultCode == RESULT_OK && data != null) {
            Bundle b = data.getExtras();
            if (b != null) {
                if (b.containsKey("result")) {
                    WeatherLocation wLocation = WeatherLocation.getInstance(b.getString("result"));
                    // Storage happens asynchronously in saveLocation, while the adapter shows the
                    // location right away.
                    saveLocation(wLocation);
                    mAdapter.add(wLocation);
                    
                    WeatherModelManager wmm = new WeatherModelManager();
                    wmm.verifiyAndSaveWeatherLocationData(wLocation);
                }
            } else {
                // A result with no extras turns GPS tracking off and refreshes the default
                // location's weather.
                WeatherPrefsUtil.saveWeatherEnableGPS(false);
                WeatherManager.refreshWeatherForDefaultLocation(getApplicationContext());
            }
            announceLocationUpdate();
        }
    }
    
    /**
     * Saves a new location in the 'saved locations' list.
     * 
     * @param location
     */
    private void saveLocation(final WeatherLocation location) {
        // store time zone value
        StringBuilder url = new StringBuilder("http://api.geonames.org/timezoneJSON?");
        url.append("username=").append("YOUR_GEONAMES_USERNAME");
        // The timezone query uses the location's latitude and longitude as given.
        url.append("&lat=").append(location.latitude);
        url.append("&lng=").append(location.longitude);
        final HttpGet get = new HttpGet(url.toString());
        L.d("url.toString(): %s", url.toString());
        
        // The request blocks for up to the client timeouts, so it runs off the UI thread. The
        // finally block stores the location even when the request fails, returns a non-200 status
        // or lacks an offset; in those cases offsetInMinutes is left unchanged.
        new Thread(){
            @Override
            public void run(){
            try{
                    HttpResponse response = mHttpClient.execute(get);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            String responseStr = Util.getHttpResponseBody(response);
                            JSONObject json = new JSONObject(responseStr);
                            
                            String offset = null;
                            // Prefers dstOffset over rawOffset; both are read as hours.
                            if(json.has("dstOffset")){
                                offset = json.getString("dstOffset");
                            } else if(json.has("rawOffset")){
                                offset = json.getString("rawOffset");
                            }
                            
                            if(offset != null){
                                    // The offset in hours is converted to whole minutes and
                                    // truncated: "5.5" gives 330, "5.75" gives 345, "-3.5" gives
                                    // -210.
                                    Double offsetInHour = Double.valueOf(offset);    
                                    location.offsetInMinutes = (int)(offsetInHour * 60);
                                    L.d("Offset - offsetInHour: %s", offsetInHour);
                            }
                    }
                   } catch (Exception e) {
                        L.e("Error in Getting Offset for Location: %s", location.toString());
                        ExceptionLogger.log(e);
                   } finally{
                        mManager.addWeatherLocation(location);
                   }
            }
        }.start();
    }
    
    
    /**
     * Draws only positions 0 and 1. Any other position returns the view without setting its
     * contents.
     */
    public class DefaultLocationAdapter extends ArrayAdapter<String>{

        private List<String> items;
        private Activity activity;
        
        public DefaultLocationAdapter(Activity context, int layoutResourceId,
                List<String> objects) {
            super(context, layoutResourceId, objects);
            activity = context;
            items = objects;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Always inflates list_item_preference, whatever layout id was passed to the
                // constructor.
                v = vi.inflate(R.layout.list_item_preference, null);
            }

            TextView title = (TextView) v.findViewById(R.id.title);
            TextView summary = (TextView) v.findViewById(R.id.summary);
            CheckBox chkbox = (CheckBox) v.findViewById(R.id.checkboxitem);
            
            // Row 0 shows the city and its summary. Tapping it opens the search dialog without the
            // "action" extra that the add button sets.
            if (position == 0) {
                title.setText(items.get(position));
                title.setVisibility(View.VISIBLE);
                summary.setVisibility(View.VISIBLE);
                chkbox.setVisibility(View.GONE);
                summary.setText(R.string.current_location_summary);
                
                v.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, LocationSearchDialog.class);
                        activity.startActivityForResult(intent, 0);
                    }
                });
                
            }
            else if (position == 1) {
                title.setVisibility(View.GONE);
                summary.setVisibility(View.GONE);
                chkbox.setVisibility(View.VISIBLE);
                // Shows the stored GPS preference each time the row is bound.
                chkbox.setChecked(WeatherPrefsUtil.getWeatherEnableGPS());
                chkbox.setText(R.string.weather_enable_gps);
                
                chkbox.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        CheckBox enableGPS = (CheckBox) v;
                        // Saves the new state and marks the current-location weather as dirty for
                        // both on and off. It refreshes right away only when GPS is turned on.
                        WeatherPrefsUtil.saveWeatherEnableGPS(enableGPS.isChecked());
                        WeatherModelManager manager = new WeatherModelManager();
                        manager.setCurrentLocationWeatherDirtyBit(true);
                        
                        // if GPS tracking is turned on, refresh the weather for the default location
                        if(enableGPS.isChecked()){
                            WeatherManager.refreshWeatherForDefaultLocation(activity);
                        }
                    }
                });
            }
            return v;
        }

    }

    /**
     * The items field is the same list given to the constructor, so adapter edits such as remove
     * and insert show up in it.
     */
    public class LocationAdapter extends ArrayAdapter<WeatherLocation>{

        private Activity ctx;
        private List<WeatherLocation> items;
        private int selectedRowIndex = -1;
        
        public LocationAdapter(Activity context, int layoutResourceId,
                List<WeatherLocation> objects) {
            super(context, layoutResourceId, objects);
            items = objects;
            ctx = context;
        }
        
        public int getSelectedRowIndex() {
        	return selectedRowIndex;
        }
        
        /**
         * Removes the location from the adapter, the main model manager and both provider-specific
         * location managers, then broadcasts the change.
         */
        public void delete(WeatherLocation location) {
            remove(location);
            mManager.deleteWeatherLocation(location);
            
            //delete WBLocation
            WeatherBugLocationModelManager wBLmanager = new WeatherBugLocationModelManager(WeatherLocationsListActivity.this);
            wBLmanager.deleteWeatherLocation(ctx.getApplicationContext(), location);
            
            //delete WULocation
            WUnderGroundLocationModelManager wULManager = new WUnderGroundLocationModelManager(WeatherLocationsListActivity.this);
            wULManager.deleteWeatherLocation(
                    ctx.getApplicationContext(), location);
            
            announceLocationUpdate();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            
            // Captured as final so the delete listener removes the location this row is bound to
            // now, even when the view is recycled.
            final WeatherLocation weatherLocation = items.get(position);
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_location, null);
            }
            ImageView deleteBtn = (ImageView) v.findViewById(R.id.deleteBtn);
            TextView label = (TextView) v.findViewById(R.id.city);
            // The sort handle is made visible on every bind, so recycled rows always show it.
            v.findViewById(R.id.sortBtn).setVisibility(View.VISIBLE);
            
            if (weatherLocation != null) {
                if (position >= 0 && position < items.size()) {
                    label.setText(weatherLocation.name);
				}
            }
            
            // The listener is replaced on every bind, so a recycled row never deletes the location
            // it showed before.
            deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delete(weatherLocation);
				}
			});
            
            return v;
        }

    }
    
    /**
     * Adds the "action"="addNew" extra. It uses request code 0, like the default row, so
     * onActivityResult treats both launches the same way.
     */
    private View.OnClickListener openLocationSearchActivityListener(final Activity activity) {
        
        return new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent openLocationSearchActivityIntent =
                        new Intent(activity, LocationSearchDialog.class);                   
                openLocationSearchActivityIntent.putExtra("action", "addNew");
                activity.startActivityForResult(openLocationSearchActivityIntent, 0);
            }
        };
    }
    
    /**
     * Moves the dragged item and then saves the whole new order. For example, with [A,B,C] and
     * drop(0,2), remove gives [B,C] and insert at 2 gives [B,C,A], which is passed to
     * mManager.update.
     */
    private TouchListView.DropListener onDropListener = 
            new TouchListView.DropListener() {
        
        @Override
        public void drop(int from, int to) {
            
            WeatherLocation item = mAdapter.getItem(from);

            mAdapter.remove(item);
            mAdapter.insert(item, to);
            mManager.update(mAdapter.items);
           
            announceLocationUpdate();
        }
    };
    
    /**
     * Sends the locations-update action through Util with the application context, so listeners
     * outside this screen learn of adds, deletes and reorders.
     */
    public void announceLocationUpdate() {
        Util.announceIntent(this.getApplicationContext(), "dorrarix.hdwidgets.ACTION_LOCATIONS_UPDATE");
    }
}
