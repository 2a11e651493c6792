/*
 * Bound service that exposes an ILicensingService binder and forwards each checkLicense call to
 * the service in package com.android.vending, always under the package name dorrarix.hdwidgets
 * rather than the caller's. onBind starts the outgoing bind once. A call that arrives before that
 * connection completes is held in mPending and sent from onServiceConnected. mLock guards
 * mMarketBinder and mPending between binder threads and the connection callback. Unbinding or
 * destruction drops the pending call and releases the outgoing bind, and the static mode check
 * lets the d, w, i and e wrappers log only in debuggable builds.
 */
package dorrarix.hdwidgets.license;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;

import com.android.vending.billing.library.Base64;
import com.google.android.vending.licensing.ILicenseResultListener;
import com.google.android.vending.licensing.ILicensingService;

public class HDWLicenseService extends Service {


	/**
	 * True only while an outgoing bind is held. It stops onBind from binding twice and lets
	 * cleanup unbind only what was bound.
	 */
	boolean mDidMarketBind = false;
	/**
	 * Holds a single call, so a second checkLicense before the connection arrives replaces the
	 * first.
	 */
	PendingCheck mPending = null;
	Object mLock = new Object();
	ILicensingService mMarketBinder = null;
	
	public static final int DEVELOPMENT = 0;
	public static final int PRODUCTION = 1;
	/**
	 * -1 means not yet decided; it is set by the first isInDevelopmentMode call that has a
	 * non-null context.
	 */
	protected static int mMode = -1;
	
	
	// ======================================================
	// ILICENSINGSERVICE REMOTE INTERFACE
	// ======================================================
	
	protected final ILicensingService.Stub mBinder =  new ILicensingService.Stub() {
		
		
		@Override
		public void checkLicense(long nonce, String packageName,
				ILicenseResultListener listener) throws RemoteException {

			synchronized (mLock){
				
				if (mMarketBinder != null){
					
					// The caller's packageName argument is not used; the forwarded call always
					// names this app's package. A RemoteException from the forward propagates to
					// the remote caller.
					mMarketBinder.checkLicense(nonce, "dorrarix.hdwidgets", listener);
					
				}else{
					
					mPending = new PendingCheck(nonce, listener);
					
				}
				
			}
			
		}
		
	};
	
	protected static final class PendingCheck{
		PendingCheck (long nonce, ILicenseResultListener pListener){
			this.nonce = nonce;
			this.listener = pListener;
		}
		
		long nonce;
		ILicenseResultListener listener;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		L.d();
		// Start requests do no work because the service runs through binding. START_NOT_STICKY
		// keeps the system from recreating it after it is killed.
		return START_NOT_STICKY;
	}
	
	/**
	 * A repeat call only clears mPending again, since mDidMarketBind has already been reset.
	 */
	public void cleanup(){
		
		mPending = null;
		
		if (mDidMarketBind){
		
			try{
			
				// A failure from unbindService is logged, and the flags are still cleared below.
				unbindService(mMarketConnection);
			
			}catch (Throwable e){
				
				ExceptionLogger.log(e);
				
			}
			mDidMarketBind = false;
			mMarketBinder = null;
			
		}
		
	}
	
    @Override
    public void onDestroy() {

    	L.d();
    	
    	cleanup();

    }
		
	@Override
    public boolean onUnbind(Intent intent){
		cleanup();
		
		// The service stops itself once its clients have unbound.
		stopSelf();
		
		return super.onUnbind(intent);
	}
	
	
	@Override
	public IBinder onBind(Intent intent){
		L.w("on bind requested from - Binder.getCallingUid(): %s", Binder.getCallingUid());
		
		if (!mDidMarketBind){
			
			try{
			
				// The action name is kept Base64-encoded and decoded at run time.
				String licensingServiceName = new String(Base64.decode("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U="));
				Intent serviceIntent = new Intent(licensingServiceName);
				// Setting the package makes the intent explicit, so only that package's service
				// can receive the bind.
				serviceIntent.setPackage("com.android.vending");
				if( bindService(serviceIntent, mMarketConnection, Context.BIND_AUTO_CREATE)){
	
					mDidMarketBind = true;
					
				}else{
					
					// When the bind fails no connection will arrive, and any pending call waits
					// until cleanup.
					mDidMarketBind = false;
					
				}
				
			}catch (Exception e) {
				
				mDidMarketBind = false;
				ExceptionLogger.log(e);
				
			}
			
		}
		
		// The local binder is returned even if the outgoing bind failed; incoming calls are then
		// only stored in mPending.
		return mBinder;
	}
	
	protected final ServiceConnection mMarketConnection = new ServiceConnection(){
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			synchronized (mLock){
				
				mMarketBinder = ILicensingService.Stub.asInterface(service);
				
				// Sends the call that arrived early, then clears it so it is not sent twice; a
				// RemoteException is logged and the call is still dropped.
				if (mPending != null){
					try{
						
						mMarketBinder.checkLicense(mPending.nonce, "dorrarix.hdwidgets", mPending.listener);
						
					}catch (RemoteException e){
						
						ExceptionLogger.log(e);
						
					}
					
					mPending = null;
					
				}
				
			}
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
			// After a disconnect, a later checkLicense stores its call in mPending until a new
			// connection arrives.
			mMarketBinder = null;
			mDidMarketBind = false;
			
		}
		
	};
	


	/**
	 * Caches the result in mMode on first use. A null context before that returns true without
	 * caching, so isInDevelopmentMode(null) stays true until some call with a context has decided
	 * the mode.
	 */
	public static boolean isInDevelopmentMode(Context ctx){

		//set to dev mode before we set the mode
		int mode = DEVELOPMENT;
		
		if (mMode == -1){
		
			if (ctx != null){
				
				// FLAG_DEBUGGABLE set gives DEVELOPMENT; otherwise the mode is PRODUCTION.
				int flags = ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE; 
				mode = flags != 0 ? DEVELOPMENT : PRODUCTION;
				mMode = mode;
				
			}
			
		}
		
		return (mMode == DEVELOPMENT);

	}
	
  	/**
  	 * The d, w, i and e wrappers pass the message to L only in development mode.
  	 */
  	public void d(String msg){

  		if (isInDevelopmentMode(getApplicationContext())){
			
  			L.d(msg);
  			
  			
  		}
	
  	}
  	
  	public void w(String msg){

  		if (isInDevelopmentMode(getApplicationContext())){
			
  			L.w(msg);
  			
  			
  		}
	
  	}
  	
  	public void i(String msg){

  		if (isInDevelopmentMode(getApplicationContext())){
			
  			L.i(msg);
  			
  			
  		}
	
  	}
  	
  	public void e(String msg){

  		if (isInDevelopmentMode(getApplicationContext())){
			
  			L.e(msg);
  			
  			
  		}
	
  	}
	
}
