/*
 * Shows the current weather screen. On every start it loads the current Weather from
 * WeatherModelManager into $weather and rebuilds the views from it. populate fills the
 * temperature, the provider-specific feels-like and credit text, the link and alert handlers, and
 * the footer. It then hands off to populateForecast (one inflated row per forecast day),
 * populateDetails (a grid whose ImageAdapter draws per-provider detail cells) and
 * populateVersionExtras (header text and main icon). All of these read the shared $weather field,
 * so they may run only after onStart has set it. The click listeners and the adapter also read
 * that field, at the moment they are used.
 */
package dorrarix.hdwidgets.activities.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.AddonsActivity;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.global.HDEnvironment;
import dorrarix.hdwidgets.util.HDAnalyticsUtil;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no view state of its own beyond $weather; the views are refilled from that snapshot each
 * time onStart runs, so coming back from another screen redraws with freshly loaded data.
 */
public class WeatherActivityOld extends CoreActivity {

	public static String SHOW_WEATHER_ACTIVITY = "dorrarix.hdwidget.weather.SHOW_WEATHER_ACTIVITY";
	/**
	 * The snapshot every populate method, click listener and the detail adapter read. It is null
	 * until onStart loads it and may stay null if nothing is stored, which populate checks before
	 * anything else.
	 */
	protected Weather $weather;
	protected BroadcastReceiver $onWeatherUpdated;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.d("WeatherActivity onCreate");
		// The layout is set before super.onCreate, so whatever CoreActivity's onCreate does
		// already finds these views inflated.
		setContentView(R.layout.activity_weather_item);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.weather));	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getSupportMenuInflater().inflate(R.menu.menu_weather, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = true;
	    // Refresh only asks WeatherManager to fetch new data using the application context.
	    // Nothing in this method redraws the screen; the views change when populate runs again
	    // from onStart.
	    if (item.getItemId() == R.id.refreshWeather) {
	        Util.makeToast(this, R.string.refreshing, Toast.LENGTH_LONG);
	        WeatherManager.refreshWeather(getApplicationContext());
	    } else if (item.getItemId() == R.id.addBtn) {
	    	// Request code 0. When the list activity finishes, this activity comes back through
	    	// onStart, which reloads $weather and repopulates every section.
	    	startActivityForResult(new Intent(this, WeatherLocationsListActivity.class), 0);
	    } else {
	        handled = super.onOptionsItemSelected(item);
	    }
	    return handled;
	}
	
	@Override
	public void onStart() {
		L.d("WeatherActivity onStart");
		super.onStart();
		// A new WeatherModelManager is built on each start, so $weather is replaced with whatever
		// is current now rather than kept from an earlier visit.
		WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
		$weather = wmm.getCurrentWeather();
		// Any runtime failure while filling views, such as a missing view or a null field inside
		// $weather, gives the same toast as a null snapshot. The activity stays open showing
		// whatever was filled before the failure.
		try{
			populate();
		}catch(Exception e){
			Util.makeToast(this, R.string.error_no_weather_toast, Toast.LENGTH_LONG);
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStop() {
		HDAnalyticsUtil.endFlurrySession(this);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		L.d("Destroying WeatherActivity");
		Util.unregisterReceiverSafe(this, $onWeatherUpdated);
		super.onDestroy();
	}

	protected void populate() {
		// A null snapshot stops here before any view is touched, so the helper methods called
		// below can dereference $weather without their own checks.
		if ($weather == null) {
			Util.makeToast(this, R.string.error_no_weather_toast, Toast.LENGTH_LONG);
			return;
		}
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		((TextView)findViewById(R.id.temp)).setText(WeatherUtil.getTempString(this, $weather.current.temp));
		// Only the three named providers set the feels-like row; for any other source the label
		// and value keep what the layout or an earlier populate left there. AccuWeather shows its
		// realfeel field with no trailing space after the label, the other two show feelsLike.
		if ($weather.isAccuweather()){
			((TextView)findViewById(R.id.feelsLike)).setText(getString(R.string.realfeel));
			((TextView)findViewById(R.id.feelsLikeTemp)).setText(WeatherUtil.getTempString(this, $weather.current.realfeel));
		}else if ($weather.isWeatherBug()){
			((TextView)findViewById(R.id.feelsLike)).setText(getString(R.string.feels_like)+" ");
			((TextView)findViewById(R.id.feelsLikeTemp)).setText(WeatherUtil.getTempString(this, $weather.current.feelsLike));
		}else if ($weather.isWunderGround()){
			((TextView)findViewById(R.id.feelsLike)).setText(getString(R.string.feels_like)+" ");
			((TextView)findViewById(R.id.feelsLikeTemp)).setText(WeatherUtil.getTempString(this, $weather.current.feelsLike));
		}
		// An exception escaping either call goes up to onStart and skips the rest of populate,
		// including the link, header, icon and alert handlers.
		populateForecast();
		populateDetails();
		((TextView)findViewById(R.id.update)).setText(getString(R.string.last_update) + " " + getTimeString(getApplicationContext(), $weather.lastUpdated));
		// The URL is read once here, so the link opens this value even if $weather is reloaded
		// later.
		String url = $weather.current.url;
		if ($weather.isWeatherBug()){
			((TextView)findViewById(R.id.credit)).setText(getString(R.string.powered_by) + " WeatherBug.com");
		} else if($weather.isAccuweather()){
			((TextView)findViewById(R.id.credit)).setText(getString(R.string.powered_by) + " AccuWeather.com");
		} else if($weather.isWunderGround()){
			((TextView)findViewById(R.id.credit)).setText(getString(R.string.powered_by) + " WUnderGround.com");
		}
		
		// The anonymous listener can only capture a final local, hence the copy.
		final String finalurl = url;
		
		(findViewById(R.id.link)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalurl));
				startActivity(browserIntent);

				// Unlike the URL, the service name is read from the $weather field at click time.
				HDAnalyticsUtil.logWeatherProviderPoweredByClick(WeatherActivityOld.this, $weather.getAbbreviatedServiceName());
			}
			
		});

		populateVersionExtras();
		
		// Assign click listener
		LinearLayout alert = ((LinearLayout)findViewById(R.id.weather_alert));
		// The alert row is optional in the layout. When the view exists, it is shown only for a
		// present alert whose isAlert is true. Otherwise it is hidden, so an alert shown by an
		// earlier populate disappears.
		if ($weather.alert != null && $weather.alert.isAlert() && alert != null){
			alert.setVisibility(View.VISIBLE);
			alert.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Checked again at click time because the listener reads the field, which a
					// later onStart may have replaced with a snapshot that has no alert.
					if ($weather != null && $weather.alert != null && $weather.alert.isAlert()){
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse($weather.alert.url));
						startActivity(browserIntent);
						
						HDAnalyticsUtil.logWeatherProviderAlertClick($weather.getAbbreviatedServiceName());
					}
				}
			});
		} else if (alert != null) {
			alert.setVisibility(View.GONE);
		}
	}

	/**
	 * The header reads the date string, two spaces, a bullet, two spaces and the city. It relies
	 * on populate having already rejected a null $weather.
	 */
	protected void populateVersionExtras(){
		((TextView)findViewById(R.id.dateLocation)).setText(DateTimeUtil.getDateString(PrefsUtil.getDateDisplayType(this)) + "  •  " + $weather.city);
		((TextView)findViewById(R.id.headerUpdate)).setText(getString(R.string.updated_icon) + " " + getTimeString(getApplicationContext(), $weather.lastUpdated));
		try{
            
		  	ImageView icon = (ImageView)findViewById(R.id.weatherIcon);
		  	Uri uri;

		  	// The layout decides which icon path runs. A weatherIcon view gets the high-res URI,
		  	// with the flag from AddonsActivity passed through; otherwise the icon view gets the
		  	// standard URI.
		  	if (icon != null) {
		  		// This is new verion of code
		  		uri = WeatherUtil.getHighResIconForWeather(getApplicationContext(), $weather.source, $weather.current, AddonsActivity.isHighResEnabled(this));
		  	} else {
		  		// This is old version of code
				icon = (ImageView)findViewById(R.id.icon);		  		
				uri = WeatherUtil.getIconUriForWeather(getApplicationContext(), this.$weather.source, this.$weather.current);		
		  	}
			
			// If neither view exists, icon is null here. The resulting exception, like any failure
			// building the URI, is only logged, so populate goes on to the alert row.
			icon.setImageURI(uri);
        } catch (Exception e) {
            L.e("Could not set weather icon. Invalid code.");
        }
	}
	
	protected void populateForecast() {
		LinearLayout list = (LinearLayout)findViewById(R.id.list);
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Rows are removed first because onStart runs populate on every return to the screen;
		// without this, each visit would append another copy of the forecast.
		list.removeAllViews();
		
		for (int i = 0, end = $weather.forecast.size(); i < end; i++) {
			// Each day has its own try, so one bad day still leaves the remaining days drawn. Its
			// row was already added, though, so a failure midway leaves a partly filled row.
			try{
				WeatherDay wd = $weather.forecast.get(i);
				RelativeLayout item = (RelativeLayout)inflater.inflate(R.layout.activity_weather_forecast_item, null);
				list.addView(item);
				
				// The icon and its click handler sit in a nested try, so a failed icon still lets
				// the day, date and temperatures be set.
				try {
					Uri uri = WeatherUtil.getIconUriForWeather(getApplicationContext(), this.$weather.source, wd);
					ImageView image = (ImageView)item.findViewById(R.id.icon);
					image.setImageURI(uri);
					// The final copy lets each row's listener open its own day's URL.
					final WeatherDay finalwd = wd;
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A null or unparseable URL, or no app to open it, is caught here, so
							// a tap on a forecast icon cannot crash the screen.
							try{
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalwd.url));
								startActivity(browserIntent);
								
								HDAnalyticsUtil.logWeatherProviderForecastClick(WeatherActivityOld.this, $weather.getAbbreviatedServiceName());
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						
					});
				} catch (Exception e) {
					L.e("Could not set weather icon. Invalid code.");
				}

				// A null abbreviation is shown as "-"; otherwise it is upper-cased, so "mon"
				// becomes "MON".
				String day = WeatherUtil.getDayOfWeekAbbrev(getApplicationContext(), $weather, wd);
				if (day != null) day = day.toUpperCase();
				else day = "-";
				((TextView)item.findViewById(R.id.day)).setText(day);				
				((TextView)item.findViewById(R.id.date)).setText( WeatherUtil.getForecastDate(this,i));
				((TextView)item.findViewById(R.id.day)).setTextColor(getResources().getColor(WeatherUtil.getDayColor(wd)));
				
				// The arrow prefixes are added only when the activity layout contains an isTablet
				// view. Other layouts show the bare getTempString result.
				String high = "";
				String low = "";
				if(findViewById(R.id.isTablet) != null){
					high = getString(R.string.high_arrow);
					low = getString(R.string.low_arrow);
				}
				((TextView)item.findViewById(R.id.high)).setText(high + WeatherUtil.getTempString(this,wd.tempHigh));
				((TextView)item.findViewById(R.id.low)).setText(low + WeatherUtil.getTempString(this,wd.tempLow));	
				((TextView)item.findViewById(R.id.info)).setText(wd.description);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds assetsPath + "weatherIcons/" + code + "/ic_accuweather_" + a two-digit number +
	 * ".png". For example, num 7 gives "ic_accuweather_07.png" and 12 gives
	 * "ic_accuweather_12.png".
	 */
	protected Bitmap getWeatherBitmap(int num, String weather_code)
	{
		String path = HDEnvironment.getAssetsPath(this) + "weatherIcons/"+weather_code+"/" + "ic_accuweather_";		
		// Only values below 10 are padded, so 100 stays three digits and -1 gives "0-1".
		if( num<10 )
			path += "0";
		path += Integer.toString(num)+".png";
		L.d("Weather_image path: "+path);
		
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
		// a caller gets null rather than an exception.
		Bitmap bMap = BitmapFactory.decodeFile(path);    
		return bMap;
	}
	
	/**
	 * Rewrites Fahrenheit temperatures and mph speeds inside provider text using the user's units.
	 * For example, "High 75&deg;F" becomes "High " plus getTempString(75).
	 */
	private String cleanupDescription(String description){
		// The passes run from the most specific form to the least. The F-suffixed patterns run
		// before the bare degree ones, so "75&deg;F" is converted whole instead of the bare pass
		// converting "75&deg;" and leaving a stray F behind.
		String newDescription = description;
		String patternStr = "\\d+&deg;F";
		Pattern pattern = Pattern.compile(patternStr);
		// The matcher scans the text as it was before this loop. replaceAll swaps every copy of a
		// match not preceded by a digit in the new text, so a repeated value is converted once and
		// its later finds change nothing.
		Matcher matcher = pattern.matcher(newDescription);
		
		while(matcher.find()){
			// A match that fails to parse is printed and skipped; the rest of the text is still
			// processed.
			try{
				String groupStr  = matcher.group();
				String tempStr = groupStr.replace("&deg;F", "");
				float temp = Float.parseFloat(tempStr);
				// Pattern.quote makes the found text literal. Matcher.quoteReplacement stops a $
				// or backslash in the formatted temperature from being read as a group reference.
				newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(WeatherUtil.getTempString(getApplicationContext(), temp)));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		patternStr = "\\d+°F";
		pattern = Pattern.compile(patternStr);
		matcher = pattern.matcher(newDescription);
		
		while(matcher.find()){
			try{
				String groupStr  = matcher.group();
				String tempStr = groupStr.replace("Â°F", "");
				float temp = Float.parseFloat(tempStr);
				newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(WeatherUtil.getTempString(getApplicationContext(), temp)));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// Degree values with no unit letter are also treated as Fahrenheit, so "60&deg;" becomes
		// getTempString(60).
		patternStr = "\\d+&deg;";
		pattern = Pattern.compile(patternStr);
		matcher = pattern.matcher(newDescription);
		
		while(matcher.find()){
			try{
				String groupStr  = matcher.group();
				String tempStr = groupStr.replace("&deg;", "");
				float temp = Float.parseFloat(tempStr);
				newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(WeatherUtil.getTempString(getApplicationContext(), temp)));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// The same rule applies to the literal degree sign: "60°" is parsed as 60.
		patternStr = "\\d+°";
		pattern = Pattern.compile(patternStr);
		matcher = pattern.matcher(newDescription);
		
		while(matcher.find()){
			try{
				String groupStr  = matcher.group();
				String tempStr = groupStr.replace("°", "");
				float temp = Float.parseFloat(tempStr);
				newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(WeatherUtil.getTempString(getApplicationContext(), temp)));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// Ranges are handled before single speeds. "10 to 20 mph" splits on spaces into four
		// parts, giving getShortSpeedString(10) + " to " + getWindspeedString(20).
		patternStr = "\\d+ \\w+ \\d+\\s*mph";
		pattern = Pattern.compile(patternStr);
		matcher = pattern.matcher(newDescription);
		
		while(matcher.find()){
			try{
				String groupStr  = matcher.group();
				String[] groupAry = groupStr.split(" ");
				// A range written without a space before mph, such as "10 to 20mph", splits into
				// three parts and is left to the single-speed pass, which converts only "20mph".
				if(groupAry.length==4){
					// Integer.valueOf throws on a digit run too long for an int; the catch skips
					// that match.
					int speed1 = Integer.valueOf(groupAry[0]);
					int speed2 = Integer.valueOf(groupAry[2]);

					String newStr = WeatherUtil.getShortSpeedString(getApplicationContext(), speed1) + " " + groupAry[1] + " " + WeatherUtil.getWindspeedString(getApplicationContext(), speed2) ;
					newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(newStr));
				}	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		patternStr = "\\d+\\s*mph";
		pattern = Pattern.compile(patternStr);
		matcher = pattern.matcher(newDescription);
		
		while(matcher.find()){
			try{
				String groupStr  = matcher.group();
				// Spaces and the unit are stripped before parsing, so both "15 mph" and "15mph"
				// give 15.
				int speed = Integer.parseInt(groupStr.replace("mph", "").replace(" ", ""));
				newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(WeatherUtil.getWindspeedString(getApplicationContext(), speed)));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return newDescription;
	}
	
    /**
     * Both overloads apply the user's 12- or 24-hour preference; the compile-time type of the
     * argument, Date or String, picks which one runs.
     */
    private String getTimeString(Context ctx, Date date) {
        return DateTimeUtil.getTimeString(date, PrefsUtil.isClockType12Hour(ctx));
    }
    
    private String getTimeString(Context ctx, String twelveHourDate) {
        return DateTimeUtil.getTimeString(twelveHourDate, PrefsUtil.isClockType12Hour(ctx));
    }
    
    static private String US = "United States";
    
    /**
     * Setting a fresh adapter makes the grid redraw. The adapter keeps no data of its own and
     * reads the outer $weather field whenever a cell is built.
     */
    protected void populateDetails() {
    	GridView details = (GridView)findViewById(R.id.details);
 		details.setAdapter(new ImageAdapter(this));
    }

    /**
     * Builds grid cells that each pair a title with a value, chosen by provider and position. As
     * an inner class, getView reads $weather and calls the activity's getTimeString and
     * getLayoutInflater directly.
     */
    public class ImageAdapter extends BaseAdapter {
        Context MyContext;
     
        // Initialize the class
        public ImageAdapter(Context _MyContext) {
            MyContext = _MyContext;
        }

		/**
		 * Together with isEnabled, this reports every cell as disabled, so the detail grid does
		 * not react to taps or show a selection.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
        // Get the number of items to display		
        public int getCount() {
            // Seven cells for AccuWeather, eight for every other source. Positions past a
            // provider's switch cases get an empty title and value. WeatherBug fills 0 to 6, so
            // cell 7 is blank; Google fills 0 to 4, so cells 5 to 7 are blank. A source matching
            // none of the four branches gets eight blank cells.
            return $weather.isAccuweather() ? 7 : 8;
        }
     
        /**
         * No objects back the cells; all text comes from $weather inside getView.
         */
        public Object getItem(int position) {
            return null;
        }
     
        public long getItemId(int position) {
            return 0;
        }
     
        // Builds the detail cell (title and value) for the given position.
        public View getView(int position, View convertView, ViewGroup parent) {
        	View MyView = convertView;
            // A cell is inflated only when there is none to recycle. Its text is set for this
            // position either way.
            if (convertView == null) {
	    	        // Uses the enclosing activity's inflater, since the adapter has none of its
	    	        // own.
	    	        LayoutInflater li = getLayoutInflater();
	    	        MyView = li.inflate(R.layout.activity_weather_detail_item, null);
            }
	    	        
					TextView title = (TextView)MyView.findViewById(R.id.title);
					TextView info = (TextView)MyView.findViewById(R.id.info);
            	    
            	    // Reset on every call, so a recycled view at a position this provider does not
            	    // fill gets empty text instead of the previous cell's.
            	    String titlTxt = "";
            	    String infoTxt = "";
            	    // Resource strings go through ctx because, inside this class, an unqualified
            	    // getString resolves only to the adapter's own getString(String), which hides
            	    // the activity's getString(int).
            	    Context ctx = getApplicationContext();
            	    if ($weather.isAccuweather()) {
						switch (position) {
        	    	        case 0: 
        	    	        	titlTxt = ctx.getString(R.string.sunrise);
        	    	        	infoTxt = getTimeString(ctx, $weather.current.sunrise);
        	    	        	break;
        	    	        case 1: 
        	    	        	titlTxt = ctx.getString(R.string.sunset);
        	    	        	infoTxt = getTimeString(ctx, $weather.current.sunset);
        	    	        	break;
        	    	        case 2: 
        	    	        	titlTxt = ctx.getString(R.string.precipitation);
        	    	        	infoTxt = WeatherUtil.getPrecipitationString(ctx, $weather.current.precipitation); 
        	    	        	break;
        	    	        case 3: 
        	    	        	titlTxt = ctx.getString(R.string.windspeed);
        	    	        	infoTxt = WeatherUtil.getWindspeedString(ctx, $weather.current.windSpeed);
        	    	        	break;
        	    	        case 4:
        	    	        	titlTxt = ctx.getString(R.string.direction);
        	    	        	// A missing direction is shown as "--"; otherwise the text is
        	    	        	// shown exactly as the model holds it.
        	    	        	if($weather.current.windDirection != null)
        	    	        		infoTxt = $weather.current.windDirection; //TODO Localize format
        	    	        	else
        	    	        		infoTxt = "--"; 
        	    	        	break;
        	    	        case 5:
        	    	        	titlTxt = ctx.getString(R.string.gusts); 
        	    	        	infoTxt = WeatherUtil.getWindspeedString(ctx, $weather.current.windGusts);
        	    	        	break;
        	    	        case 6:
        	    	        	titlTxt = ctx.getString(R.string.uv_index);
        	    	        	// uvIndex goes through the adapter's getString, which turns null
        	    	        	// into "--".
        	    	        	infoTxt = getString($weather.current.uvIndex);
        	    	        	break;
        	    	    }
            	    } else if ($weather.isWeatherBug()){
						switch (position) {
        	    	        case 0:
        	    	        	titlTxt = ctx.getString(R.string.sunrise);
        	    	        	infoTxt = getTimeString(ctx, $weather.current.sunrise);
        	    	        	break;
        	    	        case 1: 
        	    	        	titlTxt = ctx.getString(R.string.sunset);
        	    	        	infoTxt = getTimeString(ctx, $weather.current.sunset);
        	    	        	break;
        	    	        case 2: 
        	    	        	titlTxt = ctx.getString(R.string.windspeed);
        	    	        	infoTxt = WeatherUtil.getWindspeedString(ctx, $weather.current.windSpeed);
        	    	        	break;
        	    	        case 3:
        	    	        	titlTxt = ctx.getString(R.string.direction);
        	    	        	if($weather.current.windDirection != null)
        	    	        		infoTxt = $weather.current.windDirection + ""; //TODO Localize format
        	    	        	else
        	    	        		infoTxt = "--"; 
        	    	        	break;
        	    	        case 4:
        	    	        	titlTxt = ctx.getString(R.string.pressure); 
        	    	        	// A pressure of exactly 1000.0 is shown as "--". Any other value,
        	    	        	// including 0, is printed as the raw float, so 1013.2 becomes
        	    	        	// "1013.2".
        	    	        	if($weather.current.pressure != 1000.0F)
        	    	        		infoTxt = $weather.current.pressure + "";
        	    	        	else
        	    	        		infoTxt = "--"; 
        	    	        	break;
        	    	        case 5:
        	    	        	titlTxt = ctx.getString(R.string.humidity);
        	    	        	infoTxt = WeatherUtil.getPercentString($weather.current.humidity);
        	    	        	break;
        	    	        case 6:
        	    	        	titlTxt = ctx.getString(R.string.dew_point);
        	    	        	infoTxt = WeatherUtil.getTempString(ctx, $weather.current.dewPoint);
        	    	        	break;
						}
            	    } else if ($weather.isGoogle()) {
        				// Google fills only five cells: sunrise, sunset, wind speed, direction and
        				// humidity.
        				switch (position) {
    	    	        case 0: 
    	    	        	titlTxt = ctx.getString(R.string.sunrise);
    	    	        	infoTxt = getTimeString(ctx, $weather.current.sunrise);
    	    	        	break;
    	    	        case 1: 
    	    	        	titlTxt = ctx.getString(R.string.sunset);
    	    	        	infoTxt = getTimeString(ctx, $weather.current.sunset);
    	    	        	break;
    	    	        case 2: 
    	    	        	titlTxt = ctx.getString(R.string.windspeed);
    	    	        	infoTxt = WeatherUtil.getWindspeedString(ctx, $weather.current.windSpeed);
    	    	        	break;
    	    	        case 3:
    	    	        	titlTxt = ctx.getString(R.string.direction);
    	    	        	if($weather.current.windDirection != null)
    	    	        		infoTxt = $weather.current.windDirection + ""; //TODO Localize format
    	    	        	else
    	    	        		infoTxt = "--"; 
    	    	        	break;
    	    	        case 4: 
    	    	        	titlTxt = ctx.getString(R.string.humidity);
    	    	        	infoTxt = WeatherUtil.getPercentString($weather.current.humidity);
    	    	        	break;
    					}
            	    } else if ($weather.isWunderGround()){
    					// WunderGround is the only provider whose switch covers all eight
    					// positions.
    					switch (position){
        	    	        case 0: titlTxt = ctx.getString(R.string.sunrise);
        	    	        		infoTxt = getTimeString(ctx, $weather.current.sunrise);
        	    	        		break;
        	    	        case 1: titlTxt = ctx.getString(R.string.sunset);
        	    	        		infoTxt = getTimeString(ctx, $weather.current.sunset);
        	    	        		break;
        	    	        case 2: titlTxt = ctx.getString(R.string.windspeed);
        	    	        		infoTxt = WeatherUtil.getWindspeedString(ctx, $weather.current.windSpeed);
        	    	        		break;
        	    	        case 3: titlTxt = ctx.getString(R.string.direction);
        	    	        		if($weather.current.windDirection != null)
        	    	        			infoTxt = $weather.current.windDirection + ""; //TODO Localize format
        	    	        		else
        	    	        			infoTxt = "--"; 
        	    	        		break;
        	    	        case 4: titlTxt = ctx.getString(R.string.pressure);
        	    	        		if($weather.current.pressure != 1000.0F)
        	    	        			infoTxt = $weather.current.pressure + "";
        	    	        		else
        	    	        			infoTxt = "--"; 
        	    	        		break;
        	    	        case 5: titlTxt = ctx.getString(R.string.dew_point);
        	    	        		infoTxt = WeatherUtil.getTempString(ctx, $weather.current.dewPoint);
        	    	        		break;
        	    	        case 6: titlTxt = ctx.getString(R.string.gusts); 
        	    	        		infoTxt = WeatherUtil.getWindspeedString(ctx, $weather.current.windGusts);
        	    	        		break;
        	    	        case 7: titlTxt = ctx.getString(R.string.humidity);
        	    	        		infoTxt = WeatherUtil.getPercentString($weather.current.humidity);
        	    	        		break;
            	    	}
            	    }
                	
					title.setText(titlTxt);
					info.setText(infoTxt);
            
            return MyView;
        }
        
        /**
         * Gives null-safe text for values shown as they are: null becomes "--", and anything else
         * is returned unchanged.
         */
        private String getString(String text){
        	if(text == null)
        		return "--";
        	else
        		return text;
        }

    }
}
