/*
 * Fetches a JSON document from a configured URL on a background thread and hands the parsed object
 * to a listener, recording when the last successful fetch happened. The constructor builds one
 * HTTP client per instance, which every checkForUpdate call reuses. The store named by
 * dataStoreName holds lastCheckedTime, while the Prefs store holds the user's notificationsEnabled
 * choice. Subclasses can change the default of that choice through getNotificationsEnabledDefault.
 */
package dorrarix.notifications;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

import java.util.Date;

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
import org.json.JSONObject;

public class Notifier implements IUserPreference
{
  /**
   * Milliseconds, applied to both connecting and reading.
   */
  public static final int TIMEOUT = 12000;
  protected int mDaysUntilReminded = 0;

  protected int[] mTimesToCheck;
  protected String mDataStoreName;
  protected String mUrl;
  protected String mCheckIntent;

  protected HttpClient mClient;

  protected Prefs mPrefs;

  public interface NotifierListener
  {
    public void onError();

    public void onSuccess(Context ctx, JSONObject json);
  }

  public Notifier(Context ctx, String dataStoreName, String prefsDataStoreName, String url)
  {
    mDataStoreName = dataStoreName;
    mUrl = url;

    mPrefs = new Prefs(ctx, prefsDataStoreName);

    // Setup the http client
    HttpParams params = new BasicHttpParams();
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
    HttpProtocolParams.setUseExpectContinue(params, false);
    HttpConnectionParams.setTcpNoDelay(params, true);
    HttpConnectionParams.setSocketBufferSize(params, 8192);
    HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
    HttpConnectionParams.setSoTimeout(params, TIMEOUT);

    // Only plain http on port 80 is registered, so mUrl has to use the http scheme.
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

    // Thread-safe manager, because each checkForUpdate call runs its request on its own thread
    // against this shared client.
    ClientConnectionManager clientMgr = new ThreadSafeClientConnManager(params, schemeRegistry);

    mClient = new DefaultHttpClient(clientMgr, params);
  }

  // The request runs on a new thread
  @SuppressLint("NewApi")
  public void checkForUpdate(final Context appCtx, final NotifierListener listener)
  {
    L.d("Checking for beta update from server...");

    // The store and the timestamp are taken on the calling thread before the worker starts, so
    // lastCheckedTime records when the check was requested rather than when it finished.
    final SharedPrefDataStore dataStore = new SharedPrefDataStore(appCtx, mDataStoreName);
    final long now = new Date().getTime();

    new Thread()
    {
      public void run()
      {
        HttpGet request = null;
        try
        {
          request = new HttpGet(mUrl);
          HttpResponse resp = mClient.execute(request);
          int respCode = resp.getStatusLine().getStatusCode();

          // Only a 200 response updates lastCheckedTime and calls onSuccess, and onSuccess runs on
          // this worker thread, not the UI thread. Any other status fires neither callback.
          if (respCode == HttpStatus.SC_OK)
          {
            dataStore.putLong("lastCheckedTime", now);

            String respString = Util.getHttpResponseBody(resp);
            JSONObject respAsJson = new JSONObject(respString);

            listener.onSuccess(appCtx, respAsJson);
          }
          else if (resp.getEntity() != null)
          {
            // Reading out the body of a non-200 response frees the connection for reuse.
            resp.getEntity().consumeContent();
          }
        }
        catch (Exception e)
        {
          // Any failure is logged, the request is aborted to release its connection, and onError
          // is sent if a listener exists. This covers the network call, the JSON parse and an
          // exception thrown by onSuccess itself.
          ExceptionLogger.log(e);
          if (request != null)
            request.abort();
          if (listener != null)
            listener.onError();
        }
      }

    }.start();
  }

  /**
   * Opens a new store on each call, over the same dataStoreName that checkForUpdate uses for
   * lastCheckedTime.
   */
  protected SharedPrefDataStore getDataStore(Context ctx)
  {
    SharedPrefDataStore dataStore;

    dataStore = new SharedPrefDataStore(ctx, mDataStoreName);

    return dataStore;
  }

  public void cancelNotification(Context appCtx, int notificationId)
  {
    NotificationManager notificationManager = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(notificationId);
  }

  /**
   * Hook that Prefs reads when notificationsEnabled was never saved; overriding it to return false
   * makes notifications opt-in.
   */
  protected boolean getNotificationsEnabledDefault()
  {
    return true;
  }

  /**
   * Returns the instance built in the constructor; ctx is ignored.
   */
  @Override
  public Prefs getPrefs(Context ctx)
  {
    return mPrefs;
  }

  /**
   * Non-static inner class, so its default comes from the owning Notifier's
   * getNotificationsEnabledDefault.
   */
  public class Prefs extends SharedPrefDataStore
  {
    public Prefs(Context ctx, String dataStoreName)
    {
      super(ctx, dataStoreName);
    }

    public void setNotificationsEnabled(boolean newValue)
    {
      putBoolean("notificationsEnabled", newValue);
    }

    public boolean isNotificationsEnabled()
    {
      return getBoolean("notificationsEnabled", getNotificationsEnabledDefault());
    }
  }
}
