/*
 * Shows one stored weather snapshot as a screen with current conditions, a five-day forecast strip
 * and a grid of detail cells, and redraws it whenever a weather-updated broadcast arrives.
 * onCreate sets the layout, wires the refresh button to WeatherManager.refreshWeather and
 * registers a receiver that reloads the snapshot and calls populate; onStart reloads it and calls
 * populate as well. populate fills the description and footer, then calls populateForecast,
 * populateDetails and populateVersionExtras, and every one of them reads the shared field $w. The
 * detail grid's ImageAdapter and the click listeners also read $w, so they see whichever snapshot
 * was loaded last.
 */
package dorrarix.hdwidgets.activities.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dorrarix.hdwidgets.CoreActivity;
import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.global.HDEnvironment;
import dorrarix.hdwidgets.notifications.UpdateManager;
import dorrarix.hdwidgets.time.TimeUtil;
import dorrarix.hdwidgets.util.AnalyticsUtil;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses can swap the layout, top bar, header and detail views through the protected hooks,
 * but any layout they supply must still hold the view IDs that populate looks up.
 */
public class WeatherActivity extends CoreActivity {
	public static String SHOW_WEATHER_ACTIVITY = "dorrarix.hdwidget.weather.SHOW_WEATHER_ACTIVITY";

    /**
     * The current snapshot, replaced in onStart and on every update broadcast. populate
     * dereferences it without a null check, so it must be set before any populate call.
     */
    protected Weather $w;
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that onCreate
     * registered.
     */
    protected BroadcastReceiver $onWeatherUpdated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	L.d("WeatherActivity onCreate");

        // The layout is set before super.onCreate, so its views already exist when the parent's
        // onCreate runs and when initTopBar and findViewById below look them up.
        setContentView();

        super.onCreate(savedInstanceState);

        initTopBar();

