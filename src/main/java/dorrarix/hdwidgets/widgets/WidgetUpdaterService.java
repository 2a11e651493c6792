/*
 * Runs the widgets' background work for as long as this started service lives. onCreate announces
 * a widget change, starts the battery service, the time manager and the weather manager, and
 * registers screen receivers; onDestroy stops the same three and unregisters both receivers.
 * Turning the screen on requests a weather update, and with the passive clock preference the time
 * timer runs only while the screen is on.
 */
package dorrarix.hdwidgets.widgets;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import dorrarix.hdwidgets.battery.BatteryService;
import dorrarix.hdwidgets.time.TimeManager;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;

public class WidgetUpdaterService extends Service 
{	
	@Override
	public void onCreate() {
		L.i("Starting widget services");		
		
		Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.WIDGET_CHANGED");		
		
		//start services
		startService(new Intent(getApplicationContext(), BatteryService.class));
		TimeManager.start(getApplicationContext());
		
		//weather
		WeatherManager.start(getApplicationContext());	
		
		//widget refresh + passive clock
		registerReceiver(onScreenOn, new IntentFilter(Intent.ACTION_SCREEN_ON));
		// Screen on and off broadcasts reach only receivers registered in code, so both are
		// registered here and undone in onDestroy.
		registerReceiver(onScreenOff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}
	
	BroadcastReceiver onScreenOn = new BroadcastReceiver(){

		@Override
		public void onReceive(Context ctx, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
				
				// The weather update receiver still skips this request unless the refresh interval
				// has passed and an active widget uses weather.
				Util.announceIntent(ctx, "dorrarix.hdwidgets.UPDATE_WEATHER");
				
				L.d("screen turned on");
				if (PrefsUtil.isPassiveClock(ctx)){
					L.d("passive clock on, starting timer");
					// Announces a time update at once, before restarting the timer that the
					// screen-off receiver stopped.
					Util.announceIntent(ctx, "dorrarix.hdwidgets.UPDATE_TIME");
					TimeManager.start(ctx);
				}
			}
		}		
	};
	
	BroadcastReceiver onScreenOff = new BroadcastReceiver(){

		@Override
		public void onReceive(Context ctx, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				L.d("screen turned off");
				if (PrefsUtil.isPassiveClock(ctx)){
					L.d("passive clock on, stopping timer");
					TimeManager.stop(ctx);
				}
			}
		}		
	};

	
	@Override
	public void onDestroy() {
		L.i("Destroying widget services");
		
		stopService(new Intent(getApplicationContext(), BatteryService.class));
		TimeManager.stop(getApplicationContext());
		WeatherManager.stop(getApplicationContext());
		
		Util.unregisterReceiverSafe(this, onScreenOn);
		Util.unregisterReceiverSafe(this, onScreenOff);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started and stopped.
		return null;
	}

}
