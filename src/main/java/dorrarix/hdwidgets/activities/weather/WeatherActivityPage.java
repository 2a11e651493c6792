/*
 * Shows one location's weather as a page: the constructor inflates the layout and calls refresh,
 * which shows the copy stored through WeatherModelManager or, when there is none, schedules a
 * network fetch. populatePage fills the description, forecast rows, detail grid, credit link, icon
 * and alert button, all from the shared $weather field. While attached, a time broadcast receiver
 * re-renders the city, time and date line every minute. Local time comes from the weather's
 * gmtOffset or, for isWeatherBug data, from an offset kept in preferences by coordinates and
 * refreshed on a background thread. cleanupDescription rewrites Fahrenheit and mph figures into
 * the user's units.
 */
package dorrarix.hdwidgets.activities.weather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.AddonsActivity;
import dorrarix.hdwidgets.util.HDAnalyticsUtil;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherRequestListener;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;
import dorrarix.weather.model.WeatherLocation;
import dorrarix.weather.wunderground.WUnderGroundTimeZone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A LinearLayout holding one location's page; the activity passed in is cast to
 * MultiWeatherActivity in refresh callbacks, so it must be one.
 */
public class WeatherActivityPage extends LinearLayout {

	/**
	 * Minutes a cached weather stays fresh: 2 * 60 * 1000 = 120000 ms are added to the last update
	 * time before comparing with now.
	 */
	public static final int UPDATE_INTERVAL = 2;

	/**
	 * Compared case-insensitively with $weather.country to decide whether isWeatherBug long
	 * descriptions are unit-converted.
	 */
	private static String US = "United States";
	
	/**
	 * Current data for this page, read by every populate step, the grid adapter and the time
	 * helpers; replaced by refresh, by the delayed fetch runnable and by the fetch callback.
	 */
	protected Weather $weather;
	protected WeatherLocation $location;
	/**
	 * False only between a refresh that found nothing stored and the next populatePage, which then
	 * scrolls the page to the top and sets it back to true.
	 */
	protected boolean $gotWeatherFirstTime = true;
	/**
	 * Parse pattern for mDSTDates; entries with single-digit months or days such as "2013-1-20"
	 * still parse, because SimpleDateFormat reads dash-separated numeric fields of any width.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	
	//DST dates format yyyy-MM-dd
	protected String[] mDSTDates = new String[] {"2012-02-26",
			"2012-03-24",
			"2012-03-25",
			"2012-03-24",
			"2012-03-21",
			"2012-03-30",
			"2012-03-11",
			"2012-04-1",
			"2012-04-8",
			"2012-04-28",
			"2012-04-29",
			"2012-09-1",
			"2012-09-2",
			"2012-09-21",
			"2012-09-23",
			"2012-09-30",
			"2012-10-28",
			"2012-10-7",
			"2012-10-21",
			"2012-10-27",
			"2012-10-26",
			"2012-10-4",
			"2012-11-4",
			"2013-1-20",
			"2013-2-17",
			"2013-3-31",
			"2013-3-10",
			"2013-3-9",
			"2013-3-29",
			"2013-3-22",
			"2013-4-7",
			"2013-4-28",
			"2013-4-14",
			"2013-9-1",
			"2013-9-27",
			"2013-9-29",
			"2013-10-6",
			"2013-10-27",
			"2013-10-20",
			"2013-10-13",
			"2013-10-12",
			"2013-10-26",
			"2013-10-25",
			"2013-11-3",
			"2013-11-25",
			"2014-2-16",
			"2014-3-30",
			"2014-3-8",
			"2014-3-9",
			"2014-3-8",
			"2014-3-28",
			"2014-3-29",
			"2014-3-22",
			"2014-4-6",
			"2014-4-13",
			"2014-4-27",
			"2014-9-7",
			"2014-9-22",
			"2014-9-28",
			"2014-9-26",
			"2014-10-5",
			"2014-10-26",
			"2014-10-19",
			"2014-10-12",
			"2014-10-11",
			"2014-10-25",
			"2014-10-31",
			"2014-11-2"};
	
	/**
	 * Inflating with attachToRoot true makes the item views children of this layout, so the
	 * findViewById calls in the populate methods find them; it must come before refresh, which may
	 * populate at once.
	 */
	public WeatherActivityPage(final Activity activity, WeatherLocation location) {
		super(activity);
		final Context ctx = activity;
		// FILL_PARENT in both directions so the page takes the whole space its container gives it.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		//**** Set the item view ****//  
		LayoutInflater.from(ctx).inflate(R.layout.activity_weather_item, this, true);

		refresh(activity, location);
	}
	
	/**
	 * Reads the stored weather synchronously; when found it is shown at once, otherwise a forced
	 * fetch is scheduled and the page is marked for a scroll to top after it loads.
	 */
	public void refresh(Activity activity, WeatherLocation location) {
		$location = location;
		//first check for weather in DB
		WeatherModelManager manager = new WeatherModelManager(activity.getApplicationContext());
		$weather = manager.getCurrentWeather($location);
		if($weather != null)
			try {
				// Copies the location's coordinates onto the weather, since getTimeByTimezone and
				// saveNewGmtOffset key stored offsets by these values.
				$weather.latitude = location.getLatitude();
				$weather.longitude = location.getLongitude();
			} catch (Exception e) {
				e.printStackTrace();
			}
		if($weather != null) {
			populate(activity);
		} else {
			getNewWeatherDataAndRefresh(activity, true);
			$gotWeatherFirstTime = false;
		}
	}
	
