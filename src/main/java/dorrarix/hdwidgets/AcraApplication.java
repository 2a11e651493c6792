/*
 * Sets up crash reporting, the location library and the weather source preference when the app
 * process starts, then runs BaseApplication's startup. The order matters: the environment flag and
 * ACRA come first, location setup follows, and the stored weather source is checked only after
 * super.onCreate has run.
 */
package dorrarix.hdwidgets;

import dorrarix.hdwidgets.global.HDEnvironment;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.constant.WeatherSource;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.util.Arrays;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        formKey = "",
        formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY",
        logcatArguments = { "-t", "100", "-v", "time" },
        mode = ReportingInteractionMode.TOAST,
        resToastText=R.string.crash_toast_text)
public class AcraApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // Runs before super.onCreate(), so the development flag is read once, at start.
        HDEnvironment.init(getApplicationContext());

        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        // Crash reports are not sent while the app runs in development mode.
        ACRA.getConfig().setSendReportsInDevMode(false);

        // 1000 * 60 * 2 evaluates to 120000 ms, which is two minutes.
        LocationLibrary.initialiseLibrary(getBaseContext(), 1000 * 60 * 2, 2000);

        try {
            // The GPS preference decides whether location updates run. Calling stop when it is off
            // means a disabled preference takes effect at the next start.
            if(WeatherPrefsUtil.getWeatherEnableGPS()) {
                LocationLibrary.start(getApplicationContext());
            } else {
                LocationLibrary.stop(getApplicationContext());
            }
        } catch (Exception e) { }

        super.onCreate();

        try {
            List<String> sources = Arrays.asList(getResources().getStringArray(
                    dorrarix.lib.R.array.weather_source_values));
            // If the stored source code is not among the values in weather_source_values, the
            // preference is reset to WUnderground. An example is a code no longer listed. This way
            // later weather lookups always find a listed source.
            if(!sources.contains(WeatherPrefsUtil.getWeatherSourceCode())) {
                WeatherPrefsUtil.saveWeatherSource(WeatherSource.WUnderground.getCode());
            }
        } catch (Exception e) { }
    }
}
