/*
 * Builds one scrollable weather screen for a single location and keeps it current. It inflates the
 * page layout and draws any cached weather at once. It asks WeatherManager for fresh data when the
 * cache is missing, forced, or older than UPDATE_INTERVAL minutes. Every draw goes through
 * setDetails, which fills the header, description block, ten-slot forecast strip, hourly graph,
 * details grid, credit, alert and promo, all from the shared mWeather field. While the view is
 * attached, broadcast receivers post clock ticks, update requests and icon-pack changes onto
 * mHandler, and refresh start and end are reported to an optional RefreshAnimationListener.
 */
package dorrarix.hdwidgets.fragments.weather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dorrarix.DorrarixAppImpl;
import dorrarix.VolleyApp;
import dorrarix.hdwidgets.HDWidgetsAppImpl;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.dialogs.SelectIconPackDialog;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.WeatherIconPacksManager;
import dorrarix.hdwidgets.models.WidgetPack;
import dorrarix.hdwidgets.ui.WeatherGraph;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.ui.ExpandableHeightGridView;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.CompatibilityUtil;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.WeatherRequestListener;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;
import dorrarix.weather.model.WeatherHour;
import dorrarix.weather.model.WeatherIconPack;
import dorrarix.weather.model.WeatherLocation;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most drawing code casts its context, or getContext(), to Activity, so the page must be created
 * with an Activity.
 */
public class WeatherPage extends LinearLayout {

    /**
     * Minutes a stored record stays fresh; getWeatherAndRefresh multiplies it by 60 * 1000, so 2
     * gives a 120000 ms window.
     */
    public static final int UPDATE_INTERVAL = 2;

    protected TextView mTemp;
    protected TextView mHiLowTemp;
    protected ImageView mLocationIcon;
    protected TextView mFeelsLike;
    protected TextView mFeelsLikeTemp;
    protected TextView mInfoShort;
    protected TextView mCredit;
    protected TextView mLastUpdated;
    protected TextView mFooterLastUpdated;
    protected TextView mLink;

    /**
     * False while a page that opened without cached weather waits for its first download;
     * setPageDetails then scrolls back to the top once and sets it back to true.
     */
    protected boolean mGotWeatherFirstTime = true;

    protected ImageView mWeatherIcon;

    /**
     * Two description blocks stacked in the same FrameLayout; each run of setPageDetails makes one
     * visible and the other gone, depending on the provider flag and forecast.
     */
    protected LinearLayout mAWDescription;
    protected LinearLayout mWBDescription;

    /**
     * Thread that receivers, delayed fetches and toasts post to; the short constructor binds it to
     * the main looper.
     */
    protected Handler mHandler;

    /**
     * Null when built through the short constructor, in which case startRefreshAnimation and
     * finishRefreshAnimation do nothing.
     */
    protected WeatherFragment.RefreshAnimationListener mRefreshAnimListener;

    protected WeatherLocation mLocation;
    /**
     * Record currently drawn. It is replaced from the model cache by refresh, getWeatherAndRefresh
     * and offlineUpdate, and by a download result on the UI thread. Null means nothing to show,
     * and setPageDetails then only posts a toast.
     */
    protected Weather mWeather;

    protected LinearLayout mAlert;
    protected LinearLayout mIconPromo;

    protected HorizontialListView mForecastList;

    /**
     * Shortcut for a page with a main-looper handler and no refresh listener.
     */
    public WeatherPage(Activity context, WeatherLocation location) {
        this(new Handler(Looper.getMainLooper()), context, location, null);
    }

    /**
     * Handler and listener are stored before initPage. initPage inflates the layout and
     * immediately calls refresh, which may already post to the handler or start the animation.
     */
    public WeatherPage(Handler handler, Activity context,
                       WeatherLocation location,
                       WeatherFragment.RefreshAnimationListener listener) {
        super(context);

        mHandler = handler;
        mRefreshAnimListener = listener;

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        initPage(location);
    }

    /**
     * Receivers are tied to window attachment, so a detached page gets no ticks or update
     * broadcasts; onDetachedFromWindow removes them again.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceivers();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceivers();
    }

    /**
     * Three receivers, one per kind of broadcast. System time ticks and clock changes redraw only
     * the header clock line. The app's update-time action redraws the whole page. The icon-pack
     * action redraws only the icons.
     */
    protected void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        Util.registerReceiver(getContext(), mIntentReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("dorrarix.UPDATE_TIME");
        Util.registerReceiver(getContext(), mUpdateReceiver, filter2);

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("dorrarix.hdwidgets.WEATHER_ICON_PACK_CHANGED");
        Util.registerReceiver(getContext(), mIconUpdateReceiver, filter3);
    }

    /**
     * Mirror of registerReceivers, using Util.unregisterSafe for each receiver.
     */
    protected void unregisterReceivers() {
        if (mIntentReceiver != null) {
            Util.unregisterSafe(getContext(), mIntentReceiver);
        }
        if (mUpdateReceiver != null) {
            Util.unregisterSafe(getContext(), mUpdateReceiver);
        }
        if (mIconUpdateReceiver != null) {
            Util.unregisterSafe(getContext(), mIconUpdateReceiver);
        }
    }


