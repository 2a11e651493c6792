package dorrarix;

import android.app.Application;
import android.content.Context;

/**
 * Base Application of the apps. It keeps the running instance and its application Context in
 * statics, so code without a Context of its own can reach them. Both are null until onCreate has
 * run.
 */
public class DorrarixAppImpl extends Application {

    protected static DorrarixAppImpl sApp;

    protected static Context sAppContext;

    /**
     * The application Context, set in onCreate.
     */
    protected Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        sApp = this;
        sAppContext = mContext;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static DorrarixAppImpl getApp() {
        return sApp;
    }
}
