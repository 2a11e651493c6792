package dorrarix.licensing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import dorrarix.util.L;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ProKeyGoogleLicenseChecker;
import com.google.android.vending.licensing.StrictPolicy;

public class DorrarixLicenseChecker {
	
	// Generate your own 20 random bytes, and put them here.
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	protected String 	mPrimePackageName; 
	protected String	mPrimeServiceAction;
	protected Context	mContext;
	protected ProKeyGoogleLicenseChecker mChecker;
	
	
	public DorrarixLicenseChecker(Context context, String servicePackage, String serviceAction) {
		super();
		mContext = context;
		mPrimePackageName = servicePackage;
		mPrimeServiceAction = serviceAction;
	}
	
	/**
	 * This function will check if the APK is correct and valid for use by the widgets.
	 * 
	 * It will stipulate that the APK needs to be signed to a specific signature code.
	 * Two signature codes are accepted.
	 * 
	 * @return true if APK is signed and valid for use by the widget.
	 */
	public boolean hasValidApk(int debugSigCode, int releaseSigCode) {
		try {
    		PackageInfo pInfo = mContext.getApplicationContext().getPackageManager().getPackageInfo(mPrimePackageName, PackageManager.GET_SIGNATURES);
    		Signature[] sigs = pInfo.signatures;
    		int code = sigs[0].hashCode();
    		L.i("signature code - code: %s", code);
    		if (code == debugSigCode || code == releaseSigCode) {
    			return true;
    		}
    	}
    	catch(PackageManager.NameNotFoundException e) {
    		// do nothing. default of false will be returned.
    	}
    	return false;
	}
	
	public void doLicenseCheck(String licenseKey, String pkgName, LicenseCheckerCallback callback)
	{
		mChecker = new ProKeyGoogleLicenseChecker(
				mContext, new StrictPolicy(),
				licenseKey,
				mPrimePackageName,
				mPrimeServiceAction);
		mChecker.checkAccess(callback);

	}

	public void onDestroy()
	{
		if (null != mChecker)
		{
			mChecker.onDestroy();
		}
	}

}
