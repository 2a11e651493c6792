/*
 * Runs a license check on one background thread, at most once a day unless forced, and stores the
 * result in HDWLicenseDataStore. checkLicense queues a CheckLicenseRunnable that holds the helper
 * weakly, stamps the check time and builds a new checker and callback. If hasValidApk passes, it
 * marks the license valid and starts a remote check; otherwise it marks it invalid. The inner
 * callback later updates the same stored flag, and analytics logs a licensing event only when
 * HDWUtil.isLicensed changes. onFinish releases the most recent checker.
 */
package dorrarix.hdwidgets.license;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import dorrarix.hdwidgets.data.HDWLicenseDataStore;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.hdwidgets.util.HDWUtil;
import dorrarix.licensing.DorrarixLicenseChecker;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HDWLicenseHelper {
	
	
	// ================================== MEMBERS ====================================
	
	protected DorrarixLicenseChecker mLicenseChecker;
	protected LicenseCheckerCallback mLicenseCheckerCallback;
	protected Context mCtx; 
	/**
	 * With a single worker thread, queued checks run one after another, so two runnables never
	 * stamp the check time or replace the checker at the same moment.
	 */
	protected ExecutorService mThreadExecutor = Executors.newFixedThreadPool(1);
	protected HDWLicenseDataStore mDataStore = null;
	
	// ================================= LIFECYCLE ===================================

	public HDWLicenseHelper(Context ctx){
		
		mCtx = ctx;
		mDataStore = new HDWLicenseDataStore(mCtx);

	}
	
	// ================================== ACTIONS ====================================
	
	public void checkLicense(){
		
		// Not forced, so the daily throttle in CheckLicenseRunnable applies.
		checkLicense(false);
	
	}
	
	public void checkLicense(boolean force){
		
		L.d();
		mThreadExecutor.submit(new CheckLicenseRunnable(force, this));

	}

	
	/**
	 * Receives the remote check result; as a non-static inner class it uses the helper's context
	 * and data store directly.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback{

		@Override
		public void allow(int policyReason) {
			
			L.d("App licensed, policy reason: %s", Integer.valueOf(policyReason));
			// Reading isLicensed before and after the write makes the analytics event fire only on
			// a change. For example, false then true logs once, while true then true logs nothing.
			boolean isLicensedOld = HDWUtil.isLicensed(mCtx);
			mDataStore.setIsLicenseValid(true);
			boolean isLicensedNew = HDWUtil.isLicensed(mCtx);
			if (isLicensedOld != isLicensedNew){
				L.i("You are valid user.");
				HDWAnalyticsUtil.logLicensed(HDWUtil.isLicensed(mCtx), policyReason);
			}
			// The global analytics flag is set on every allow, even when the stored value was
			// already true.
			HDWAnalyticsUtil.setGlobalLicensed(true);
			
		}

		@Override
		public void dontAllow(int policyReason) {

			L.d("App not licensed, policy reason: %s", Integer.valueOf(policyReason));
			
			// only a policy reason of 561 is recorded as an unlicensed state
			if (policyReason == 561){
				
				// For any other reason nothing is written, so an earlier valid state survives that
				// denial.
				boolean isLicensedOld = HDWUtil.isLicensed(mCtx);
				mDataStore.setIsLicenseValid(false);
				boolean isLicensedNew = HDWUtil.isLicensed(mCtx);
				if (isLicensedOld != isLicensedNew){
					L.i("You are not a valid user.");
					HDWAnalyticsUtil.logLicensed(HDWUtil.isLicensed(mCtx), policyReason);
				}
				HDWAnalyticsUtil.setGlobalLicensed(false);
				
			}
			
			
		}

		@Override
		public void applicationError(int errorCode) {
			
			L.d("license checking failure, errorCode: %s", Integer.valueOf(errorCode));
			// Errors are sent to the exception logger only outside development mode. In every case
			// the stored license state is left as it was.
			if (!Util.isInDevelopmentMode(mCtx))
			{
				ExceptionLogger.log("errorCode", errorCode);
				Exception e = new Exception("Error checking license: applicationError");
				ExceptionLogger.log(e);
			}
			
		}
		
	}
	
	// ================================== HELPERS ====================================
    	
	protected static final class CheckLicenseRunnable implements Runnable{
			
			/**
			 * Weak, so a queued runnable does not keep the helper and its context alive; run
			 * returns early if the helper is gone.
			 */
			protected WeakReference<HDWLicenseHelper> mmParent = null;
			protected boolean mmForce = false;

			public CheckLicenseRunnable(boolean force, HDWLicenseHelper parent){
				
				mmForce = force;
				mmParent = new WeakReference<HDWLicenseHelper>(parent);
				
			}
			
			public void run() {
	    		
	    		HDWLicenseHelper parent = mmParent.get();
	    		if (parent == null) {
	    			// the helper has already been collected
	    			return;
	    		}
	    		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	    		L.d("Checking for license...");
	    		// A forced run ignores the stored time. Otherwise a last check at time T skips a
	    		// run at T plus 23 hours and allows one at T plus 24 hours or later.
	    		long now = System.currentTimeMillis();
	    		if (mmForce || (now - parent.mDataStore.getLastLicenseCheckTime()) >= AlarmManager.INTERVAL_DAY){
			
		    		// The time is stamped before the check, so a check that later fails still
		    		// counts toward the 24-hour wait.
		    		parent.mDataStore.setLastLicenseCheckTime(now);
		    		
		    		// Each check builds a new callback and checker and replaces the old ones, so
		    		// onFinish destroys only the latest.
		    		parent.mLicenseCheckerCallback = parent.new MyLicenseCheckerCallback();
		            parent.mLicenseChecker = new DorrarixLicenseChecker(parent.mCtx, 
		            		"dorrarix.hdwidgets",
		            		"dorrarix.hdwidgets.check_license");
		            
		            if (parent.mLicenseChecker.hasValidApk(710149523, -130982364)){
		            
		            	L.d("Valid apk found, checking license...");
		            	boolean isLicensedOld = HDWUtil.isLicensed(parent.mCtx);
		            	// The license is marked valid as soon as hasValidApk passes, before the
		            	// remote answer arrives; the callback may still set it false on reason
		            	// 561. -1 is logged as the reason because no remote reason exists yet.
		            	parent.mDataStore.setIsLicenseValid(true);
		            	boolean isLicensedNew = HDWUtil.isLicensed(parent.mCtx);
		            	if (isLicensedOld != isLicensedNew){
		            		L.i("You are valid user.");
		            		HDWAnalyticsUtil.logLicensed(HDWUtil.isLicensed(parent.mCtx), -1);
		            	}
		            	
		            	// ANDROID_ID is passed as the device identifier for the remote check.
		            	String deviceId = Settings.Secure.getString(parent.mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
		            	
		            	parent.mLicenseChecker.doLicenseCheck("YOUR_BASE64_PUBLIC_KEY",
			            		deviceId, 
			            		parent.mLicenseCheckerCallback);
		            	
		            }else{
		            	
		            	L.d("Valid apk not found, license check skipped");
		            	boolean isLicensedOld = HDWUtil.isLicensed(parent.mCtx);
		            	// Without a valid apk no remote check runs, and the flag is set false
		            	// directly.
		            	parent.mDataStore.setIsLicenseValid(false);
		            	boolean isLicensedNew = HDWUtil.isLicensed(parent.mCtx);
		            	if (isLicensedOld != isLicensedNew){
		            		L.i("You are not a valid user.");
		            		HDWAnalyticsUtil.logLicensed(HDWUtil.isLicensed(parent.mCtx), -1);
		            	}
		            	
		            }
		            
	    		}else{
	    			
	    			L.d("Skipping license check because it's been less than 24hrs");
	    			
	    		}
	            
			}
	}
	
	public void onFinish(){
		
		// kill the license checker when app is done
		if (mLicenseChecker != null) mLicenseChecker.onDestroy();
	
	}

}