    /**
     * The work is posted to mHandler rather than done inside onReceive, so the view update runs on
     * the handler's thread.
     */
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    WeatherPage.this.updateTimeLocation(context);
                }
            });
        }
    };

    /**
     * Full redraw on the update-time broadcast; the receiving context is cast to Activity because
     * setDetails needs one for toasts and starting activities.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context _context, Intent intent) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    WeatherPage.this.setDetails((Activity) _context);
                }
            });
        }
    };


    /**
     * Paired with showWeatherIconDialog, which sends this action after a pack is chosen.
     */
    private final BroadcastReceiver mIconUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context _context, Intent intent) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    WeatherPage.this.updateWeatherIcon((Activity) _context);
                }
            });
        }
    };


    public WeatherLocation getLocation() {
        return mLocation;
    }

    /**
     * Resets three scroll positions: the page to the top, and the hourly graph and forecast strip
     * to their left edge. A missing view is logged and skipped instead of failing the rest.
     */
    public void scrollToTop() {
        ScrollView scroller = (ScrollView) findViewById(R.id.scroller);
        if (scroller != null) {
            scroller.scrollTo(0, 0);
        } else {
            L.w("Couldn't scroll to top, scroller is null");
        }

        //scroll Weather Graph to left
        HorizontalScrollView scrollerHor = (HorizontalScrollView) findViewById(R.id.graphScrollView);
        if (scrollerHor != null) {
            scrollerHor.scrollTo(0, 0);
        } else {
            L.w("Couldn't scroll to left, graphScrollView is null");
        }

        HorizontalScrollView scrollerHor2 = (HorizontalScrollView) findViewById(R.id.forecastScrollView);
        if (scrollerHor2 != null) {
            scrollerHor2.scrollTo(0, 0);
        } else {
            L.w("Couldn't scroll to left, HorizontialListView is null");
        }
    }


    /**
     * Entry point for showing a location. Cached weather is drawn at once with no network use.
     * Without a cache a fetch starts, posted 200 ms later when forceDownload is set, and
     * mGotWeatherFirstTime becomes false so the first draw scrolls to the top. A null context
     * returns before mLocation is changed.
     */
    public void refresh(Activity context, WeatherLocation location, boolean forceDownload) {
        if (context == null) {
            return;
        }

        mLocation = location;

        // Populate the most recent weather for immediate display.
        mWeather = new WeatherModelManager().getCurrentWeather(mLocation);
        if (mWeather != null) {
            L.d("mWeather != null");

            // Coordinates from the location overwrite those stored in the cached record, because
            // populateWeatherGraph hands mWeather.latitude and longitude to the graph. A failure
            // is only logged so the page still draws.
            try {
                mWeather.latitude = location.getLatitude();
                mWeather.longitude = location.getLongitude();
            } catch (Exception e) {
                //not to break UI
                ExceptionLogger.log(e);
            }

            setDetails(context);
        } else {
            L.d("mWeather == null");
            // Both paths pass forceUpdate as true; they differ only in whether the call is posted
            // to mHandler or made directly.
            if (forceDownload) {
                getWeatherAndRefreshInBackground(context, true);
            } else {
                getWeatherAndRefresh(context, true);
            }
            mGotWeatherFirstTime = false;
        }
    }

    /**
     * Runs getWeatherAndRefresh 200 ms later on mHandler's thread instead of inside the caller.
     */
    public void getWeatherAndRefreshInBackground(final Activity context, final boolean forceUpdate) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                getWeatherAndRefresh(context, forceUpdate);
            }
        }, 200);
    }

    /**
     * Chooses between downloading, redrawing the cache and doing nothing. The previous source is
     * read before mWeather is reloaded from the cache, so a change of provider can be detected. A
     * download happens only for a valid location with the network up, and its result comes back
     * through WeatherRequestListener.
     */
    protected void getWeatherAndRefresh(final Activity context, final boolean forceUpdate) {
        if (context == null) {
            return;
        }

        L.d();

        int prevWeatherSource = WeatherModelManager.INVALID_WEATHER_SOURCE;
        if (mWeather != null) {
            prevWeatherSource = mWeather.source;
        }

        // Populate the most recent weather for immediate display.
        mWeather = new WeatherModelManager().getCurrentWeather(mLocation);

        long now = new Date().getTime();
        long lastUpdated = 0;
        if (mWeather != null && mWeather.lastUpdated != null) {
            lastUpdated = mWeather.lastUpdated.getTime();
        }
        // Stale test, for example: with lastUpdated at 10:00:00 the deadline is 10:02:00. At
        // 10:01:30 the else branch runs; at 10:02:01 a download starts. A record without
        // lastUpdated counts from 0, so it is treated as stale.
        if (mWeather == null || forceUpdate || (lastUpdated + (UPDATE_INTERVAL * 60 * 1000)) < now) {
            // Don't refresh if there's a problem with the location.
            if (mLocation == null ||
                    !Util.isLatitudeValid(mLocation.getLatitude()) ||
                    !Util.isLongitudeValid(mLocation.getLongitude())) {
                L.e("Problem with location");
                return;
            }

            // With no network, offlineUpdate draws the cache and returns true, so no animation
            // starts and no request is sent.
            if (offlineUpdate(context, mLocation)) {
                return;
            }

            // runOnUiThread keeps the listener call on the UI thread whichever thread runs this
            // method.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WeatherPage.this.startRefreshAnimation();
                }
            });

            L.d();
            WeatherManager.getWeather(context, mLocation, new WeatherRequestListener() {

                // On failure only the animation is stopped; the page keeps whatever it already
                // showed.
                @Override
                public void onError(Context context, double latitude, double longitude) {
                    L.e();
                    WeatherPage.this.finishRefreshAnimation();
                }

                // The activity is taken from the view's own context, not the callback's. mWeather
                // is replaced only inside the UI runnable, so the swap and the redraw happen
                // together on the UI thread.
                @Override
                public void onComplete(Context context, final Weather weather) {
                    // The downloaded weather is stored in the page and drawn on the UI thread.
                    final Activity activity = (Activity) WeatherPage.this.getContext();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWeather = weather;
                            WeatherPage.this.setDetails(activity);
                            WeatherPage.this.finishRefreshAnimation();
                        }
                    });
                }
            });
        } else {
            // Fresh cache. When a previous source is known and equals the cached one, the screen
            // already shows this data, so only the animation is stopped. Otherwise the cached
            // record is drawn first, for example when the previous source was
            // INVALID_WEATHER_SOURCE or the provider changed.
            if (prevWeatherSource != WeatherModelManager.INVALID_WEATHER_SOURCE && (mWeather == null || prevWeatherSource == mWeather.source)) {
                L.d("Weather is not updating, because of last updated is < " + UPDATE_INTERVAL + " min before");

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WeatherPage.this.finishRefreshAnimation();
                    }
                });
            } else {
                // Use the cached weather.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WeatherPage.this.setDetails(context);
                        WeatherPage.this.finishRefreshAnimation();
                    }
                });
            }
        }
    }


    /**
     * Both animation hooks forward to the listener only when one was supplied.
     */
    public void startRefreshAnimation() {
        if (mRefreshAnimListener != null) {
            mRefreshAnimListener.startRefreshAnimation();
        }
    }

    public void finishRefreshAnimation() {
        if (mRefreshAnimListener != null) {
            mRefreshAnimListener.finishRefreshAnimation();
        }
    }


    /**
     * Returns true when it has handled the refresh itself: it reloads the cache for the given
     * location and draws it. An empty cache leads setPageDetails to show the no-weather toast. The
     * context is cast to Activity.
     */
    protected boolean offlineUpdate(Context context, WeatherLocation location) {
        // If we're offline, no sense doing the refresh animation.
        // Just pull in the weather.
        if (!Util.isNetworkAvailable(context)) {
            mWeather = new WeatherModelManager().getCurrentWeather(location);
            setDetails((Activity) context);
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the page for the stored mLocation.
     */
    public void initPage() {
        initPage(mLocation);
    }

    /**
     * Inflates the page into this LinearLayout and builds both description variants hidden inside
     * the description frame. It then caches the view references and calls refresh without forcing
     * a download. The lookups must come before refresh, which may draw at once when cached weather
     * exists.
     */
    protected void initPage(WeatherLocation location) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_weather_page, this, true);

        FrameLayout description = (FrameLayout) findViewById(R.id.description);
        // Cleared first so the frame holds only the two blocks added below.
        description.removeAllViews();

        mAWDescription = (LinearLayout) inflater.inflate(R.layout.fragment_weather_description_accuweather, null);
        mAWDescription.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mAWDescription.setVisibility(View.GONE);
        description.addView(mAWDescription);
        mWBDescription = (LinearLayout) inflater.inflate(R.layout.fragment_weather_description_weatherbug, null);
        mWBDescription.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mWBDescription.setVisibility(View.GONE);
        description.addView(mWBDescription);

        mTemp = (TextView) findViewById(R.id.temp);
        mHiLowTemp = (TextView) findViewById(R.id.hiLowTemp);
        mLocationIcon = (ImageView) findViewById(R.id.locationIcon);
        mFeelsLike = (TextView) findViewById(R.id.feelsLike);
        mFeelsLikeTemp = (TextView) findViewById(R.id.feelsLikeTemp);
        mInfoShort = (TextView) findViewById(R.id.infoShort);

        mLastUpdated = (TextView) findViewById(R.id.lastUpdated);
        mFooterLastUpdated = (TextView) findViewById(R.id.footerLastUpdated);
        mCredit = (TextView) findViewById(R.id.credit);
        mLink = (TextView) findViewById(R.id.link);
        mWeatherIcon = (ImageView) findViewById(R.id.weatherIcon);
        mAlert = (LinearLayout) findViewById(R.id.weather_alert);
        mIconPromo = (LinearLayout) findViewById(R.id.weather_icon_promo);

        final Activity context = (Activity) getContext();
        refresh(context, location, false);
    }


    /**
     * Any exception from drawing is logged and swallowed, so a bad field leaves a partly filled
     * page instead of ending the caller, such as a receiver runnable.
     */
    protected void setDetails(Activity context) {
        try {
            setPageDetails(context);
        } catch (Exception e) {
            //not to break UI
            ExceptionLogger.log(e);
        }
    }

    /**
     * Draws from mWeather in a fixed order: temperatures and location icon, clock line, feels-like
     * row, description, update times, then forecast, graph and details grid. After that come the
     * credit, the link, the main icon, the optional scroll reset, the alert and the promo. It ends
     * by setting mGotWeatherFirstTime.
     */
    protected void setPageDetails(final Activity context) {
        // If we ended up back here without weather data, just show a Toast...
        if (mWeather == null) {
            mHandler.post(new Runnable() {
                public void run() {
                    Util.makeToast(context, R.string.error_no_weather_toast, Toast.LENGTH_LONG);
                }
            });
            return;
        }

        // Current temperature, then high and low separated by three spaces, each formatted by
        // WeatherUtil.getTempString.
        mTemp.setText(WeatherUtil.getTempString(context, mWeather.current.temp));
        mHiLowTemp.setText(context.getString(R.string.high_arrow) + WeatherUtil.getTempString(context, mWeather.current.tempHigh) +
                "   " + context.getString(R.string.low_arrow) + WeatherUtil.getTempString(context, mWeather.current.tempLow));

        // isDefault selects the drawable named for the current location instead of the plain
        // location pin.
        if (mLocation.isDefault) {
            mLocationIcon.setImageResource(R.drawable.ic_sidemenu_current_location);
        } else {
            mLocationIcon.setImageResource(R.drawable.ic_sidemenu_location);
        }

        updateTimeLocation(context);

        // Label and value depend on the provider flag. isAccuweather uses realfeel, isWeatherBug
        // and isWunderGround use feelsLike with a space after the label, and isOpenWeather clears
        // both. A record matching none of these keeps the previous text.
        if (mWeather.isAccuweather()) {
            mFeelsLike.setText(context.getString(R.string.realfeel));
            mFeelsLikeTemp.setText(WeatherUtil.getTempString(context, mWeather.current.realfeel));
        } else if (mWeather.isWeatherBug()) {
            mFeelsLike.setText(context.getString(R.string.feels_like) + " ");
            mFeelsLikeTemp.setText(WeatherUtil.getTempString(context, mWeather.current.feelsLike));
        } else if (mWeather.isWunderGround()) {
            mFeelsLike.setText(context.getString(R.string.feels_like) + " ");
            mFeelsLikeTemp.setText(WeatherUtil.getTempString(context, mWeather.current.feelsLike));
        } else if (mWeather.isOpenWeather()) {
            mFeelsLike.setText("");
            mFeelsLikeTemp.setText("");
        }


        mInfoShort.setText(mWeather.current.description);
        // The day and night block needs forecast entry 0, so an isAccuweather record without a
        // forecast falls back to the long-description block.
        if (mWeather.isAccuweather() && mWeather.forecast != null && mWeather.forecast.size() > 0) {
            mWBDescription.setVisibility(View.GONE);
            mAWDescription.setVisibility(View.VISIBLE);
            WeatherDay forecast = mWeather.forecast.get(0);
            if (forecast != null) {
                ((TextView) mAWDescription.findViewById(R.id.day)).setText(forecast.description);
                ((TextView) mAWDescription.findViewById(R.id.night)).setText(forecast.nightDescription);
            } else {
                L.e("First day should not be null, can't add day & night description");
            }
            ((TextView) mAWDescription.findViewById(R.id.realfeel)).setText(context.getString(R.string.high_arrow) + WeatherUtil.getTempString(context, mWeather.current.realfeelHigh) +
                    "  " + context.getString(R.string.low_arrow) + WeatherUtil.getTempString(context, mWeather.current.realfeelLow));
        } else {
            mAWDescription.setVisibility(View.GONE);
            mWBDescription.setVisibility(View.VISIBLE);
            // The long text is rewritten before display: temperatures only when Fahrenheit is not
            // selected, wind speeds always. A null description leaves the previous text in place.
            if (mWeather.current.longDescription != null) {
                String infoLong = new String(mWeather.current.longDescription);
                if (!WeatherPrefsUtil.useFahrenheit()) {
                    infoLong = cleanupTempDescription(context, infoLong);
                }
                infoLong = cleanupWindSpeedDescription(context, infoLong);
                ((TextView) mWBDescription.findViewById(R.id.infoLong)).setText(infoLong);
            }
        }

        // The header puts the updated_icon string before the zoned time; the footer set further
        // down shows the same time without it.
        mLastUpdated.setText(context.getString(R.string.updated_icon) + " " + getTimeWithZoneString(mWeather.lastUpdated));

        // These three read mWeather directly and rely on the null check at the top of this method.
        populateForecast(context);
        populateWeatherGraph(context);
        populateDetails(context);

        mFooterLastUpdated.setText(getTimeWithZoneString(mWeather.lastUpdated));

        // Credit text follows the same provider flags; a record matching none keeps the previous
        // credit.
        if (mWeather.isWeatherBug()) {
            mCredit.setText(context.getString(R.string.powered_by) + " WeatherBug.com");
        } else if (mWeather.isAccuweather()) {
            mCredit.setText(context.getString(R.string.powered_by) + " AccuWeather.com");
        } else if (mWeather.isWunderGround()) {
            mCredit.setText(context.getString(R.string.powered_by) + " WUnderGround.com");
        } else if (mWeather.isOpenWeather()) {
            mCredit.setText(context.getString(R.string.powered_by) + " openweathermap.org");
        }

        // The listener reads mWeather at click time, so after a later refresh it opens the url of
        // the weather shown then. For isAccuweather a fixed store address replaces current.url.
        mLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d("More Weather Url: %s", mWeather.current.url);
                String link = mWeather.current.url;

                if (mWeather.isAccuweather()) {
                    link = "https://play.google.com/store/apps/details?id=com.accuweather.android";
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                context.startActivity(i);
                HDWAnalyticsUtil.logWeatherProviderPoweredByClick(mWeather.getAbbreviatedServiceName());
            }
        });

        //---------------------------------------------------------------------------------
        try {
            // The view is looked up again and its icon set inside the try, so a failing icon pack
            // or URI is only logged. A long press gives a 28 ms vibration and opens the pack
            // picker.
            mWeatherIcon = (ImageView) findViewById(R.id.weatherIcon);

            mWeatherIcon.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(28L);
                    showWeatherIconDialog(context);
                    return true;
                }
            });

            // The main icon comes from the selected pack, keyed by the record's source and current
            // conditions.
            WeatherIconPack iconPack = WeatherIconPacksManager.getSelectedWeatherIconPack(context);
            Uri weatherIconPath = iconPack.getWeatherIconUri(mWeather.source, mWeather.current);
            mWeatherIcon.setImageURI(weatherIconPath);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }

        // Only after the first download for a page that had no cache. The vertical bar is hidden
        // and the page scrolled to the top, then 200 ms later it is scrolled to the top again and
        // the bar shown.
        if (!mGotWeatherFirstTime) {
            // Scroll to top.
            final ScrollView scroller = (ScrollView) findViewById(R.id.scroller);
            if (scroller != null) {
                scroller.setVerticalScrollBarEnabled(false);

                scroller.scrollTo(0, 0);
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        scroller.scrollTo(0, 0);
                        scroller.setVerticalScrollBarEnabled(true);
                    }
                }, 200);
            }
        }


        //Alert
        //---------------------------------------------------------------------------------
        mAlert = (LinearLayout) findViewById(R.id.weather_alert);
        // The banner shows only when the record has an alert that reports isAlert. The click
        // handler checks again because mWeather may have been replaced by then, possibly with no
        // alert.
        if (mWeather.alert != null && mWeather.alert.isAlert() && mAlert != null) {
            mAlert.setVisibility(View.VISIBLE);
            mAlert.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWeather != null && mWeather.alert != null && mWeather.alert.isAlert()) {
                        L.d("Alert Weather Url: %s", mWeather.alert.url);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mWeather.alert.url));
                        context.startActivity(i);
                        HDWAnalyticsUtil.logWeatherProviderAlertClick(mWeather.getAbbreviatedServiceName());
                    }
                }
            });
        } else if (mAlert != null) {
            mAlert.setVisibility(View.GONE);
        }


        // Show promotion for new icon pack
        if (mAlert.getVisibility() == View.GONE) {
            // The promo is considered only while the alert banner is hidden, so the two never show
            // together here. When no new pack is reported, the promo is hidden.
            final WidgetPack pack = WeatherIconPacksManager.getNewIconPack(getContext());
            if (pack != null) {
                mIconPromo.setVisibility(View.VISIBLE);
                // The icon is loaded through the app's shared Volley ImageLoader, which fetches
                // and caches the image off the UI thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader imageLoader = ((VolleyApp) HDWidgetsAppImpl.getApp()).getImageLoader();
                        NetworkImageView icon = (NetworkImageView) mIconPromo.findViewById(R.id.promo_icon);
                        icon.setImageUrl(pack.getAppIconUrl(), imageLoader);
                    }
                });

                mIconPromo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Started from the application context, which is not an Activity, so
                        // FLAG_ACTIVITY_NEW_TASK is required.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pack.getLink()));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DorrarixAppImpl.getAppContext().startActivity(i);
                    }
                });
            } else {
                mIconPromo.setVisibility(View.GONE);
            }
        } else {
            mIconPromo.setVisibility(View.GONE);
        }

        // Set again here so the scroll-to-top above runs once after the first download and not on
        // later redraws.
        mGotWeatherFirstTime = true;
    }

    /**
     * Choosing a pack does not redraw here. It broadcasts the icon-pack-changed action, which
     * mIconUpdateReceiver turns into updateWeatherIcon while this page is attached. The context
     * must be a CoreActivity to supply the fragment manager.
     */
    protected void showWeatherIconDialog(final Activity context) {
        SelectIconPackDialog.newInstance(context, new SelectIconPackDialog.OnIconPackSelectedListener() {
            @Override
            public void onIconPackSelected(WeatherIconPack iconPack) {
                Util.announceIntent(getContext().getApplicationContext(), "dorrarix.hdwidgets.WEATHER_ICON_PACK_CHANGED");
            }
        }).show(((CoreActivity) context).getSupportFragmentManager(), WeatherPage.class.getCanonicalName());
    }

    /**
     * Writes the update time without zone into the lastUpdated view, then refreshes the clock and
     * location line.
     */
    protected void populateVersionExtras(Context context) {
        TextView textView = (TextView) findViewById(R.id.lastUpdated);
        textView.setText(getTimeString(mWeather.lastUpdated));
        updateTimeLocation(context);
    }


    /**
     * Fills the fixed slots day1 to day10, found by resource name under the list view. With 7
     * entries, day1 to day7 are filled and day8 to day10 are hidden by the second loop. A null or
     * empty forecast returns before touching any slot, so the slots keep their earlier state.
     */
    protected void populateForecast(final Activity activity) {
        if (mWeather.forecast == null || mWeather.forecast.size() == 0) {
            return;
        }
        final Context context = getContext();

        final LinearLayout list = (LinearLayout) findViewById(R.id.list);
        CompatibilityUtil.isTablet(context);

        int forecastCount = Math.min(mWeather.forecast.size(), 10);
        int i = 0;
        // Each day has its own try, so a bad entry leaves that slot partly filled and the loop
        // moves on to the next.
        for (; i < forecastCount; i++) {
            try {
                final WeatherDay wd = mWeather.forecast.get(i);

                // Slots are resolved by name: index 0 looks up day1, index 9 looks up day10.
                String layoutName = "day" + (i + 1);
                int dayRes = Util.getIdResource(context, layoutName);

                L.d("Layout: %s, dayRes: %s", layoutName, dayRes);

                View day = list.findViewById(dayRes);
                day.setVisibility(View.VISIBLE);

                try {
                    ImageView icon = (ImageView) day.findViewById(R.id.icon);
                    WeatherIconPack iconPack = WeatherIconPacksManager.getSelectedWeatherIconPack(activity);
                    Uri iconUri = iconPack.getForecastIconUri(mWeather.source, wd);
                    icon.setImageURI(iconUri);
                    // Tapping a forecast icon opens that day's url; a null or malformed url is
                    // logged inside the handler.
                    icon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                L.d("Forecast Weather Url: %s", wd.url);
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(wd.url));
                                HDWAnalyticsUtil.logWeatherProviderForecastClick(mWeather.getAbbreviatedServiceName());
                                activity.startActivity(i);
                            } catch (Exception e) {
                                //not to break UI
                                ExceptionLogger.log(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    L.e("Could not set weather icon. Invalid code.");
                    ExceptionLogger.log(e);
                }


                //---------------------------------------------------------------------------------
                String forecastDay = WeatherUtil.getDayOfWeekAbbrev(context, wd);
                // A day WeatherUtil cannot name shows a dash.
                if (forecastDay == null)
                    forecastDay = "-";
                ((TextView) day.findViewById(R.id.day)).setText(forecastDay);
                ((TextView) day.findViewById(R.id.day)).setTextColor(getResources().getColor(WeatherUtil.getDayColor(wd)));

                //---------------------------------------------------------------------------------
                String forecastDate = null;
                // Date source, in order: the entry's own timestamp when positive; else
                // WeatherUtil.getForecastDate from index i in the record's gmtOffset zone; else
                // the same in the device zone.
                if (wd.timestamp > 0) {
                    forecastDate = WeatherUtil.getForecastDate(context, new Date(wd.timestamp));
                } else if (mWeather.gmtOffset != null) {
                    forecastDate = WeatherUtil.getForecastDate(context, i, 0,
                            TimeZone.getTimeZone(mWeather.gmtOffset));
                } else {
                    forecastDate = WeatherUtil.getForecastDate(context, i, 0,
                            TimeZone.getDefault());
                }

                ((TextView) day.findViewById(R.id.date)).setText(forecastDate);

                //---------------------------------------------------------------------------------
                ((TextView) day.findViewById(R.id.high)).setText(WeatherUtil.getTempString(context, wd.tempHigh));

                //---------------------------------------------------------------------------------
                ((TextView) day.findViewById(R.id.low)).setText(WeatherUtil.getTempString(context, wd.tempLow));

                //---------------------------------------------------------------------------------
                ((TextView) day.findViewById(R.id.info)).setText(wd.description);
            } catch (Exception e) {
                //not to break UI
                ExceptionLogger.log(e);
            }
        }
        // Continues from where the fill loop stopped and hides the unused slots; i is declared
        // outside the first loop for this.
        for (; i < 10; i++) {
            View day = list.findViewById(Util.getIdResource(context, "day" + (i + 1)));
            day.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws only icons after an icon-pack change: the main icon and the icon of each filled
     * forecast slot, from the currently selected pack. Text, visibility and click handlers set by
     * populateForecast are left as they are.
     */
    public void updateWeatherIcon(final Activity activity) {
        // If we ended up back here without weather data, just show a Toast...
        if (mWeather == null) {
            mHandler.post(new Runnable() {
                public void run() {
                    Util.makeToast(activity, R.string.error_no_weather_toast, Toast.LENGTH_LONG);
                }
            });
            return;
        }

        try {
            mWeatherIcon = (ImageView) findViewById(R.id.weatherIcon);
            Uri iconUri = WeatherIconPacksManager.getSelectedWeatherIconPack(activity).getWeatherIconUri(mWeather.source, mWeather.current);
            mWeatherIcon.setImageURI(iconUri);

        } catch (Exception e) {
            ExceptionLogger.log(e);
        }

        if (mWeather.forecast == null || mWeather.forecast.size() == 0) {
            return;
        }

        final LinearLayout list = (LinearLayout) findViewById(R.id.list);

        // Same ten-slot limit and name lookup as populateForecast, so each icon lands in the slot
        // it was first drawn in.
        int forecastCount = Math.min(mWeather.forecast.size(), 10);
        for (int i = 0; i < forecastCount; i++) {
            try {
                final WeatherDay wd = mWeather.forecast.get(i);

                String layoutName = "day" + (i + 1);
                int dayRes = Util.getIdResource(getContext(), layoutName);

                L.d("Layout: %s, dayRes: %s", layoutName, dayRes);

                View day = list.findViewById(dayRes);

                try {
                    ImageView icon = (ImageView) day.findViewById(R.id.icon);
                    Uri iconUri = WeatherIconPacksManager.getSelectedWeatherIconPack(activity)
                            .getForecastIconUri(mWeather.source, wd);
                    icon.setImageURI(iconUri);

                } catch (Exception e) {
                    //not to break UI
                    ExceptionLogger.log(e);
                }
            } catch (Exception e) {
                //not to break UI
                ExceptionLogger.log(e);
            }
        }
    }


    /**
     * The graph scroller is hidden when there are no hourly entries, but setData still runs, so
     * the graph also receives a null or empty list. Only the first hour's url, when present, gets
     * a click handler.
     */
    protected void populateWeatherGraph(final Activity activity) {
        HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.graphScrollView);
        WeatherGraph graphView = (WeatherGraph) findViewById(R.id.graphView);

        if (mWeather.hourlyForecast == null || mWeather.hourlyForecast.size() == 0) {
            scrollView.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
        }
        graphView.setData(mWeather.hourlyForecast, mWeather.latitude, mWeather.longitude, mWeather.gmtOffset);

        if (mWeather.hourlyForecast != null && mWeather.hourlyForecast.size() > 0) {
            final WeatherHour weatherHour = mWeather.hourlyForecast.get(0);
            if (weatherHour.url != null) {
                graphView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            L.d("Hourly Weather Url: %s", weatherHour.url);
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(weatherHour.url));
                            activity.startActivity(i);
                        } catch (Exception e) {
                            //not to break UI
                            ExceptionLogger.log(e);
                        }
                    }
                });
            }
        }
    }


    /**
     * A new adapter is built from getWeatherGridItems on every draw; the 0 resource is not read by
     * the overridden getView.
     */
    protected void populateDetails(Context context) {
        ExpandableHeightGridView gridView = (ExpandableHeightGridView) findViewById(R.id.details);
        gridView.setExpanded(true);
        gridView.setAdapter(new WeatherGridAdapter(context, 0, getWeatherGridItems(getContext(), mWeather)));
    }

    /**
     * Rewrites the city title, the city label and the time-and-date line. Time and date follow the
     * record's gmtOffset zone. Without a zone the time is empty and the date is the device's
     * current date. Example: time "14:05" and date text D give "14:05  •  D"; with no time only D
     * is shown.
     */
    public void updateTimeLocation(Context context) {
        try {
            String time = getTimeByTimezone(context);

            String date = "";
            Date d = getDateByTimeZone(context);
            if (d != null) {
                date = DateTimeUtil.getDateString(PrefsUtil.getDateDisplayType(context), d);
            }

            String timeDate = time != null ? time : "";

            String location = "";
            if (mWeather != null && mWeather.city != null) {
                location = mWeather.city;
            }
            ((TextView) findViewById(R.id.locationTitle)).setText(location);
            TextView locationTV = (TextView) findViewById(R.id.location);
            TextView timeDateTV = (TextView) findViewById(R.id.timeDate);
            locationTV.setText(location);
            if (timeDate.equals("")) {
                timeDateTV.setText(date);
            } else {
                timeDateTV.setText(timeDate + "  •  " + date);
            }
        } catch (Exception e) {
            //not to break UI
            ExceptionLogger.log(e);
        }
    }

    /**
     * Returns an empty string rather than null when mWeather or its gmtOffset is missing or empty;
     * the caller treats empty as no time.
     */
    private String getTimeByTimezone(Context context) {
        if (mWeather == null || mWeather.gmtOffset == null || mWeather.gmtOffset.length() <= 0) return "";
        return getTimeByTimeZoneId(mWeather.gmtOffset);
    }

    /**
     * Falls back to the device's current Date when no zone is known, so the date line still has a
     * value.
     */
    private Date getDateByTimeZone(Context context) {
        if (mWeather == null || mWeather.gmtOffset == null || mWeather.gmtOffset.length() <= 0) return new Date();
        return DateTimeUtil.getDateByTimeZoneId(mWeather.gmtOffset);
    }

    //--------- date time helper ---------

    private String getTimeByTimeZoneId(String timeZone) {
        // These formatting helpers pass the 12-hour clock flag from PrefsUtil to DateTimeUtil.
        return DateTimeUtil.getTimeByTimeZoneId(timeZone, PrefsUtil.isClockType12Hour(getContext()));
    }

    private String getTimeString(Date time) {
        return DateTimeUtil.getTimeString(time, PrefsUtil.isClockType12Hour(getContext()));
    }

    private String getTimeWithZoneString(Date time) {
        return DateTimeUtil.getTimeWithZoneString(time, PrefsUtil.isClockType12Hour(getContext()));
    }

    /**
     * String overload, used for sunrise and sunset values as the provider supplied them.
     */
    private String getTimeString(Context context, String input) {
        return DateTimeUtil.getTimeString(input, PrefsUtil.isClockType12Hour(context));
    }

    //--------- display helper ---------

    private String cleanupTempDescription(Context context, String msg) {
        // Patterns run from most to least specific. Because the F forms are handled first,
        // "75&deg;F" is replaced whole; the bare &deg; pattern alone would match only "75&deg;"
        // and leave a stray F. The first matcher scans msg, and each later one scans the text left
        // by the previous pass.
        String temp = msg;

        // Runs only for Celsius users. Each integer degree value, either HTML-escaped (&deg;) or
        // literal (°), with or without F, is replaced by WeatherUtil.getTempString. replaceAll
        // swaps every occurrence of the matched text not preceded by a digit at once.
        Pattern pattern = Pattern.compile("\\d+&deg;F");
        Matcher matcher = pattern.matcher(msg);
        while (matcher.find()) {
            try {
                String match = matcher.group();
                temp = temp.replaceAll("(?<!\\d)" + Pattern.quote(match), Matcher.quoteReplacement(WeatherUtil.getTempString(context, Float.parseFloat(match.replace("&deg;F", "")))));
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        // The lookbehind matters: in "75° and 5°", replacing "5°" without it would also hit the
        // tail of "75°".
        pattern = Pattern.compile("\\d+°F");
        matcher = pattern.matcher(temp);
        while (matcher.find()) {
            try {
                String match = matcher.group();
                temp = temp.replaceAll("(?<!\\d)" + Pattern.quote(match), Matcher.quoteReplacement(WeatherUtil.getTempString(context, Float.parseFloat(match.replace("°F", "")))));
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        // Catches degree values with no unit letter, such as "20&deg;"; a parse failure only logs
        // and leaves that text unchanged.
        pattern = Pattern.compile("\\d+&deg;");
        matcher = pattern.matcher(temp);
        while (matcher.find()) {
            try {
                String match = matcher.group();
                temp = temp.replaceAll("(?<!\\d)" + Pattern.quote(match), Matcher.quoteReplacement(WeatherUtil.getTempString(context, Float.parseFloat(match.replace("&deg;", "")))));
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        pattern = Pattern.compile("\\d+°");
        matcher = pattern.matcher(temp);
        while (matcher.find()) {
            try {
                String match = matcher.group();
                temp = temp.replaceAll("(?<!\\d)" + Pattern.quote(match), Matcher.quoteReplacement(WeatherUtil.getTempString(context, Float.parseFloat(match.replace("°", "")))));
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        return temp;
    }

    /**
     * Three passes over the same text: ranges, then single mph values, then km/h values. Example:
     * "10 to 20 mph" splits into 10, to, 20, mph. The first number goes through
     * getShortWindspeedString, the second through getWindspeedString, and "to" is kept. "10 to
     * 20mph" splits into three parts and is skipped here, leaving "20mph" to the next pass.
     */
    private String cleanupWindSpeedDescription(Context context, String msg) {
        String temp = msg;

        Pattern pattern = Pattern.compile("\\d+ \\w+ \\d+\\s*mph");
        Matcher matcher = pattern.matcher(msg);
        while (matcher.find()) {
            try {
                String match = matcher.group();
                String[] parts = match.split(" ");
                if (parts.length == 4) {
                    int windSpeedValue1 = Integer.valueOf(parts[0]);
                    int windSpeedValue2 = Integer.valueOf(parts[2]);

                    temp = temp.replaceAll("(?<!\\d)" + Pattern.quote(match), Matcher.quoteReplacement(
                            WeatherUtil.getShortWindspeedString(context, windSpeedValue1)
                                    + " " + parts[1] + " " +
                                    WeatherUtil.getWindspeedString(context, windSpeedValue2)));
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        // Digits and spaces before the unit are separated from it before parsing, so "15 mph" and
        // "15mph" both give 15.
        pattern = Pattern.compile("\\d+\\s*mph");
        matcher = pattern.matcher(temp);
        while (matcher.find()) {
            try {
                String match = matcher.group();
                temp = temp.replaceAll("(?<!\\d)" + Pattern.quote(match), Matcher.quoteReplacement(WeatherUtil.getWindspeedString(context, Integer.parseInt(match.replace("mph", "").replace(" ", "")))));
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        // km/h values are also passed to getWindspeedString, with the number as written in the
        // text.
        pattern = Pattern.compile("\\d+\\s*km/h");
        matcher = pattern.matcher(temp);
        while (matcher.find()) {
            try {
                String match = matcher.group();
                temp = temp.replaceAll("(?<!\\d)" + Pattern.quote(match), Matcher.quoteReplacement(WeatherUtil.getWindspeedString(context, Integer.parseInt(match.replace("km/h", "").replace(" ", "")))));
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }
        return temp;
    }

    /**
     * Maps a direction to a drawable named ic_weather_detail_wind_ plus the lower-cased direction.
     * Four or more characters keep only the first, three keep the last two, and shorter ones stay
     * as they are. Examples: "SSE" gives _se and "NORTH" gives _n. getIdentifier returns 0 for an
     * unknown name, and a 0 falls back to the _n drawable; a null direction returns 0 before that
     * fallback.
     */
    private int getWindDirectionIcon(Context context, String windDir) {
        if (windDir == null) {
            return 0;
        }

        int resId = 0;
        String windDirPrefix = null;
        try {
            if (windDir.length() >= 4) {
                //four or more chars - keep only the first one
                windDir = String.valueOf(windDir.charAt(0));
            } else if (windDir.length() == 3) {
                //some of weather providers uses 3 char for wind direction (example SSE -> SE | SSW -> SW)
                windDir = windDir.substring(1, 3);
            }
            windDirPrefix = windDir;
            resId = context.getResources().getIdentifier("ic_weather_detail_wind_" + windDir.toLowerCase(), "drawable", context.getPackageName());
        } catch (Exception e) {
            //not to break UI
            L.e("Couldn't get wind direction icon: %s", "ic_weather_detail_wind_" + windDirPrefix.toLowerCase());
            ExceptionLogger.log("Icon name: %s", "ic_weather_detail_wind_" + windDirPrefix.toLowerCase());
            ExceptionLogger.log(e);
            resId = 0;
        }
        if (resId == 0) {
            resId = R.drawable.ic_weather_detail_wind_n;
        }
        return resId;
    }

    /**
     * Builds the detail rows for the provider flagged on the record; row order here is the order
     * shown in the grid. A record matching no flag gives an empty list. In every branch that has
     * it, the chance-of-rain row needs a non-empty hourly forecast.
     */
    protected List<WeatherGridItem> getWeatherGridItems(Context context, Weather weather) {
        List<WeatherGridItem> infoDetails = new ArrayList<WeatherGridItem>();
        if (weather.isAccuweather()) {
            if (weather.hourlyForecast != null && weather.hourlyForecast.size() > 0) {
                infoDetails.add(new WeatherGridItem(context.getString(R.string.chance_of_rain),
                        WeatherUtil.getPercentString(weather.current.precipitationProbability),
                        R.drawable.ic_weather_detail_chance_of_rain));
            }
            // Sunrise and sunset are provider strings reformatted through the String overload of
            // getTimeString.
            infoDetails.add(new WeatherGridItem(context.getString(R.string.sunrise), getTimeString(context, weather.current.sunrise),
                    R.drawable.ic_weather_detail_sunrise));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.sunset), getTimeString(context, weather.current.sunset),
                    R.drawable.ic_weather_detail_sunset));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.precipitation), WeatherUtil.getPrecipitationString(context, weather.current.precipitation),
                    R.drawable.ic_weather_detail_precipitation));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.windspeed), WeatherUtil.getWindspeedString(context, weather.current.windSpeed),
                    R.drawable.ic_weather_detail_wind));
            // The direction row takes its icon from getWindDirectionIcon instead of a fixed
            // drawable.
            infoDetails.add(new WeatherGridItem(context.getString(R.string.direction), getString(weather.current.windDirection),
                    getWindDirectionIcon(context, weather.current.windDirection)));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.gusts), WeatherUtil.getWindspeedString(context, weather.current.windGusts),
                    R.drawable.ic_weather_detail_gusts));

            infoDetails.add(new WeatherGridItem(context.getString(R.string.uv_index), getString(weather.current.uvIndex),
                    R.drawable.ic_weather_detail_uv_index));

            infoDetails.add(new WeatherGridItem(context.getString(R.string.cloud_cover), WeatherUtil.getPercentString(weather.current.cloudCover),
                    R.drawable.ic_weather_detail_cloud_cover));
            // Two decimals through String.format in the default locale, so 1013.2 shows as
            // "1013.20"; INVALID_TEMP marks a missing value and shows "--".
            String pressure = "--";
            if (weather.current.pressure != WeatherDay.INVALID_TEMP) {
                pressure = String.format("%.2f", weather.current.pressure);
            }
            infoDetails.add(new WeatherGridItem(context.getString(R.string.pressure), pressure,
                    R.drawable.ic_weather_detail_pressure));

            infoDetails.add(new WeatherGridItem(context.getString(R.string.humidity), WeatherUtil.getPercentString(weather.current.humidity),
                    R.drawable.ic_weather_detail_humidity));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.dew_point), WeatherUtil.getTempString(context, weather.current.dewPoint),
                    R.drawable.ic_weather_detail_dew_point));

            infoDetails.add(new WeatherGridItem(context.getString(R.string.air_quality), getString(weather.current.airQuality),
                    R.drawable.ic_weather_detail_air));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.grass), getString(weather.current.grass),
                    R.drawable.ic_weather_detail_grass));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.mold), getString(weather.current.mold),
                    R.drawable.ic_weather_detail_mold));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.ragweed), getString(weather.current.ragweed),
                    R.drawable.ic_weather_detail_ragweed));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.tree), getString(weather.current.tree),
                    R.drawable.ic_weather_detail_tree));

            //Add visibility, ceiling and wind chill for ACCUWEATHER
            infoDetails.add(new WeatherGridItem(context.getString(R.string.visibility), WeatherUtil.getVisibilityString(context, weather.current.visibility),
                    R.drawable.ic_weather_detail_visibility));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.ceiling), WeatherUtil.getCeilingString(context, weather.current.ceiling),
                    R.drawable.ic_weather_detail_ceiling));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.wind_chill_temperature), WeatherUtil.getTempString(context, weather.current.windChillTemperature),
                    R.drawable.ic_weather_detail_wind_chill));
        } else if (weather.isWeatherBug()) {
            // Shorter set: chance of rain when hourly data exists, then sunrise, sunset, wind
            // speed, direction, pressure, humidity and dew point.
            if (weather.hourlyForecast != null && weather.hourlyForecast.size() > 0) {
                infoDetails.add(new WeatherGridItem(context.getString(R.string.chance_of_rain),
                        WeatherUtil.getPercentString(weather.current.precipitationProbability),
                        R.drawable.ic_weather_detail_chance_of_rain));
            }
            infoDetails.add(new WeatherGridItem(context.getString(R.string.sunrise), getTimeString(context, weather.current.sunrise),
                    R.drawable.ic_weather_detail_sunrise));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.sunset), getTimeString(context, weather.current.sunset),
                    R.drawable.ic_weather_detail_sunset));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.windspeed), WeatherUtil.getWindspeedString(context, weather.current.windSpeed),
                    R.drawable.ic_weather_detail_wind));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.direction), getString(weather.current.windDirection),
                    getWindDirectionIcon(context, weather.current.windDirection)));
            String pressure = "--";
            if (weather.current.pressure != WeatherDay.INVALID_TEMP) {
                pressure = String.format("%.2f", weather.current.pressure);
            }
            infoDetails.add(new WeatherGridItem(context.getString(R.string.pressure), pressure,
                    R.drawable.ic_weather_detail_pressure));

            infoDetails.add(new WeatherGridItem(context.getString(R.string.humidity), WeatherUtil.getPercentString(weather.current.humidity),
                    R.drawable.ic_weather_detail_humidity));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.dew_point), WeatherUtil.getTempString(context, weather.current.dewPoint),
                    R.drawable.ic_weather_detail_dew_point));
        } else if (weather.isWunderGround()) {
            // Same rows as the branch above, with gusts added and humidity moved to the end.
            if (weather.hourlyForecast != null && weather.hourlyForecast.size() > 0) {
                infoDetails.add(new WeatherGridItem(context.getString(R.string.chance_of_rain),
                        WeatherUtil.getPercentString(weather.current.precipitationProbability),
                        R.drawable.ic_weather_detail_chance_of_rain));
            }
            infoDetails.add(new WeatherGridItem(context.getString(R.string.sunrise), getTimeString(context, weather.current.sunrise),
                    R.drawable.ic_weather_detail_sunrise));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.sunset), getTimeString(context, weather.current.sunset),
                    R.drawable.ic_weather_detail_sunset));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.windspeed), WeatherUtil.getWindspeedString(context, weather.current.windSpeed),
                    R.drawable.ic_weather_detail_wind));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.direction), getString(weather.current.windDirection),
                    getWindDirectionIcon(context, weather.current.windDirection)));
            String pressure = "--";
            if (weather.current.pressure != WeatherDay.INVALID_TEMP) {
                pressure = String.format("%.2f", weather.current.pressure);
            }
            infoDetails.add(new WeatherGridItem(context.getString(R.string.pressure), pressure,
                    R.drawable.ic_weather_detail_pressure));

            infoDetails.add(new WeatherGridItem(context.getString(R.string.dew_point), WeatherUtil.getTempString(context, weather.current.dewPoint),
                    R.drawable.ic_weather_detail_dew_point));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.gusts), WeatherUtil.getWindspeedString(context, weather.current.windGusts),
                    R.drawable.ic_weather_detail_gusts));

            infoDetails.add(new WeatherGridItem(context.getString(R.string.humidity), WeatherUtil.getPercentString(weather.current.humidity),
                    R.drawable.ic_weather_detail_humidity));
        } else if (weather.isOpenWeather()) {
            // Sunrise, sunset, wind speed, pressure and humidity always appear; the other rows are
            // skipped when their value holds its missing marker (INVALID_AMOUNT, -1, null or
            // INVALID_SPEED).
            infoDetails.add(new WeatherGridItem(context.getString(R.string.sunrise), getTimeString(context, weather.current.sunrise),
                    R.drawable.ic_weather_detail_sunrise));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.sunset), getTimeString(context, weather.current.sunset),
                    R.drawable.ic_weather_detail_sunset));
            if (weather.current.precipitation != WeatherDay.INVALID_AMOUNT) {
                infoDetails.add(new WeatherGridItem(context.getString(R.string.precipitation), WeatherUtil.getPrecipitationString(context, weather.current.precipitation),
                        R.drawable.ic_weather_detail_precipitation));
            }
            infoDetails.add(new WeatherGridItem(context.getString(R.string.windspeed), WeatherUtil.getWindspeedString(context, weather.current.windSpeed),
                    R.drawable.ic_weather_detail_wind));
            if (weather.current.cloudCover != -1) {
                infoDetails.add(new WeatherGridItem(context.getString(R.string.cloud_cover), WeatherUtil.getPercentString(weather.current.cloudCover),
                        R.drawable.ic_weather_detail_cloud_cover));
            }
            // Unlike the other branches, the pressure value is concatenated as it is, with no
            // fixed number of decimals.
            String pressure = "--";
            if (weather.current.pressure != WeatherDay.INVALID_TEMP) {
                pressure = "" + weather.current.pressure;
            }
            infoDetails.add(new WeatherGridItem(context.getString(R.string.pressure), pressure,
                    R.drawable.ic_weather_detail_pressure));
            infoDetails.add(new WeatherGridItem(context.getString(R.string.humidity), WeatherUtil.getPercentString(weather.current.humidity),
                    R.drawable.ic_weather_detail_humidity));

            if (weather.current.windDirection != null) {
                infoDetails.add(new WeatherGridItem(context.getString(R.string.direction), getString(weather.current.windDirection),
                        getWindDirectionIcon(context, weather.current.windDirection)));
            }

            if (weather.current.windGusts != WeatherDay.INVALID_SPEED) {
                infoDetails.add(new WeatherGridItem(context.getString(R.string.gusts), WeatherUtil.getWindspeedString(context, weather.current.windGusts),
                        R.drawable.ic_weather_detail_gusts));
            }
        }
        return infoDetails;
    }

    /**
     * Placeholder "--" for text fields the provider left null.
     */
    private String getString(String input) {
        return input == null ? "--" : input;
    }

    //------------------ grid view adapter ------------------

    //Adapter for weather details
    public class WeatherGridAdapter extends ArrayAdapter<WeatherGridItem> {
        /**
         * Adapter for the details grid; the resource passed to the superclass is not used, because
         * getView inflates grid_item_weather_detail itself.
         */
        public WeatherGridAdapter(Context context, int resource, List<WeatherGridItem> objects) {
            super(context, resource, objects);
        }

        /**
         * Reuses convertView when one is given, otherwise inflates a fresh row, then binds the
         * item's title, value and icon and makes the row visible.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            //---------------------------------------------------------------------------------
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.grid_item_weather_detail, null);
            }
            view.setVisibility(View.VISIBLE);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView info = (TextView) view.findViewById(R.id.info);

            WeatherGridItem item = getItem(position);
            item.toString();

            title.setText(item.mTitleText);
            info.setText(item.mInfoText);
            icon.setImageResource(item.mImageResID);

            return view;
        }
    }

    /**
     * Row holder for the grid: label, value text and drawable id, read directly by the adapter;
     * toString gives a one-line dump of the three fields.
     */
    class WeatherGridItem {
        String mTitleText = "";
        String mInfoText = "";
        int mImageResID = 0;

        public WeatherGridItem(String title, String info, int image) {
            mTitleText = title;
            mInfoText = info;
            mImageResID = image;
        }

        @Override
        public String toString() {
            return String.format("TitleText: %s, InfoText:%s, ImageResID:%d", mTitleText, mInfoText, mImageResID);
        }
    }
}
