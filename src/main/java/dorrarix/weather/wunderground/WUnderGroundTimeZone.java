/*
 * Resolves a time-zone ID, "GMT" plus an offset, for a latitude/longitude pair. It fetches the
 * offset from the Weather Underground conditions API and caches it in preferences for each
 * location. getTimezoneId first reuses the cached offset, and asks isDSTChanged whether a listed
 * clock-change date has passed since that offset was saved. Only if there is no usable cached
 * value does it send an HTTP request, parse the body with WUnderGroundTimeZoneParser, and store
 * the offset along with the current time. Any failure falls back to the device's default zone ID.
 */
package dorrarix.weather.wunderground;

import android.content.Context;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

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
import org.apache.http.protocol.HTTP;

public class WUnderGroundTimeZone {

    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * The two %s placeholders take latitude and then longitude, in the order getTimezoneId passes
     * them.
     */
    private static final String API_URL = "http://api.wunderground.com/api/" + API_KEY + "/conditions/lang:EN/q/%s,%s.json";

    /**
     * Milliseconds, used for both the connect timeout and the socket read timeout.
     */
    public static final int TIMEOUT = 12000;
    private HttpClient mClient;

    /**
     * Each string is parsed with DATE_FORMAT in the device's default zone, so it marks local
     * midnight; SimpleDateFormat reads numeric fields by value rather than digit count, so
     * single-digit months and days parse.
     */
    protected String[] mDSTDates = new String[]{
        "2013-1-20", "2013-2-17", "2013-3-31",
        "2013-3-10", "2013-3-9", "2013-3-29", "2013-3-22", "2013-4-7", "2013-4-28", "2013-4-14",
        "2013-9-1", "2013-9-27", "2013-9-29", "2013-10-6",
        "2013-10-27", "2013-10-20", "2013-10-13", "2013-10-12", "2013-10-26", "2013-10-25", "2013-11-3", "2013-11-25",
        "2014-2-16","2014-3-30", "2014-3-8", "2014-3-9", "2014-3-8", "2014-3-28", "2014-3-29", "2014-3-22", "2014-4-6", "2014-4-13", "2014-4-27", "2014-9-7",
        "2014-9-22", "2014-9-28", "2014-9-26",
        "2014-10-5", "2014-10-26", "2014-10-19", "2014-10-12", "2014-10-11", "2014-10-25", "2014-10-31", "2014-11-2"
    };
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Only plain http on port 80 is registered, and the thread-safe connection manager lets one
     * instance serve concurrent calls.
     */
    public WUnderGroundTimeZone() {
        final HttpParams sendParams = new BasicHttpParams();

        HttpProtocolParams.setVersion(sendParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(sendParams, HTTP.ISO_8859_1);
        HttpProtocolParams.setUseExpectContinue(sendParams, false);
        HttpConnectionParams.setTcpNoDelay(sendParams, true);
        HttpConnectionParams.setSocketBufferSize(sendParams, 8192);
        HttpConnectionParams.setConnectionTimeout(sendParams, TIMEOUT);
        HttpConnectionParams.setSoTimeout(sendParams, TIMEOUT);

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        final ClientConnectionManager manager = new ThreadSafeClientConnManager(sendParams, schemeRegistry);
        mClient = new DefaultHttpClient(manager, sendParams);
    }

    public String getTimezoneId(Context context, String latitude, String longitude) {
        L.d();

        // A saved value of "GMTnull" is treated like a missing one, so it is fetched again.
        String tz = PrefsUtil.getGmtOffset(context, latitude, longitude);
        if (tz != null && tz.length() > 0 && !tz.equalsIgnoreCase("GMTnull")) {
            if (!isDSTChanged(PrefsUtil.getGmtOffsetUpdatedDate(context,latitude,longitude), tz)) {
                return tz;
            }
        }

        try {
            String requestUrl = String.format(API_URL, latitude, longitude);
            // The API key is masked before the URL is logged.
            L.d("requestUrl: %s", requestUrl.replace(API_KEY, "***"));
            HttpGet request = new HttpGet(WeatherAPI.getRequestUrl(requestUrl));

            HttpResponse response = mClient.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseString = Util.getHttpResponseBody(response);
                WUnderGroundTimeZoneParser parser = new WUnderGroundTimeZoneParser(responseString);
                String gmtOffset = parser.parse();
                // An empty offset is not saved and falls through to the default zone.
                if(gmtOffset != null && gmtOffset.length() > 0){
                    PrefsUtil.saveGmtOffset(context, gmtOffset,latitude, longitude);
                    PrefsUtil.saveGmtOffsetUpdatedDate(context, System.currentTimeMillis(),latitude, longitude);
                    return gmtOffset;
                }
            } else if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            L.d("Error in Underground data: %s", e.getMessage());
            ExceptionLogger.log(e);
        }
        // Reached on an exception, a non-OK status or an empty offset; this fallback is not saved,
        // so the next call tries the network again.
        return TimeZone.getDefault().getID();
    }

    /**
     * Returns true when the cached offset may be stale. Example: saved on 2014-3-1 and now
     * 2014-3-15, "2014-3-8" midnight lies after the save and before now, so it returns true. A
     * save time of zero or less skips the same-day check, and any listed date before now then
     * counts.
     */
    protected boolean isDSTChanged(long offsetUpdatedDate, String timeZone) {
        try {
            // An offset saved earlier today is kept, whatever the date list says.
            if(offsetUpdatedDate > 0){
                if(isSameDay(System.currentTimeMillis(), offsetUpdatedDate)){
                    return false;
                }
            }
            if(isDSTChangedToday(timeZone)){
                return true;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            for (String date : mDSTDates) {
                Date compare = sdf.parse(date);
                if((compare.getTime() > offsetUpdatedDate) && compare.getTime() < System.currentTimeMillis()){
                    return true;
                }
            }
        } catch (ParseException e) {
            // A date that fails to parse ends the scan, and the method returns false, so the
            // cached offset is kept.
            ExceptionLogger.log(e);
        }
        return false;
    }

    /**
     * Today's year, month and day are read in the given zone, while isSameDay splits each listed
     * date in the default zone.
     */
    private boolean isDSTChangedToday(String timeZone) {
        try{
            Calendar calToday = Calendar.getInstance();
            calToday.setTimeZone(TimeZone.getTimeZone(timeZone));
            int month = calToday.get(Calendar.MONTH);
            int year = calToday.get(Calendar.YEAR);
            int date = calToday.get(Calendar.DATE);

            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            // Stops at the first matching date; the result is always false.
            for (String _date : mDSTDates) {
                Date compare = sdf.parse(_date);
                if(isSameDay(year,month,date,compare.getTime())){
                    break;
                }
            }
        } catch (ParseException e){
            ExceptionLogger.log(e);
        }
        return false;
    }

    /**
     * Both instants are split into fields in the device's default zone; Calendar months are
     * zero-based on both sides, so they compare directly.
     */
    protected boolean isSameDay(long c1, long c2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(c1);
        int month = cal1.get(Calendar.MONTH);
        return isSameDay(cal1.get(Calendar.YEAR), month, cal1.get(Calendar.DATE), c2);
    }

    /**
     * True only when the year, month and day all equal those of c2.
     */
    protected boolean isSameDay(int year, int month, int date, long c2) {
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(c2);
        int m2 = cal2.get(Calendar.MONTH);
        int y2 = cal2.get(Calendar.YEAR);
        int d2 = cal2.get(Calendar.DATE);
        return (((year == y2) && (month == m2) && (date==d2)));
    }
}