        ImageView refreshBtn = (ImageView)findViewById(R.id.refreshBtn);
        // Captured so the anonymous listener can pass the activity as the toast's context.
        final WeatherActivity activity = this;
        refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.makeToast(activity, R.string.refreshing, Toast.LENGTH_LONG);
				// Only asks for new data; the screen is redrawn later, when the WEATHER_UPDATED
				// broadcast reaches the receiver below.
				WeatherManager.refreshWeather(getApplicationContext());
			}
		});

        $onWeatherUpdated = new BroadcastReceiver(){
            public void onReceive(Context context, Intent intent) {
            	// The filter registered below already limits delivery to this action, so this
            	// check only repeats it.
            	if (intent.getAction().equals("dorrarix.hdwidgets.WEATHER_UPDATED")) {
	                $w = WeatherManager.getCurrentWeather(getApplicationContext());
	                populate();
            	}
            }
        };
        // Registered for the whole span from onCreate to onDestroy, so broadcasts are handled and
        // populate runs even while the activity is stopped.
        registerReceiver($onWeatherUpdated, new IntentFilter("dorrarix.hdwidgets.WEATHER_UPDATED"));
    }
    
    /**
     * Hook that subclasses override to use a different layout.
     */
    protected void setContentView() {
    	setContentView(R.layout.activity_weather);
    }
    
    /**
     * Empty hook that subclasses can override to set up their own top bar.
     */
    protected void initTopBar() {
    }
    
    @Override
    public void onStart() {
    	L.d("WeatherActivity onStart");

    	super.onStart();
        $w = WeatherManager.getCurrentWeather(WeatherActivity.this);

        // If populate throws for any reason, the analytics session is still started and a toast
        // reports that no weather is available, so one bad snapshot does not crash the screen.
        try {
        	populate();
        	AnalyticsUtil.startSession(this);
        } catch (Exception e) {
        	AnalyticsUtil.startSession(this);
            Util.makeToast(this, R.string.error_no_weather_toast, Toast.LENGTH_LONG);
            e.printStackTrace();
        }
        
        // Runs on every start, including each return to this screen.
        UpdateManager.checkServerForUpdates(this);
    }
    
    @Override
    public void onStop() {
    	// Closes the analytics session opened in onStart.
    	AnalyticsUtil.endSessions(this);
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	L.d("Destroying WeatherActivity");
        // Pairs with the registerReceiver call in onCreate.
        Util.unregisterReceiverSafe(this, $onWeatherUpdated);
        super.onDestroy();
    }

    /**
     * Rebuilds the whole screen from $w. It returns without touching any view when the
     * external-storage check fails, so earlier content stays on screen. When called from the
     * broadcast receiver there is no try/catch around it, so any exception it throws is not caught
     * in this class.
     */
    protected void populate() {
    	if (!Util.isExternalStorageAvailable(this)) {
    		return;
    	}
    	
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

    	// Add description
        FrameLayout description = (FrameLayout)findViewById(R.id.description);
    	// Uses the WeatherBug description layout by default, and the AccuWeather layout only when
    	// the source value is 1.
    	int layoutId = R.layout.activity_weather_description_weatherbug;
    	if ($w.source == 1) {
    		layoutId = R.layout.activity_weather_description_accuweather;
    	}
        // Inflating with a null parent drops the root layout parameters from the XML, which is why
        // width and height are set explicitly on the next line.
        LinearLayout descriptionView = (LinearLayout)inflater.inflate(layoutId, null);
        descriptionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Clears the previous description, so repeated populate calls replace it instead of
        // stacking copies.
        description.removeAllViews();
        description.addView(descriptionView);

        ((TextView)findViewById(R.id.temp)).setText(Integer.toString(WeatherUtil.getTemp(this, $w.current.temp)));
        ((TextView)findViewById(R.id.hiLowTemp)).setText(
        		new StringBuilder(String.valueOf(WeatherUtil.getTempString(this, $w.current.tempHigh))).append("\n").append(
        				WeatherUtil.getTempString(this, $w.current.tempLow)).toString());
        
        // The feels-like views are only written for these two sources; for any other source they
        // keep whatever text they had before.
        if ($w.isAccuweather()) {
        	((TextView)findViewById(R.id.feelsLike)).setText("RealFeel ");
        	((TextView)findViewById(R.id.feelsLikeTemp)).setText(
        			WeatherUtil.getTempString(this, $w.current.realfeel));
        } else if ($w.isWeatherBug()) {
        	((TextView)findViewById(R.id.feelsLike)).setText(
        			new StringBuilder(getString(R.string.feels_like)).append(" ").toString());
        	((TextView)findViewById(R.id.feelsLikeTemp)).setText(
        			WeatherUtil.getTempString(this, $w.current.feelsLike));
        }

        ((TextView)findViewById(R.id.infoShort)).setText($w.current.description);
        
        // The AccuWeather branch reads forecast.get(0), so it needs at least one forecast day, or
        // get throws and the rest of populate is skipped. The WeatherBug branch passes the long
        // description through cleanupDescription to convert its units.
        if ($w.isAccuweather()) {
	        ((TextView)findViewById(R.id.day)).setText($w.forecast.get(0).description);
	        ((TextView)findViewById(R.id.night)).setText($w.forecast.get(0).nightDescription);
	        ((TextView)findViewById(R.id.realfeel)).setText(
	        		"RealFeel   H: "+WeatherUtil.getTempString(this, $w.current.realfeelHigh)+
	        		" L: "+WeatherUtil.getTempString(this, $w.current.realfeelLow));
        } else if ($w.isWeatherBug()) {
        	((TextView)findViewById(R.id.infoLong)).setText(
        			cleanupDescription($w.current.longDescription));
        }
        
        populateForecast();
        populateDetails();
        
        ((TextView)findViewById(R.id.update)).setText(
        		new StringBuilder(getString(R.string.last_update)).append(" ").append(
        				TimeUtil.getTimeString(getApplicationContext(), $w.lastUpdated)).toString());
        // Captured as final for the listener below; each populate call attaches a new listener
        // holding that call's URL.
        final String url = $w.current.url;
        if ($w.isWeatherBug()) {
        	((TextView)findViewById(R.id.credit)).setText(
        			new StringBuilder(getString(R.string.powered_by)).append(" WeatherBug.com").toString());
        } else {
        	((TextView)findViewById(R.id.credit)).setText(
        			new StringBuilder(getString(R.string.powered_by)).append(" AccuWeather.com").toString());
        }
        ((TextView)findViewById(R.id.link)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
        
        // Subclass hook that fills the header: date, location, update time and icon.
        populateVersionExtras();
        
        // Subclass layouts may lack a scroller, hence the null check. The scroll reset is repeated
        // 200 ms later, and the scrollbar stays hidden until then, so the views added above cannot
        // leave the screen scrolled down.
        final ScrollView scroller = (ScrollView)findViewById(R.id.scroller);
        if (scroller != null) {
            scroller.setVerticalScrollBarEnabled(false);
            scroller.scrollTo(0, 0);
            
            // The no-argument Handler binds to the looper of the calling thread, which here is the
            // UI thread, so the delayed runnable can touch the views.
            Handler handler = new Handler();
    		handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					scroller.scrollTo(0, 0);
		            scroller.setVerticalScrollBarEnabled(true);
				}
    		}, 200);
        }

        LinearLayout alert = (LinearLayout)findViewById(R.id.weather_alert);
        // The alert banner is shown only when an alert object exists and reports an active alert;
        // otherwise it is hidden, so a banner left from an earlier snapshot disappears.
        if ($w.alert != null && $w.alert.isAlert() && alert != null) {
        	alert.setVisibility(View.VISIBLE);
	    	alert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked again at click time, because a later broadcast may have replaced $w
					// since this listener was attached.
					if ($w != null && $w.alert != null && 
							$w.alert.isAlert() && $w.getAlertLink() != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse($w.getAlertLink()));
						startActivity(intent);
					}
				}
			});
        } else {
        	if (alert != null) {
        		alert.setVisibility(View.GONE);
        	}
        }
    }
    
    /**
     * A failure to resolve the icon is only logged, so the header text is still set and the icon
     * view keeps its previous image.
     */
    protected void populateVersionExtras() {
        ((TextView)findViewById(R.id.dateLocation)).setText(
        		new StringBuilder(String.valueOf(TimeUtil.getAbbreviatedDateString(this, false))).append("  \u2022  ").
        			append($w.location).toString());
        ((TextView)findViewById(R.id.headerUpdate)).setText(
        		new StringBuilder(getString(R.string.updated)).append(" ").append(
        				TimeUtil.getTimeString(getApplicationContext(), $w.lastUpdated)).toString());
        
    	try {
    		final int icon = WeatherUtil.getIconForWeather(getApplicationContext(), $w.source, $w.current);
            ((ImageView)findViewById(R.id.icon)).setImageResource(icon);
    	} catch (Exception e) {
    		L.e("Could not set weather icon. Invalid code.");
    	}        
    }

    /**
     * Builds up to five forecast rows, each inside its own try. When the forecast has fewer days,
     * for example three, get throws for positions 3 and 4, those rows are skipped and three
     * remain. A row is added to the list before it is filled, so if a later step throws, the
     * partly filled row stays visible.
     */
    protected void populateForecast() {
        LinearLayout list = (LinearLayout)findViewById(R.id.list);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        list.removeAllViews();
		int start = 0;
		int end = 5;
	    for (int position = start; position < end; position++) {
		    try {
		        final WeatherDay weatherDay = $w.forecast.get(position);

		        LinearLayout item = (LinearLayout)inflater.inflate(R.layout.activity_weather_forecast_item, null);
		        list.addView(item);
		    	
		        // The icon has its own try, so a bad icon code still leaves the row's text filled;
		        // in that case the icon gets no click listener.
		        try {
		        	final int icon = WeatherUtil.getIconForWeather(getApplicationContext(), $w.source, weatherDay);
			        ImageView image = (ImageView)item.findViewById(R.id.icon);
			        image.setImageResource(icon);
			        image.setOnClickListener(new View.OnClickListener(){
			            @Override
			            public void onClick(View v) {
			                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(weatherDay.url));
			                startActivity(browserIntent);
			            }
			        });
		        } catch (Exception e) {
		        	L.e("Could not set weather icon. Invalid code.");
		        }
		        
		    	// The strings "NIGHT" and "TODAY" (in any case) are replaced with localized
		    	// labels; any other abbreviation is shown as returned.
		    	String text = WeatherUtil.getDayOfWeekAbbrev(weatherDay);
				if ("NIGHT".equalsIgnoreCase(text)) {
					((TextView)item.findViewById(R.id.day)).setText(getString(R.string.night));
				} else if ("TODAY".equalsIgnoreCase(text)) {
					((TextView)item.findViewById(R.id.day)).setText(getString(R.string.today));
				} else {
					((TextView)item.findViewById(R.id.day)).setText(text);
				}
				
		        ((TextView)item.findViewById(R.id.date)).setText(WeatherUtil.getForecastDate(this, position));
		        
		        ((TextView)item.findViewById(R.id.day)).setTextColor(getResources().getColor(WeatherUtil.getDayColor(weatherDay)));
		        ((TextView)item.findViewById(R.id.high)).setText(WeatherUtil.getTempString(this, weatherDay.tempHigh));
		        ((TextView)item.findViewById(R.id.low)).setText(WeatherUtil.getTempString(this, weatherDay.tempLow));
		        			        
		        ((TextView)item.findViewById(R.id.info)).setText(weatherDay.description);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
	    }
    }
    
    /**
     * Builds the path assets/weatherIcons/<size>/ic_accuweather_<code>.png and zero-pads codes
     * below 10. For example, code 7 with size "x" gives .../weatherIcons/x/ic_accuweather_07.png,
     * and code 12 gives ic_accuweather_12.png. BitmapFactory.decodeFile returns null when the file
     * cannot be decoded, and that null is passed back to the caller.
     */
    protected Bitmap getWeatherBitmap(int code, String size) {
    	String file = new StringBuilder(String.valueOf(HDEnvironment.getAssetsPath(this))).append("weatherIcons/")
                .append(size).append("/")
                .append("ic_accuweather_").toString();
    	if (code < 10) {
    		 file = new StringBuilder(file).append("0").toString();
    	}
    	file = new StringBuilder(file).append(Integer.toString(code)).append(".png").toString();
		L.d("Weather_image path: " + file);
        
		final Bitmap bitmap = BitmapFactory.decodeFile(file);
        return bitmap;
    }

    /**
     * Rewrites temperatures and speeds inside the text into the user's units. description must not
     * be null, since Pattern.matcher rejects null. Each matcher scans the string as it was when
     * that pass began; String.replaceAll swaps every copy of the matched text not preceded by a
     * digit at once, so later matches of the same text find nothing left to replace.
     */
    private String cleanupDescription(String description) {
    	String newDescription = description;
    	
    	// This pass must come before the bare "&deg;" pass, or "72&deg;F" would be matched as
    	// "72&deg;" and leave a stray "F". Example: "High 72&deg;F" becomes "High " followed by
    	// getTempString(72).
    	final String patternStr = "\\d+&deg;F";
    	final Pattern pattern = Pattern.compile(patternStr);
    	final Matcher matcher = pattern.matcher(newDescription);
    	// Each match is converted on its own; a failed parse or conversion is only logged, and
    	// that text stays unconverted.
    	while (matcher.find()) {
    		try {
	    		final String groupStr = matcher.group();
	    		final String tempStr = groupStr.replace("&deg;F", "");
	    		final float temp = Float.parseFloat(tempStr);
	    		final String newTempStr = WeatherUtil.getTempString(getApplicationContext(), temp);
	    		// Pattern.quote makes the matched text literal, and quoteReplacement keeps any $
	    		// or \ in the converted string from acting as a group reference. The (?<!\d)
	    		// lookbehind stops a short match from rewriting the tail of a longer number: in
	    		// "2&deg;F then 72&deg;F", replacing "2&deg;F" leaves "72&deg;F" intact for its
	    		// own match.
	    		newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(newTempStr));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	// Runs on the output of the first pass and catches degree values with no unit, such as
    	// "Low 50&deg;".
    	final String patternStr2 = "\\d+&deg;";
    	final Pattern pattern2 = Pattern.compile(patternStr2);
    	final Matcher matcher2 = pattern2.matcher(newDescription);
    	while (matcher2.find()) {
    		try {
	    		final String groupStr = matcher2.group();
	    		final String tempStr = groupStr.replace("&deg;", "");
	    		final float temp = Float.parseFloat(tempStr);
	    		final String newTempStr = WeatherUtil.getTempString(getApplicationContext(), temp);
	    		newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(newTempStr));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	// \s* accepts both "10 mph" and "10mph". Only plain spaces are stripped before parsing, so
    	// if a tab or newline was matched, parseInt throws, the exception is logged and that text
    	// stays unconverted.
    	final String patternStr3 = "\\d+\\s*mph";
    	final Pattern pattern3 = Pattern.compile(patternStr3);
    	final Matcher matcher3 = pattern3.matcher(newDescription);
    	while (matcher3.find()) {
    		try {
	    		final String groupStr = matcher3.group();
	    		final String tempStr = groupStr.replace("mph", "").replace(" ", "");
	    		// A digit run too long for an int, such as "99999999999 mph", makes parseInt throw
	    		// NumberFormatException, which is caught, so that speed stays unchanged.
	    		final int speed = Integer.parseInt(tempStr);
	    		final String newTempStr = WeatherUtil.getSpeedString(getApplicationContext(), speed);
	    		newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(newTempStr));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return newDescription;
	}

	/**
	 * A new adapter is set on every populate, so the grid's cell count and contents follow the
	 * current source of $w.
	 */
	protected void populateDetails() {
        GridView details = (GridView)findViewById(R.id.details);
        details.setAdapter(new ImageAdapter(this));
    }
	
	/**
	 * Inner, non-static class so that getView and getCount read the outer $w when the grid asks
	 * for them, not when the adapter is created.
	 */
	public class ImageAdapter extends BaseAdapter {
	    Context context;
	    
	    public ImageAdapter(Context context) {
	        this.context = context;
	    }
	
	    /**
	     * AccuWeather fills cells 0–6, and every other source gets eight cells, 0–7. A source that
	     * is neither AccuWeather nor WeatherBug gets eight blank cells.
	     */
	    public int getCount() {
	        int count = 8;
	        if ($w.isAccuweather()) {
	        	count = 7;
	        }
	        
	        return count;
	    }
	
	    public Object getItem(int position) {
	        return null;
	    }
	
	    public long getItemId(int position) {
	        return 0;
	    }
	
	    /**
	     * Together with isEnabled, this marks every cell as disabled, so the grid cells cannot be
	     * selected or clicked.
	     */
	    public boolean areAllItemsEnabled() {
	        return false;
	    }
	
	    public boolean isEnabled(int position) {
	        return false;
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = convertView;
	        // A recycled view is reused as is; because both text views are set below on every
	        // call, it never keeps text from its previous position.
	        if (convertView == null) {
	        	LayoutInflater inflater = getLayoutInflater();
	            view = inflater.inflate(R.layout.activity_weather_detail_item, null);
	        }
	        
	            TextView title = (TextView)view.findViewById(R.id.title);
	            TextView info = (TextView)view.findViewById(R.id.info);
	            
	            Context ctx = getApplicationContext();
	            // The empty defaults leave a cell blank when no case matches its position or
	            // source.
	            String titleText = "";
	            String infoText = "";
	            if ($w.isAccuweather()) {
		            switch (position) {
		                case 0:
		                    titleText = ctx.getString(R.string.sunrise);
		                    infoText = TimeUtil.getTimeString(ctx, $w.current.sunrise);
		                    break;
		                case 1:
		                    titleText = ctx.getString(R.string.sunset);
		                    infoText = TimeUtil.getTimeString(ctx, $w.current.sunset);
		                    break;
		                case 2:
		                    titleText = ctx.getString(R.string.precipitation);
		                    infoText = WeatherUtil.getPrecipitationString(ctx, $w.current.precipitation);
		                    break;
		                case 3:
		                    titleText = ctx.getString(R.string.windspeed);
		                    infoText = WeatherUtil.getSpeedString(ctx, $w.current.windSpeed);
		                    break;
		                case 4:
		                    titleText = ctx.getString(R.string.direction);
		                    if ($w.current.windDirection != null) {
		                    	infoText = $w.current.windDirection;
		                    } else {
		                    	infoText = "--";
		                    }
		                    break;
		                case 5:
		                    titleText = ctx.getString(R.string.gusts);
		                    infoText = WeatherUtil.getSpeedString(ctx, $w.current.windGusts);
		                    break;	
		                case 6:
		                    titleText = ctx.getString(R.string.uv_index);
		                    // This resolves to the adapter's private getString(String), not the
		                    // Activity's getString(int). The inner method hides the outer ones of
		                    // the same name, which is also why resource strings above go through
		                    // ctx.getString.
		                    infoText = getString($w.current.uvIndex);
		                    break;		                    
		            }
	            } else if ($w.isWeatherBug()) {
	            	switch (position) {
	                	case 0:
	                		titleText = ctx.getString(R.string.sunrise);
	                		infoText = TimeUtil.getTimeString(ctx, $w.current.sunrise);
	                		break;
	                	case 1:
	                		titleText = ctx.getString(R.string.sunset);
	                		infoText =  TimeUtil.getTimeString(ctx, $w.current.sunset);
	                		break;
	                	case 2:
	                		titleText = ctx.getString(R.string.indoor);
	                		infoText = WeatherUtil.getTempString(getApplicationContext(), 
	                				$w.current.indoorTemp);
	                		break;
	                	case 3:
	                		titleText = ctx.getString(R.string.windspeed);
	                		infoText = WeatherUtil.getSpeedString(ctx, $w.current.windSpeed);
	                		break;
	                	case 4:
	                		titleText = ctx.getString(R.string.direction);
		                    if ($w.current.windDirection != null) {
		                    	infoText =  new StringBuilder($w.current.windDirection).toString();
		                    } else {
		                    	infoText = "--";
		                    }
		                    break;
	                	case 5:
		                	titleText = ctx.getString(R.string.pressure);
		                	// 1000 stands for a missing pressure reading
		                	if ($w.current.pressure != 1000.0F) {
			                	infoText =  new StringBuilder(String.valueOf($w.current.pressure)).toString();
		                    } else {
		                    	infoText = "--";
		                    }
		                	break;
	                	case 6:
		                	titleText = ctx.getString(R.string.humidity);
		                	infoText = WeatherUtil.getPercentString($w.current.humidity);
		                	break;
	                	case 7:
		                	titleText = ctx.getString(R.string.dew_point);
		                	infoText = WeatherUtil.getTempString(ctx, $w.current.dewPoint);
		                	break;
	            	}
	            }
	            
	            title.setText(titleText);
	            info.setText(infoText);
	        return view;
	    }
	    
	    /**
	     * Turns a missing value into the same "--" placeholder used for a missing wind direction.
	     */
	    private String getString(String s) {
	    	String text = s;
			if (s == null) {
				text = "--";
			}
			
	    	return text;
	    }
	}
}
