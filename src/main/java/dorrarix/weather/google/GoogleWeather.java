/*
 * Fetches current conditions and a forecast for a latitude and longitude on a background thread.
 * It reverse-geocodes the point into a comma-separated place string, requests XML from a fixed
 * HTTP endpoint with that string and the device language, and hands the body to
 * GoogleWeatherDataParser. Before parsing, it shifts sunrise, sunset and the current time by an
 * offset from WeatherModelManager to decide day or night, and that choice drives icon selection.
 * One HttpClient with a thread-safe connection manager is built per instance and shared by every
 * request thread, and results or failures go to the listener.
 */
package dorrarix.weather.google;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.format.DateFormat;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.SunriseSunset;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.WeatherRequestListener;
import dorrarix.weather.model.Weather;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class GoogleWeather {

    /**
     * In milliseconds (12000 = 12 s), used both as the connect timeout and as the socket read
     * timeout.
     */
    public static final int TIMEOUT = 12000;

    private SunriseSunset sunriseSunset;

    private static final String API_URL = "http://www.google.com/ig/api?weather=";
    private static final String TIME_FORMAT = "h:mm AA";
    private static final String BROWSER_URL = "https://www.google.com/search?q=Weather+";


    /**
     * Built once in the constructor and reused by each worker thread started in getWeatherData.
     */
    private HttpClient mClient;
    /**
     * Created lazily on the first getWeatherData call and kept for later calls.
     */
    private WeatherModelManager mModelManager;

    public GoogleWeather() {
        BasicHttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // Requests are sent without waiting for a 100-Continue reply from the server.
        HttpProtocolParams.setUseExpectContinue(params, false);

        HttpConnectionParams.setTcpNoDelay(params, true);

        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);

        // Create and initialize scheme registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only the http scheme on port 80 is registered, which matches API_URL; this client has no
        // https scheme.
        schemeRegistry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));

        // Create an HttpClient with the ThreadSafeClientConnManager.
        // This connection manager must be used if more than one thread will
        // be using the HttpClient.
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
                schemeRegistry);

        mClient = new DefaultHttpClient(cm, params);

        sunriseSunset = new SunriseSunset();
    }

    /**
     * Returns at once. The listener may be null, and its callbacks run on the worker thread. Any
     * exception is logged and then reported through onError.
     */
    public void getWeatherData(final Context ctx, final double lat, final double lon,
            final WeatherRequestListener listener) {
        L.d("Google - lat: %s / lon: %s", lat, lon);

        if (mModelManager == null) {
            mModelManager = new WeatherModelManager();
        }

        Thread t = new Thread() {
            public void run() {
                try {
                    // When geocoding fails or finds nothing, this is an empty string, and the
                    // request still goes out with an empty weather parameter.
                    String googleCity = getGoogleSearchAddressLocation(ctx, lat, lon);
                    StringBuilder sb = new StringBuilder();
                    // For example, "Austin,Texas,United States" encodes to
                    // "Austin%2CTexas%2CUnited+States". sb is reused below for the browser link.
                    sb.append(URLEncoder.encode(googleCity, "utf-8"));
                    sb.append("&hl=");
                    sb.append(Locale.getDefault().getLanguage());

                    HttpGet get = new HttpGet(API_URL + sb.toString());

                    L.d("URL: %s %s", API_URL, sb.toString());

                    HttpResponse resp = mClient.execute(get);

                    int statusCode = resp.getStatusLine().getStatusCode();

                    // Only status 200 is parsed. Any other status logs the body and goes to
                    // onError.
                    if (statusCode == 200) {
                        String responseStr = Util.getHttpResponseBody(resp);
                        boolean isDay = false;

                        // A null offset would throw when it is unboxed in addOffsetToDate, and the
                        // catch below then reports it through onError.
                        Integer offsetInMinutes = mModelManager
                                .getOffsetFromLocation(lat, lon);
                        Date sunriseTime = sunriseSunset.getSunrise(lat, lon).getTime();
                        Date sunsetTime = sunriseSunset.getSunset(lat, lon);

                        L.d("Offset - offsetInMinutes: %s, Sunrise - sunriseTime.toString(): %s",
                                offsetInMinutes + "", sunriseTime.toString());

                        // addOffsetToDate changes the Date it is given and returns that same
                        // object.
                        sunriseTime = addOffsetToDate(sunriseTime, offsetInMinutes);
                        L.d("Sunrise - sunriseTime.toString(): %s", sunriseTime.toString());

                        sunsetTime = addOffsetToDate(sunsetTime, offsetInMinutes);

                        // The current time gets the same shift, so all three instants compare on
                        // one scale.
                        long presentTime = addOffsetToDate(new Date(), offsetInMinutes).getTime();

                        // Strict comparisons, so a time exactly at sunrise or sunset counts as
                        // night.
                        isDay = presentTime > sunriseTime.getTime()
                                && presentTime < sunsetTime.getTime();

                        GoogleWeatherDataParser googleParser = new GoogleWeatherDataParser(
                                responseStr, WeatherPrefsUtil.useFahrenheit(), isDay);

                        // The parser receives isDay so it can pick night icons for the current
                        // conditions and the first forecast day.
                        Weather weather = googleParser.parse();

                        // Formatted with TIME_FORMAT and upper-cased: hour without a leading zero,
                        // minutes and the AM or PM marker, as in "6:05 AM".
                        weather.current.sunrise = android.text.format.DateFormat.format(TIME_FORMAT,
                                sunriseTime).toString().toUpperCase();

                        weather.current.sunset = android.text.format.DateFormat.format(TIME_FORMAT,
                                sunsetTime).toString().toUpperCase();

                        // Reuses the encoded place and hl parameter, e.g. BROWSER_URL +
                        // "Austin%2CTexas%2CUnited+States&hl=en".
                        weather.current.url = BROWSER_URL + sb.toString();

                        if (listener != null) {
                            listener.onComplete(ctx, weather);
                        }
                    } else {
                        // A non-200 response is reported through onError. A thrown exception is
                        // too.
                        String responseStr = Util.getHttpResponseBody(resp);

                        L.d("statusCode: %s, responseStr: %s", statusCode + "",
                                responseStr);

                        if (listener != null) {
                            listener.onError(ctx, lat, lon);
                        }
                    }
                } catch (Exception e) {
                    // Covers network, geocoding-string, parsing and offset failures alike. An
                    // exception thrown inside onComplete also lands here and leads to an onError
                    // call.
                    L.d("Error in Google data: %s", e.getMessage());
                    ExceptionLogger.log(e);
                    if (listener != null) {
                        listener.onError(ctx, lat, lon);
                    }
                }
            }
        };

        // Returns right after starting; the thread is neither kept nor joined.
        t.start();
    }

    /**
     * Adds the target offset and subtracts the device zone's raw offset, then subtracts DST
     * savings when the device is in daylight time now. For example, offset 60 minutes with a
     * device raw offset of -5 h and no DST gives 3,600,000 + 18,000,000 = 21,600,000 ms, a shift
     * of +6 h. An offset of 0 leaves the date unchanged, whatever the device zone is.
     */
    private Date addOffsetToDate(Date date, Integer offsetInMinutes) {
        TimeZone zone = TimeZone.getDefault();

        if (offsetInMinutes != 0) {
            // Calculate offset
            Integer offsetInMillis = offsetInMinutes * 60 * 1000 - zone.getRawOffset();

            // The DST test uses the present moment, not the date being shifted.
            if (zone.useDaylightTime() && zone.inDaylightTime(new Date())) {
                offsetInMillis = offsetInMillis - zone.getDSTSavings();
            }

            date.setTime(date.getTime() + offsetInMillis);
        }

        return date;
    }

    /**
     * Builds "SubLocality,Locality,AdminArea,Country" from the first geocoder result and skips
     * null parts. With no sublocality it gives "Austin,Texas,United States"; when the country is
     * null, the string ends with a comma. It returns an empty string when there is no result or on
     * IOException. The geocoder lookup blocks, which is why this runs on the worker thread.
     */
    private String getGoogleSearchAddressLocation(Context ctx, double lat, double lon) {
        String loc;
        StringBuilder sb = new StringBuilder();

        Geocoder geoCoder = new Geocoder(ctx);
        List<Address> addressList;
        try {
            addressList = geoCoder.getFromLocation(lat, lon, 1);
            if (addressList != null && addressList.size() > 0) {
                Address addr = addressList.get(0);

                if (addr.getSubLocality() != null) {
                    sb.append(addr.getSubLocality());
                    sb.append(",");
                    L.d("Sublocality -  addr.getSubLocality(): %s", addr.getSubLocality());
                }

                if (addr.getLocality() != null) {
                    sb.append(addr.getLocality());
                    sb.append(",");
                    L.d("Locality - addr.getLocality(): %s", addr.getLocality());
                }

                if (addr.getAdminArea() != null) {
                    sb.append(addr.getAdminArea());
                    sb.append(",");
                    L.d("State - addr.getAdminArea(): %s", addr.getAdminArea());
                }

                if (addr.getCountryName() != null) {
                    sb.append(addr.getCountryName());
                    L.d("Country - addr.getCountryName(): %s", addr.getCountryName());
                }
            }
        } catch (IOException e) {
            L.e("Error Getting Location: %s", e.getMessage());
            ExceptionLogger.log(e);
        }

        loc = sb.toString();

        return loc;
    }

}
