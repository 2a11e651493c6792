/*
 * Reports and flips the mobile data setting. The state comes from TelephonyManager's data state
 * and is cached in a static field. A reflective call to the hidden getMobileDataEnabled tells a
 * disconnected but enabled connection apart from a disabled one. Toggling calls the hidden
 * setMobileDataEnabled by reflection and then announces STATE_CHANGED. MobileDataObserver
 * announces the same action when its observed content changes.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import dorrarix.switches.R;
import dorrarix.switches.SwitchesFactory;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.lang.reflect.Method;

public class MobileData extends SwitchModel {

	public static final String TOGGLE = "dorrarix.switches.TOGGLE_MOBILE_DATA";
	public static final String STATE_CHANGED = "dorrarix.switches.MOBILE_DATA_STATE_CHANGED";
	public static final String ID = "mobile_data";

	
	/**
	 * Static cache shared by all instances, holding 1, 0, -1 or -2 as computed by isMobileDataON.
	 */
	protected static Integer mState;
	
	@Override
	public int getState(Context c, boolean forceRefresh) {		
		if (forceRefresh || (mState == null)) {
			mState = isMobileDataON(c);
		}
		L.d("refresh :%s state:%s", forceRefresh, mState);
		return mState; 
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean toggle(Context c) {
		ConnectivityManager dataManager;  
		boolean success = false;
		
		dataManager  = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

		try{
		    // Reads the state fresh instead of using the cache, and enables data unless the state
		    // is exactly 1. So connecting (0) or unknown (-2) also turns data on.
		    boolean enable = isMobileDataON(c) != 1;
		    Method dataMtd = null;
            
			// getDeclaredMethod looks only at methods declared by the runtime class itself. If it
			// or invoke throws, the catch reports failure.
			dataMtd = Class.forName(dataManager.getClass().getName()).getDeclaredMethod("setMobileDataEnabled", boolean.class);

			dataMtd.setAccessible(true);
			dataMtd.invoke(dataManager, enable);		
			success = true;
		}catch (Exception e) {
			success = false;
		}
		// Runs after both outcomes, passing 1000 to Util.announceIntent.
		Util.announceIntent(c, STATE_CHANGED, 1000);
		return success;
	}

	@Override
	public String getSwitchLongValue(Context c, int state) {
		String value = "";
		if(state == 1) {
			value = c.getString(R.string.data) + " " + c.getString(R.string.on);
		} else {
			value = c.getString(R.string.data) + " " + c.getString(R.string.off);
		}
		return value;
	}
	
	@Override
	public String getSwitchValue(Context c, int state) {
		return c.getString(R.string.data);
	}
	
	protected int isMobileDataON(Context c) {
		TelephonyManager telephonyManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		int status = 0;
		int newState = telephonyManager.getDataState();

		// Maps the telephony data state: connected or suspended gives 1, connecting gives 0,
		// disconnected gives -1, and anything else gives -2.
		if (newState == TelephonyManager.DATA_CONNECTED
				|| newState == TelephonyManager.DATA_SUSPENDED) 
			status = 1;
		else if (newState == TelephonyManager.DATA_CONNECTING) 
			status = 0;
		else if (newState == TelephonyManager.DATA_DISCONNECTED)   
			status = -1;
		else 
			status = -2;		
		
		// A disconnected data state may still have mobile data enabled
		if(status == -1) {
			// Only the -1 case consults the enabled setting. If reflection fails, it yields false
			// and -1 stands.
			if(getMobileDataStatusUsingReflection(c)) {
				status = 1;
			}
		} else {
			return status;
		}
		return status;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean getMobileDataStatusUsingReflection(Context c) {
		boolean result = false;
		ConnectivityManager cEnableManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        Method getMobileDataEnabledMethod;

        try {
                getMobileDataEnabledMethod = Class.forName(cEnableManager.getClass().getName())
                                .getDeclaredMethod("getMobileDataEnabled");
                getMobileDataEnabledMethod.setAccessible(true);
                
                // The unboxing cast expects the hidden method to return a Boolean. Any failure is
                // logged and leaves result false.
                result = (Boolean) getMobileDataEnabledMethod.invoke(cEnableManager);
                L.d("Reflection - Mobile data enabled: %s", result);
        } catch (Exception e) {
                L.d("e.getMessage(): %s", e.getMessage());
                ExceptionLogger.log(e);
        }
        
        return result;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getStateIntent() {
		return STATE_CHANGED;
	}

	@Override
	public String getToggleIntent() {
		return TOGGLE;
	}

	public static class MobileDataObserver extends ContentObserver {
		Context ctx;
	      
	    public MobileDataObserver(Handler handler, Context ctx) {
	        super(handler);
	        this.ctx = ctx;
	    }

	    @Override
	    public void onChange(boolean selfChange) {
	        super.onChange(selfChange);
	        
	        // Skipped when the observer was built with a null context. Otherwise it broadcasts the
	        // mobile data switch's state action, looked up through SwitchesFactory.
	        if(ctx != null) {
	        	Util.announceIntent(ctx, SwitchesFactory.getSwitch(MobileData.ID).getStateIntent());
	        }
	    }
	}	
}
