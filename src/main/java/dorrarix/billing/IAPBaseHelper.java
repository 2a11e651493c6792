package dorrarix.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import com.android.vending.billing.library.IabHelper;
import com.android.vending.billing.library.IabResult;
import com.android.vending.billing.library.Inventory;
import com.android.vending.billing.library.Purchase;

// base in-app purchase helper

public class IAPBaseHelper {
	// time check for google play for initial check
	public static final long PRIME_TIME_BETWEEN_CHECKS = 86400000; // 24 hours
	public static final long TIME_BETWEEN_CHECKS = 900000; // 15 minutes

	public static final int RC_REQUEST = 10001; // purchase flow request code

	protected Context mCtx;
	protected String mBase64PublicKey;
	protected String mPrimeStateChangeAction;
	protected String mPrimeProductID;
	protected PrimeDataStore mDataStore;

	private IabHelper mHelper;

	public IAPBaseHelper(Context ctx, String base64PublicKey, String primeStateChangeAction,
			String primeProductID) {
		this(ctx, new PrimeDataStore(ctx), base64PublicKey, primeStateChangeAction, primeProductID);
	}

	public IAPBaseHelper(Context ctx, PrimeDataStore dataStore, String base64PublicKey,
			String primeStateChangeAction, String primeProductID) {
		mCtx = ctx;
		mDataStore = dataStore;
		mPrimeStateChangeAction = primeStateChangeAction;
		mPrimeProductID = primeProductID;
		mBase64PublicKey = base64PublicKey;
		
		mHelper = new IabHelper(mCtx, base64PublicKey);
		mHelper.enableDebugLogging(true);
	}

	public void checkPrimeIAP() {
		checkPrimeIAP(false);
	}

	protected long getCheckedInterval() {
		return mDataStore.isPrimeUpgraded() ? PRIME_TIME_BETWEEN_CHECKS : TIME_BETWEEN_CHECKS;
	}

	public void checkPrimeIAP(boolean forceCheck) {
		L.d("Checking for prime...");

		// check last time check
		long now = System.currentTimeMillis();
		long lastCheckedTime = mDataStore.getLastPrimeIAPCheckTime();

		if (!forceCheck && (now - lastCheckedTime < getCheckedInterval())) {
			L.d("Skipping prime check because it's been less than 1hr");
			return;
		}

		// update last time check
		mDataStore.setLastPrimeIAPCheckTime(now);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		L.d("Starting setup.");
		try {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					L.d("Setup finished.");

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						L.e("Problem setting up in-app billing: %s", result);
						return;
					}
					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null) {
						return;
					}
					mHelper.enableDebugLogging(true);
					// IAB is fully set up. Now, let's get an inventory of
					// stuff we own.
					L.d("Setup successful. Querying inventory.");
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (Exception e) {
						L.e("e.getMessage(): %s", e.getMessage());
						ExceptionLogger.log(e);
					}
				}
			});
		} catch (IllegalStateException ie) {
			L.e("ie.getMessage(): %s", ie.getMessage());
			// try to query even though helper as started
			try {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}
		} catch (Exception e) {
			// unknown exception has occured
			ExceptionLogger.log(e);
		}
	}

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			L.d("Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				L.e("Failed to query inventory: %s", result);
				return;
			}

			L.d("Query inventory was successful.");

			// does the user have the prime upgrade purchased?
			Purchase primePurchase = inventory.getPurchase(mPrimeProductID);
			boolean primePurchased = (primePurchase != null && verifyDeveloperPayload(primePurchase));
			// update the data store with correct value
			boolean oldValue = mDataStore.isPrimeUpgraded();
			mDataStore.setIsPrimeUpgraded(primePurchased);
			// notify update state change
			if (oldValue != mDataStore.isPrimeUpgraded()) {
				Util.announceLocalIntent(mCtx, mPrimeStateChangeAction);
			}

			L.d("Initial inventory query finished; enabling main UI.");
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			L.d("Purchase finished result: %s, purchase: %s", result, purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}

			if (result.isFailure()) {
				L.e("Error purchasing: %s", result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				L.e("Error purchasing. Authenticity verification failed.");
				return;
			}

			L.d("Purchase successful.");

			if (purchase.getSku().equals(mPrimeProductID)) {
				// upgrade prime
			    L.d("Thank you for upgrading to prime!");
				// update the data store with correct value
				boolean oldValue = mDataStore.isPrimeUpgraded();
				mDataStore.setIsPrimeUpgraded(true);
				// notify update state change
				if (oldValue != mDataStore.isPrimeUpgraded()) {
					Util.announceLocalIntent(mCtx, mPrimeStateChangeAction);
				}
			}
		}
	};

	public void upgradeToPrime() {
		L.d("launching purchase flow for upgrade prime");

		if (!(mCtx instanceof Activity)) {
		    L.e("Couldn't launch purchase flow need activity instance");
			return;
		}

		if (mHelper == null) {
			// Create the helper, passing it our context and the public
			// key to verify signatures with
			mHelper = new IabHelper(mCtx, mBase64PublicKey);

			L.d("Starting setup.");
			try {
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
					    L.d("Setup finished.");

						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							L.e("Problem setting up in-app billing: %s", result);
							return;
						}

						try {
							mHelper.launchPurchaseFlow((Activity) mCtx, mPrimeProductID, RC_REQUEST,
									mPurchaseFinishedListener, "");
						} catch (Exception e) {
							ExceptionLogger.log(e);
							L.e("e.getMessage(): %s", e.getMessage());
						}
					}
				});
			} catch (IllegalStateException ie) {
				L.e("ie.getMessage(): %s", ie.getMessage());
			}

		} else {
			try {
				mHelper.launchPurchaseFlow((Activity) mCtx, mPrimeProductID, RC_REQUEST,
						mPurchaseFinishedListener, "");
			} catch (Exception e) {
				ExceptionLogger.log(e);
				L.e("e.getMessage(): %s", e.getMessage());
			}
		}
	}

	/** Accepts every purchase; the developer payload is read but not checked. */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void onFinish() {
		L.d("Destroying helper.");
		L.d();
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}

			mHelper = null;
		}
	}

}
