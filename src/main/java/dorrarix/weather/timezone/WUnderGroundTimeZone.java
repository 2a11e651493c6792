/*
 * Looks up a location's time-zone offset over plain HTTP. It requests a conditions JSON document
 * for a latitude,longitude pair, hands the body to TimeZoneParser and passes the resulting
 * "GMT"-prefixed string to a listener. One HttpClient, built in the constructor over a thread-safe
 * connection manager, is shared by every request thread that getTimezone starts.
 */
package dorrarix.weather.timezone;

import android.content.Context;

import dorrarix.util.L;
import dorrarix.util.Util;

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

public class WUnderGroundTimeZone {
    private static final String TAG = "WUnderGround";
    private HttpClient client;
    /**
     * The two %s slots take latitude then longitude, so lat "12.5" and lon "-3.1" give a path
     * ending in /q/12.5,-3.1.json.
     */
    private static final String API_URL = "http://api.wunderground.com/api/YOUR_API_KEY/conditions/lang:EN/q/%s,%s.json";

    public WUnderGroundTimeZone() {
        HttpParams parameters = new BasicHttpParams();

        HttpProtocolParams.setVersion(parameters, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(parameters, "ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(parameters, false);
        HttpConnectionParams.setTcpNoDelay(parameters, true);
        HttpConnectionParams.setSocketBufferSize(parameters, 8192);
        // TIMEOUT is in milliseconds and bounds both connecting and each socket read, so a stalled
        // request fails after about 12 seconds.
        HttpConnectionParams.setConnectionTimeout(parameters, TIMEOUT);
        HttpConnectionParams.setSoTimeout(parameters, TIMEOUT);

        // Registering scheme 
        SchemeRegistry schReg = new SchemeRegistry();
        // Only the http scheme on port 80 is registered, so this client cannot open https URLs.
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // Thread-safe connection manager
        ClientConnectionManager tsccm = new ThreadSafeClientConnManager(parameters, schReg);

        client = new DefaultHttpClient(tsccm, parameters);
    }

    /**
     * Each call starts its own thread, so listener callbacks arrive off the caller's thread.
     * Network or parse exceptions are logged and reported through onError.
     */
    public void getTimezone(Context ctx, final String lat, final String lon, final TimeZoneListener listener) {
        new Thread() {
            @Override
            public void run() {
                HttpGet get = null;

                HttpResponse response;
                String responseStr;

                try {
                    String requestUrl = String.format(API_URL, lat, lon);
                    L.d(TAG, requestUrl);
                    get = new HttpGet(requestUrl);

                    response = client.execute(get);

                    // Only status 200 leads to parsing; any other status aborts the request to
                    // release its connection and reports an error.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        responseStr = Util.getHttpResponseBody(response);
                        TimeZoneParser parser = new TimeZoneParser(responseStr);
                        String gmtOffset = parser.parse();
                        listener.onComplete(gmtOffset);
                    } else {
                        get.abort();
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                } catch (Exception e) {
                    L.d(TAG, "Err in Underground data: ");
                    e.printStackTrace();
                    // get is still null if formatting the URL or building the request threw, so
                    // there is nothing to abort.
                    if (get != null) {
                        get.abort();
                    }
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }
        }.start();
    }

    /**
     * Callbacks run on the request thread; an exception thrown by onComplete reaches the same
     * catch, which then also calls onError.
     */
    public interface TimeZoneListener {
        public void onComplete(String gmtOffset);

        public void onError();
    }

    public static final int TIMEOUT = 12000;
}
