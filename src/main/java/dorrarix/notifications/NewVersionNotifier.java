/*
 * Gathers what a version check against a JSON update file needs: the file address, timeouts and
 * ids as constants, and an UpdateResult holder for the fields read from it. It also holds a shared
 * static HTTP client and a helper that reduces the installed version code to its last three
 * digits.
 */
package dorrarix.notifications;

import android.app.Activity;
import android.content.Context;

import dorrarix.util.L;
import dorrarix.util.Util;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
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

public class NewVersionNotifier
{
  public static final String UPDATE_URL = "http://updates.example/hd-update-v2.json";
  /**
   * Static, so the one client set up by initClient serves every caller; it stays null until
   * initClient runs.
   */
  private static HttpClient mClient;
  /**
   * Milliseconds, used for both the connect and the read timeout.
   */
  public static final int TIMEOUT = 12000;

  public static final int NOTIFY_AGAIN_INTERVAL = 48;
  public static final int NOTIFICATION_ID = 1234;

  public static final int UPDATE_INTERVAL = 1;

  /**
   * Version codes start at 0, and the name and notes start at null, until filled in.
   */
  public static class UpdateResult
  {
    public int latestVersionCode = 0;
    public String latestVersionName;
    public int requiredVersionCode = 0;
    public String notes;
  }

  /**
   * Builds an HTTP/1.1 client with Expect-Continue off, TCP_NODELAY on and 12-second connect and
   * read timeouts. Only the http scheme on port 80 is registered, and the thread-safe connection
   * manager lets several threads share the client.
   */
  protected static void initClient()
  {
    HttpParams params = new BasicHttpParams();
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
    HttpProtocolParams.setUseExpectContinue(params, false);
    HttpConnectionParams.setTcpNoDelay(params, true);
    HttpConnectionParams.setSocketBufferSize(params, 8192);
    HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
    HttpConnectionParams.setSoTimeout(params, TIMEOUT);

    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

    ClientConnectionManager clientMgr = new ThreadSafeClientConnManager(params, schemeRegistry);

    mClient = new DefaultHttpClient(clientMgr, params);
  }

  public static void checkServerForUpdates(final Activity act)
  {
  }

  /**
   * Keeps the last three digits of the installed version code. Example: 1004 becomes "1004",
   * substring(1, 4) gives "004", which parses to 4. A code of three digits or fewer, such as 123,
   * throws.
   */
  private static int getShortVersionCode(Context appCtx) throws Exception
  {
    String fullVersionCode;

    fullVersionCode = Integer.toString(Util.getAppVersionCode(appCtx));

    int vcLen = fullVersionCode.length();

    if (fullVersionCode == null || vcLen <= 3)
    {
      L.e("Could not update because could not get short version code from json.");
      throw new Exception("Problem with Version Code String: " + fullVersionCode);
    }

    String shortVerCode = fullVersionCode.substring(vcLen - 3, vcLen);
    return Integer.parseInt(shortVerCode);
  }

  private static boolean shouldShowNotification(Context context, UpdateResult result, int installedVersionCode)
  {
    return false;
  }

  protected static void notifyOnStatus(Context ctx, String title, String notes)
  {
  }
}