	/**
	 * ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, hence
	 * registration here, paired with the unregister in onDetachedFromWindow.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		getContext().registerReceiver(mIntentReceiver, filter);

	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mIntentReceiver != null) {
			getContext().unregisterReceiver(mIntentReceiver);
		}
	}
	
	/**
	 * Posts to a Handler made on the receiving thread, so updateTimeLocation runs on that thread's
	 * looper after onReceive returns.
	 */
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Handler mHandler = new Handler();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateTimeLocation(context);
				}
			});
		}
	};

	
	/**
	 * Runs 200 ms later on the calling thread's looper, so it must be called from a thread with a
	 * Looper, here the UI thread. It re-reads the stored weather, since $location may have
	 * changed, and fetches only when the copy is missing, forced, from a different source than the
	 * preferred one, or stale. Example: stored at 10:00:00 and now 10:01:30 gives 10:00:00 + 120 s
	 * = 10:02:00 >= now, so no fetch is made and only the refresh animation is stopped.
	 */
	protected void getNewWeatherDataAndRefresh(final Activity activity, final boolean forceRefresh) {
		final Context ctx = activity;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// see if from the new location weather is already loaded
				WeatherModelManager manager = new WeatherModelManager(activity.getApplicationContext());
				$weather = manager.getCurrentWeather($location);
				
				long now = new Date().getTime();
				// A missing timestamp counts as 0, which puts the freshness window far in the past
				// and forces the fetch branch.
				long lastChecked = ($weather != null && $weather.lastUpdated != null) ? $weather.lastUpdated.getTime() : 0;
				
				// if current weather is available than find if its less than two mins old
				if ($weather != null 
							&& !forceRefresh 
							&& $weather.getAbbreviatedServiceName().equals(PrefsUtil.getWeatherSourceCode(ctx))
							&& ((lastChecked + (UPDATE_INTERVAL * 60 * 1000)) >= now)) {
					L.d("Weather is not updating, because of last updated is < " + UPDATE_INTERVAL + " min before");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((MultiWeatherActivity) activity).finishRefreshAnimation();
						}
					});
				} else if ($location != null && 
						Util.isLatitudeValid($location.getLatitude()) &&
						Util.isLongitudeValid($location.getLongitude())) {
					// trying to load the weather
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((MultiWeatherActivity) activity).startRefreshAnimation();
						}
					});
					
					// On success the new weather replaces $weather, the page is repopulated and
					// the animation stopped on the UI thread, and the result is saved; the UI
					// update is queued before the save, so the display does not wait for the
					// write.
					WeatherManager.getWeatherForManualCity(ctx, $location.getLatitude(), $location.getLongitude(), new WeatherRequestListener() {
						@Override
						public void onComplete(Context ctx, Weather weather) {
							WeatherActivityPage.this.$weather = weather;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									populate(activity);
									((MultiWeatherActivity) activity).finishRefreshAnimation();
								}
							});
							manager.saveCurrentWeather($location, weather);
						}
		
						@Override
						public void onError(Context ctx, double latitude, double longitude) {
							// The message names the location so the user can tell which page
							// failed; the animation is still stopped so the spinner does not run
							// on.
							Util.makeToast(activity, "Sorry, could not get weather information for: " + $location.name, Toast.LENGTH_LONG);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((MultiWeatherActivity) activity).finishRefreshAnimation();
								}
							});
						}
		
					});
				} else {
					// Location missing or coordinates outside the valid range: only logged, the
					// refresh animation is neither started nor stopped here.
					L.e("Problem with location");
				}
			}
		}, 200);
	}
	
	
	/** After we pull in the new data or from db, we call this to populate the page with data **/
	protected void populate(Activity activity) {
		// Any exception from populatePage, for example from a partly filled Weather, is printed
		// and swallowed, leaving the page partly updated rather than crashing.
		try {
			populatePage(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Populates the page with the weather object data **/
	protected void populatePage(final Activity activity) {

		final Context ctx = activity;
		final String url;
		
		// With no weather only a toast is shown and every view keeps its previous contents.
		if ($weather == null) {
			Util.makeToast(ctx, R.string.error_no_weather_toast, Toast.LENGTH_LONG);
			return;
		}

		// Description and main temps
		LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout description = (FrameLayout) this.findViewById(R.id.description);
		int descriptionLayout;
		//Add different layout for description
		if($weather.source == 1) {
			descriptionLayout = R.layout.activity_weather_description_accuweather;
		} else {
			descriptionLayout = R.layout.activity_weather_description_weatherbug;
		}
		// Inflated without a parent, so its layout params are set by hand before it is added to
		// the frame.
		LinearLayout weatherDescription = (LinearLayout) vi.inflate(descriptionLayout, null);
		weatherDescription.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		description.removeAllViews();
		description.addView(weatherDescription);
		

		((TextView) this.findViewById(R.id.temp)).setText(WeatherUtil.getTempString(ctx, $weather.current.temp));
		((TextView) this.findViewById(R.id.hiLowTemp)).setText(ctx.getString(R.string.high_arrow) + WeatherUtil.getTempString(ctx, $weather.current.tempHigh) + "\n" + ctx.getString(R.string.low_arrow) + WeatherUtil.getTempString(ctx, $weather.current.tempLow));		
		
		//Depending on source set weather data field
		if($weather.isAccuweather()) {
			((TextView) this.findViewById(R.id.feelsLike)).setText(ctx.getString(R.string.realfeel));
			((TextView) this.findViewById(R.id.feelsLikeTemp)).setText(WeatherUtil.getTempString(ctx, $weather.current.realfeel));
		} 	else if($weather.isWeatherBug()) {
			((TextView) this.findViewById(R.id.feelsLike)).setText(ctx.getString(R.string.feels_like) + " ");
			((TextView) this.findViewById(R.id.feelsLikeTemp)).setText(WeatherUtil.getTempString(ctx, $weather.current.feelsLike));
		} else if($weather.isWunderGround()) {
			((TextView) this.findViewById(R.id.feelsLike)).setText(ctx.getString(R.string.feels_like) + " ");
			((TextView) this.findViewById(R.id.feelsLikeTemp)).setText(WeatherUtil.getTempString(ctx, $weather.current.feelsLike));
		}
		
		((TextView) this.findViewById(R.id.infoShort)).setText($weather.current.description);

		// Day and night text come from the first forecast day; the ids are looked up inside
		// weatherDescription, since those views exist only in the inflated description layout.
		if($weather.isAccuweather()) {
			WeatherDay firstDay = $weather.forecast.get(0);
			if(firstDay != null) {
				((TextView) weatherDescription.findViewById(R.id.day)).setText(firstDay.description);
				((TextView) weatherDescription.findViewById(R.id.night)).setText(firstDay.nightDescription);
			} else {
				L.e("First day should not be null, can't add day & night description");
			}
			
			((TextView) weatherDescription.findViewById(R.id.realfeel)).setText(ctx.getString(R.string.realfeel) + "  " + ctx.getString(R.string.high_arrow) + WeatherUtil.getTempString(ctx, $weather.current.realfeelHigh) + "  " + ctx.getString(R.string.low_arrow) + WeatherUtil.getTempString(ctx, $weather.current.realfeelLow));
		
		} else if($weather.isWeatherBug()) {
			// convert US descriptions when the user does not use Fahrenheit
			if(!PrefsUtil.useFahrenheit(ctx) && US.equalsIgnoreCase($weather.country)) {
					((TextView) weatherDescription.findViewById(R.id.infoLong)).setText(cleanupDescription(ctx, $weather.current.longDescription));
  			} else {
  				((TextView) weatherDescription.findViewById(R.id.infoLong)).setText($weather.current.longDescription);
 		   }
		} else if(this.$weather.isWunderGround()) {
			((TextView) weatherDescription.findViewById(R.id.infoLong)).setText(cleanupDescription(ctx, $weather.current.longDescription));
		} 
		
		// Forecast rows, then detail grid, then the update stamp; each reads the same $weather set
		// before populate was called.
		populateForecast(activity);
		// details
		populateDetails(ctx);

		((TextView) this.findViewById(R.id.update)).setText(ctx.getString(R.string.last_update) + " " + getTimeString(activity, $weather.lastUpdated));
		
		// powered by & link
		url = $weather.current.url;

		// Credit text follows the provider checks; a source matching none of them keeps whatever
		// credit text the layout already had.
		if($weather.isWeatherBug()) {
			((TextView) this.findViewById(R.id.credit)).setText(ctx.getString(R.string.powered_by) + " WeatherBug.com");
		} else if($weather.isAccuweather()) {
			((TextView) this.findViewById(R.id.credit)).setText(ctx.getString(R.string.powered_by) + " AccuWeather.com");
		} else if($weather.isWunderGround()) {
			((TextView) this.findViewById(R.id.credit)).setText(ctx.getString(R.string.powered_by) + " WUnderGround.com");
		}	
		((TextView) this.findViewById(R.id.link)).setOnClickListener(new View.OnClickListener() {               
			// Opens the url captured when this listener was set; a later populate installs a new
			// listener with the newer url.
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(browserIntent);
				HDAnalyticsUtil.logWeatherProviderPoweredByClick(activity, $weather.getAbbreviatedServiceName());
			}  
		});
			
		// Also refreshes the city, time and date line through updateTimeLocation, so a new weather
		// shows its local time at once.
		populateVersionExtras(ctx);
		
		// scroll to top of scrollview if it's the initial startup
		if (!$gotWeatherFirstTime) {
			// Scrolls to the top now and again 200 ms later, after the new content has been laid
			// out, with the scrollbar hidden in between so it does not flash.
			final ScrollView scroller = (ScrollView) this.findViewById(R.id.scroller);
			if (scroller != null) {
				scroller.setVerticalScrollBarEnabled(false);
				scroller.scrollTo(0, 0);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						scroller.scrollTo(0, 0);
						scroller.setVerticalScrollBarEnabled(true);
					}
				}, 200);
			}
		}
		
		// Weather Alert Button
		LinearLayout alert = (LinearLayout) findViewById(R.id.weather_alert);
		// The alert row shows only when the layout has it and the weather carries an active alert;
		// otherwise it is hidden with GONE so it takes no space.
		if ($weather.alert != null && $weather.alert.isAlert() && alert != null) {
			alert.setVisibility(View.VISIBLE);
			alert.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Re-checked at click time because $weather may have been replaced since the
					// listener was set.
					if ($weather != null && $weather.alert != null && $weather.alert.isAlert()) {
						// Go to weather advisory
						Intent alertIntent = new Intent(Intent.ACTION_VIEW, Uri.parse($weather.alert.url));
						activity.startActivity(alertIntent);
						HDAnalyticsUtil.logWeatherProviderAlertClick($weather.getAbbreviatedServiceName());
					}
				}
				
			});
		} else {
			if (alert != null) alert.setVisibility(View.GONE);
		}

		$gotWeatherFirstTime = true;
	}

	/**
	 * The header stamp uses the same lastUpdated as the footer. Layouts with a weatherIcon view
	 * get a high-resolution icon URI; others get a drawable resource on the icon view. An
	 * exception from an unknown code is logged and the icon is left unchanged.
	 */
	protected void populateVersionExtras(Context ctx) {
		// last update
		((TextView) this.findViewById(R.id.headerUpdate)).setText(ctx.getString(R.string.updated_icon) + " " + getTimeString(ctx, $weather.lastUpdated));

		updateTimeLocation(ctx);
		
		// weather icon
		try {
			ImageView icon = (ImageView) this.findViewById(R.id.weatherIcon);
			if (icon != null) {
				Uri uri = WeatherUtil.getHighResIconForWeather(ctx, $weather.source, $weather.current, AddonsActivity.isHighResEnabled(ctx));
				L.d("Setting tablet weather icon: " + uri);
				icon.setImageURI(uri);
				
			} else {
				ImageView icon2 = (ImageView) this.findViewById(R.id.icon);
				int resource = WeatherUtil.getIconDrawableResourceForWeather(ctx, $weather.source, $weather.current);
				icon2.setImageResource(resource);
			}
		} catch (Exception e) {
			L.e("Could not set weather icon. Invalid code.");
		}
		
	}
	
	/**
	 * Forecast rows are fixed views with ids "day1", "day2" and so on resolved by name, forecast
	 * index i going to "day" + (i + 1). Empty or missing forecasts leave the rows untouched. Each
	 * day has its own try, so a day without a matching row view, or with bad data, is skipped
	 * while the other days are still filled.
	 */
	protected void populateForecast(final Activity activity) {

		final Context ctx = activity;
		
		if ($weather.forecast == null || $weather.forecast.size() == 0) return;
		
		LinearLayout list = (LinearLayout) this.findViewById(R.id.list);
		int start = 0;
		int end = $weather.forecast.size();

		//hide extra day if only four days forecast came 
		int day5Res = Util.getIdResource(ctx, "day5");
		View day5 = list.findViewById(day5Res);
		
		// Exactly four days hides the fifth row; any other count shows it again, undoing an
		// earlier hide on this reused page.
		if(end == 4){
			day5.setVisibility(View.GONE);
		}else{
			day5.setVisibility(View.VISIBLE);
		}
		
		int offset = 0;
		int resource;
		for (int i = start; i < end; i++) {
			try {
				final WeatherDay wd = $weather.forecast.get(i);
				int dayRes = Util.getIdResource(ctx, "day" + (i + 1));
				View item = list.findViewById(dayRes);

				try {
					ImageView image = (ImageView) item.findViewById(R.id.icon);
					resource = WeatherUtil.getIconDrawableResourceForForecast(ctx, $weather.source, wd);
					image.setImageResource(resource);
					image.setOnClickListener(new View.OnClickListener() {               
						public void onClick(View v) {
							try {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wd.url));
								activity.startActivity(browserIntent);
								HDAnalyticsUtil.logWeatherProviderForecastClick(activity, $weather.getAbbreviatedServiceName());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}  
					});
				} catch (Exception e) {
					L.e("Could not set weather icon. Invalid code.");
					e.printStackTrace();
				}

				String day = WeatherUtil.getDayOfWeekAbbrev(ctx, wd);
				if (day != null) { day = day.toUpperCase(); } else { day = "-"; }
				((TextView) item.findViewById(R.id.day)).setText(day);
				((TextView) item.findViewById(R.id.day)).setTextColor(getResources().getColor(WeatherUtil.getDayColor(wd)));

				// The offset is computed once from the first day: Calendar.DAY_OF_WEEK runs from
				// Sunday = 1, so subtracting 1 gives 0 to 6, minus the first day's dayIndex.
				// Example: on a Wednesday (4 - 1 = 3) with dayIndex 3 the offset is 0; with
				// dayIndex 2 it is 1. The same offset is then passed with every i to
				// getForecastDate.
				if (i == 0) {
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DAY_OF_YEAR, i);
					offset = (calendar.get(Calendar.DAY_OF_WEEK) - 1) - wd.dayIndex;
				}
				((TextView) item.findViewById(R.id.date)).setText(WeatherUtil.getForecastDate(ctx, i, offset));
					
				String high = "", low = "";
				// Only layouts that contain an isTablet view prefix the forecast highs and lows
				// with the arrow strings.
				View isTablet = this.findViewById(R.id.isTablet);
				if (isTablet != null) {
					high = ctx.getString(R.string.high_arrow);
					low = ctx.getString(R.string.low_arrow);
				}
					
				((TextView) item.findViewById(R.id.high)).setText(high + WeatherUtil.getTempString(ctx, wd.tempHigh));
				((TextView) item.findViewById(R.id.low)).setText(low + WeatherUtil.getTempString(ctx, wd.tempLow));

				((TextView) item.findViewById(R.id.info)).setText(wd.description);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called by the time receiver, by populateVersionExtras and after a timezone lookup completes.
	 * It builds "city • time • date" in a combined view, or fills separate location and time-date
	 * views in layouts without one. When no time is known, only the city and date are shown.
	 */
	public void updateTimeLocation(Context ctx) {
		try {
			TextView dateLocation = (TextView) this.findViewById(R.id.dateLocation);

			String time = getTimeByTimezone(ctx);
			String dateStr = "";
			// getDateByTimeZone falls back to the device date, so dateStr is filled even when no
			// offset is known.
			Date date = getDateByTimeZone(ctx);
			if (date != null) {
				dateStr = DateTimeUtil.getDateString(PrefsUtil.getDateDisplayType(ctx), date);
			}
			
			// A null time is treated as unknown, like the empty string returned when no offset
			// exists.
			if (time == null) time = "";
			String weatherCity = "";
			if ($weather != null)
				weatherCity = $weather.city;
			if (dateLocation != null) {
				if(time.equals(""))
					dateLocation.setText(DateTimeUtil.getDateString(weatherCity + "  \u2022  " + dateStr)); 
				else
					dateLocation.setText(weatherCity + "  \u2022  " + time + "  \u2022  "
							+ DateTimeUtil.getAbbreviatedDateString(ctx, getDateByTimeZone(ctx))); 
			} else {
				// layout without a combined date & location view
				TextView location = (TextView) this.findViewById(R.id.location);
				TextView tvdate = (TextView) this.findViewById(R.id.timeDate);
				location.setText(weatherCity);
				if(time.equals(""))
					tvdate.setText(dateStr);
				else
					tvdate.setText(time + "  \u2022  " + dateStr);
			}
		} catch (Exception e) {
			// A missing view, such as a layout lacking the separate location view, is printed and
			// the line is left as it was.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Get the time by the weather's timezone, or an empty string if it is unknown
	 */
	private String getTimeByTimezone(Context ctx) {
		// The weather's own gmtOffset wins. Otherwise, for isWeatherBug data, the offset stored
		// for the coordinates is used, and an update of that stored value is started in the
		// background. With neither, "" is returned.
		String time = "";
		if($weather != null && $weather.gmtOffset != null && $weather.gmtOffset.length() > 0) {
			time = getTimeByTimeZoneId(ctx, $weather.gmtOffset);
		} else if($weather != null && $weather.isWeatherBug()) {
			//Check for PrefsUtils for saved gmtOffset time. WeatherBug does not send gmt offset
			String gmtOffset = PrefsUtil.getGmtOffset(ctx, String.valueOf($weather.latitude) , String.valueOf($weather.longitude));
			//Refresh the saved GMT offset if DST changes today or none was saved yet
			if(this.$weather.latitude != 0 && this.$weather.longitude != 0) {
				// Coordinates of exactly 0 skip the update. It runs on its own thread, so this
				// call still uses the value read above; a new offset appears when
				// callAPIForOffset's callback calls updateTimeLocation.
				saveNewGmtOffset(ctx, String.valueOf($weather.latitude), 
						               String.valueOf($weather.longitude));
			}
			if(gmtOffset != null && gmtOffset.length() > 0) {
				L.d("GmtOffset in weatherActivity:" + gmtOffset);
				// A stored "GMTnull" triggers a fresh lookup, yet is still used this time;
				// TimeZone.getTimeZone resolves unknown IDs to GMT.
				if(gmtOffset.equalsIgnoreCase("GMTnull"))
					callAPIForOffset(ctx, String.valueOf($weather.latitude), String.valueOf($weather.longitude));
				time = getTimeByTimeZoneId(ctx, gmtOffset);
			}
		}
		return time;
	}
	
	
	/**
	 * Get the date by the weather's timezone, if unknown use phone's date
	 */
	private Date getDateByTimeZone(Context ctx) {
		// Same lookup order as getTimeByTimezone but without starting any update; the device's
		// current date is the fallback, so the result is never null.
		Date date = null;
		if($weather != null && $weather.gmtOffset != null && $weather.gmtOffset.length() > 0) {
			date = getDateByTimeZoneId(ctx, $weather.gmtOffset);
		} else if($weather != null && $weather.isWeatherBug()) {
			//Check for PrefsUtils for saved gmtOffset time. WeatherBug does not send gmt offset
			String gmtOffset = PrefsUtil.getGmtOffset(ctx, String.valueOf($weather.latitude) , String.valueOf($weather.longitude));
			if(gmtOffset != null && gmtOffset.length() > 0) {
				return getDateByTimeZoneId(ctx, gmtOffset);
			}
		}
		return date != null ? date : new Date();
	}
	

	/**
	 * Get date by timezoneId
	 */
	private Date getDateByTimeZoneId(Context ctx, String timeZoneId) {
		// Reads year, month and day in the target zone and writes them into a Date in the device
		// zone, so the Date's local fields show the remote calendar date. Example: 23:30 Monday
		// UTC on the device with zone "GMT+2" gives Tuesday. setDate(1) comes first so a shorter
		// target month cannot roll over: on 31 March, setting February directly would give 31
		// February, which becomes 3 March.
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		int year = cal.get(Calendar.YEAR) - 1900;
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		Date date = new Date();
		date.setDate(1);
		date.setYear(year);
		date.setMonth(month);
		date.setDate(day);
		return date;
	}
	
	/***
	 * Get time by time zoneId
	 */
	private String getTimeByTimeZoneId(Context ctx, String timeZoneId) {
		// Copies the remote hour, minute and second into a device-local Date, then formats it with
		// the user's 12/24-hour preference.
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		int seconds = cal.get(Calendar.SECOND);
				
		Date date = new Date();
		date.setHours(hour);
		date.setMinutes(minutes);
		date.setSeconds(seconds);
		return getTimeString(ctx, date);
	}

	private String getTimeString(Context ctx, Date date) {
		return DateTimeUtil.getTimeString(date, PrefsUtil.isClockType12Hour(ctx));
	}

	/**
	 * Variant for times held as strings, such as sunrise and sunset, formatted with the same clock
	 * preference.
	 */
	private String getTimeString(Context ctx, String twelveHourDate) {
		return DateTimeUtil.getTimeString(twelveHourDate, PrefsUtil.isClockType12Hour(ctx));
	}

	
	/**
	 * Save GMT time offset for the given coordinates
	 */
	private void saveNewGmtOffset(final Context ctx, final String lat, final String lon) {

		//skip the api call unless DST changes today or no offset was saved yet; never call twice on the same day
		(new Thread(new Runnable() {
			@Override
			public void run() {
				// Returns early only when an offset is stored and either today is not a listed DST
				// day with a saved date present, or the last save was today. Example: saved
				// yesterday and today not listed means no call; today listed and saved yesterday
				// means a call; offset stored but saved date 0 on an ordinary day means a call.
				String gmtOffset = PrefsUtil.getGmtOffset(ctx, String.valueOf(lat), String.valueOf(lon));
				if(gmtOffset != null && gmtOffset.length() > 0) {
					long lastSavedDate = PrefsUtil.getGmtOffsetUpdatedDate(ctx, lat, lon);
					if((!isDSTChangedToday(gmtOffset) && lastSavedDate != 0) ||
					   (lastSavedDate > 0 && isDayIsSame(System.currentTimeMillis(), lastSavedDate))){
						return;
					}
				}
				//call api for offset
				callAPIForOffset(ctx, lat, lon);
			}
		})).start();
	}

	/**
	 * call api for offset
	 */
	private void callAPIForOffset(final Context ctx, final String lat, final String lon) {
		// On success the offset and the current time are stored for the coordinates, then
		// updateTimeLocation is posted to the UI thread, so ctx must be an Activity. onError does
		// nothing, leaving the stored values as they were; exceptions thrown by getTimezone itself
		// are logged.
		WUnderGroundTimeZone timezone = new WUnderGroundTimeZone();
		try {
			timezone.getTimezone(ctx, lat, lon, new WUnderGroundTimeZone.TimeZoneListener() {
				
				@Override
				public void onError() {
					
				}
				
				@Override
				public void onComplete(String timezone) {
					L.d("Timezone :" + timezone);
					if(timezone != null && timezone.length() > 0) {
						PrefsUtil.saveGmtOffset(ctx, timezone, lat, lon);
						PrefsUtil.saveGmtOffsetUpdatedDate(ctx, System.currentTimeMillis(), lat, lon);
						((Activity)ctx).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								updateTimeLocation(ctx);
							}
						});
					}
				}
			});
		} catch (Exception e) {
			L.e("Error in getting gmtTimeOffset : " +  e.getMessage());
		}
	}
	
	
	/**
	 * Check the current date and last saved date
	 * @param currentDate
	 * @param lastSavedDate
	 */
	public boolean isDayIsSame(long currentDate, long lastSavedDate) {
		// Splits currentDate into year, month and day in the device's default zone and compares
		// them with lastSavedDate.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(currentDate);
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DATE);
		
		return isDayIsSame(year, month, day, lastSavedDate);
	}

	/**
	 * Check the current date based on provided year, month & date with last update date associated with phone
	 * @param currYear
	 * @param currMonth
	 * @param currDay
	 * @param lastSavedDate
	 */
	public boolean isDayIsSame(int currYear, int currMonth, int currDay, long lastSavedDate) {
		// Compares calendar fields, not milliseconds, so any two instants within the same
		// device-local day count as the same day.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lastSavedDate);
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DATE);
	
		return currYear == year && currMonth == month && currDay == day;
	}

	/**
	 * Check if DST changed for today or not
	 * @param timezoneId
	 */
	private boolean isDSTChangedToday(String timezoneId) {
		// Takes today's year, month and day in the given zone and compares them with each listed
		// date. The listed strings are parsed and split back in the device zone, so they compare
		// as written. Duplicates are harmless; a date outside the listed years gives false, as
		// does any entry that fails to parse, which stops the loop.
		boolean ans = false;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone(timezoneId));
			int month = cal.get(Calendar.MONTH);
			int year = cal.get(Calendar.YEAR);
			int day = cal.get(Calendar.DATE);
			
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

			for(String date : mDSTDates) {
				Date gmtDates = sdf.parse(date);
				ans = isDayIsSame(year, month, day, gmtDates.getTime());
				if(ans) return ans;
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ans;
	}


	// clean up description, converts Fahrenheit temperatures and mph speeds to the user's units
	private String cleanupDescription(final Context ctx, String description) {
		// Runs its passes in order: degrees with F before bare degrees, so "75&deg;F" is replaced
		// whole instead of leaving a stray "F". The U+FFFD replacement-character variants get the
		// same treatment, then mph ranges before single speeds. Each match is replaced throughout
		// the text with Pattern.quote, and with quoteReplacement so "$" in the output is literal.
		// The (?<!\d) lookbehind keeps "75&deg;F" from matching inside "175&deg;F". Example: "High
		// 75&deg;F" becomes "High " plus getTempString(ctx, 75).
		String newDescription = description;
		String patternStr, groupStr, tempStr;
		
		// replace all formats of degree temperatures
		patternStr = "\\d+&deg;F";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(newDescription);
		while (matcher.find()) {
			try {
				groupStr = matcher.group();
				tempStr = groupStr.replace("&deg;F", "");
				float temp = Float.parseFloat(tempStr);
				newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(WeatherUtil.getTempString(ctx, temp)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		matcher = Pattern.compile("\\d+\ufffdF").matcher(newDescription);
		while (matcher.find()) {
			try {
				groupStr = matcher.group();
				tempStr = groupStr.replace("\ufffdF", "");
				float temp = Float.parseFloat(tempStr);
				newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(WeatherUtil.getTempString(ctx, temp)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		matcher = Pattern.compile("\\d+&deg;").matcher(newDescription);
		while (matcher.find()) {
			try {
				groupStr = matcher.group();
				tempStr = groupStr.replace("&deg;", "");
				float temp = Float.parseFloat(tempStr);
				newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(WeatherUtil.getTempString(ctx, temp)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		matcher = Pattern.compile("\\d+\ufffd").matcher(newDescription);
		while (matcher.find()) {
			try {
				groupStr = matcher.group();
				tempStr = groupStr.replace("\ufffd", "");
				float temp = Float.parseFloat(tempStr);
				newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(WeatherUtil.getTempString(ctx, temp)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// hourly forecast windspeeds
		matcher = Pattern.compile("\\d+ \\w+ \\d+\\s*mph").matcher(newDescription);
		while (matcher.find()) {
			try {
				groupStr = matcher.group();
				String[] groupAry = groupStr.split(" ");
				if (groupAry.length == 4) {
					int speed1 = Integer.valueOf(groupAry[0]);
					int speed2 = Integer.valueOf(groupAry[2]);
					String newStr = WeatherUtil.getShortSpeedString(ctx, speed1) + " " + groupAry[1] + " " + WeatherUtil.getWindspeedString(ctx, speed2);
					newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(newStr));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// other windspeeds
		matcher = Pattern.compile("\\d+\\s*mph").matcher(newDescription);
		while (matcher.find()) {
			try {
				groupStr = matcher.group();
				String speedStr = groupStr.replace("mph", "");
				int speed = Integer.parseInt(speedStr.replace(" ", ""));
				newDescription = newDescription.replaceAll("(?<!\\d)" + Pattern.quote(groupStr), Matcher.quoteReplacement(WeatherUtil.getWindspeedString(ctx, speed)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return newDescription;
	}
	
	/**
	 * A new adapter is set on every populate; it reads $weather when each cell is drawn, so cells
	 * always show the current data.
	 */
	protected void populateDetails(final Context ctx) {
		
		GridView details = (GridView) this.findViewById(R.id.details);
		WeatherGridAdapter adapt = new WeatherGridAdapter(ctx);
		details.setAdapter(adapt);
	}
	
	/**
	 * Fills the detail grid with title and value pairs: 7 cells when isAccuweather, 8 otherwise.
	 * The position-to-field mapping depends on the source; positions with no case, such as 7 for
	 * isWeatherBug or 5 to 7 for isGoogle, get an empty title and value.
	 */
	public class WeatherGridAdapter extends BaseAdapter {
		
		Context ctx;
		
		public WeatherGridAdapter(Context context) {
			ctx = context;
		}

		public int getCount() {
			return $weather.isAccuweather() ? 7 : 8;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled cells, so every branch must set both texts; the defaults of "" keep
			// stale values from showing.
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.activity_weather_detail_item, null);
			}
			
			TextView  title = (TextView) view.findViewById(R.id.title);
			TextView  info = (TextView) view.findViewById(R.id.info);
			
			String titlTxt = "";
			String infoTxt = "";

			if($weather.isAccuweather()) {
				switch (position) {
					case  0:
						titlTxt = ctx.getString(R.string.sunrise);
						infoTxt = getTimeString(ctx, $weather.current.sunrise);
						break;
					case  1:
						titlTxt = ctx.getString(R.string.sunset);
						infoTxt = getTimeString(ctx, $weather.current.sunset);
						break;
					case  2:
						titlTxt = ctx.getString(R.string.precipitation);
						infoTxt = WeatherUtil.getPrecipitationString(ctx, $weather.current.precipitation);
						break;
					case  3:
						// windspeed
						titlTxt = ctx.getString(R.string.windspeed);
						infoTxt = WeatherUtil.getWindspeedString(ctx, $weather.current.windSpeed);
						break;
					case  4:
						titlTxt = ctx.getString(R.string.direction);
						if ($weather.current.windDirection != null) {
							infoTxt = $weather.current.windDirection;
						} else {
							infoTxt = "--";
						}
						break;
					case  5:
						titlTxt = ctx.getString(R.string.gusts);
						infoTxt = WeatherUtil.getWindspeedString(ctx, $weather.current.windGusts);
						break;
					case  6:
						titlTxt = ctx.getString(R.string.uv_index);
						infoTxt = getString($weather.current.uvIndex);
						break;
				}
			} else if($weather.isWeatherBug()) {
				switch (position) {
					case  0:
						titlTxt = ctx.getString(R.string.sunrise);
						infoTxt = getTimeString(ctx, $weather.current.sunrise);
						break;
					case  1:
						titlTxt = ctx.getString(R.string.sunset);
						infoTxt = getTimeString(ctx, $weather.current.sunset);
						break;
					case  2:
						// windspeed
						titlTxt = ctx.getString(R.string.windspeed);
						infoTxt = WeatherUtil.getWindspeedString(ctx, $weather.current.windSpeed);
						break;
					case  3:
						titlTxt = ctx.getString(R.string.direction);
						if ($weather.current.windDirection != null) {
							infoTxt = $weather.current.windDirection + "";
						} else {
							infoTxt = "--";
						}
						break;
					case  4:
						titlTxt = ctx.getString(R.string.pressure);
						// A pressure of exactly 1000 is shown as "--" instead of the number.
						if ($weather.current.pressure != 1000) {
							infoTxt = $weather.current.pressure + "";
						} else {
							infoTxt = "--";
						}					
						break;
					case  5:
						titlTxt = ctx.getString(R.string.humidity);
						infoTxt = WeatherUtil.getPercentString($weather.current.humidity);
						break;
					case  6:
						titlTxt = ctx.getString(R.string.dew_point);
						infoTxt = WeatherUtil.getTempString(ctx, $weather.current.dewPoint);
						break;
				}
			} else if($weather.isGoogle()) {
				switch (position) {
					case  0:
						titlTxt = ctx.getString(R.string.sunrise);
						infoTxt = getTimeString(ctx, $weather.current.sunrise);
						break;
					case  1:
						titlTxt = ctx.getString(R.string.sunset);
						infoTxt = getTimeString(ctx, $weather.current.sunset);
						break;
					case  2:
						titlTxt = ctx.getString(R.string.windspeed);
						infoTxt = WeatherUtil.getWindspeedString(ctx, $weather.current.windSpeed);
						break;
					case  3:
						titlTxt = ctx.getString(R.string.direction);
						if ($weather.current.windDirection != null) {
							infoTxt = $weather.current.windDirection + "";
						} else {
							infoTxt = "--";
						}
						break;
					case  4:
						titlTxt = ctx.getString(R.string.humidity);
						infoTxt = WeatherUtil.getPercentString($weather.current.humidity);
						break;
				}				
			} else if($weather.isWunderGround()) {
				switch (position) {
					case  0:
						titlTxt = ctx.getString(R.string.sunrise);
						infoTxt = getTimeString(ctx, $weather.current.sunrise);
						break;
					case  1:
						titlTxt = ctx.getString(R.string.sunset);
						infoTxt = getTimeString(ctx, $weather.current.sunset);
						break;
					case  2:
						titlTxt = ctx.getString(R.string.windspeed);
						infoTxt = WeatherUtil.getWindspeedString(ctx, $weather.current.windSpeed);
						break;
					case  3:
						titlTxt = ctx.getString(R.string.direction);
						if ($weather.current.windDirection != null) {
							infoTxt = $weather.current.windDirection + "";
						} else {
							infoTxt = "--";
						}
						break;
					case  4:
						titlTxt = ctx.getString(R.string.pressure);
						if ($weather.current.pressure != 1000) {
							infoTxt = $weather.current.pressure + "";
						} else {
							infoTxt = "--";
						}					
						break;
					case  5:
						titlTxt = ctx.getString(R.string.dew_point);
						infoTxt = WeatherUtil.getTempString(ctx, $weather.current.dewPoint);
						break;
					case  6:
						titlTxt = ctx.getString(R.string.gusts);
						infoTxt = WeatherUtil.getWindspeedString(ctx, $weather.current.windGusts);
						break;
					case  7:
						titlTxt = ctx.getString(R.string.humidity);
						infoTxt = WeatherUtil.getPercentString($weather.current.humidity);
						break;
				}			
			}
			
			title.setText(titlTxt);
			info.setText(infoTxt);

			return view;
		}
		
		/**
		 * Turns a null value into "--", the same placeholder the direction and pressure cells use.
		 */
		private String getString(String value) {
			return value == null ? "--" : value;
		}
	}	

}
